// Stand-in for the rule engine's NdRule: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class NdRule extends NdNamedItem
{
    public abstract NdSourcePosition getSourcePosition();

    public abstract int getBodyStartIndex();

    public abstract String getExecutionModeName();

    public abstract NdExpression getPriority();

    public abstract NdExpression getFromConstraint();

    public abstract NdExpression getToConstraint();

    public abstract boolean isEveryday();

    public abstract boolean isImmediate();
}
