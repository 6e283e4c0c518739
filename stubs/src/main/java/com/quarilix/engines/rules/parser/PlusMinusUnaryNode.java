// Stand-in for the rule-language parser's PlusMinusUnaryNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class PlusMinusUnaryNode extends UnaryOperatorNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitPlusMinusUnary(this);
    }
}
