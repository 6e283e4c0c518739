// Stand-in for the rule engine's NdProjectResource: a rule project, holding its settings, resources and transient
// properties.
package com.quarilix.engines.rules;

import com.quarilix.objects.base.NdExternalClassProviderProvider;
import com.quarilix.util.NdClassLoadingContext;

public interface NdProjectResource extends NdResource, NdProjectAttributes
{
    NdResource[] getResources();

    void addResource(NdResource resource);

    void removeResource(NdResource resource);

    Object getTransientProperty(Object key);

    void setTransientProperty(Object key, Object value);

    void addProjectSavedListener(NdProjectResourceListener listener);

    void removeProjectSavedListener(NdProjectResourceListener listener);

    NdClassLoadingContext getClassLoadingContext();

    NdExternalClassProviderProvider getClassProviderProvider();
}
