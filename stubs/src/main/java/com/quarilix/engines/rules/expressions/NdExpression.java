// Stand-in for the rule engine's NdExpression: a shape of a compiled rule base that callers walk; the stand-in
// compiles nothing, so it makes none.
package com.quarilix.engines.rules.expressions;

import com.quarilix.engines.rules.NdSourcePosition;

public abstract class NdExpression
{
    public abstract String getParseString();

    public abstract NdSourcePosition getSourcePosition();
}
