// Stand-in for the rule compiler's RuleWrapper: a shape of the compiled rule tree that callers walk; the stand-in builds none.
package com.quarilix.engines.rules.parser;

public abstract class RuleWrapper extends RuleNode
{
    public abstract RuleNode getWrapped();
}
