// Stand-in for the rule-language parser's IfNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class IfNode extends ParseNode
{
    public abstract ParseNode getTest();

    public abstract ParseNode getThenStatement();

    public abstract ParseNode getElseStatement();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitIf(this);
    }
}
