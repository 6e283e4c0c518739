/*
 * Base of the authorization requests: it holds only the repository the request concerns, and
 * subclasses add the target and operation details.
 */
package com.quarilix.repository.base;

public class NdRepositoryAuthorizationRequest {
    private NdRepository repository;

    public NdRepositoryAuthorizationRequest(NdRepository repository) {
        this.repository = repository;
    }

    public NdRepository getRepository() {
        return repository;
    }
}
