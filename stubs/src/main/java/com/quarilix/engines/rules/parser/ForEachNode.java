// Stand-in for the rule-language parser's ForEachNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ForEachNode extends ParseNode
{
    public abstract String getTypeName();

    public abstract ParseNode getCollection();

    public abstract ParseNode getConstraint();

    public abstract ParseNode getAction();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitForEach(this);
    }
}
