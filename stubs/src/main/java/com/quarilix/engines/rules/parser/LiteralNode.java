// Stand-in for the rule-language parser's LiteralNode: a literal value read by the expression parser.
package com.quarilix.engines.rules.parser;

public class LiteralNode extends ConstantNode
{
    public LiteralNode(Object value, int precision)
    {
        super(value, precision);
    }
}
