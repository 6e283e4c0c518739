/*
 * Reports a rule as empty when neither its then part nor its else part holds any statement.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;

/**
  * An "empty" rule is one which has neither a "then" nor
  * an "else" action.
  *
  *
  */


public class NdPromAnalysisEmptyRuleQueryPrimitive extends NdPromAnalysisUnaryRuleQueryPrimitive
{
    /**
     * Null and zero-length arrays are treated alike.
     */
    private boolean isEmptyStatements(NdPromSrlStatement statements[])
    {
        return (statements == null || statements.length == 0);
    }
    
    public boolean hasConflict(NdPromSrlRule x)
    {
        boolean isEmptyRule = false;
        // The then action itself is dereferenced, so only its statement array may be missing; an
        // absent else part becomes an empty array and counts as empty.
        NdPromSrlStatement[] thenActions = x.getSrlRuleBody().getSrlRuleActionThen().getSrlStatements();
        NdPromSrlRuleActionElse elseAction = x.getSrlRuleBody().getSrlRuleActionElse();
        NdPromSrlStatement[] elseActions = elseAction != null ? elseAction.getSrlStatements() : new NdPromSrlStatement[0];
        
        if (isEmptyStatements(thenActions) && isEmptyStatements(elseActions))
        {
            isEmptyRule = true;
        }
        return isEmptyRule;
    }
}
