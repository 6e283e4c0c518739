// Stand-in for the rule-language parser's BetweenNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class BetweenNode extends TernaryOperationNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitBetween(this);
    }
}
