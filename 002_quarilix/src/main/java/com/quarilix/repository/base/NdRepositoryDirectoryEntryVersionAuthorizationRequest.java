/*
 * Authorization request for a version operation on an entry inside a target directory, carrying
 * that entry.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryVersionAuthorizationRequest extends
        NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryVersionAuthorizationRequest(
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
