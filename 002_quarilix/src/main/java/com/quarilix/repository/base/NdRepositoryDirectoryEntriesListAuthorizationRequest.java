/*
 * Authorization request to list a directory's entries; it adds nothing to the directory request it
 * extends.
 */
package com.quarilix.repository.base;

public class NdRepositoryDirectoryEntriesListAuthorizationRequest extends
        NdRepositoryDirectoryAuthorizationRequest {

    public NdRepositoryDirectoryEntriesListAuthorizationRequest(
            NdRepository repository,
            NdRepositoryDirectory targetRepositoryDirectory) {
        super(repository, targetRepositoryDirectory);
    }

}
