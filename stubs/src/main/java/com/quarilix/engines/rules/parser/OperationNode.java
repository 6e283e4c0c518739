// Stand-in for the rule-language parser's OperationNode: a rule node with an operator and two operands.
package com.quarilix.engines.rules.parser;

public abstract class OperationNode extends RuleNode
{
    public abstract RuleNode getFirstOperand();

    public abstract int getOperator();

    public abstract RuleNode getSecondOperand();
}
