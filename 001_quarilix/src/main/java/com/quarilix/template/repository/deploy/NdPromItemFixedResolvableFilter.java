package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

/**
 * Filters items having the character of being <i>fixed or resolvable</i>,
 * that is, items whose content type is 1 or 3.
 */
public class NdPromItemFixedResolvableFilter implements
    NdPromItemFilter

{
    private NdPromItemFilter contentTypeOneFilter;
    private NdPromItemFilter contentTypeThreeFilter;
    
    /**
     * Content types 1 and 3 are fixed here and cannot be changed after construction.
     */
    public NdPromItemFixedResolvableFilter()
    {
        initFilters();
    }

    /**
     * Config and context are ignored; the result equals the no-argument constructor.
     */
    public NdPromItemFixedResolvableFilter(NdRomExtractorFilterConfig config,
        NdRomExtractorFilterContext context)
    {
        initFilters();
    }

    private void initFilters()
    {
        contentTypeOneFilter =
            new NdPromSchemaContentTypeFilter(1);
        contentTypeThreeFilter =
            new NdPromSchemaContentTypeFilter(3);
    }

    /**
     * Returns true if the item is fixed or resolvable.
     */
    public boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException
    {
        // Errors from either check reach the caller. The type-3 check runs only when type 1 does
        // not match.
        return (contentTypeOneFilter.isPromItemIncluded(item) ||
            contentTypeThreeFilter.isPromItemIncluded(item));
    }
}
