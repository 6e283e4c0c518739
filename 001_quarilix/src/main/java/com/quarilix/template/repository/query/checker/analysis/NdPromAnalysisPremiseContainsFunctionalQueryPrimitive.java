/*
 * Flags a rule whose condition is a call naming an item that the query context's lookup resolves
 * to an NdPromSrlFunction in the current scope.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlCall;
import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdPromQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;

/**
  * Checks whether the given rule's premise is a call whose name
  * resolves to a function in the current scope.
  *
  *
  */


public class NdPromAnalysisPremiseContainsFunctionalQueryPrimitive extends NdPromAnalysisUnaryRuleQueryPrimitive
{
    public boolean hasConflict(NdPromSrlRule x) throws NdRomQueryException
    {
        boolean result = false;
        NdPromSrlExpression premiseExpr = x.getSrlRuleBody().getSrlRuleCondition().getSrlExpression();
        // Any other premise shape, and any call whose name resolves to something else or to
        // nothing, leaves the answer false.
        if (premiseExpr instanceof NdPromSrlCall)
        {
            String name = ((NdPromSrlCall)premiseExpr).getFunctionalItemName();
            // The stored query context is cast to NdPromQueryContext to reach its lookup and
            // scope; another context type would make the cast throw.
            NdPromQueryContext context = (NdPromQueryContext)getQueryContext();
            if (context.getLookup().lookupElement(name, context.getScope()) instanceof NdPromSrlFunction)
            {
                result = true;
            }
        }
        return result;
    }
}
