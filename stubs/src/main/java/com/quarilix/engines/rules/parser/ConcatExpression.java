// Stand-in for the rule-language parser's ConcatExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ConcatExpression extends RuleNode
{
    public abstract RuleNode getLeft();

    public abstract RuleNode getRight();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitConcat(this);
    }
}
