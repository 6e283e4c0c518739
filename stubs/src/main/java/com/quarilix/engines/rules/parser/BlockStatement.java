// Stand-in for the rule-language parser's BlockStatement: a shape of the parse tree that callers walk; the stand-in parser builds none.
package com.quarilix.engines.rules.parser;

import java.util.Vector;

public abstract class BlockStatement extends RuleNode
{
    public abstract Vector getStatements();

    public void accept(RuleVisitor visitor) throws RuleVisitException
    {
        visitor.visitBlock(this);
    }
}
