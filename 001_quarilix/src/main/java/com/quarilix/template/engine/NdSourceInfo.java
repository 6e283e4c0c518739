package com.quarilix.template.engine;

import com.quarilix.repository.naming.NdLocation;

/**
 * Source information of a template or instantiation, as returned by
 * NdInstantiationElement.getSourceInfo
 */
public interface NdSourceInfo
{
    /**
     * Returns the server location of the template or instantiation
     */
    public NdLocation getRepositoryLocation ();
    
    /**
     * Returns the version ID of the template or instantiation
     */
    public String getVersionId ();
    
    /**
     * Returns the repository path of the template or instantiation
     */
    public String getPath ();
}
