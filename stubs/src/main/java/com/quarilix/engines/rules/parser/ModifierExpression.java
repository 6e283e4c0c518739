// Stand-in for the rule-language parser's ModifierExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ModifierExpression extends RuleNode
{
    public abstract int getOperatorCode();

    public abstract RuleNode getOperand();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitModifier(this);
    }
}
