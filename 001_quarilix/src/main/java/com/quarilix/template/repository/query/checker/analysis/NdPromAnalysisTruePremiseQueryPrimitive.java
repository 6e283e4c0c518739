package com.quarilix.template.repository.query.checker.analysis;

/**
  * Checks whether the given rule's premise is a constant
  * true value.
  *
  *
  */

public class NdPromAnalysisTruePremiseQueryPrimitive extends NdPromAnalysisPremiseEvalQueryPrimitive
{
    /**
     * Matches premises that evaluate to a constant true.
     */
    public NdPromAnalysisTruePremiseQueryPrimitive()
    {
        super(true);
    }
}
