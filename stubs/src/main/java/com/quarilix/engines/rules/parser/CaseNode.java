// Stand-in for the rule-language parser's CaseNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class CaseNode extends ParseNode
{
    public abstract ParseNode getValue();

    public abstract ParseNode getAction();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitCase(this);
    }
}
