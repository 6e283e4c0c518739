// Stand-in for the rule-language parser's CastNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CastNode extends ParseNode
{
    public abstract ParseNode getExpression();

    public abstract String getTypeName();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitCast(this);
    }
}
