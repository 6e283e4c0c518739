package com.quarilix.repository.base;

import java.io.Serializable;

/**
 * This interface provides information about a repository, such as its name,
 * its key, its class and the count of users currently using it.
 */
public interface NdRepositoryInfo extends Serializable
{
    /**
     * @return The user-visible name of this repository.
     */
    public String getRepositoryName();
    
    /**
     * @return A key to identify this repository. 
     */
    public String getRepositoryKey();
    
    /**
     * Get repository's model class name.
     * @return the class
     */
    public String getRepositoryClass();
    
    /**
     * Get number of users currently accessing this repository
     * @return the number of users
     */
    public int getRepositoryUserCount();
}
