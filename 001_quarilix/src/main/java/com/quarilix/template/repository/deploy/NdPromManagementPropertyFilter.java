/*
 * Includes an item only when every clause holds. For each clause it fetches the item's value of
 * the named management property and hands it, with the clause's value and operator, to a string
 * filter evaluator.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

/**
 * An item filter that includes the items whose management properties meet every one of its
 * clauses.
 */
public class NdPromManagementPropertyFilter implements NdPromItemFilter
{
    /**
     * Starts empty, so a filter with no clauses includes every item.
     */
    private NdPromManagementPropertyClause[] clauses = new NdPromManagementPropertyClause[0];

    public NdPromManagementPropertyFilter()
    {
    }

    public NdPromManagementPropertyClause[] getPromManagementPropertyClause()
    {
        return clauses;
    }

    public void setPromManagementPropertyClause(NdPromManagementPropertyClause[] clauses)
    {
        // Stored as passed, not copied; it must not be null, since isPromItemIncluded reads its
        // length.
        this.clauses = clauses;
    }

    public boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException
    {
        // A new evaluator is created for each item checked.
        NdStringFilterExpressionEvaluator evaluator = new NdStringFilterExpressionEvaluator();
        for (int i = 0; i < clauses.length; i++)
        {
            String actualValue = item.getManagementPropertyValue(clauses[i].getName());
            if (!evaluator.evaluate(actualValue, clauses[i].getValue(), clauses[i].getOperator()))
            {
                // The first failing clause ends the check. Example: with clauses A and B, an item
                // failing A is excluded without B being evaluated.
                return false;
            }
        }
        return true;
    }
}
