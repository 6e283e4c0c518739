// Stand-in for the rule engine's NdVariable: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class NdVariable extends NdProperty
{
    public abstract NdExpression getInitialValue();
}
