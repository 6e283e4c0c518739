/*
 * Authorization manager whose three methods have empty bodies, so no request is ever refused and
 * opening or closing a connection does nothing.
 */
package com.quarilix.repository.base;

public class NdRepositoryDefaultAuthorizationManager implements
        NdRepositoryAuthorizationManager {

    public NdRepositoryDefaultAuthorizationManager() {
    }

    public void openConnection(NdRepository repository)
            throws NdRepositoryAuthorizationException {
    }

    /**
     * Never throws, so every request passes this check.
     */
    public void checkAuthorizationRequest(
            NdRepositoryAuthorizationRequest request)
            throws NdRepositoryAuthorizationException {
    }

    public void closeConnection(NdRepository repository)
            throws NdRepositoryAuthorizationException {
    }

}
