// Stand-in for the rule engine's NdPattern: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class NdPattern extends NdNamedItem
{
    public abstract NdType getType();

    public abstract NdExpression getCollection();

    public abstract NdExpression getConstraint();
}
