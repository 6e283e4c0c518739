/*
 * Authorization request to write attributes on an entry within a target directory, carrying the
 * entry and the new attribute values.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest
        extends NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory,
            NdRepositoryEntry repositoryEntry,
            NdRepositoryEntryAttribute[] repositoryEntryAttributes) {
        super(repository, targetRepositoryDirectory);
        // The entry and attribute array are stored by reference, so later edits to the array by
        // the caller show through the getter.
        this.repositoryEntry = repositoryEntry;
        this.repositoryEntryAttributes = repositoryEntryAttributes;
    }

    public NdRepositoryEntry getRepositoryEntry() {
        return repositoryEntry;
    }

    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes() {
        return repositoryEntryAttributes;
    }

    private NdRepositoryEntry repositoryEntry;
    private NdRepositoryEntryAttribute[] repositoryEntryAttributes;
}
