package com.quarilix.template.repository;

/**
 * An item has an object form and a storage form. The notes below state which calls may load
 * content from storage and which never do.
 */
public interface NdPromItem extends  NdRomMutableItem, NdPromEntry {

	/*
	 * Return the content of the item in memory (object representation).
	 * This might have the side effect of loading content from persistent
	 * storage if none is cached in memory.
	 */
	public NdPromItemContent getItemContent() throws NdRomException;
	
	/*
	 * Return the content of the item in storage format. Never has a side
	 * effect of loading content from persistent storage or creating
	 * storage content from object representation.
	 */
	public NdPromItemStorageContent getItemStorageContent() throws NdRomException;
	
	/*
	 * Set the storage content of this item to the given value. Usually,
	 * it is better to just work with the object representation of the
	 * item directly. However, in some cases we do not care about what is
	 * inside an item or the object representation is not known (unknown
	 * item type). In such cases we might prefer to just set the storage
	 * content of the item directly. Never has a side effect of loading
	 * content from persistent storage or creating storage content from 
	 * object representation.
	 */
	public void setItemStorageContent(NdPromItemStorageContent storageContent) throws NdRomException;
	
	/*
	 * Check whether the item has any correspondent content in memory.
	 * In some cases we only want to work with already loaded content.
	 * Ex: backup/versioning operations.
	 */
	public boolean isItemStorageContentLoaded();
	
	/**
	 * Writes the whole item. saveDisplayName, by contrast, writes only the display name.
	 */
	public void save() throws NdRomException;
	
	/*
	 * Save the display name directly into persistent storage (and
	 * update the local storage content accordingly if present). Some
	 * items might have a "simple" name as display name (ex: folders) and
	 * do not have an internal DisplayName but just an entry in the ROM.
	 * In such cases we do not want the side effect of loading item
	 * content from the resource or any other kind of parsing/manipulation.
	 */
	/*
	 * used for workspace tree.  do not save the entire item, but 
	 * just the displayName attribute into the storage content.
	 * if the item contains its own displayName, it will be updated
	 * in memory and on disk.
	 */
	public void saveDisplayName(String displayName) throws NdRomException;
		
	public boolean isBeingSaved();
	
	public boolean isSynchronized();
	
	/**
	 * synchronize and revert may fail with NdRomException; isSynchronized and isBeingSaved declare
	 * no exception.
	 */
	public void synchronize() throws NdRomException;

	public void revert() throws NdRomException;
}
