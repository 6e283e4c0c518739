/*
 * Authorization request to read selected attributes of an entry inside a target directory,
 * carrying the entry and the attribute ids wanted.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest
        extends NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory,
            NdRepositoryEntry repositoryEntry,
            String[] repositoryEntryAttributeIds) {
        super(repository, targetRepositoryDirectory);
        this.repositoryEntry = repositoryEntry;
        // The id array is stored as given and shared with the caller, matching the strings
        // argument of getRepositoryEntryAttributes.
        this.repositoryEntryAttributeIds = repositoryEntryAttributeIds;
    }

    public NdRepositoryEntry getRepositoryEntry() {
        return repositoryEntry;
    }

    public String[] getRepositoryEntryAttributeIds() {
        return repositoryEntryAttributeIds;
    }

    private NdRepositoryEntry repositoryEntry;
    private String[] repositoryEntryAttributeIds;
}
