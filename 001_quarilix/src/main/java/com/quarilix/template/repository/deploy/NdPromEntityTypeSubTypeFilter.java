package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntity;

/**
 * Filters both type and subtype.
 */
public class NdPromEntityTypeSubTypeFilter 
    implements NdPromEntityFilter 
{
    /**
     * An entity is included only when both filters accept it.
     */
    private NdPromSchemaTypeFilter typeFilter;
    private NdPromSchemaSubTypeFilter subTypeFilter;
    
    /**
     * Constructs this class with type and subtype.
     */
    public NdPromEntityTypeSubTypeFilter(int type, int subType)
    {
        typeFilter = new NdPromSchemaTypeFilter(type, null);
        subTypeFilter = new NdPromSchemaSubTypeFilter(subType, null);
    }
    
    /**
     * Constructs this class using extractor filter parameters.
     * The configuration and context are not used; type 0 and sub-type -1 are set.
     */
    public NdPromEntityTypeSubTypeFilter(NdRomExtractorFilterConfig extractorFilterConfig,
        NdRomExtractorFilterContext extractorFilterContext)
    {
        // Config and context are ignored. Type 0 and sub-type -1 remain until setType or
        // setSubType changes them.
        typeFilter =
            new NdPromSchemaTypeFilter(0, null);
        subTypeFilter =
            new NdPromSchemaSubTypeFilter(-1, null);
    }
    
    /**
     * Returns included type.
     *
     * @see com.quarilix.template.repository.NdRomSchemaConstants
     */
    public int getType()
    {
        return typeFilter.getType();
    }
    
    /**
     * Sets included type.
     */
    public void setType(int type)
    {
        // Changes the wrapped filter in place, so the next evaluation uses the new type.
        typeFilter.setType(type);
    }
    
    /**
     * Returns included sub-type.
     */
    public int getSubType()
    {
        return subTypeFilter.getSubType();
    }    
    
    /**
     * Sets included sub-type.
     */
    public void setSubType(int subType)
    {
        subTypeFilter.setSubType(subType);
    }
    
    /**
     * Returns true if both type and subtype filters pass.
     *
     * @exception NdRomException if a filter evaluation fails
     */
    public boolean isEntityIncluded(NdPromEntity entity)
        throws NdRomException
    {
        // Errors are not caught here and reach the caller, unlike the single filters. && skips the
        // sub-type check when the type does not match.
        return (typeFilter.isEntityIncluded(entity) &&
            subTypeFilter.isEntityIncluded(entity));
    }
}
