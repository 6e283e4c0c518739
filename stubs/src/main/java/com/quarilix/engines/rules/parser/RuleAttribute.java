// Stand-in for the rule compiler's RuleAttribute: a shape of the compiled rule tree that callers test for; the stand-in builds none.
package com.quarilix.engines.rules.parser;

public abstract class RuleAttribute extends RuleNode
{
}
