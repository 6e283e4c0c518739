// Stand-in for the rule-language parser's DeleteNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class DeleteNode extends ParseNode
{
    public abstract ParseNode getTarget();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitDelete(this);
    }
}
