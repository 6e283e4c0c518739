// Stand-in for the rule-language parser's PropertyExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class PropertyExpression extends RuleNode
{
    public abstract int getPropertyCode();

    public abstract String getPropertyName();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitProperty(this);
    }
}
