/*
 * Marks a property as multi-valued and adds no state of its own.
 */
package com.quarilix.dynobj;

/**
 * A property that holds several values, read by index.
 */
public class NdDynObjIndexedProperty extends NdDynObjProperty {
    public NdDynObjIndexedProperty(int type, String name) {
        super(type, name);
    }
}
