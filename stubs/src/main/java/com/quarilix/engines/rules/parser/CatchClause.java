// Stand-in for the rule-language parser's CatchClause: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CatchClause extends RuleNode
{
    public abstract IdentifierExpression getException();

    public abstract RuleNode getBody();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitCatch(this);
    }
}
