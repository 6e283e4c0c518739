package com.quarilix.rma;

/**
  Entity modeling filter management operations
*/
public interface NdRmaEntryFilterManager
{
  /**
    Tests whether any filters are applied to this view
    
    @return true if any filters are applied to this view, false otherwise
  */
  public boolean isAnyFilterApplied();

  /**
    Sets a new entry exclusion filter
    
    @param excFilter New entry filter to apply. Can be null to disable filtering,
                     can also be a NdRmaEntryDualExclusionFilter if multiple filters are applied.
  */
  public void setEntryExclusionFilter(NdRmaEntryExclusionFilter excFilter);

  /**
    Sets a new secondary entry exclusion filter
    
    @param excFilter New entry filter to apply. Can be null to disable filtering.
  */
  public void setSecondaryEntryExclusionFilter(NdRmaEntryExclusionFilter excFilter);



  /**
    Gets the entry exclusion filter

    @return current entry exclusion filter to apply
  */
  public NdRmaEntryExclusionFilter getEntryExclusionFilter();


  /**
    Sets an inclusion filter, which indicates that only a specific repository
    entry must be returned in the results
    
    @param entryName name of the repository entry to search for (case-sensitive).
                     Can be an absolute path, or a name of any display level
  */
  public void setEntryInclusionFilter(String entryName) throws NdRMAException;
  
  /**
    Gets the entry as the inclusion filter, if one is set

    @return repository entry designed as the inclusion filter for this result set
  */
  public NdRmaEntry getInclusionFilterEntry() throws NdRMAException;  
  

  /**
    Tests whether any inclusion are applied to this result set
    
    @return true if any inclusion filters are applied to this result set, false otherwise
  */
  public boolean isAnyInclusionFilterApplied();  
}
