// Stand-in for the rule-language parser's IndexedNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class IndexedNode extends ParseNode
{
    public abstract ParseNode getCollection();

    public abstract Vector getIndices();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitIndexed(this);
    }
}
