// Stand-in for the rule engine's NdEnumerationItem: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdEnumerationItem
{
    public abstract String getName();
}
