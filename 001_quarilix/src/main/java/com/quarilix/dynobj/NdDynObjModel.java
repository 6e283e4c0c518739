/*
 * Keeps the top-level dynamic objects of one document in a Vector, appended in order.
 */
package com.quarilix.dynobj;

import java.util.Vector;

/**
 * A set of dynamic objects read from or written to one configuration document, in document
 * order.
 */
public class NdDynObjModel {
    private final Vector dynObjObjects = new Vector();

    public NdDynObjModel() {
    }

    /**
     * Returns the top level objects of the model, in the order they were added.
     */
    public NdDynObjObject[] getDynObjObjects() {
        // Each call returns a new array, so changing the array leaves the model alone, but the
        // objects in it are shared.
        NdDynObjObject[] result = new NdDynObjObject[dynObjObjects.size()];
        dynObjObjects.copyInto(result);
        return result;
    }

    public void addDynObjObject(NdDynObjObject dynObjObject) {
        dynObjObjects.addElement(dynObjObject);
    }
}
