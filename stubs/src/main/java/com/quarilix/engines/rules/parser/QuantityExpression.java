// Stand-in for the rule-language parser's QuantityExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class QuantityExpression extends RuleNode
{
    public abstract RuleNode getValue();

    public abstract String getUnit();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitQuantity(this);
    }
}
