// Stand-in for the rule-language parser's CallExpression: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class CallExpression extends RuleNode
{
    public abstract String getFunctionName();

    public abstract Vector getArguments();

    public abstract String[] getParameterNames();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitCall(this);
    }
}
