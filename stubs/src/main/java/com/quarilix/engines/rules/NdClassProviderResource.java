// Stand-in for the rule engine's NdClassProviderResource: a resource whose text names the external classes a project
// imports, and the class provider that serves them.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassProvider;

public interface NdClassProviderResource extends NdResource
{
    NdExternalClassProvider getClassProvider();

    /**
     * The class the resource's class providers are instances of.
     */
    Class getClassProviderTag();
}
