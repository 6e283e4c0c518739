/*
 * Lookup authorization request that carries either a location or a name, depending on which
 * constructor built it. Each constructor sets only its own field, so one getter returns the value
 * and the other returns null, unless the caller passed null.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

/** Authorization request representing the lookup of an entry within
    a repository directory.
*/
public class NdRepositoryDirectoryEntryLookupAuthorizationRequest
    extends NdRepositoryDirectoryAuthorizationRequest
{
    private NdLocation location;
    private String name = null;

    public NdRepositoryDirectoryEntryLookupAuthorizationRequest( NdRepository repository, NdRepositoryDirectory targetDirectory, NdLocation location )
    {
        super( repository, targetDirectory );

        this.location = location;
    }

    public NdRepositoryDirectoryEntryLookupAuthorizationRequest( NdRepository repository, NdRepositoryDirectory targetDirectory, String name )
    {
        super( repository, targetDirectory );

        this.name = name;
    }

    public NdLocation getRepositoryLocation()
    {
        return location;
    }

    public String getName()
    {
        return name;
    }
}
