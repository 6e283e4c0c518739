// Stand-in for the rule-language parser's DeclarationNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class DeclarationNode extends ParseNode
{
    public abstract String getTypeName();

    public abstract ParseNode getInstance();

    public abstract ParseNode getValue();

    public abstract boolean isSome();

    public abstract boolean isNegated();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitDeclaration(this);
    }
}
