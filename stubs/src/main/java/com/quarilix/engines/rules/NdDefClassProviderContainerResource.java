// Stand-in for the rule engine's NdDefClassProviderContainerResource: a class provider resource that gathers others.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassProvider;

public class NdDefClassProviderContainerResource extends NdDefClassProviderResource
{
    public NdDefClassProviderContainerResource()
    {
    }

    protected NdExternalClassProvider createClassProvider()
    {
        return new NdAdvisorExternalClassProvider();
    }

    public Class getClassProviderTag()
    {
        return NdAdvisorExternalClassProvider.class;
    }
}
