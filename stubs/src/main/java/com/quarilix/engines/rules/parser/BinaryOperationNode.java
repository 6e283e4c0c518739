// Stand-in for the rule-language parser's BinaryOperationNode: a node with an operator and two operands.
package com.quarilix.engines.rules.parser;

public abstract class BinaryOperationNode extends ParseNode
{
    public abstract ParseNode getLeftOperand();

    public abstract int getOperator();

    public abstract ParseNode getRightOperand();
}
