/*
 * Narrows the SRL reads walk to rule targets, and each rule to its condition expression only. The
 * inherited runRule still declares the containing ruleset's locals before the condition is read.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefSRLRuleConditionReadsQueryPrimitive extends NdPromXRefSRLReadsQueryPrimitive
{
   public NdPromXRefSRLRuleConditionReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentQueryPrimitive)
   {
      super(parentQueryPrimitive);
   }

    protected void evaluateRule(NdPromSrlRule srlRule) throws NdRomQueryException
    {
        evaluateRuleCondition(srlRule.getSrlRuleBody());
    }

    public boolean isApplicable(Object target)
    {
        return target instanceof NdPromSrlRule;
    }
}
