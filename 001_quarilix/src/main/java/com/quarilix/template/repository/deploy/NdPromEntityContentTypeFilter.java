/*
 * Adapts a schema type filter to the entity content filter interface. Each constructor builds one
 * NdPromSchemaTypeFilter, either from a bare type with a null second argument or from extractor
 * filter configuration and context. isEntityContentIncluded then hands every check to that filter.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * Filters based on entity content type.
 */
public class NdPromEntityContentTypeFilter implements NdPromEntityContentFilter
{
    private NdPromSchemaTypeFilter schemaTypeFilter;

    public NdPromEntityContentTypeFilter(int type)
    {
        this.schemaTypeFilter =
            new NdPromSchemaTypeFilter(type, null);
    }

    public NdPromEntityContentTypeFilter(NdRomExtractorFilterConfig
        extractorFilterConfig, NdRomExtractorFilterContext
        extractorFilterContext)
    {
        this.schemaTypeFilter =
            new NdPromSchemaTypeFilter(extractorFilterConfig,
                extractorFilterContext);
    }
    
    public boolean isEntityContentIncluded(NdPromEntityContent content)
    {
        try
        {
            return schemaTypeFilter.isEntityContentIncluded(content);
        }
        catch (NdRomException ex)
        {
            // A failed evaluation reports the content as excluded rather than throwing, so this
            // override declares no NdRomException.
            return false;
        }
    }
}
