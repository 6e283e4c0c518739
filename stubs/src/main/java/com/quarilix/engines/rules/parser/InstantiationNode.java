// Stand-in for the rule-language parser's InstantiationNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class InstantiationNode extends ParseNode
{
    public abstract String getTypeName();

    public abstract ParseNode getInitializer();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitInstantiation(this);
    }
}
