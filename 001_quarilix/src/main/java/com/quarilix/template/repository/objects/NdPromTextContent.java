package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;

/**
 * Text content backed by a content container.
 */

public interface NdPromTextContent extends NdPromTextCapable {

    /**
     * Obtains the Content Container (<text>) for this Object.
     * @return the Content Container (<text>) for this Object.
     */
    public NdContentContainer getContentContainer();

}
