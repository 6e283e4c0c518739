package com.quarilix.template.engine;

/**
 * The <code>NdUnresolvedContentHandler</code> interface is the call back
 * interface for handling unresolved content elements.
 */
public interface NdUnresolvedContentHandler {
    /**
     *  Returns the text that replaces the passed unresolved node.
     */
    public String getReplacementText(NdContentElement node) throws NdTemplateException;
}
