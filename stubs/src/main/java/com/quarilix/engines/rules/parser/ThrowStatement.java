// Stand-in for the rule-language parser's ThrowStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ThrowStatement extends RuleNode
{
    public abstract RuleNode getExpression();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitThrow(this);
    }
}
