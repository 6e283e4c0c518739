// Stand-in for the rule-language parser's TryStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class TryStatement extends RuleNode
{
    public abstract RuleNode getBody();

    public abstract Vector getCatches();

    public abstract RuleNode getFinally();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitTry(this);
    }
}
