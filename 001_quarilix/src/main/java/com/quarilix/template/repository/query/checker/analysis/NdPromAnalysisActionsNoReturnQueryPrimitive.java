/*
 * Flags a ruleset that declares a non-void return type but in which no rule's then or else
 * statements contain a return. hasConflict gets the rules through getRulesFromRuleset and runs the
 * nested ReturnFinder over each statement array via containsReturn. ReturnFinder reports back by
 * calling setHasReturn on its owner, so the answer travels through the hasReturn field, which
 * containsReturn clears before each walk and reads afterwards.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlGenericType;
import com.quarilix.template.repository.objects.rules.NdPromSrlReturn;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.template.repository.objects.rules.NdPromSrlType;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.checker.NdPromDefaultSrlExpressionEvaluator;

import java.util.Vector;

/**
  * Applies only to rulesets declared with return type(s).  Returns true if no rule in the
  * ruleset produces an action which returns a result value.
  *
  *
  */

public class NdPromAnalysisActionsNoReturnQueryPrimitive extends NdPromAnalysisUnaryRulesetQueryPrimitive
{
    private static final String voidTypeName = "void";
    private ReturnFinder returnFinder;
    private boolean hasReturn;

    public NdPromAnalysisActionsNoReturnQueryPrimitive()
    {
        returnFinder = new ReturnFinder(this);
        hasReturn = false;
    }
    
    /**
     * A missing type counts as void, as does a plain NdPromSrlType whose text is exactly "void";
     * any other generic type is treated as returning a value.
     */
    private boolean isVoidType(NdPromSrlGenericType type)
    {
        boolean result = false;
        if (type == null)
        {
            result = true;
        }
        else if ((type instanceof NdPromSrlType) && 
                 ((NdPromSrlType)type).toString().equals(voidTypeName))
        {
            result = true;
        }
        return result;
    }
    
    private boolean containsReturn(NdPromSrlStatement[] statements) throws NdRomQueryException
    {
        // Clearing first matters because the flag persists across calls; without it a return found
        // in an earlier rule would make every later rule look as if it returned.
        hasReturn = false;
        returnFinder.evaluateStatements(statements);
        return hasReturn;
    }
    
    protected void setHasReturn(boolean value)
    {
        hasReturn = value;
    }
    
    public boolean hasConflict(NdPromSrlRuleset x) throws NdRomQueryException
    {
        boolean result = false;
        
        if (!isVoidType(x.getSrlGenericType()))
        {
            NdPromSrlRule rules[] = getRulesFromRuleset(x);
                
            Vector noRules = new Vector(rules.length);
                
            for (int i = 0; i < rules.length; i++)
            {
                NdPromSrlStatement thenActions[]
                    = rules[i].getSrlRuleBody().getSrlRuleActionThen().getSrlStatements();
                NdPromSrlRuleActionElse elseAction
                    = rules[i].getSrlRuleBody().getSrlRuleActionElse();
                // A missing else part is replaced by an empty array so the walk sees no statements
                // rather than null.
                NdPromSrlStatement elseActions[]
                    = elseAction != null ? elseAction.getSrlStatements() : new NdPromSrlStatement[0];
                    
                if (!containsReturn(thenActions) && !containsReturn(elseActions))
                {
                    noRules.addElement(rules[i]);
                }
            }
                
            // Every rule must lack returns; with zero rules both sizes are 0, so a non-void
            // ruleset holding no rules also reports true.
            if (noRules.size() == rules.length)
            {
                result = true;
            }    
        }
        return result;
    }
    
    static class ReturnFinder extends NdPromDefaultSrlExpressionEvaluator
    {
        private final NdPromAnalysisActionsNoReturnQueryPrimitive owner;
        public ReturnFinder(NdPromAnalysisActionsNoReturnQueryPrimitive owner)
        {
            this.owner = owner;
        }
        
        public void evaluateReturn(NdPromSrlReturn rtn) throws NdRomQueryException
        {
            owner.setHasReturn(true);
        }
    }
}
