// Stand-in for the rule-language parser's InstantiationExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class InstantiationExpression extends RuleNode
{
    public abstract String getTypeName();

    public abstract RuleNode getInitializer();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitInstantiation(this);
    }
}
