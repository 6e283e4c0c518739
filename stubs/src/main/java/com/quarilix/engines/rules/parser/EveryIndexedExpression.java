// Stand-in for the rule-language parser's EveryIndexedExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class EveryIndexedExpression extends RuleNode
{
    public abstract RuleNode getCollection();

    public abstract RuleNode getTypeName();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitEveryIndexed(this);
    }
}
