// Stand-in for the rule engine's RuleOperators: names the operators of the stand-in's message table.
package com.quarilix.engines.rules;

public final class RuleOperators
{
    private RuleOperators()
    {
    }

    public static String formatArithmeticOperator(int operator)
    {
        return MessageTable.operatorSymbol(operator);
    }
}
