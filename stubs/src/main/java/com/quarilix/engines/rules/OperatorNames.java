// Stand-in for the rule engine's OperatorNames: names the operators of the stand-in's message table.
package com.quarilix.engines.rules;

public final class OperatorNames
{
    private OperatorNames()
    {
    }

    public static String getOperatorName(int operator)
    {
        return MessageTable.operatorSymbol(operator);
    }
}
