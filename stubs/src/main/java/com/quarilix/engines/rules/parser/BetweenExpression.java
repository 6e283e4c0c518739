// Stand-in for the rule-language parser's BetweenExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class BetweenExpression extends RuleNode
{
    public abstract int getOperator();

    public abstract RuleNode getValue();

    public abstract RuleNode getLowerLimit();

    public abstract RuleNode getUpperLimit();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitBetween(this);
    }
}
