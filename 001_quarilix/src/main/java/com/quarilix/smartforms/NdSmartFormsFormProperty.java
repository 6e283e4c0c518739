package com.quarilix.smartforms;

import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsProperty;

import org.w3c.dom.Node;

/**
 * ***************************************************
 * <p/>
 * This form property extends the SmartFormsProperty
 * object to include the node it represents.
 */

public interface NdSmartFormsFormProperty extends NdPromSmartFormsProperty {

    /**
     * This method returns the node that is represented by this property.
     *
     * @return the node represented by this property
     */

    Node getNode();
}
