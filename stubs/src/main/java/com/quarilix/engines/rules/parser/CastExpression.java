// Stand-in for the rule-language parser's CastExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CastExpression extends RuleNode
{
    public abstract RuleNode getOperand();

    public abstract String getTypeSpec();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitCast(this);
    }
}
