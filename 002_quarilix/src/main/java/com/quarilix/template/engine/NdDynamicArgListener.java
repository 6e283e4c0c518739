package com.quarilix.template.engine;

import java.util.EventListener;

/**
 * A dynamic argument listener provides a way to be notified by a dynamic
 * argument of any value change or any structural change (an addition
 * or a removal of one ore more elements).
 *
 * @see NdInstantiationElement
 * @see NdTemplate  
 **/
public interface NdDynamicArgListener extends EventListener {

    /**
     * Notifies the listener of a change of the value of the source dynamic argument.
     *
     * @param event the event descriptor
     */
    public void dynamicValueChanged(NdDynamicValueChangedEvent event);

    /**
     * Notifies the listener of structural changes (addition or removal of elements).
     * 
     * @param event the event descriptor
     */
    public void dynamicStructureChanged(NdDynamicStructureChangedEvent event);
}
