// Stand-in for the rule-language parser's LoopStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class LoopStatement extends RuleNode
{
    public abstract boolean isWhile();

    public abstract RuleNode getCondition();

    public abstract RuleNode getBody();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitLoop(this);
    }
}
