/*
 * Subtype of the item authorization request that forwards repository and item to its base and adds
 * no state of its own.
 */
package com.quarilix.repository.base;

public class NdRepositoryItemContentReadAuthorizationRequest extends NdRepositoryItemAuthorizationRequest {

    public NdRepositoryItemContentReadAuthorizationRequest(NdRepository repository, NdRepositoryItem repositoryItem) {
        super(repository, repositoryItem);
    }
}
