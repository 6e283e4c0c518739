package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdUnresolvedContentHandler;
import com.quarilix.template.repository.NdRomException;

/**
 * Content that can be reduced to text.
 */

public interface NdPromTextCapable {

    /**
     * Convert the content of this object to text.
     * @return The generated text.
     * @throws NdRomException If there is an error generating the text.
     */
    public String generate() throws NdRomException;

    /**
     * Convert the content of this object to text using the given handler for unresolved content.
     * @param aResolver The handler for unresolved content.
     * @return The generated text.
     * @throws NdRomException If there is an error generating the text.
     */
    public String generate(NdUnresolvedContentHandler aResolver) throws NdRomException;
}
