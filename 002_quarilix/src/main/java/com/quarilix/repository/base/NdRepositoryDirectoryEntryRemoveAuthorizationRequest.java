/*
 * Authorization request to remove an entry from a target directory, carrying the entry that would
 * be removed.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryRemoveAuthorizationRequest extends
        NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryRemoveAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory,
            NdRepositoryEntry repositoryEntry) {
        super(repository, targetRepositoryDirectory);
        this.repositoryEntry = repositoryEntry;
    }

    public NdRepositoryEntry getRepositoryEntry() {
        return repositoryEntry;
    }

    private NdRepositoryEntry repositoryEntry;
}
