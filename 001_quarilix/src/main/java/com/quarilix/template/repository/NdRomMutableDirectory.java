package com.quarilix.template.repository;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.naming.NdLocation;

/**
 * A ROM entry that contains other ROM entries.
 **/
public interface NdRomMutableDirectory extends NdRomDirectory, NdRomEntryAttributesSetter {
 /**
  * Creates a subdirectory of this directory.
  *
  * @param name       the name of the Directory
  * @param checkedOut indicates whether or not the Entry is checked out
  * @return An NdRomDirectory
  */
 NdRomDirectory createDirectory(String name, boolean checkedOut) throws NdRomException;

 /**
  * Creates a directory at the given location.
  *
  * @param containeeLocation The <CODE>NdLocation</CODE> used to identify the resource
  * @param checkedOut        Checkout state of the object
  * @return An <CODE>NdRomDirectory</CODE> representing the resource
  */
 NdRomDirectory createDirectory(NdLocation containeeLocation, boolean checkedOut) throws NdRomException;

 /**
  * Creates an item in this directory.
  *
  * @param name       the name of the Item
  * @param content    the content of the Item
  * @param attributes array of attributes for the ROM Item
  * @param checkedOut indicates whether or not the Entry is checked out
  * @return An NdRomItem
  */
 NdRomItem createItem(String name, String content, NdRepositoryEntryAttribute[] attributes, boolean checkedOut) throws NdRomException;

 /**
  * Delete an entry from the current directory. NdRomException will be thrown
  * if the item can not be deleted for some reason.
  *
  * @param name of the entry to delete.
  */
 void deleteEntry(String name) throws NdRomException;

 /**
  * Sets a user-visible name on the entry
  *
  * @param displayName The new displayName property to set for the item.
  */
 void setDisplayName(String displayName) throws NdRomException;


 /**
  * Sets the protection of the current directory and the given entries.
  *
  * @param protect - true if to protect, false if to unprotect.
  * @param includedEntries - Defines the entries under the given directory that are to be included in the operation
  */
 void setProtected(boolean protect, NdRomEntrySet includedEntries) throws NdRomException;
}
