// Stand-in for the rule-language parser's ComparisonExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ComparisonExpression extends OperationNode
{
    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitComparison(this);
    }
}
