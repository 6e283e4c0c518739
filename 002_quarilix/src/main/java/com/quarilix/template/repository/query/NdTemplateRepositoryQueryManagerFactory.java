package com.quarilix.template.repository.query;

import com.quarilix.template.repository.config.NdTemplateRepositoryFactory;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

/**
 * This is an Template Repository Query Manager factory class
 * The class has a method to create an instance of query manager factory 
 * bean object.
 */
public class NdTemplateRepositoryQueryManagerFactory extends NdTemplateRepositoryFactory {

    /**
     * Synchronized because the call temporarily replaces the factory's shared argument list.
     * Concurrent calls would otherwise pick up each other's arguments.
     */
    public synchronized Object newRepositoryQueryManager(NdTemplateRepositoryQueryManagerConfig config,
                                             NdTemplateRepositoryManager repManager) {

        Object[] bshMethodArg = getJavaMethodArg();
        // Config and manager become the first two arguments. For example, configured [a] becomes
        // [config, repManager, a].
        Object[] newArgs = new Object[bshMethodArg.length + 2];
        newArgs[0] = config;
        newArgs[1] = repManager;
        System.arraycopy(bshMethodArg, 0, newArgs, 2, bshMethodArg.length);
        setJavaMethodArg(newArgs);

        Object queryManager = null;

        try {
            queryManager = newInstance();
        } finally {
            // Restored even if newInstance fails.
            setJavaMethodArg(bshMethodArg);
        }

        return queryManager;
    }
}
