// Stand-in for the rule-language parser's ConstantNode: a leaf of the parse tree; holds what it is given.
package com.quarilix.engines.rules.parser;

public class ConstantNode extends ParseNode
{
    private Object value;
    private int precision;

    public ConstantNode(Object value, int precision)
    {
        this.value = value;
        this.precision = precision;
    }

    public Object getValue()
    {
        return value;
    }

    public int getPrecision()
    {
        return precision;
    }

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitConstant(this);
    }
}
