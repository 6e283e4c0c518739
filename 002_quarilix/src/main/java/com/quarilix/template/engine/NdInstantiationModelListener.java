package com.quarilix.template.engine;

import java.util.EventListener;

/**
 * Interface that provides callback abstraction for model state changes.
 *
 * <p>A model-aware object must implement this interface in order to be
 * informed of model value and structure changes.</p>
 */
public interface NdInstantiationModelListener
    extends EventListener
{
    /**
     * Receives notification that a value has changed.
     *
     * @param event The event specifying which model element and
     * approximately what value changed.
     */
    public void valueChanged(NdValueChangedEvent event)
        throws NdInstantiationException;

    /**
     * Receives notification that the structure has changed.
     *
     * @param event The event specifying which model element was
     * added or removed, and to which model element.
     */
    public void structureChanged(NdStructureChangedEvent event)
        throws NdInstantiationException;
}
