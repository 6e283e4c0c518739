// Stand-in for the rule-language parser's NotNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class NotNode extends UnaryOperationNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitNot(this);
    }
}
