// Stand-in for the rule-language parser's CallNode: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class CallNode extends ParseNode
{
    public abstract String getName();

    public abstract Vector getArguments();

    public abstract String[] getParameterNames();

    public void accept(ParseNodeVisitor visitor) throws VisitorException
    {
        visitor.visitCall(this);
    }
}
