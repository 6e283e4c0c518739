// Stand-in for the rule-language parser's CatchNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CatchNode extends ParseNode
{
    public abstract IdentifierNode getExceptionName();

    public abstract ParseNode getAction();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitCatch(this);
    }
}
