/*
 * Base for checks on a single rule: execute forwards a rule to the subclass's hasConflict and
 * returns false for anything else.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdRomAbstractQueryPrimitive;

/**
  * Base class for a unary SRL rule query primitive
  *
  *
  */



public abstract class NdPromAnalysisUnaryRuleQueryPrimitive extends NdRomAbstractQueryPrimitive
{
    
    public abstract boolean hasConflict(NdPromSrlRule x) throws NdRomQueryException;

    public boolean isApplicable(Object x)
    {
        return x instanceof NdPromSrlRule;
    }
        
    /**
     * The second operand is ignored, which lets the one-argument form pass null.
     */
    public boolean execute(Object x, Object y) throws NdRomQueryException
    {
        boolean result = false;
        // A null argument fails the instanceof test and yields false without reaching hasConflict.
        if (x instanceof NdPromSrlRule)
        {
            result = hasConflict((NdPromSrlRule)x);
        }
        return result;
    }

    public boolean execute(Object x) throws NdRomQueryException
    {
        return execute(x, null);
    }
}
