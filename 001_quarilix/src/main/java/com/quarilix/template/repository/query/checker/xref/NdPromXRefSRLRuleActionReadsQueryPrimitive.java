/*
 * Narrows the SRL reads walk to rule targets, and each rule to its then- and else-actions only.
 * The inherited runRule still declares the containing ruleset's locals before the actions are
 * read.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;

public class NdPromXRefSRLRuleActionReadsQueryPrimitive extends NdPromXRefSRLReadsQueryPrimitive
{
   public NdPromXRefSRLRuleActionReadsQueryPrimitive(NdPromAbstractXRefQueryPrimitive parentQueryPrimitive)
   {
      super(parentQueryPrimitive);
   }

    protected void evaluateRule(NdPromSrlRule srlRule) throws NdRomQueryException
    {
        evaluateRuleAction(srlRule.getSrlRuleBody());
    }

    public boolean isApplicable(Object target)
    {
        return target instanceof NdPromSrlRule;
    }
}
