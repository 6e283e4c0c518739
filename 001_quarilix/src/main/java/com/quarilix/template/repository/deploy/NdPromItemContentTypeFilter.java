package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * An item filter that filters based on item content type.
 */
public class NdPromItemContentTypeFilter implements NdPromItemFilter
{
    private NdPromSchemaContentTypeFilter schemaContentTypeFilter;
    
    /**
     * Constructs this object with a PROM filter with a configured content type.
     */
    public NdPromItemContentTypeFilter(int contentType,
        NdRomSchemaSupport schemaSupport)
    {
        
        // schemaSupport is not used; only the content type is passed on.
        this.schemaContentTypeFilter =
            new NdPromSchemaContentTypeFilter(contentType);
    }
    
    /**
     * Constructs this object using extractor filter parameters.
     */
    public NdPromItemContentTypeFilter(NdRomExtractorFilterConfig extractorFilterConfig,
        NdRomExtractorFilterContext extractorFilterContext)
    {
        this.schemaContentTypeFilter =
            new NdPromSchemaContentTypeFilter(extractorFilterConfig, extractorFilterContext);
    }

    /**
     * Reads the content type directly through NdPromProjectUtil. Unlike isPromItemIncluded, it
     * lets NdRomException reach the caller.
     */
    static int contentTypeOf(NdPromItem item)
        throws NdRomException
    {
        return NdPromProjectUtil.getContentType(item);
    }
    
    /**
     * Returns filter's content type.
     */
    public int getContentType()
    {
        return schemaContentTypeFilter.getContentType();
    }
    
    /**
     * Sets the filter content type.
     */
    public void setContentType(int contentType)
    {
        // Changes the wrapped filter in place, so later calls use the new content type.
        schemaContentTypeFilter.setContentType(contentType);
    }
    
    /**
     * True if items content type matches the configured
     * content type.
     */
    public boolean isPromItemIncluded(NdPromItem item)
    {
        // Errors count as exclusion. An item whose content type cannot be evaluated is left out,
        // not reported.
        try
        {
            return schemaContentTypeFilter.isPromItemIncluded(item);
        }
        catch (NdRomException ex)
        {
            return false;
        }
    }
}
