package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.repository.NdRomRuntimeException;

/**
 * Thrown when an object was of an unexpected type.
 */

public class NdPromUnexpectedContentRuntimeException extends NdRomRuntimeException {

    private String expectedType;
    private NdContentElement element;

    /**
     * Either argument may be null; getMessage handles a null element.
     */
    NdPromUnexpectedContentRuntimeException(String aExpectedType, NdContentElement aElement) {
        expectedType = aExpectedType;
        element = aElement;
    }

    /**
     * The expected content type.
     * @return The content type.
     */
    public String getExpectedType() {
        return expectedType;
    }

    /**
     * The object which was of an unexpected type.
     * @return The object.
     */
    public NdContentElement getElement() {
        return element;
    }

    /**
     * Get a description of the error.
     * @return The error description.
     */
    public String getMessage() {
        // Built on each call from the element's class name, followed by its text in parentheses
        // when it has one. For example, class a.B with text "x" gives "a.B(x)". A null element
        // shows as "< NULL >".
        String lClassname;
        if (element == null) {
            lClassname = "< NULL >";
        } else {
            lClassname = element.getClass().getName();
            String lText = element.getText();
            if (lText != null) {
                lClassname = new StringBuffer().append(lClassname).append("(").append(lText).append(")").toString();
            }
        }
        return NdStrings.formatTwo("UnexpectedContentElement", expectedType, lClassname);
    }
}
