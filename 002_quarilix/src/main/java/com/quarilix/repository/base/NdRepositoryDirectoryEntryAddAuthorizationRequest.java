/*
 * Authorization request to add an entry to a target directory, carrying the entry and the
 * attributes to be set with it.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryAddAuthorizationRequest extends
        NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryAddAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory,
            NdRepositoryEntry repositoryEntry,
            NdRepositoryEntryAttribute[] repositoryEntryAttributes) {
        super(repository, targetRepositoryDirectory);
        // Both values are kept as given; the attribute array is shared with the caller and may be
        // null if the caller passes null.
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
