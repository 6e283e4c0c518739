package com.quarilix.dynobj;

/**
 * A configuration object that reads itself from and writes itself to a dynamic object, each
 * through the default loader or writer of its own kind.
 */
public interface NdDynObjConfigItem {
    /**
     * Sets the properties of this object from the given dynamic object.
     */
    void readResource(NdDynObjObject dynObjObject);

    /**
     * Returns a dynamic object holding the properties of this object.
     */
    NdDynObjObject writeResource();

    /**
     * Tells whether the named bean property is written to the configuration.
     */
    boolean useInConfig(String propertyName);
}
