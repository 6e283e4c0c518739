package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;

/**
  * Checks for a premise conflict between two rules. Rules contain a 
  * premise conflict if they have identical actions, but do not have identical 
  * condition expressions.
  *
  *
  */


public class NdPromAnalysisPremiseConflictQueryPrimitive extends NdPromAnalysisMatchingRuleQueryPrimitive
{
    /**
     * The mirror of the action conflict: true when actions are equal but conditions differ.
     */
    public boolean hasConflict(NdPromSrlRule x, NdPromSrlRule y)
    {
        return !conditionExpressionsMatch(x, y) && actionsMatch(x, y);
    }
}
