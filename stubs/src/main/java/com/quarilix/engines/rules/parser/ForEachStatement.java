// Stand-in for the rule-language parser's ForEachStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ForEachStatement extends RuleNode
{
    public abstract String getTypeName();

    public abstract RuleNode getCollection();

    public abstract RuleNode getConstraint();

    public abstract RuleNode getBody();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitForEach(this);
    }
}
