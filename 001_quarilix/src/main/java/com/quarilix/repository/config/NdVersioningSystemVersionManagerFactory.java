/*
 * Creates a versioning system version manager for a given connection by putting the connection
 * first and the factory's configured arguments after it. It then calls the inherited newInstance
 * and returns the result cast to NdVersioningSystemVersionManager.
 */
package com.quarilix.repository.config;

import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;

/**
 * Factory for creating a Versioning System Version Manager.
 *
 *
 **/

public class NdVersioningSystemVersionManagerFactory extends NdRepositoryConfigFactoryBase {

    public NdVersioningSystemVersionManagerFactory() {
        super();
    }

    public NdVersioningSystemVersionManagerFactory(String className) {
        super(className);
    }

    public NdVersioningSystemVersionManagerFactory(String className, Object[] objects) {
        super(className, objects);
    }

    public NdVersioningSystemVersionManagerFactory(NdVersioningSystemVersionManagerFactory factory) {
        super(factory);
    }

    public NdVersioningSystemVersionManager newVersioningSystemVersionManager(NdVersioningRepositoryConnection repository) {
        Object[] objects = getJavaMethodArg();
        // The array is one slot longer than the configured arguments, so configured {a} yields
        // {repository, a}. A null array from getJavaMethodArg fails on objects.length.
        Object[] methodArgs = new Object[objects.length + 1];
        methodArgs[0] = repository;
        System.arraycopy(objects, 0, methodArgs, 1, objects.length);
        // Throws ClassCastException if the created object is not an
        // NdVersioningSystemVersionManager.
        return (NdVersioningSystemVersionManager)newInstance(methodArgs);
    }
}
