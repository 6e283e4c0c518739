// Stand-in for the rule-language parser's IdentifierNode: a leaf of the parse tree; holds what it is given.
package com.quarilix.engines.rules.parser;

public class IdentifierNode extends ParseNode
{
    private String name;

    public IdentifierNode(String name)
    {
        this.name = name;
    }

    public String getName()
    {
        return name;
    }

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitIdentifier(this);
    }
}
