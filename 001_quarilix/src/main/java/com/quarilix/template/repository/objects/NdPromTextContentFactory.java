package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdText;

/**
 * Static utility methods for creating <text> section objects.
 */

public class NdPromTextContentFactory {

    /**
     * Creates a new empty <text>.
     * @return A new, empty <text>.
     */
    public static NdPromTextContent newTextContent() {
        // Each call creates its own container, so returned text contents never share content.
        NdContentContainer lContainer = new NdContentContainer();
        return new PromTextContent(lContainer, null);
    }

    /**
     * Create a new <text> containing the given text.
     * @param aText The given text.
     * @return A new <text>, containing the given text.
     */
    public static NdPromTextContent newTextContent(String aText) {
        // The text becomes the container's only element.
        NdContentContainer lContainer = new NdContentContainer();
        NdText lText = new NdText(aText);
        lContainer.addElement(lText);
        return new PromTextContent(lContainer, null);
    }
}
