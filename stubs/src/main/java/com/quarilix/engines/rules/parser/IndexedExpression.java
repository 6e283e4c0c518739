// Stand-in for the rule-language parser's IndexedExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class IndexedExpression extends RuleNode
{
    public abstract RuleNode getTarget();

    public abstract Vector getIndices();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitIndexed(this);
    }
}
