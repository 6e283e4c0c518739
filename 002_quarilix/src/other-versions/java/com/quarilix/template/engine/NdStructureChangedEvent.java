package com.quarilix.template.engine;

import java.util.EventObject;

/**
 * An event that characterizes the structure change in an instantiation structure.
 */
public class NdStructureChangedEvent extends EventObject {

    /**
     * The added element.
     */
    private NdInstantiationElement addedElement;

    /**
     * The removed element.
     */
    private NdInstantiationElement removedElement;

    /**
     * Creates the structure change event.
     * @param source an event source.
     * @param addedElement an added element.
     * @param removedElement a removed element.
     */
    NdStructureChangedEvent(NdInstantiationElement source, NdInstantiationElement addedElement, NdInstantiationElement removedElement) {
        // EventObject keeps the source and rejects a null source with IllegalArgumentException.
        super(source);
        // Either element may be null: an addition has no removed element, a removal has no added
        // one, and a replacement has both.
        this.addedElement = addedElement;
        this.removedElement = removedElement;
    }

    /**
     * Returns an added element.
     */
    public NdInstantiationElement getAddedElement() {
        return addedElement;
    }

    /**
     * Returns a removed element.
     */
    public NdInstantiationElement getRemovedElement() {
        return removedElement;
    }
}
