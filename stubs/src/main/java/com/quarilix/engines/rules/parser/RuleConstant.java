// Stand-in for the rule compiler's RuleConstant: a shape of the compiled rule tree that callers walk; the stand-in builds none.
package com.quarilix.engines.rules.parser;

public abstract class RuleConstant extends RuleNode
{
    public abstract Object getValue();
}
