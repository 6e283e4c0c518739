/*
 * Event passed to a dynamic argument listener when elements are added or removed; it carries the
 * affected elements and a flag telling which of the two happened.
 */
package com.quarilix.template.engine;

import java.util.EventObject;

public class NdDynamicStructureChangedEvent extends EventObject {

    private NdInstantiationElement[] elements;
    private boolean added;
    
    NdDynamicStructureChangedEvent(
                    NdInstantiationElement source, 
                    NdInstantiationElement[] elements, 
                    boolean added) {
        super(source);
        // Copies the array so later changes to the caller's array don't alter the event; a null
        // array fails here on its length.
        this.elements = new NdInstantiationElement[elements.length];
        System.arraycopy(elements, 0, this.elements, 0, elements.length);
        this.added = added;
    }
    
    /**
     * Returns a fresh copy on each call, so one listener changing its result can't affect what
     * other listeners see.
     */
    public NdInstantiationElement[] getElements() {
        NdInstantiationElement [] elements = new NdInstantiationElement[this.elements.length];
        System.arraycopy(this.elements, 0, elements, 0, this.elements.length);
        return elements;
    }
    
    public boolean isAdded() {
        return added;
    }
}
