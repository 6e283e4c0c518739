// Stand-in for the rule-language parser's BlockNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class BlockNode extends ParseNode
{
    public abstract Vector getStatements();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitBlock(this);
    }
}
