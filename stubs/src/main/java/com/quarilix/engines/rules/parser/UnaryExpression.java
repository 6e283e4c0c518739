// Stand-in for the rule-language parser's UnaryExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class UnaryExpression extends RuleNode
{
    public abstract int getOperatorCode();

    public abstract RuleNode getOperand();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitPlusMinusUnary(this);
    }
}
