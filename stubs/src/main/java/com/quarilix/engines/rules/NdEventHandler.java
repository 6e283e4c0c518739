// Stand-in for the rule engine's NdEventHandler: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class NdEventHandler extends NdNamedItem
{
    public abstract int getEvent();

    public abstract NdClass getEventClass();

    public abstract NdExpression getBody();

    public abstract String getDisplayedExecutionMode();
}
