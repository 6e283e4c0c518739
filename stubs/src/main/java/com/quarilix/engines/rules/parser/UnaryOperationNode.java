// Stand-in for the rule-language parser's UnaryOperationNode: a node with an operator and one operand.
package com.quarilix.engines.rules.parser;

public abstract class UnaryOperationNode extends ParseNode
{
    public abstract int getOperator();

    public abstract ParseNode getOperand();
}
