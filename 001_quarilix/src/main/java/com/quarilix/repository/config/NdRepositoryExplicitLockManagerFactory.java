/*
 * Builds explicit lock managers by reflection from a configured class name and optional arguments,
 * using the creation logic inherited from NdRepositoryConfigFactoryBase.
 */
package com.quarilix.repository.config;

public class NdRepositoryExplicitLockManagerFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryExplicitLockManagerFactory() {
        super();
    }

    public NdRepositoryExplicitLockManagerFactory(String strRepositoryLockManagerClassName) {
        super(strRepositoryLockManagerClassName);
    }


    public NdRepositoryExplicitLockManagerFactory(String strRepositoryLockManagerClassName, Object[] arRepositoryLockManagerClassJavaArgs) {
        super(strRepositoryLockManagerClassName, arRepositoryLockManagerClassJavaArgs);
    }


    public NdRepositoryExplicitLockManagerFactory(NdRepositoryExplicitLockManagerFactory orig) {
        super(orig);
    }

    /**
     * Synchronized on this factory, so concurrent callers create instances one at a time; the
     * result comes back as a plain Object for the caller to cast.
     */
    public synchronized Object newRepositoryExplicitLockManager() {
        return newInstance();
    }

}
