// Stand-in for the rule-language parser's ItExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ItExpression extends RuleNode
{
    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitIt(this);
    }
}
