package com.quarilix.template.engine;

/**
 * ContentElementHandler - handles content elements.
 */
public interface ContentElementHandler {


    /**
     * Handle the given element.
     */
    public void handleContentElement(NdContentElement ele);

}
