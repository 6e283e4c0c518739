// Stand-in for the rule engine's IndexedType: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

public abstract class IndexedType extends NdType
{
    public abstract NdType getElementType();
}
