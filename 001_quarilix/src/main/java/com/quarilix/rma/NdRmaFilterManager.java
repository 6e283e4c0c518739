package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;

/**
  Entity modeling filter management operations
*/
public interface NdRmaFilterManager
{
  /**
    Applies an RMA filter for this view
    
    @param rmaFilterLocation Absolute location (string) of the RMA filter object
                             (a regular query, or a file containing a query)
  */
  public void applyRmaFilter(String rmaFilterLocation) throws NdRMAException;

  /**
    Applies an RMA filter for this view, using the current RMA filter
    (if any) for this view.
  */
  public void applyCurrentRmaFilter() throws NdRMAException;
  
  /**
    Clears the current RMA filter (if any)
  */
  public void clearCurrentRmaFilter() throws NdRMAException;

  /**
    Tests whether any RMA filter is applied to this view
    
    @return true if any RMA filter is applied to this view, false otherwise
  */
  public boolean isRmaFilterApplied();

  /**
    Tests whether any filters are applied to this view
    
    @return true if any filters are applied to this view, false otherwise
  */
  public boolean isAnyFilterApplied();


  /**
    Gets the resulting filtered project
    
    @return the filtered project
  */
  public NdPromProject getFilteredProject();


  /**
    Tests whether the instance file object is part of the list
    
    @param instFileObj instance file object to test
    @return true if the instance file object is part of the list, false otherwise
  */
  public boolean isEntryIncluded(NdPromEntry instFileObj);


  /**
    Gets the absolute location (as a string) of the RMA filter applied to this view.
    
    @return the absolute location (as a string) of the RMA filter applied to this view, null if none exists.
  */
  public String getRmaFilterAbsoluteLocationAsString();


  /**
    Gets the absolute location of the RMA filter applied to this view.

    @return the absolute location of the RMA filter applied to this view, null if none exists.
  */
  public NdLocation getRmaFilterAbsoluteLocation();


  /**
    Gets the display path or name of the RMA filter applied to this view.
    
    @return the display path or name of the RMA filter applied to this view, null if none exists.
  */
  public String getRmaFilterDisplayName() throws NdRMAException;


  /**
    Gets the label (or description) of the RMA filter for this view
    
    @return label of the RMA filter for this view
  */
  public String getRmaFilterDescription() throws NdRMAException;
}
