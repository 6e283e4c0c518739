// Stand-in for the rule-language parser's NotExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class NotExpression extends RuleNode
{
    public abstract RuleNode getOperand();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitNot(this);
    }
}
