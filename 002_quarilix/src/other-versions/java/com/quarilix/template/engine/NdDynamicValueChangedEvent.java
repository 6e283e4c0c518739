/*
 * Value-change event that also carries the instantiation elements involved, alongside the source,
 * old value and new value kept by the superclass.
 */
package com.quarilix.template.engine;

public class NdDynamicValueChangedEvent extends NdValueChangedEvent {

    private NdInstantiationElement[] elements;
    
    NdDynamicValueChangedEvent(
                NdValuedInstance source, 
                NdInstantiationElement[] elements, 
                String oldValue,
                String newValue) {
        super(source, oldValue, newValue);
        // Copies the array so the caller can't change the event's contents afterwards; a null
        // array fails here.
        this.elements = new NdInstantiationElement[elements.length];
        System.arraycopy(elements, 0, this.elements, 0, elements.length);
    }
    
    /**
     * Each call returns a new copy, so callers may modify the result freely.
     */
    public NdInstantiationElement[] getElements() {
        NdInstantiationElement [] elements = new NdInstantiationElement[this.elements.length];
        System.arraycopy(this.elements, 0, elements, 0, this.elements.length);
        return elements;
    }
}
