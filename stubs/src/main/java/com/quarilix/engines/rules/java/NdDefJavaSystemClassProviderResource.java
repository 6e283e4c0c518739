// Stand-in for the rule engine's NdDefJavaSystemClassProviderResource: the hidden resource of the Java system classes
// of a class provider registry; its class provider imports none.
package com.quarilix.engines.rules.java;

import com.quarilix.engines.rules.NdHiddenSystemClassProviderResource;
import com.quarilix.engines.rules.ProviderClassRegistry;

public class NdDefJavaSystemClassProviderResource extends NdDefJavaClassProviderResource
    implements NdHiddenSystemClassProviderResource
{
    public NdDefJavaSystemClassProviderResource(ProviderClassRegistry registry)
    {
        setClassProviderProvider(registry);
    }
}
