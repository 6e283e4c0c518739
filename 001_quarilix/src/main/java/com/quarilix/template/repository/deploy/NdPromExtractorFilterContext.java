package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromProject;

/**
 * The context for PROM extractor filters. 
 */
public interface NdPromExtractorFilterContext extends NdRomExtractorFilterContext
{
    /** Code for an entity filter. */
    public final static int ENTITY_FILTER = 0;
    
    /** Code for an item filter. */
    public final static int ITEM_FILTER = 1;
    
    /** Code for an entity content filter. */
    public final static int ENTITY_CONTENT_FILTER = 2;
    
    /** Code for a content filter. */
    public final static int CONTENT_FILTER = 3;
    
    /**
     * Returns the extracted project.
     *
     * @return the project.
     */
    NdPromProject getPromProject();
}
