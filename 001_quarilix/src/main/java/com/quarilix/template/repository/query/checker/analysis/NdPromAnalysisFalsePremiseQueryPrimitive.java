package com.quarilix.template.repository.query.checker.analysis;

/**
  * Checks whether the given rule's premise is a constant
  * false value.
  *
  *
  */

public class NdPromAnalysisFalsePremiseQueryPrimitive extends NdPromAnalysisPremiseEvalQueryPrimitive
{
    /**
     * Matches premises that evaluate to a constant false.
     */
    public NdPromAnalysisFalsePremiseQueryPrimitive()
    {
        super(false);
    }

}
