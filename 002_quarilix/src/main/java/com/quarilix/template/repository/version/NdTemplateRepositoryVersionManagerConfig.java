/*
 * Extends the template repository configuration with a slot for the factory that makes version
 * managers; the getter returns whatever the setter last stored, or null before any call.
 */
package com.quarilix.template.repository.version;

import com.quarilix.template.repository.config.NdTemplateRepositoryConfig;

public class NdTemplateRepositoryVersionManagerConfig extends NdTemplateRepositoryConfig
{

    public NdTemplateRepositoryVersionManagerFactory getTemplateRepositoryVersionManagerFactory()
    {
        return templateRepositoryVersionManagerFactory;
    }

    public void setTemplateRepositoryVersionManagerFactory(NdTemplateRepositoryVersionManagerFactory factory)
    {
        templateRepositoryVersionManagerFactory = factory;
    }

    private NdTemplateRepositoryVersionManagerFactory templateRepositoryVersionManagerFactory;
}
