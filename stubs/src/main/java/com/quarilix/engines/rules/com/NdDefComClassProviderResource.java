// Stand-in for the rule engine's NdDefComClassProviderResource: its lines name COM classes; it keeps them, and its
// class provider imports none (COM support is off).
package com.quarilix.engines.rules.com;

import com.quarilix.engines.rules.NdAdvisorExternalClassProvider;
import com.quarilix.engines.rules.NdDefClassProviderResource;
import com.quarilix.objects.base.NdExternalClassProvider;
import com.quarilix.objects.com.NdExternalComClassProvider;

public class NdDefComClassProviderResource extends NdDefClassProviderResource implements NdComClassProviderResource
{
    public NdDefComClassProviderResource()
    {
    }

    protected NdExternalClassProvider createClassProvider()
    {
        return new ComClassProvider();
    }

    public Class getClassProviderTag()
    {
        return NdExternalComClassProvider.class;
    }

    static class ComClassProvider extends NdAdvisorExternalClassProvider implements NdExternalComClassProvider
    {
    }
}
