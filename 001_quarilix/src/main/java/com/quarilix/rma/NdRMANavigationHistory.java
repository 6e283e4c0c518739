/*
 * Holds one navigation history entry: a target location, a sub-location path inside it, instance
 * and sub-instance versions, an open mode, a stored-separately flag, a target type and an optional
 * two-row filter. Only the open mode and the filter can be changed after construction, so
 * NdRMAInstanceChangeListener builds a new entry when a sub-location has to change.
 */
package com.quarilix.rma;

public class NdRMANavigationHistory {
  String targetLocation = null; 
  String subLocation = null;
  String instanceVersion = null;
  String subInstanceVersion = null;
  String openMode = null;
  String subIsStoredSeparately = null;
  String targetType = null;
  /**
   * Row 0 holds column names and row 1 the matching values, at the same index.
   */
  String[][] filterObject = null;
  
  /**
   * Versions and the stored-separately flag default to empty strings, and the open mode to
   * "read-only".
   */
  NdRMANavigationHistory(String targetLocation, String subLocation, String targetType,
      String[][] filterObject) {     
    initialize(targetLocation, subLocation, 
               "", 
               "",
               "read-only",
               "", targetType, filterObject);
  }    
  
  public NdRMANavigationHistory(String targetLocation, String subLocation, 
                         String instanceVersion, String subInstanceVersion,
                         String openMode, String subIsStoredSeparately,
                         String targetType, String[][] filterObject) {    
    initialize(targetLocation, subLocation, 
               instanceVersion, 
               subInstanceVersion,
               openMode, subIsStoredSeparately,
               targetType, 
               filterObject);
  }

  private void initialize(String targetLocation, String subLocation, 
                          String instanceVersion, String subInstanceVersion,
                          String openMode, String subIsStoredSeparately,
                          String targetType, String[][] filterObject) {
    this.targetLocation = targetLocation;
    this.subLocation = subLocation;
    this.instanceVersion = instanceVersion;
    this.subInstanceVersion = subInstanceVersion;
    this.openMode = openMode;
    this.subIsStoredSeparately = subIsStoredSeparately;
    this.targetType = targetType;
    this.filterObject = filterObject;
  }

  public String getTargetLocation() {
    return targetLocation;
  }

  public String getSubLocation() {
    return subLocation;
  }
  
  public String getInstanceVersion() {
    return instanceVersion;
  }

  public String getSubInstanceVersion() {
    return subInstanceVersion;
  }
  
  public String getOpenMode() {
    return openMode;
  } 

  public void setOpenMode(String openMode) {
    this.openMode = openMode;
  }  
  
  public String getSubIsStoredSeparately() {
    return subIsStoredSeparately;
  }    
  
  public String getTargetType() {
    return targetType;
  }
  
  public String[][] getFilterObject() {
    return filterObject;
  }

  public void setFilterObject(String[][] filterObject) {
    this.filterObject = filterObject;
  }
  
  /**
   * Returns null when there is no filter. Example: {{"a","b"},{"1","2"}} gives "new
   * FilterObject(['a','b',],['1','2',])", with a comma kept after the last item.
   */
  public String getFilterAsNavigationString() {
    String filterBuf = null;
    if (filterObject != null) {
      String columnBuf = "[";
      String valueBuf = "[";
      if (filterObject != null) {
        // Iterates over the length of row 0, so row 1 must be at least as long.
        for (int i = 0; i < filterObject[0].length; i++) {
          columnBuf += "'" + filterObject[0][i] + "',";
          valueBuf += "'" + filterObject[1][i] + "',";
        }
      }
      columnBuf += "]"; valueBuf += "]";
      filterBuf = "new FilterObject("+columnBuf+","+valueBuf+")";
    }
    return filterBuf;
  }
}
