/*
 * Empty base class with a public no-argument constructor, which a loader can call to create it.
 */
package com.quarilix.dynobj.xml;

/**
 * Base of the beans that XML configuration files describe and that the loaders fill through
 * their bean properties.
 */
public class NdXmlConfiguration {
    public NdXmlConfiguration() {
    }
}
