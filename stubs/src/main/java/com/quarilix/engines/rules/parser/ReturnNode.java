// Stand-in for the rule-language parser's ReturnNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ReturnNode extends ParseNode
{
    public abstract ParseNode getValue();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitReturn(this);
    }
}
