// Stand-in for the rule-language parser's ArithmeticPairExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class ArithmeticPairExpression extends OperationNode
{
    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitArithmeticPair(this);
    }
}
