// Stand-in for the rule engine's OperatorFormatter: writes the operators of the stand-in's message table.
package com.quarilix.engines.rules;

public final class OperatorFormatter
{
    private OperatorFormatter()
    {
    }

    public static int invert(int operator)
    {
        return MessageTable.negateOperator(operator);
    }

    public static int mirror(int operator)
    {
        return MessageTable.mirrorOperator(operator);
    }

    public static String toText(int operator)
    {
        return MessageTable.operatorSymbol(operator);
    }
}
