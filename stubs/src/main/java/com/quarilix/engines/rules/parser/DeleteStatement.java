// Stand-in for the rule-language parser's DeleteStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class DeleteStatement extends RuleNode
{
    public abstract RuleNode getTarget();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitDelete(this);
    }
}
