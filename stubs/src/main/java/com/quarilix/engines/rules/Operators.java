// Stand-in for the rule engine's Operators: the operators of the stand-in's message table.
package com.quarilix.engines.rules;

public final class Operators
{
    private Operators()
    {
    }

    public static int baseOperator(int operator)
    {
        return MessageTable.canonicalOperator(operator);
    }

    public static boolean isCaseSensitive(int operator)
    {
        return MessageTable.isCaseSensitive(operator);
    }

    public static int caseInsensitiveOperator(int operator)
    {
        return MessageTable.caseInsensitiveOperator(operator);
    }

    public static int negateOperator(int operator)
    {
        return MessageTable.negateOperator(operator);
    }

    public static String getName(int operator)
    {
        return MessageTable.getOperatorName(operator);
    }

    public static String operatorName(int operator)
    {
        return MessageTable.getOperatorName(operator);
    }
}
