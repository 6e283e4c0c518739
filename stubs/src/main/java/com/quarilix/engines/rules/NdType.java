// Stand-in for the rule engine's NdType: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalTypeDescriptor;

public abstract class NdType
{
    public static final boolean USE_A_TO_DECLARE_NON_NULLABLE_TYPES = false;

    public abstract String getName();

    public abstract IndexedType asNdIndexedType();

    public abstract NdExternalTypeDescriptor getExternalTypeDescriptor();
}
