package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * Filters based on entity type.
 */
public class NdPromEntityTypeFilter implements NdPromEntityFilter, NdRomSchemaConstants
{
    /**
     * NdRomSchemaConstants is already inherited through NdPromEntityFilter. All type checks are
     * delegated to this filter.
     */
    private NdPromSchemaTypeFilter schemaTypeFilter;

    /**
     * Constructs this filter with the included type.
     *
     * @param type entity type to include.
     */
    public NdPromEntityTypeFilter(int type)
    {
        // No schema support is passed; only the type is set.
        this.schemaTypeFilter =
            new NdPromSchemaTypeFilter(type, null);
    }

    /**
     * Constructs this filter with extractor filter configuration and context.
     *
     * @param extractorFilterConfig the filter configuration data.
     * @param extractorFilterContext the filter context data.
     */
    public NdPromEntityTypeFilter(NdRomExtractorFilterConfig extractorFilterConfig,
        NdRomExtractorFilterContext extractorFilterContext)
    {
        this.schemaTypeFilter =
            new NdPromSchemaTypeFilter(extractorFilterConfig, extractorFilterContext);
    }
    
    /**
     * An NdRomException during the check is swallowed. The entity is excluded and the error is not
     * reported.
     */
    public boolean isEntityIncluded(NdPromEntity entity)
    {
        try
        {
            return schemaTypeFilter.isEntityIncluded(entity);
        }
        catch (NdRomException ex)
        {
            return false;
        }
    }
}
