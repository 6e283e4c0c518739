package com.quarilix.template.repository.deploy;

import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;

import java.util.ArrayList;
import java.util.List;

/**
 * Simple logical AND support. Contains a list of item filters.
 */
public class NdPromItemSimpleLogicalAndFilter implements NdPromItemFilter
{
    /**
     * Filters are evaluated in the order they were added.
     */
    private List filters;
    
    /**
     * Constructs this class
     */
    public NdPromItemSimpleLogicalAndFilter()
    {
        filters = new ArrayList();
    }
    
    /**
     * Adds an item filter to the aggregation.
     */
    public void addFilter(NdPromItemFilter filter)
    {
        filters.add(filter);
    }
    
    /**
     * Returns true if all filters in the aggregation
     * return true.
     */
    public boolean isPromItemIncluded(NdPromItem item)
        throws NdRomException
    {
        // With no filters added, every item is included.
        boolean includeItem = true;
        int size = filters.size();
        
        for (int i=0;i<size;i++)
        {
            NdPromItemFilter filter = (NdPromItemFilter)filters.get(i);    
            
            if (!filter.isPromItemIncluded(item))
            {
                includeItem = false;
                // Stops at the first rejection, so later filters are not called. An NdRomException
                // from any filter reaches the caller.
                break;
            }
        }
        
        return includeItem;
    }
}
