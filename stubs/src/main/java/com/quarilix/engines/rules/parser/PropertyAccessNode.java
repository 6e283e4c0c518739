// Stand-in for the rule-language parser's PropertyAccessNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class PropertyAccessNode extends ParseNode
{
    public abstract int getAccessType();

    public abstract String getPropertyName();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitPropertyAccess(this);
    }
}
