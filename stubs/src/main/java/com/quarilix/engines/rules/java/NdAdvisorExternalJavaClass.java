// Stand-in for the rule engine's NdAdvisorExternalJavaClass: an imported Java class; the stand-in imports none. A
// class's change stamp is the class itself, which never changes under the stand-in.
package com.quarilix.engines.rules.java;

import com.quarilix.objects.base.NdExternalClass;

public abstract class NdAdvisorExternalJavaClass implements NdExternalClass
{
    public static Object getChangeStamp(NdExternalClass cls)
    {
        return cls;
    }

    public static boolean hasChanged(NdExternalClass cls, Object changeStamp)
    {
        return changeStamp != cls;
    }

    public abstract boolean hidesProperties();
}
