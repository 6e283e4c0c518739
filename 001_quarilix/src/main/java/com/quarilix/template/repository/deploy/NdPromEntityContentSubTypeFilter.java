/*
 * Adapts a schema sub-type filter to the entity content filter interface. Each constructor builds
 * one NdPromSchemaSubTypeFilter, either from a bare sub-type with a null second argument or from
 * extractor filter configuration and context. isEntityContentIncluded then hands every check to
 * that filter.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * Filters based on entity content sub-type.
 */
public class NdPromEntityContentSubTypeFilter implements NdPromEntityContentFilter
{
    private NdPromSchemaSubTypeFilter schemaSubTypeFilter;

    
    public NdPromEntityContentSubTypeFilter(int subType)
    {
        this.schemaSubTypeFilter =
            new NdPromSchemaSubTypeFilter(subType, null);
    }

    public NdPromEntityContentSubTypeFilter(NdRomExtractorFilterConfig extractorFilterConfig,
        NdRomExtractorFilterContext extractorFilterContext)
    {
        this.schemaSubTypeFilter =
            new NdPromSchemaSubTypeFilter(extractorFilterConfig, extractorFilterContext);
    }
    
    
    public boolean isEntityContentIncluded(NdPromEntityContent content)
    {
        try
        {
            return schemaSubTypeFilter.isEntityContentIncluded(content);
        }
        catch (NdRomException ex)
        {
            // A failed evaluation excludes the content instead of propagating, which is why this
            // override declares no NdRomException.
            return false;
        }
    }
}
