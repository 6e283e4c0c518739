// Stand-in for the rule engine's NdClassNameCustomizingInfo: the name an imported class gets; the stand-in imports no
// class, so it makes none.
package com.quarilix.engines.rules;

public abstract class NdClassNameCustomizingInfo
{
    public abstract String getNativeClassName();
}
