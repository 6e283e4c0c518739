package com.quarilix.verifier.query.commonl;

/** 
 * Predicates applicable to each query node type.
 *
 */
public interface NdQueryNodePredicateTable 
{
    /**
     * Array of node predicate ids, indexed by node type id.
     */
    public static final int[][] NODE_PREDICATES =
    {
        new int[] {}, new int[] {}, new int[] {}, new int[] {},
        new int[] {}, new int[] {}, new int[] {}, new int[] {},
        new int[] {5, 6, 10},
        new int[] {5, 10},
        new int[] {6}, new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6}, new int[] {6},
        new int[] {3, 6, 8, 11},
        new int[] {3, 6, 8, 11},
        new int[] {3, 6, 11},
        new int[] {6, 11},
        new int[] {4, 5, 6, 7, 10},
        new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6, 11, 14, 15, 16, 17, 21, 23, 24, 25, 26, 27, 30, 31, 34,
            36, 37, 38, 40},
        new int[] {5, 6, 10},
        new int[] {6}, new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6}, new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6}, new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6}, new int[] {6},
        new int[] {4, 5, 6, 7},
        new int[] {},
        new int[] {6, 10},
        new int[] {6, 11},
        new int[] {},
        new int[] {},
        new int[] {6},
        new int[] {}, new int[] {}, new int[] {}, new int[] {}, new int[] {},
        new int[] {6}, new int[] {6},
        new int[] {6, 11}, new int[] {6, 11},
        new int[] {6},
        new int[] {},
        new int[] {11},
        new int[] {6},
        new int[] {6, 11},
        new int[] {6},
        new int[] {6, 11}, new int[] {6, 11}, new int[] {6, 11},
        new int[] {6, 11}, new int[] {6, 11}, new int[] {6, 11},
        new int[] {6, 11},
        new int[] {6},
        new int[] {6, 11}, new int[] {6, 11},
        new int[] {6},
        new int[] {4, 5, 6, 7, 10},
        new int[] {6}, new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {6}, new int[] {6},
        new int[] {6, 10},
        new int[] {6, 14, 15},
        new int[] {6},
        new int[] {6, 11, 14, 15},
        new int[] {6},
        new int[] {6, 11}, new int[] {6, 11},
        new int[] {6},
        new int[] {6, 11}, new int[] {6, 11},
        new int[] {6, 8, 11},
        new int[] {6}, new int[] {6}, new int[] {6},
        new int[] {3, 6, 8, 11},
        new int[] {3, 6, 8, 9, 11},
        new int[] {6, 8, 11}
    };
    
    /**
     * Names of node predicates.
     */
    public static final String[] PREDICATE_NAMES =
    {
        /*  CALLED_BY  */                                       "calledBy",
        /* DIRECT_INSTANCE_OF  */                               "directInstanceOf",
        /* INSTANCE_OF  */                                      "instanceOf",
        /* COMPOSED_OF  */                                      "composedOf",
        /* CREATED_BY  */                                       "createdBy",
        /* CREATES  */                                          "creates",
        /* INVOKES  */                                          "invokes",
        /* MODIFIED_BY  */                                      "modifiedBy",
        /* MODIFIES  */                                         "modifies",
        /* NEEDS  */                                            "needs",
        /* READ_BY  */                                          "readBy",        
        /* READS  */                                            "reads",
        /* REFERENCED_BY  */                                    "referencedBy",
        /* INHERITED_BY  */                                     "inheritedBy",
        /* INHERITS  */                                         "inherits",
        /* NEVER_READ  */                                       "neverRead",
        /* NOT_INITIALIZED_BEFORE_USE  */                       "notInitializedBeforeUse",
        /* POSSIBLY_NOT_INITIALIZED_BEFORE_USE  */              "possiblyNotInitializedBeforeUse",
        /* INVOKES_FUNCTIONALS_IN_PREMISE  */                   "invokesFunctionalsInPremise",
        /* MISSES_RETURN_STATEMENT  */                          "missesReturnStatement",
        /* MAY_LEAD_TO_FIRING_OF  */                            "mayLeadToFiringOf",
        /* MAY_FIRE_WHEN  */                                    "mayFireWhen",
        /* MAY_FIRE_ONLY_WHEN  */                               "mayFireOnlyWhen",
        /* MAY_LEAD_TO_STATE_WHEN  */                           "mayLeadToStateWhen",
        /* MAY_FORM_FIRING_CYCLES  */                           "mayFormFiringCycles",
        /* INFINITE  */                                         "infinite",
        /* NEVER_ENTERED  */                                    "neverEntered",
        /* REDUNDANT  */                                        "redundant",
        /* NEVER_APPLICABLE  */                                 "neverApplicable",
        /* ALWAYS_FALSE  */                                     "alwaysFalse",
        /* ALWAYS_TRUE  */                                      "alwaysTrue",
        /* EQUIVALENT_TO  */                                    "equivalentTo",
        /* SELF_CONTRADICTORY  */                               "selfContradictory",
        /* SUBSUMES  */                                         "subsumes",
        /* SUBSUMED_BY  */                                      "subsumedBy",
        /* OVERLAPS  */                                         "overlaps",
        /* INCOMPLETE  */                                       "incomplete",
        /* COMPLEMENTS  */                                      "complements"
    };
}
