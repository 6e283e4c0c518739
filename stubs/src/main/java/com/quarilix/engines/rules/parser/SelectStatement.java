// Stand-in for the rule-language parser's SelectStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class SelectStatement extends RuleNode
{
    public abstract int getOperator();

    public abstract RuleNode getSubject();

    public abstract Vector getCases();

    public abstract RuleNode getOtherwise();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitSelect(this);
    }
}
