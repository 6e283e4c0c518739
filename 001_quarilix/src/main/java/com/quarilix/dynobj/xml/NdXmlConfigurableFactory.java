/*
 * Factory that keeps the last constructor found by lookupConstructor and reuses it after checking
 * only its declaring class.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdFactoryBase;

import java.lang.reflect.Constructor;

/**
 * A factory an XML configuration describes. It keeps the constructor it found for the arguments
 * of the last call; a caller that changes the number or kind of arguments resets it first.
 */
public class NdXmlConfigurableFactory extends NdFactoryBase {
    /**
     * Transient, so a deserialized factory starts with no cached constructor and looks one up
     * again.
     */
    private transient Constructor constructorCache;

    public NdXmlConfigurableFactory() {
    }

    public NdXmlConfigurableFactory(String javaName, Object[] javaMethodArg) {
        super(javaName, javaMethodArg);
    }

    public void resetConstructorCache() {
        constructorCache = null;
    }

    protected Constructor lookupConstructor(Class javaClass, Object[] args) {
        // Only the declaring class is compared; for another class the inherited lookup runs, and
        // its result replaces the cached one.
        if (constructorCache == null || constructorCache.getDeclaringClass() != javaClass) {
            constructorCache = super.lookupConstructor(javaClass, args);
        }
        return constructorCache;
    }
}
