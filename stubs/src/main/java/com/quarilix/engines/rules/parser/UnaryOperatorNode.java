// Stand-in for the rule-language parser's UnaryOperatorNode: a unary operator applied to one operand.
package com.quarilix.engines.rules.parser;

public abstract class UnaryOperatorNode extends UnaryOperationNode
{
}
