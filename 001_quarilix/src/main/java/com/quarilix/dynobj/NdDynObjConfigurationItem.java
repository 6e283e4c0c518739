package com.quarilix.dynobj;

/**
 * A configuration object that reads and writes itself through a loader or writer of its own kind
 * derived from the one that reaches it, so that the search settings of both apply.
 */
public interface NdDynObjConfigurationItem {
    /**
     * Sets the properties of this object from the given dynamic object.
     */
    void readResource(NdDynObjConfigLoader loader, NdDynObjObject dynObjObject);

    /**
     * Returns a dynamic object holding the properties of this object.
     */
    NdDynObjObject writeResource(NdDynObjConfigWriter writer);

    /**
     * Tells whether the named bean property is written to the configuration.
     */
    boolean useInConfig(String propertyName);
}
