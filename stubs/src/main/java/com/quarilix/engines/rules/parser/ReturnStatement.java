// Stand-in for the rule-language parser's ReturnStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ReturnStatement extends RuleNode
{
    public abstract RuleNode getValue();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitReturn(this);
    }
}
