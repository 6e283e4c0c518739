// Stand-in for the rule engine's DeclaredClass: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.engines.rules.expressions.NdExpression;

public abstract class DeclaredClass extends NdClass
{
    public abstract boolean isCompiledClass();

    public abstract boolean isExecutionModeExplicitlySet();

    public abstract boolean isExternalClass();

    public abstract boolean isSystem();

    public abstract NdClass getParent();

    public abstract NdProperty[] getDeclaredProperties();

    public abstract NdExpression getInitializer();
}
