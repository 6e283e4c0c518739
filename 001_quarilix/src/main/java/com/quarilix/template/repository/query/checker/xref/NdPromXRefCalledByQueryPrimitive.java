/*
 * Answers the "called by" relationship with a calls primitive as its delegate, whose parent is
 * this primitive. The delegate gets a caching tester, so the calls found for a target are
 * collected once and reused. Applies to functions, rulesets, rules and ruleflows.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;

public class NdPromXRefCalledByQueryPrimitive extends NdPromXRefFlippedDelegateQueryPrimitive {
   protected NdPromAbstractXRefQueryPrimitive createDelegate() {
      NdPromAbstractXRefQueryPrimitive qp = new NdPromXRefCallsQueryPrimitive(this);
      qp.setRelationshipTester(new NdPromXRefCachingRelationshipTester(qp));
      return qp;
   }

   public boolean isApplicable(Object target) {
      return target instanceof NdPromSrlFunction || target instanceof NdPromSrlRuleset || target instanceof NdPromSrlRule || target instanceof NdPromFlowRuleflow;
   }
}
