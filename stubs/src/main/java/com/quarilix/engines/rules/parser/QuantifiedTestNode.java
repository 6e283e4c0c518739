// Stand-in for the rule-language parser's QuantifiedTestNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class QuantifiedTestNode extends ParseNode
{
    public abstract int getQuantifierType();

    public abstract int getQuantity();

    public abstract String getTypeName();

    public abstract ParseNode getCollection();

    public abstract ParseNode getConstraint();

    public abstract ParseNode getTest();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitQuantifiedTest(this);
    }
}
