// Stand-in for the rule-language parser's RuleStatement: a shape of the rule tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class RuleStatement extends RuleNode
{
    public abstract RuleNode getCondition();

    public abstract RuleNode getThenAction();

    public abstract RuleNode getElseAction();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitRule(this);
    }
}
