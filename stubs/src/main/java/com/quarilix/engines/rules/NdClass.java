// Stand-in for the rule engine's NdClass: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdClass extends NdNamedItem
{
    public static final String KEYWORD_COMPILED = "compiled";
    public static final String KEYWORD_INTERPRETED = "interpreted";
}
