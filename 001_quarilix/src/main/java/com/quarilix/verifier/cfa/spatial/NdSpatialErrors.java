/*
 * Declares one shared string constant identifying the contradictory-formula error.
 */
package com.quarilix.verifier.cfa.spatial;

public interface NdSpatialErrors {
    public static final String CONTRADICTORY_FORMULA_ERROR = "SelfContradictingTestConditionMessage";
}
