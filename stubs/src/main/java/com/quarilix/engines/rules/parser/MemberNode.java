// Stand-in for the rule-language parser's MemberNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class MemberNode extends ParseNode
{
    public abstract ParseNode getTarget();

    public abstract ParseNode getMember();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitMember(this);
    }
}
