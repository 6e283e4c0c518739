// Stand-in for the rule-language parser's ConstantExpression: a leaf of the parse tree; holds what it is given.
package com.quarilix.engines.rules.parser;

public class ConstantExpression extends RuleNode
{
    private Object value;
    private int decimals;

    public ConstantExpression(Object value, int decimals)
    {
        this.value = value;
        this.decimals = decimals;
    }

    public Object getValue()
    {
        return value;
    }

    public int getDecimals()
    {
        return decimals;
    }

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitConstant(this);
    }
}
