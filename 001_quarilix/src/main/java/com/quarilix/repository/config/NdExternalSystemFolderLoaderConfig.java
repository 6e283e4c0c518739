/*
 * Configuration item holding one external system folder loader factory. That factory starts out
 * built with a null class name, so the getter returns it until the setter is called.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.split.NdExternalSystemFolderLoaderFactory;

public class NdExternalSystemFolderLoaderConfig
    extends NdAbstractRepositoryConfigItem
{
    public NdExternalSystemFolderLoaderConfig()
    {
    }

    public NdExternalSystemFolderLoaderFactory getExternalSystemFolderLoaderFactory()
    {
        return externalSystemFolderLoaderFactory;
    }
    
    public void setExternalSystemFolderLoaderFactory(
                    NdExternalSystemFolderLoaderFactory value)
    {
        externalSystemFolderLoaderFactory = value;
    }

    public boolean useInConfig(String trm)
    {
        // Returns true for any name, including null, since the argument is never read.
        return true;
    }

    private NdExternalSystemFolderLoaderFactory externalSystemFolderLoaderFactory = new NdExternalSystemFolderLoaderFactory((String) null);
}
