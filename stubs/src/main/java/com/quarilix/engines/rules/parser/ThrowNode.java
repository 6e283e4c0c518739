// Stand-in for the rule-language parser's ThrowNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ThrowNode extends ParseNode
{
    public abstract ParseNode getException();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitThrow(this);
    }
}
