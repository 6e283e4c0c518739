// Stand-in for the rule engine's NdNamedItem: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdNamedItem
{
    public abstract String getName();

    public abstract String getComment();
}
