// Stand-in for the rule engine's NdFunctionalItem: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdFunctionalItem extends NdNamedItem
{
    public abstract String getDisplayedExecutionMode();

    public abstract boolean isExecutionModeExplicitlySet();

    public abstract NdParameter[] getParameters();

    public abstract NdType getReturnType();
}
