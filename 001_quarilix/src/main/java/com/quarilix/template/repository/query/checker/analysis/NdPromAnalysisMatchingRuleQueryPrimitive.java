/*
 * Supplies the comparisons shared by the two-rule checks: conditionExpressionsMatch compares the
 * two condition expressions, and actionsMatch compares the then statements and the else parts.
 * Subclasses combine these two results in their hasConflict. Statement arrays are compared
 * position by position with NdBaseObject.areEqual, so statement order counts.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.rules.NdPromSrlExpression;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionElse;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleActionThen;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleBody;
import com.quarilix.template.repository.objects.rules.NdPromSrlStatement;
import com.quarilix.util.NdBaseObject;

/**
  * Base class for rule matching analysis primitives.
  * <p>
  * Two rules match if their conditions are
  * identical expressions and their actions are equal.
  *
  *
  */



public abstract class NdPromAnalysisMatchingRuleQueryPrimitive extends NdPromAnalysisBinaryRuleQueryPrimitive
{
    /**
     * Both null match; a null array never matches a non-null one, even an empty one, and arrays of
     * different lengths never match. Otherwise the loop stops at the first unequal pair, so [a, b]
     * against [a, c] fails at index 1.
     */
    private boolean statementsMatch(NdPromSrlStatement xx[], NdPromSrlStatement yy[])
    {
        boolean result = true;

        if (xx == null && yy == null)
        {
            result = true;
        }
        else if (xx != null && yy != null && yy.length == xx.length)
        {
            for (int i = 0; i < yy.length; i++)
            {
                boolean areEqual = NdBaseObject.areEqual(xx[i], yy[i]);
                if (!areEqual)
                {
                    result = false;
                    break;
                }
            }
        }
        else
        {
            result = false;
        }

        return result;
    }

    private boolean thenMatch(NdPromSrlRuleActionThen x,
                              NdPromSrlRuleActionThen y)
    {
        return statementsMatch(x.getSrlStatements(), y.getSrlStatements());
    }

    /**
     * An absent else part matches only another absent else part; an absent one against an else
     * with no statements does not match.
     */
    private boolean elseMatch(NdPromSrlRuleActionElse x,
                              NdPromSrlRuleActionElse y)
    {
        boolean result = true;

        if (x == null && y == null)
        {
            result = true;
        }
        else if (x != null && y != null)
        {
            result = statementsMatch(x.getSrlStatements(), y.getSrlStatements());
        }
        else
        {
            result = false;
        }
        return result;

    }

    /**
     * Equality of conditions is delegated to NdBaseObject.areEqual on the two expressions.
     */
    protected boolean conditionExpressionsMatch(NdPromSrlRule x,
                                                NdPromSrlRule y)
    {
        NdPromSrlExpression ruleConditionY = y.getSrlRuleBody().getSrlRuleCondition().getSrlExpression();
        return NdBaseObject.areEqual(x.getSrlRuleBody().getSrlRuleCondition().getSrlExpression(), ruleConditionY);
    }

    protected boolean actionsMatch(NdPromSrlRule x,
                                   NdPromSrlRule y)
    {
        boolean result = false;
        NdPromSrlRuleBody bodyX = x.getSrlRuleBody();
        NdPromSrlRuleBody bodyY = y.getSrlRuleBody();

        // Both the then and the else comparison must hold; the else check runs only if the then
        // check succeeds.
        if (thenMatch(bodyX.getSrlRuleActionThen(),
                      bodyY.getSrlRuleActionThen())
            &&
            elseMatch(bodyX.getSrlRuleActionElse(),
                      bodyY.getSrlRuleActionElse()))
        {
            result = true;
        }
        return result;
    }
}
