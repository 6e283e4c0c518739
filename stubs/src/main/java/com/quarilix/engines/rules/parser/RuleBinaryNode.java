// Stand-in for the rule compiler's RuleBinaryNode: a shape of the compiled rule tree that callers walk; the stand-in builds none.
package com.quarilix.engines.rules.parser;

public abstract class RuleBinaryNode extends RuleNode
{
    public abstract RuleNode getLeft();

    public abstract RuleNode getRight();
}
