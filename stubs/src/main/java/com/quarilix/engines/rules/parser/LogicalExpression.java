// Stand-in for the rule-language parser's LogicalExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class LogicalExpression extends OperationNode
{
    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitLogical(this);
    }
}
