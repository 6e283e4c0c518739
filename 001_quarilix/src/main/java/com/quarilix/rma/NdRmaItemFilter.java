package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.deploy.NdPromItemFilter;

import java.util.Vector;

/**
 * Combines an optional primary and secondary filter with a list of new or modified locations. An
 * item whose location is listed is included even when it fails both filters.
 */
public class NdRmaItemFilter implements NdPromItemFilter
{
  private NdPromItemFilter primaryFilter;
  private NdPromItemFilter secondaryFilter;
  private NewOrModifiedLocationFilter newOrModifiedFilter;

  /**
   * Constructor.
   * 
   * @param itemFilter The primary filter which is applied.
   * @param subInstanceItemFilter The secondary filter which must pass together with the primary filter.
   * @param newOrModifiedItemLocations The <code>Vector</code> containing <code>NdLocation</code> objects.
   */
  public NdRmaItemFilter(NdPromItemFilter itemFilter, NdPromItemFilter subInstanceItemFilter, Vector newOrModifiedItemLocations)
  {
    // Either filter may be null, and a null filter counts as passed.
    primaryFilter = itemFilter;
    secondaryFilter = subInstanceItemFilter;
    // The vector is stored as given, not copied. Changes made later by the caller and by the add
    // and remove methods here act on the same list.
    newOrModifiedFilter = new NewOrModifiedLocationFilter(newOrModifiedItemLocations);
  }

  /**
   * Method isPromItemIncluded.
   * 
   * @param item The item for filtering.
   * 
   * @return boolean True if the item passes the filter.
   */
  public boolean isPromItemIncluded(NdPromItem item) throws NdRomException
  {
    boolean passesPrimaryFilter = true;
    if ((primaryFilter != null) && (!primaryFilter.isPromItemIncluded(item)))
      passesPrimaryFilter = false;
    
    boolean passesSubInstanceFilter = true;
    if ((secondaryFilter != null) && (!secondaryFilter.isPromItemIncluded(item)))
      passesSubInstanceFilter = false;
    
    // The location list is consulted only when at least one filter is set. With both filters null,
    // every item already passes through the first condition.
    boolean passesNewOrModifiedFilter = false;
    if ((secondaryFilter != null) || (primaryFilter != null))
    {
      if (newOrModifiedFilter.isPromItemIncluded(item))
        passesNewOrModifiedFilter = true;
    }
    
    // Result is (primary AND secondary) OR location listed. For example, if the primary filter
    // fails but the item's location is listed, the item is still included.
    if ((passesPrimaryFilter && passesSubInstanceFilter) || passesNewOrModifiedFilter)
      return true;
    else
      return false;
  }

  /**
   * Method addNewOrModifiedItemAbsoluteLocation.
   * 
   * @param absoluteLocation The <code>NdLocation</code> object with location to add.
   */
  public void addNewOrModifiedItemAbsoluteLocation(NdLocation absoluteLocation)
  {
    newOrModifiedFilter.addLocation(absoluteLocation);
  }
  
  /**
   * Method removeNewOrModifiedItemAbsoluteLocation.
   * 
   * @param absoluteLocation The <code>NdLocation</code> object with location to remove.
   */
  public void removeNewOrModifiedItemAbsoluteLocation(NdLocation absoluteLocation)
  {
    newOrModifiedFilter.removeLocation(absoluteLocation);
  }
  
  /**
   * Method clearNewOrModifiedItemAbsoluteLocations.
   */
  public void clearNewOrModifiedItemAbsoluteLocations()
  {
    newOrModifiedFilter.clear();
  }
  
  /**
   * Method setNewOrModifiedItemAbsoluteLocations.
   * 
   * @param locationsList The <code>Vector</code> containing <code>NdLocation</code> objects.
   */
  public void setNewOrModifiedItemAbsoluteLocations(Vector locationsList)
  {
    // A null list is replaced by a new empty vector rather than stored.
    if (locationsList == null)
      clearNewOrModifiedItemAbsoluteLocations();
    else
      newOrModifiedFilter.setLocations(locationsList);
  }
  
  /**
   * Method getNewOrModifiedItemAbsoluteLocations.
   * 
   * @return Vector The <code>Vector</code> containing <code>NdLocation</code> objects.
   */
  public Vector getNewOrModifiedItemAbsoluteLocations()
  {
    return newOrModifiedFilter.getLocations();
  }
  
  /**
   * Matches on the item's location through Vector.contains, so it depends on NdLocation equality.
   */
  private static class NewOrModifiedLocationFilter implements NdPromItemFilter
  {
    private Vector locations = null;

    /**
     * Constructor.
     * 
     * @param aLocations The <code>Vector</code> containing  <code>NdLocation</code> objects.
     */
    public NewOrModifiedLocationFilter(Vector aLocations)
    {
      locations = aLocations;
    }

    /**
     * Method addLocation.
     * 
     * @param aLocation The <code>NdLocation</code> object with additional location.
     */
    public void addLocation(NdLocation aLocation)
    {
      // Keeps duplicates out for locations added here. removeElement drops only the first equal
      // element.
      if (locations.contains(aLocation) == false)
        locations.addElement(aLocation);
    }

    /**
     * Method removeLocation.
     * 
     * @param aLocation The <code>NdLocation</code> object with removed location.
     */
    public void removeLocation(NdLocation aLocation)
    {
      locations.removeElement(aLocation);
    }

    /**
     * Method clear.
     */
    public void clear()
    {
      // Replaces the vector instead of emptying it. A vector handed in earlier or returned by
      // getLocations keeps its old contents.
      locations = new Vector();
    }

    /**
     * Method getLocations.
     * 
     * @return Vector The <code>Vector</code> containing <code>NdLocation</code> objects.
     */
    public Vector getLocations()
    {
      return locations;
    }

    /**
     * Method setLocations.
     * 
     * @param aLocations The <code>Vector</code> containing <code>NdLocation</code> objects.
     */
    public void setLocations(Vector aLocations)
    {
      locations = aLocations;
    }

    /**
     * Method isPromItemIncluded.
     * 
     * @param tobeTested The <code>NdPromItem</code> object for testing.
     * 
     * @return boolean True if the item's location is in the location list.
     */
    public boolean isPromItemIncluded(NdPromItem tobeTested) throws NdRomException
    {
      NdLocation k = tobeTested.getLocation();
      boolean test =  (locations.contains(k));
      return test;
    }
  }
}
