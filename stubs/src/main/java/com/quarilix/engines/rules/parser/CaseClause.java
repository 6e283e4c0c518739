// Stand-in for the rule-language parser's CaseClause: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CaseClause extends RuleNode
{
    public abstract RuleNode getCondition();

    public abstract RuleNode getAction();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitCase(this);
    }
}
