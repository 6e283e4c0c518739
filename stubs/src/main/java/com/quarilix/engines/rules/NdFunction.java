// Stand-in for the rule engine's NdFunction: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class NdFunction extends NdFunctionalItem
{
    public static final String KEYWORD_COMPILED = NdClass.KEYWORD_COMPILED;
    public static final String KEYWORD_INTERPRETED = NdClass.KEYWORD_INTERPRETED;

    public abstract NdExpression getBody();

    public abstract Object catchInvoke(RulesServiceScriptContext context, Object[] arguments) throws NdExitException;
}
