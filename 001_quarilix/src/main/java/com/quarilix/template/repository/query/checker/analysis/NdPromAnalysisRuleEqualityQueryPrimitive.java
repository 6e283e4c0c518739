package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;

/**
  * Checks for rule equality between two rules. Equality is defined to be 
  * identical condition expressions and action expressions.
  *
  *
  */


public class NdPromAnalysisRuleEqualityQueryPrimitive extends NdPromAnalysisMatchingRuleQueryPrimitive
{
    /**
     * True only when both the condition and the actions match, using the same comparisons as the
     * conflict checks.
     */
    public boolean hasConflict(NdPromSrlRule x, NdPromSrlRule y)
    {
        return conditionExpressionsMatch(x, y) && actionsMatch(x, y);
    }
}
