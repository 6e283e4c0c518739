/*
 * Carries a repository entry's name and whether it is a directory; being Serializable, instances
 * can be passed by value rather than as remote references.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.io.Serializable;

public class NdRmiRepositoryRemoteEntry implements NdRepositoryRemoteEntry
                                             , Serializable
{
    private String name;
    private boolean directory;

    /**
     * Package-private, so only this package creates entries; with no setters, both values stay
     * fixed after construction.
     */
    NdRmiRepositoryRemoteEntry(String name, boolean directory)
    {
        this.name = name;
        this.directory = directory;
    }
    public String getName()
    {
        return name;
    }

    public boolean isDirectory()
    {
        return directory;
    }
}
