package com.quarilix.repository.base;

/** Represents a entry in a repository.
    This interface is extended by file and directory objects.
*/
public interface NdRepositoryEntry
{
    /** Returns the name assigned to this entry.
        @ex Throws a repository exception if the name cannot be retrieved.
    */
    public String getName() throws NdRepositoryException;

    /** Returns the platform-specific description of this repository entry.
    */
    public Object getPhysicalDescription();

    /** Returns the directory that contains this repository entry.
    */
    public NdRepositoryDirectory getContainerDirectory();

    /** Returns true if this repository entry exists.
    */
    public boolean exists();
}
