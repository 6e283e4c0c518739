// Stand-in for the rule-language parser's TryNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class TryNode extends ParseNode
{
    public abstract ParseNode getBody();

    public abstract Vector getCatchClauses();

    public abstract ParseNode getFinally();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitTry(this);
    }
}
