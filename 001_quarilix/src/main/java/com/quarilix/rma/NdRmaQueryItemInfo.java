package com.quarilix.rma;

/**
 * Information about an item found by a query.
 * 
 */
public interface NdRmaQueryItemInfo
{
  /**
   * Gets the label of the entity represented by this itemInfo.
   * 
   * @return String identifying the entity represented by this itemInfo.
   */
  public String getEntityLabel();

  /**
   * Gets the display path of the entity represented by this itemInfo.
   * 
   * @return String
   */
  public String getEntityDisplayPath();

  /**
   * Gets the details identifying the query item.
   * 
   * @return String
   */
  public String getResultItemDetails();

  /**
   * Gets the instance path of this query info.
   * 
   * @return String
   */
  public String getInstancePath();

  /**
   * Gets the sub-instance path of this query info.
   * 
   * @return String
   */
  public String getSubInstancePath();

  /**
   * Determines whether the file associated with this query info is locally
   * deleted.
   * 
   * @return boolean
   */
  public boolean getLocallyDeleted();

  /**
   * Determines whether the file associated with this query info is editable.
   * 
   * @return boolean
   */
  public boolean getEditable();

  /**
   * Determines whether the file associated with this query info is the instance
   * file.
   * 
   * @return boolean
   */
  public boolean getIsPromInstance();

  /**
   * Determines whether the file associated with this query info is a separately
   * stored sub instance file.
   * 
   * @return boolean
   */
  public boolean getIsSeparateStoredSubInstance();
}
