/*
 * Creates result parser instances from the configured class through the inherited newInstance,
 * passing no extra arguments.
 */
package com.quarilix.repository.config;

/**
 * Construct a Repository Version Result Parser
 *
 *
 **/

public class NdRepositoryVersionParserFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryVersionParserFactory() {
        super();
    }

    public NdRepositoryVersionParserFactory(String className) {
        super(className);
    }

    public NdRepositoryVersionParserFactory(String className, Object[] objects) {
        super(className, objects);
    }

    public NdRepositoryVersionParserFactory(NdRepositoryVersionParserFactory factory) {
        super(factory);
    }

    /**
     * Synchronized on the factory, so callers sharing one factory reach newInstance one at a time.
     */
    public synchronized Object newRepositoryVersionResultParser() {
        return newInstance();
    }
}
