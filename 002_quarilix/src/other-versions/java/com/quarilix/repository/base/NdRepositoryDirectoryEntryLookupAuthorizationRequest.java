/*
 * Authorization request to look up an entry in a target directory, by either a name object or a
 * plain string.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntryLookupAuthorizationRequest extends
        NdRepositoryDirectoryAuthorizationRequest {
    public NdRepositoryDirectoryEntryLookupAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory,
            NdRepositoryEntryName repositoryEntryName) {
        super(repository, targetRepositoryDirectory);
        // Exactly one lookup key is set per constructor: this form leaves the string name null.
        name = null;
        this.repositoryEntryName = repositoryEntryName;
    }

    public NdRepositoryDirectoryEntryLookupAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory, String name) {
        super(repository, targetRepositoryDirectory);
        this.name = name;
        // The string form leaves repositoryEntryName null, so readers should test both getters to
        // see which key was given.
        repositoryEntryName = null;
    }

    public NdRepositoryEntryName getRepositoryEntryName() {
        return repositoryEntryName;
    }

    public String getName() {
        return name;
    }

    private NdRepositoryEntryName repositoryEntryName;
    private String name;
}
