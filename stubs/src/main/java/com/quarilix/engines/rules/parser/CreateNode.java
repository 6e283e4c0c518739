// Stand-in for the rule-language parser's CreateNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CreateNode extends ParseNode
{
    public abstract ParseNode getInstantiation();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitCreate(this);
    }
}
