// Stand-in for the rule-language parser's TernaryOperationNode: a node with an operator, an operand and two limits.
package com.quarilix.engines.rules.parser;

public abstract class TernaryOperationNode extends ParseNode
{
    public abstract int getOperator();

    public abstract ParseNode getOperand();

    public abstract ParseNode getLowerLimit();

    public abstract ParseNode getUpperLimit();
}
