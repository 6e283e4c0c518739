// Stand-in for the rule-language parser's IdentifierExpression: a leaf of the parse tree; holds what it is given.
package com.quarilix.engines.rules.parser;

public class IdentifierExpression extends RuleNode
{
    private String name;

    public IdentifierExpression(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitIdentifier(this);
    }
}
