// Stand-in for the rule-language parser's LogicalNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class LogicalNode extends BinaryOperationNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitLogical(this);
    }
}
