// Stand-in for the rule-language parser's QuantifiedTest: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class QuantifiedTest extends RuleNode
{
    public abstract int getQuantifierCode();

    public abstract int getCount();

    public abstract String getTypeName();

    public abstract RuleNode getCollection();

    public abstract RuleNode getConstraint();

    public abstract RuleNode getTest();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitQuantifiedTest(this);
    }
}
