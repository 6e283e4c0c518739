/*
 * Authorization request for reading entry attributes. It records the entry concerned and the
 * attribute ids asked for, next to the directory held by the base request. The three-argument
 * constructor passes a shared empty array, so the ids are not null on that path. The four-argument
 * one stores the caller's array as given, and the getter returns that same array.
 */
package com.quarilix.repository.base;

/** Authorization request for reading attributes of a repository directory entry.
*/
public class NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest
    extends NdRepositoryDirectoryAuthorizationRequest
{
    private static final String[] EMPTY_ATTRIBUTE_IDS = new String[0];

    private NdRepositoryEntry entry;
    private String[] attributeIds;


    public NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest( NdRepository repository, NdRepositoryDirectory targetDirectory, NdRepositoryEntry entry )
    {
        this( repository, targetDirectory, entry, EMPTY_ATTRIBUTE_IDS );
    }


    public NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest( NdRepository repository, NdRepositoryDirectory targetDirectory,
            NdRepositoryEntry entry, String[] attributeIds )
    {
        super( repository, targetDirectory );

        this.entry = entry;
        this.attributeIds = attributeIds;
    }


    public NdRepositoryEntry getRepositoryEntry()
    {
        return entry;
    }

    public String[] getRepositoryEntryAttributeIds()
    {
        return attributeIds;
    }
}
