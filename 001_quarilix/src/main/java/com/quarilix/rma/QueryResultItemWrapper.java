package com.quarilix.rma;

import com.quarilix.template.repository.query.NdRomQueryResultItem;

/**
 * The QueryResultItem class encapsulates the QueryResultItem for comparison query
 * results. 
 * @see com.quarilix.rma.NdRmaComparisonQueryResultItem
 * @see com.quarilix.rma.NdRmaQueryResultItem
 */

public class QueryResultItemWrapper
    implements NdRmaComparisonQueryResultItem, NdRmaQueryResultItem, NdRmaComparisonQueryResultConstants
{
    /**
     * May be null. getResultObject then returns null, and ComparisonQuery copies the null into its
     * item array.
     */
    private NdRomQueryResultItem romResultItem = null;

    public QueryResultItemWrapper(NdRomQueryResultItem resultItem)
    {
        romResultItem = resultItem;
    } 
    
    /** Returns the object indicating the result of the work item of the comparison query.
	*
	*
	* @return the object indicating the result of the comparison query
	*/
    public Object getResultObject() 
    {
        if( romResultItem != null )
        {
            return romResultItem.getResultObject();
        }
        return null;
    }

    public NdRomQueryResultItem getRomResultItem()
    {
        return romResultItem;
    }

    public void setRomResultItem(NdRomQueryResultItem romResultItem)
    {
        // Replacing the item does not refresh ComparisonQuery's converted array, because that
        // cache is keyed on array identity.
        this.romResultItem = romResultItem;
    }
}
