/*
 * Item authorization request that carries, beside the repository and item held by its base, a
 * content object fixed at construction and returned unchanged by its getter.
 */
package com.quarilix.repository.base;

public class NdRepositoryItemContentWriteAuthorizationRequest extends NdRepositoryItemAuthorizationRequest {
    
    public NdRepositoryItemContentWriteAuthorizationRequest(NdRepository repository, NdRepositoryItem repositoryItem, NdRepositoryItemContent repositoryItemContent) {
        super(repository, repositoryItem);
        this.repositoryItemContent = repositoryItemContent;
    }
    
    public NdRepositoryItemContent getRepositoryItemContent() {
        return repositoryItemContent;
    }
    
    private NdRepositoryItemContent repositoryItemContent;
}
