// Stand-in for the rule-language parser's RequiredArithmeticAssignmentNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

public abstract class RequiredArithmeticAssignmentNode extends BinaryOperationNode
{
    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitArithmeticAssignmentRequired(this);
    }
}
