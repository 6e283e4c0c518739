package com.quarilix.rma;

/**
 * The QueryItemInfo class is used to wrap an or encapsulate the information
 * about a particular item in a query execution error. The query execution error
 * is represented by an {@link NdRMAException com.quarilix.rma.NdRMAException} object.
 * @see com.quarilix.rma.NdRmaQueryItemInfo
 */
public class QueryItemInfoWrapper implements NdRmaQueryItemInfo
{
    /**
     * Every getter reads this object's fields directly. A null here makes them throw
     * NullPointerException, and later changes to the object show through the getters.
     */
    private NdQueryItemInfo queryItemInfo = null;
    
    /**
     * Contructor 
     * @param queryItemInfo queryItemInfo
     */
    public QueryItemInfoWrapper(NdQueryItemInfo queryItemInfo)
    {
        super();
        // The object is kept by reference, so getQueryItemInfo returns the same instance that was
        // passed in.
        this.queryItemInfo = queryItemInfo;
    }

    /**
     * Return QueryItemInfo
     * @return QueryItemInfo objects
     */
    public NdQueryItemInfo getQueryItemInfo()
    {
        return queryItemInfo;
    }

    /**
     * Get the label for the entity
     * 
     * @return entity label
     */
    public String getEntityLabel()
    {
        return queryItemInfo.entityLabel;
    }

    /**
     * Get the display path of the entity
     * 
     * @return the display path of the entity
     */
    public String getEntityDisplayPath()
    {
        return queryItemInfo.entityDisplayPath;
    }

    /**
     * Get the details of the result item property
     * 
     * @return the details of the result item property
     */
    public String getResultItemDetails()
    {
        return queryItemInfo.resultItemDetails;
    }

    /**
     * Get the instance path where the entity exists
     * 
     * @return the instance path where the entity exists
     */
    public String getInstancePath()
    {
        return queryItemInfo.instancePath;
    }

    /**
     * Get the sub-instance path where the entity exits, if it is part of sub-instance
     * 
     * @return the sub-instance path
     */
    public String getSubInstancePath()
    {
        return queryItemInfo.subInstancePath;
    }

    /**
     * Indicate whether the entity has been locally deleted
     * 
     * @return true if the entity has been locally deleted
     */
    public boolean getLocallyDeleted()
    {
        return queryItemInfo.locallyDeleted;
    }

    /**
     * Indicate whether the entity is editable
     * 
     * @return true if the entity is editable
     */
    public boolean getEditable()
    {
        return queryItemInfo.editable;
    }

    /**
     * Indicate whether the entity is instance
     * 
     * @return true if the entity is instance
     */
    public boolean getIsPromInstance()
    {
        return queryItemInfo.isPromInstance;
    }

    /**
     * Indicate whether the entity is sub-instance
     * 
     * @return true if the entity is sub-instance
     */
    public boolean getIsSeparateStoredSubInstance()
    {
        return queryItemInfo.isSeparateStoredSubInstance;
    }

}
