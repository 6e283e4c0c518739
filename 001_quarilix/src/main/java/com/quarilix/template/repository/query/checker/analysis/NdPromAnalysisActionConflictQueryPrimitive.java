package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;

/**
  * Checks for a rule action conflict between two rules. Rules contain a 
  * conflict if they have the same condition expression, but not the same 
  * actions.
  *
  *
  */


public class NdPromAnalysisActionConflictQueryPrimitive extends NdPromAnalysisMatchingRuleQueryPrimitive
{
   /**
    * True only when conditions are equal and actions differ; two fully equal rules give false.
    */
   public boolean hasConflict(NdPromSrlRule x, NdPromSrlRule y)
   {
       return conditionExpressionsMatch(x, y) && !actionsMatch(x, y);
   }
}
