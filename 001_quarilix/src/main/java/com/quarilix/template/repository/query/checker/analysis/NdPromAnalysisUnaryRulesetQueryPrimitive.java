/*
 * Base for checks on a whole ruleset: execute passes a ruleset argument to the subclass's
 * hasConflict, and getRulesFromRuleset gives subclasses just the rule items of that ruleset as an
 * array.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdRomAbstractQueryPrimitive;

import java.util.Vector;

/**
  * The base class for all query primitives which apply to 
  * NdPromSrlRuleset instances.
  *
  *
  */


public abstract class NdPromAnalysisUnaryRulesetQueryPrimitive extends NdRomAbstractQueryPrimitive
{
    /**
     * Keeps only items that are NdPromSrlRule, in their original order; other item kinds are
     * dropped, and a ruleset with no rules yields a zero-length array rather than null.
     */
    protected NdPromSrlRule[] getRulesFromRuleset(NdPromSrlRuleset x)
    {
        NdPromSrlRulesetItem[] ruleset = x.getSrlRulesetItems();
        
        // The capacity is the item count, an upper bound on the number of rules kept.
        Vector vectorOfRules = new Vector(ruleset.length);
                
        for (int i = 0; i < ruleset.length; i++)
        {
            if (ruleset[i] instanceof NdPromSrlRule)
            {
                vectorOfRules.addElement(ruleset[i]);
            }
        }
        
        NdPromSrlRule[] rules = new NdPromSrlRule[vectorOfRules.size()];
        vectorOfRules.copyInto(rules);
        
        return rules;
    }
    
    public boolean isApplicable(Object x)
    {
        return x instanceof NdPromSrlRuleset;
    }
    
    /**
     * The second operand is ignored; a non-ruleset argument, including null, gives false.
     */
    public boolean execute(Object x, Object y) throws NdRomQueryException
    {
        boolean result = false;
        if (isApplicable(x))
        {
            result = hasConflict((NdPromSrlRuleset)x);
        }
        return result;
    }

    public boolean execute(Object x) throws NdRomQueryException
    {
        return execute(x, null);
    }

    public abstract boolean hasConflict(NdPromSrlRuleset x) throws NdRomQueryException;
}
