// Stand-in for the rule-language parser's QuantityNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class QuantityNode extends ParseNode
{
    public abstract ParseNode getValue();

    public abstract String getUnit();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitQuantity(this);
    }
}
