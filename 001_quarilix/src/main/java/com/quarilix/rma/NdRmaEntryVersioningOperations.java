package com.quarilix.rma;

/**
  This interface must be implemented by an object in order for that object
  to be versioned as an entry in this repository management system
*/
public interface NdRmaEntryVersioningOperations
{
  /**
    Updates this repository entry object from the most recent version
    
    @return NdRmaEntry object for the most recent version of this file.
  */
  public NdRmaEntry update() throws NdRMAException;

  /**
    Checkout this entry. Any modified content in memory is lost.

    @throw NdRMAException if network error, or if the item is already checked out.
  */
  public void checkOut() throws NdRMAException;
  
  /**
    Cancels a checkout.
    
    @throw NdRMAException if network error
  */
  public void cancelCheckOut() throws NdRMAException;

  /**
    Checks in this entry, with a comment

    @param comment Comment for the new version
    
    @return NdRmaEntry object with the checked-in version of this file.
    @throw NdRMAException if network error
  */
  public NdRmaEntry checkIn(String comment) throws NdRMAException;

  /**
    Gets the specified version of this item

    @param versionNumber Version number of the item to get
    @return NdRmaEntry object for the specified version
    @throw NdRMAException if the version does not exists or a network error occurred
  */
  public NdRmaEntry getVersion(String versionNumber) throws NdRMAException;
  
  /**
    Promotes this entry to the next level (test, stage or prod)
    
    @return NdRmaEntry object for the promoted version.
            The returned object might be different from the parameter entry.
  */
  public NdRmaEntry promote() throws NdRMAException;
  
  /**
    Restores this entry to the previous level (prod, stage or test)
    
    @return NdRmaEntry object for the restored version.
            The returned object might be different from the parameter entry.
  */
  public NdRmaEntry restore() throws NdRMAException;
}
