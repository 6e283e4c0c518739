// Stand-in for the rule-language parser's CreateExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CreateExpression extends RuleNode
{
    public abstract RuleNode getInstantiation();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitCreate(this);
    }
}
