// Stand-in for the rule-language parser's RuleNode: the base of the rule tree the rule XML writer walks; as a parse
// node it stands for a whole rule, whose parts a plain node does not have.
package com.quarilix.engines.rules.parser;

public abstract class RuleNode extends ParseNode
{
    public abstract void accept(RuleVisitor visitor) throws RuleVisitException;

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitRule(this);
    }

    public ParseNode getCondition()
    {
        return null;
    }

    public ParseNode getThenAction()
    {
        return null;
    }

    public ParseNode getElseAction()
    {
        return null;
    }
}
