/*
 * Base for checks that compare two rules: execute narrows both arguments to NdPromSrlRule and
 * hands them to the subclass's hasConflict, answering false when either is not a rule.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdRomAbstractQueryPrimitive;

/**
  * Base class for an SRL binary rule analysis primitive.
  *
  *
  */

public abstract class NdPromAnalysisBinaryRuleQueryPrimitive extends NdRomAbstractQueryPrimitive
{
    /**
     * Returns null for anything that is not a rule, including null, which execute uses as its
     * signal to skip the check.
     */
    private NdPromSrlRule asRule(Object x)
    {
        NdPromSrlRule result = null;
        if (x instanceof NdPromSrlRule)
        {
            result = (NdPromSrlRule)x;
        }
        return result;
    }
    
    public abstract boolean hasConflict(NdPromSrlRule x, NdPromSrlRule y)
                                        throws NdRomQueryException;

    /**
     * Only the first operand is tested here; execute still checks both.
     */
    public boolean isApplicable(Object x)
    {
        return x instanceof NdPromSrlRule;
    }

    public boolean execute(Object x, Object y) throws NdRomQueryException
    {
        boolean result = false;
        NdPromSrlRule rule1 = asRule(x);
        NdPromSrlRule rule2 = asRule(y);
        if (rule1 != null && rule2 != null)
        {
            result = hasConflict(rule1, rule2);
        }
        return result;
    }
}
