/*
 * Factory for the repository authorization manager. Unlike the other factories, it returns the new
 * instance as a plain Object and leaves any cast to the caller.
 */
package com.quarilix.repository.config;

public class NdRepositoryAuthorizationManagerFactory extends NdRepositoryConfigFactoryBase {
    public NdRepositoryAuthorizationManagerFactory() {
    }

    public NdRepositoryAuthorizationManagerFactory(String s) {
        super(s);
    }

    public NdRepositoryAuthorizationManagerFactory(String s, Object[] aobj) {
        super(s, aobj);
    }

    public NdRepositoryAuthorizationManagerFactory(NdRepositoryAuthorizationManagerFactory repositoryauthorizationmanagerfactory) {
        super(repositoryauthorizationmanagerfactory);
    }

    /**
     * Synchronized, so concurrent calls on one factory create their instances one at a time.
     */
    public synchronized Object newRepositoryAuthorizationManager() {
        return newInstance();
    }
}
