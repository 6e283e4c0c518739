// Stand-in for the rule-language parser's ItNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ItNode extends ParseNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitIt(this);
    }
}
