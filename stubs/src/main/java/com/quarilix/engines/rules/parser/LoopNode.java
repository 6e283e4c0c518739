// Stand-in for the rule-language parser's LoopNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class LoopNode extends ParseNode
{
    public abstract boolean isWhile();

    public abstract ParseNode getCondition();

    public abstract ParseNode getAction();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitLoop(this);
    }
}
