// Stand-in for the rule-language parser's SelectNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class SelectNode extends ParseNode
{
    public abstract int getOperator();

    public abstract ParseNode getValue();

    public abstract Vector getWhenClauses();

    public abstract ParseNode getOtherwise();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitSelect(this);
    }
}
