/*
 * Turns a content section into a string, with a handler for unresolved content, and answers
 * formatting questions by element name.
 */
package com.quarilix.template.engine;

public interface NdContentGenerator {
    String generate(NdContentSection section,
            NdUnresolvedContentHandler unresolvedContentHandler)
            throws NdTemplateException;

    boolean isElementMixed(String elementName);

    boolean isElementIndented(String elementName);
}
