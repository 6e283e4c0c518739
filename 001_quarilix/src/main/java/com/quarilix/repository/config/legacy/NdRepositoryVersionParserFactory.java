/*
 * Factory for a version result parser; the constructors only forward a class name, optional
 * constructor arguments or another factory to NdRepositoryConfigFactoryBase.
 */
package com.quarilix.repository.config.legacy;

public class NdRepositoryVersionParserFactory extends NdRepositoryConfigFactoryBase {
    public NdRepositoryVersionParserFactory() {
        super();
    }

    public NdRepositoryVersionParserFactory(String fullClassName) {
        super(fullClassName);
    }

    public NdRepositoryVersionParserFactory(String fullClassName, Object[] constructorArgs) {
        super(fullClassName, constructorArgs);
    }

    public NdRepositoryVersionParserFactory(NdRepositoryVersionParserFactory other) {
        super(other);
    }

    /**
     * Synchronized on this factory, so concurrent calls into newInstance do not overlap; the
     * result is an Object that callers must cast.
     */
    public synchronized Object newRepositoryVersionResultParser() {
        return(newInstance());
    }

}
