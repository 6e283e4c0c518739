package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdRomSchemaSupport;

/**
 * Identifies items that can be <i>fixed or resolvable</i>,
 * qualities defined in {@link NdPromItemFixedResolvableFilter}. 
 * This filter wraps the {@link NdPromItemFixedResolvableFilter} and additionally
 * supports type and subtype filtering.
 */
public class NdPromItemFixedResolvableTypeFilter implements
    NdPromItemFilter

{
    /**
     * isPromItemIncluded accepts an item only when all three filters accept it.
     */
    private NdPromSchemaTypeFilter typeFilter;
    private NdPromSchemaSubTypeFilter subTypeFilter;
    private NdPromItemFilter fixedResolvableFilter;
    
    /**
     * Constructs this object using type and subtype
     * concerns.
     *
     * @param type the instance type.
     * @param subType the instance subType.
     * @see com.quarilix.template.repository.util.NdRomSchemaSupport
     */
    public NdPromItemFixedResolvableTypeFilter(int type, int subType,
        NdRomSchemaSupport schemaSupport)
    {
        // The type and sub-type filters share the given schema support.
        initFilters(schemaSupport, type, subType);
    }
    
    /**
     * Constructs this object using extractor filter parameters.
     * Type 0 and sub-type -1 are set.
     *
     * @param extractorFilterConfig the filter configuration data.
     * @param extractorFilterContext the filter context data.
     */
    public NdPromItemFixedResolvableTypeFilter(NdRomExtractorFilterConfig
        extractorFilterConfig, NdRomExtractorFilterContext
        extractorFilterContext)
    {
        // The context must not be null and must give a connection context with a schema manager.
        // The config is not used.
        NdRomSchemaManager schemaManager =
        
            extractorFilterContext.getRomConnectionContext().
            getSchemaManager();
        
        // Defaults are type 0 and sub-type -1, changeable later with setType and setSubType.
        initFilters(new NdRomSchemaSupport(schemaManager), 0, -1);
    }
    
    private void initFilters(NdRomSchemaSupport schemaSupport, int type, int subType)
    {
        typeFilter = new NdPromSchemaTypeFilter(type, schemaSupport);
        subTypeFilter = new NdPromSchemaSubTypeFilter(subType, schemaSupport);
        // Built without config, so it always checks content types 1 and 3.
        fixedResolvableFilter = new NdPromItemFixedResolvableFilter();
    }

    /**
     * Constructs this object using the type only; the sub-type is -1.
     *
     * @param type the instance type.
     * @see com.quarilix.template.repository.util.NdRomSchemaSupport
     */
    public NdPromItemFixedResolvableTypeFilter(int type,
        NdRomSchemaSupport schemaSupport)
    {
        // -1 is the same sub-type the config constructor sets.
        this(type, -1, schemaSupport);
    }
    
    private boolean isIncludedByFilters(NdPromItem item)
        throws NdRomException
    {
        // && stops at the first filter that rejects. An NdRomException from any filter reaches the
        // caller.
        return (typeFilter.isPromItemIncluded(item) &&
            subTypeFilter.isPromItemIncluded(item) &&
            fixedResolvableFilter.isPromItemIncluded(item));
    }
    
    /**
     * Returns include type.
     */
    public int getType()
    {
        return typeFilter.getType();
    }
    
    /**
     * Sets include type.
     */
    public void setType(int type)
    {
        typeFilter.setType(type);
    }
    
    /**
     * Returns include subtype
     */
    public int getSubType()
    {
        return subTypeFilter.getSubType();
    }
    
    /**
     * Sets include sub-type.
     */
    public void setSubType(int subType)
    {
        subTypeFilter.setSubType(subType);
    }
    
    /**
     * For instance content, matches type and sub-type directly;
     * otherwise applies the type, sub-type and fixed-or-resolvable filters.
     */
    protected boolean isRulesetIncluded(NdPromItem item)
        throws NdRomException
    {
        int fixedEndIndex = 0;
        NdPromItemContent itemContent = item.getItemContent();
        boolean result;
            
        // Instance content is matched on its own type and sub-type only, skipping the
        // fixed-or-resolvable check.
        if (itemContent instanceof NdPromInstance)
        {
            NdPromInstance instance = (NdPromInstance)itemContent;
            // The type must be equal. The sub-type test is left to matchesSubType, with the
            // instance value first and the configured value second.
            result = (getType() == instance.getType() &&
                subTypeFilter.matchesSubType(instance.getSubType(),
                 getSubType()));
        }
        else
        {
            result = isIncludedByFilters(item);
        }

        return result;
    }

    /**
     * Returns true if the item is <i>fixed or resolvable</i> and matches
     * the type and sub-type filters.
     */
    public boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException
    {
        // Always applies all three filters. The instance shortcut in isRulesetIncluded does not
        // apply here.
        return isIncludedByFilters(item);
    }
}
