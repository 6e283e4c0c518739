package com.quarilix.template.repository;

import java.util.Date;

/**
 * An entry in a ROM that represents data.
 **/
public interface NdRomItem extends NdRomEntry {

 /**
  * Gets the content of the Item.
  *
  * @return A <CODE>String</CODE> with the content
  */
 String getContent() throws NdRomException;

 /**
  * Access to last modified date-time.
  *
  * @return A <code>Date</code> containing the last modified date-time
  * @throws NdRomException
  */
 Date getLastModified() throws NdRomException;

 /**
  * Access to the logically deleted state of this item
  * @return <code>true</code> if the item has been logically deleted
  * @throws NdRomException
  */
 boolean isLogicallyDeleted() throws NdRomException;

}
