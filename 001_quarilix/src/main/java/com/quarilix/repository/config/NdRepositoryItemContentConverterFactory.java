/*
 * Builds repository item content converters by reflection from a configured class name and
 * optional constructor arguments, using the creation logic inherited from
 * NdRepositoryConfigFactoryBase.
 */
package com.quarilix.repository.config;

/**
 * Repository Item Content Converter Factory
 */
public class NdRepositoryItemContentConverterFactory extends NdRepositoryConfigFactoryBase {

    public NdRepositoryItemContentConverterFactory() {
        super();
    }

    public NdRepositoryItemContentConverterFactory(String strRepositoryItemContentConverterClassName) {
        super(strRepositoryItemContentConverterClassName);
    }


    /**
     * The array is passed on unchanged as the constructor arguments for the configured converter
     * class.
     */
    public NdRepositoryItemContentConverterFactory(String strRepositoryItemContentConverterClassName, Object[] arRepositoryLockManagerClassJavaArgs) {
        super(strRepositoryItemContentConverterClassName, arRepositoryLockManagerClassJavaArgs);
    }


    public NdRepositoryItemContentConverterFactory(NdRepositoryItemContentConverterFactory orig) {
        super(orig);
    }

    /**
     * Synchronized on this factory like the lock manager factories; it returns an untyped Object
     * that callers must cast.
     */
    public synchronized Object newRepositoryItemContentConverter() {
        return newInstance();
    }

}
