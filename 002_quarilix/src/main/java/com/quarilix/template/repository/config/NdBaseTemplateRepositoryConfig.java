package com.quarilix.template.repository.config;

import com.quarilix.template.repository.manager.NdTemplateRepositoryManagerConfig;

/**
 * The root config object for persistent nd object manager settings.  
 * This class encapsulates all potential options and settings that can be serialized to 
 * and loaded from persistent storage, such as XML.
 * 
 */
public class NdBaseTemplateRepositoryConfig extends NdTemplateRepositoryConfig
{
    /**
     * Returns null until a manager config has been set.
     */
    public NdTemplateRepositoryManagerConfig getRepositoryManagerConfig() { return repositoryManagerConfig; }
     
    /**
     * Keeps the given reference; passing null clears it.
     */
    public void setTemplateRepositoryManagerConfig( NdTemplateRepositoryManagerConfig config ) {
        repositoryManagerConfig = config;
    }

    /**
     * Keeps the given reference; passing null clears it.
     */
    public void setRepositoryManagerConfig( NdTemplateRepositoryManagerConfig config ) {
        setTemplateRepositoryManagerConfig( config );
    }

    private NdTemplateRepositoryManagerConfig repositoryManagerConfig;
}
