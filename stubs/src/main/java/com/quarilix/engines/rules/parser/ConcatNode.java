// Stand-in for the rule-language parser's ConcatNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ConcatNode extends ParseNode
{
    public abstract ParseNode getFirstOperand();

    public abstract ParseNode getSecondOperand();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitConcat(this);
    }
}
