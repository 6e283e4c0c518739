// Stand-in for the rule engine's NdEnumeration: a shape of a compiled rule base that callers walk; the stand-in compiles nothing, so it makes none.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClass;

public abstract class NdEnumeration extends NdNamedItem
{
    public abstract NdEnumerationItem[] getEnumerationItems();

    public abstract NdExternalClass getExternalClass();
}
