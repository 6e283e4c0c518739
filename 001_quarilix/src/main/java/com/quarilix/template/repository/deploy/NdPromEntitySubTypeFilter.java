/*
 * Adapts a schema sub-type filter to the entity filter interface. Each constructor builds one
 * NdPromSchemaSubTypeFilter, either from a bare sub-type with a null second argument or from
 * extractor filter configuration and context. isEntityIncluded then hands every check to that
 * filter.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * Filters based on entity sub-type.
 */
public class NdPromEntitySubTypeFilter implements NdPromEntityFilter
{
    private NdPromSchemaSubTypeFilter schemaSubTypeFilter;

    
    public NdPromEntitySubTypeFilter(int subType)
    {
        this.schemaSubTypeFilter =
            new NdPromSchemaSubTypeFilter(subType, null);
    }

    public NdPromEntitySubTypeFilter(NdRomExtractorFilterConfig extractorFilterConfig,
        NdRomExtractorFilterContext extractorFilterContext)
    {
        this.schemaSubTypeFilter =
            new NdPromSchemaSubTypeFilter(extractorFilterConfig, extractorFilterContext);
    }
    
    
    public boolean isEntityIncluded(NdPromEntity entity)
    {
        try
        {
            return schemaSubTypeFilter.isEntityIncluded(entity);
        }
        catch (NdRomException ex)
        {
            // A failed evaluation excludes the entity instead of propagating, so this override
            // declares no NdRomException.
            return false;
        }
    }
}
