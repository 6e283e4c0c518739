package com.quarilix.template.repository;

/**
 * A ROM entry that represents data.
 **/
public interface NdRomMutableItem extends NdRomItem {

 /**
  * Sets the content of the Item.
  *
  * @param content the new content
  */
 void setContent(String content) throws NdRomException;

 /**
  * Sets the protection of the current entry
  *
  * @param protect - true if to protect, false if to unprotect.
  */
 void setProtected(boolean protect) throws NdRomException;
}
