package com.quarilix.repository.base;

/** Abstract class representing an authorization request involving
    a repository directory entry.
*/
public abstract class NdRepositoryDirectoryAuthorizationRequest
    extends NdRepositoryEntryAuthorizationRequest
{
    protected NdRepositoryDirectoryAuthorizationRequest( NdRepository repository, NdRepositoryDirectory targetDirectory )
    {
        super( repository, targetDirectory );
    }

    /**
     * The cast relies on the target given to the superclass. This class's constructor accepts only
     * an NdRepositoryDirectory for that target.
     */
    public NdRepositoryDirectory getRepositoryDirectory()
    {
        return (NdRepositoryDirectory)getTargetRepositoryEntry();
    }
}
