/*
 * Makes version managers through the inherited newInstance, synchronized on the factory; the
 * result is a plain Object that callers must cast.
 */
package com.quarilix.template.repository.version;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;

public class NdTemplateRepositoryVersionManagerFactory extends NdTemplateRepositoryFactory
{

    public NdTemplateRepositoryVersionManagerFactory()
    {
    }

    public synchronized Object newRepositoryVersionManager()
    {
        return newInstance();
    }
}
