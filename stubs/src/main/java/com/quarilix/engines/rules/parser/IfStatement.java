// Stand-in for the rule-language parser's IfStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class IfStatement extends RuleNode
{
    public abstract RuleNode getCondition();

    public abstract RuleNode getThenBody();

    public abstract RuleNode getElseBody();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitIf(this);
    }
}
