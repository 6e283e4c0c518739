// Stand-in for the rule-language parser's MemberExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class MemberExpression extends RuleNode
{
    public abstract RuleNode getObject();

    public abstract RuleNode getMemberName();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitMember(this);
    }
}
