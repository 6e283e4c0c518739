/*
 * Authorization request whose target entry is a directory, shared by the requests that act within
 * a directory.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryAuthorizationRequest extends
        NdRepositoryEntryAuthorizationRequest {
    public NdRepositoryDirectoryAuthorizationRequest(NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory) {
        super(repository, targetRepositoryDirectory);
    }

    public NdRepositoryDirectory getRepositoryDirectory() {
        // Casts the target handed to the superclass constructor back to a directory; this
        // constructor accepts only a directory there.
        return (NdRepositoryDirectory)super.getTargetRepositoryEntry();
    }
}
