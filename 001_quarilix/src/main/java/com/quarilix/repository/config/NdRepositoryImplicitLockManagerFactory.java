/*
 * Builds implicit lock managers by reflection from a configured class name and optional arguments,
 * using the creation logic inherited from NdRepositoryConfigFactoryBase.
 */
package com.quarilix.repository.config;

public class NdRepositoryImplicitLockManagerFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryImplicitLockManagerFactory() {
        super();
    }

    public NdRepositoryImplicitLockManagerFactory(String strRepositoryLockManagerClassName) {
        super(strRepositoryLockManagerClassName);
    }


    public NdRepositoryImplicitLockManagerFactory(String strRepositoryLockManagerClassName, Object[] arRepositoryLockManagerClassJavaArgs) {
        super(strRepositoryLockManagerClassName, arRepositoryLockManagerClassJavaArgs);
    }


    public NdRepositoryImplicitLockManagerFactory(NdRepositoryImplicitLockManagerFactory orig) {
        super(orig);
    }

    /**
     * Synchronized on this factory, so concurrent creations run one after another; the instance is
     * returned uncast as Object.
     */
    public synchronized Object newRepositoryImplicitLockManager() {
        return newInstance();
    }
}
