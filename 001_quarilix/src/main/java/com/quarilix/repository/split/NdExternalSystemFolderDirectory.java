package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.internal.NdInternalWorkspaceDirectory;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.NdInternalWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;

/**
 * The implementation of a directory entry returned when the
 * repository presents itself with an external system folder.
 */
public class NdExternalSystemFolderDirectory extends NdExternalSystemFolderEntry implements NdInternalWorkspaceDirectory {

	/**
	 * Create this entry backed by a virtual directory.
	 * @param location A pointer to this entry.
	 * @param directory The parent directory.
	 * @param attributes The attributes of the virtual directory.
	 */
	public NdExternalSystemFolderDirectory(NdLocation location, NdWorkspaceDirectory directory, NdRepositoryEntryAttribute[] attributes) {
		// The virtual directory holds the location, parent and attributes. Only a directory built
		// this way accepts addRepositoryEntry.
		setDelegate(new NdExternalSystemFolderVirtualDirectory(location, directory, attributes));			
		// The delegate is set before the entry is added to its parent, since every method of this
		// class reads the delegate.
		addSelfToParent();
	}
	
	/**
	 * Create this entry backed by an existing entry.
	 * @param entry The real entry to delegate to.
	 * @param directory The parent directory.
	 */
	public NdExternalSystemFolderDirectory(NdWorkspaceEntry entry, NdWorkspaceDirectory directory) {
		// The entry must be a directory. getDelegateDirectory casts it, so any other entry makes
		// every directory method below fail with ClassCastException. The admin loader passes only
		// NdWorkspaceDirectory instances here.
		setDelegate(entry);			
		addSelfToParent();
	}
	
	/**
	 * Return the delegate cast to a directory.
	 * @return
	 * NdWorkspaceDirectory
	 */
	protected NdWorkspaceDirectory getDelegateDirectory() {
		 // The cast holds only when the delegate is a directory; see the constructors.
		 return (NdWorkspaceDirectory) getDelegate();		
	}
    
	/**
	 * Add the "entry" to the delegate.
	 * Only possible if the delegate is a virtual directory.
	 * @param entry
	 * @throws NdRepositoryException
	 * thrown if the delegate is not a virtual directory.
	 */    
	protected void addRepositoryEntry(NdExternalSystemFolderEntry entry) throws NdRepositoryException {
		
		// We will assume that we only have to handle virtual directories
		NdWorkspaceDirectory delegate = getDelegateDirectory();
		// Wrappers built from an existing entry, such as those the admin loader creates, always
		// take the exception branch.
		if (delegate instanceof NdExternalSystemFolderVirtualDirectory) {
			((NdExternalSystemFolderVirtualDirectory)delegate).addEntry(entry);
		} else {
			throw new NdRepositoryException(NdStrings.getString("CanOnlyAddEntryToVirtualDirectory"));
		}
	}	

	////////////////////////////////////////////////////////////////////////////////////////////
	//////////// implementation of NdRepositoryDirectory
	 /////////////////////////////////////////////////////////////////////////////////////////
	 
	/**
	 * Get the entries that are directly contained by the directory.
	 * @return
	 * the entries.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to get the entries.
	 */
	public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
		// Returns the delegate's own entries, not wrapper objects. For a wrapped admin directory
		// these are the raw admin repository entries.
		return getDelegateDirectory().getRepositoryEntries();
	}

	/////////////////////////////////////////////////////////////////////////////////////////
	//////////// implementation of NdWorkspaceDirectory
	 /////////////////////////////////////////////////////////////////////////////////////////
	 
	/**
	 * @see NdWorkspaceDirectory#resetEntries()
	 */
	public void resetEntries() {
		// Every method in this section forwards unchanged, so reads and writes act on the
		// delegate. For a wrapped admin directory, that delegate is in the admin repository
		// itself.
		getDelegateDirectory().resetEntries();		
	}

	/**
	 * @see NdWorkspaceDirectory#cancelCheckOut(boolean)
	 */	
	public void cancelCheckOut(boolean recursive) throws NdRepositoryException {
		getDelegateDirectory().cancelCheckOut(recursive);		
	}

	/**
	 * Create a new empty directory through the delegate.
	 * @param name
	 * the local name
	 * @return
	 * the newly created directory.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException {
		// The new directory is created in the delegate and is returned unwrapped.
		return getDelegateDirectory().createRepositoryDirectory(name);
	}

	/**
	 * Add a directory to the delegate and set the supplied attributes for it.
	 * @param directory
	 * the directory to add to the entry.
	 * @param attributes
	 * the repository attributes.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 * @see NdRepositorySupport
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		// The child goes into the delegate, and no wrapper is built for it, unlike entries the
		// loader creates.
		getDelegateDirectory().addRepositoryDirectory(directory, attributes);		
	}

	/**
	 * @see NdWorkspaceDirectory#cancelCheckOut(NdWorkspaceEntry[], boolean, boolean)
	 */
	public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean recursive, boolean noImplicit) throws NdRepositoryException {
		getDelegateDirectory().cancelCheckOut(entries, recursive, noImplicit);		
	}

	/**
	 * Remove the specified directory (child) from the repository entry.
	 * @param directory
	 * the child to remove.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException {
		getDelegateDirectory().removeRepositoryDirectory(directory);		
	}

	/**
	 * Create a new empty item through the delegate.
	 * @param name
	 * the local name
	 * @return
	 * the newly created item.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 */
	public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException {
		// As with createRepositoryDirectory, the item is created in the delegate and is returned
		// unwrapped.
		return getDelegateDirectory().createRepositoryItem(name);
	}

	/**
	 * Add an item to the delegate and set the supplied content and attributes for it.
	 * @param item
	 * the item to add to the entry.
	 * @param content
	 * the content to assign to the item.
	 * @param attributes
	 * the repository attributes.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 * @see NdRepositorySupport
	 */
	public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		// The item goes into the delegate, and no NdExternalSystemFolderItem wrapper is built for
		// it.
		getDelegateDirectory().addRepositoryItem(item, content, attributes);		
	}

	/**
	 * @see NdWorkspaceDirectory#checkIn(String, boolean)
	 */
	public void checkIn(String comment, boolean keepCheckedOut) throws NdRepositoryException {
		getDelegateDirectory().checkIn(comment, keepCheckedOut);		
	}

	/**
	 * Remove the specified item (child) from the entry.
	 * @param item
	 * the child item to remove
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 */
	public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
		getDelegateDirectory().removeRepositoryItem(item);	
	}

	/**
	 * Get the repository attribute(s) associated with the entry.
	 * @return
	 * the repository attributes.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 * @see NdRepositorySupport
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
		return getDelegateDirectory().getRepositoryEntryAttributes(entry);
	}

	/**
	 * @see NdWorkspaceDirectory#checkIn(NdWorkspaceEntry[], String, boolean, boolean)
	 */
	public void checkIn(NdWorkspaceEntry[] entries, String comment, boolean keepCheckedOut, boolean noImplicit) throws NdRepositoryException {
		getDelegateDirectory().checkIn(entries, comment, keepCheckedOut, noImplicit);		
	}

	/**
	 * Set the repository attributes for this entry through the delegate.
	 * @param attributes
	 * the repository attributes
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 * @see NdRepositorySupport
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		getDelegateDirectory().setRepositoryEntryAttributes(entry, attributes);		
	}

	/**
	 * Get the entry immediately under this entry with the local name specified.
	 * @param localName
	 * the local name to find.
	 * @return
	 * the entry with the name requested.
	 * @throws NdRepositoryException
	 * thrown if an error occurs while attempting to perform the operation.
	 */
	public NdRepositoryEntry lookupRepositoryEntry(String localName) throws NdRepositoryException {
		// The entry found comes from the delegate and is not wrapped.
		return getDelegateDirectory().lookupRepositoryEntry(localName);
	}

	/**
	 * @see NdWorkspaceDirectory#checkOut(boolean)
	 */
	public void checkOut(boolean recursive) throws NdRepositoryException {
		getDelegateDirectory().checkOut(recursive);		
	}

	/**
	 * @see NdWorkspaceDirectory#checkOut(NdWorkspaceEntry[], boolean, boolean)
	 */
	public void checkOut(NdWorkspaceEntry[] entries, boolean recursive, boolean noImplicit) throws NdRepositoryException {
		getDelegateDirectory().checkOut(entries, recursive, noImplicit);		
	}

	/**
	 * @see NdWorkspaceDirectory#delete(NdWorkspaceEntry[])
	 */
	public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		getDelegateDirectory().delete(entries);		
	}

	/**
	 * @see NdWorkspaceDirectory#cancelDelete(NdWorkspaceEntry[])
	 */
	public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		getDelegateDirectory().cancelDelete(entries);		
	}

	/**
	 * @see NdWorkspaceDirectory#deleteLabel(String, boolean)
	 */
	public void deleteLabel(String name, boolean recursive) throws NdRepositoryException {
		getDelegateDirectory().deleteLabel(name, recursive);		
	}
	 
	/**
	 * @see NdWorkspaceDirectory#deleteLabel(NdWorkspaceEntry[], String, boolean, boolean)
	 */
	public void deleteLabel(NdWorkspaceEntry[] entries, String name, boolean recursive, boolean noImplicit)
		throws NdRepositoryException {
		getDelegateDirectory().deleteLabel(entries, name, recursive, noImplicit);
	}
	
	/**
	 * @see NdWorkspaceDirectory#getEntryLockInfos(boolean)
	 */
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean recursive) throws NdRepositoryException {
		return getDelegateDirectory().getEntryLockInfos(recursive);
	}

	/**
	 * @see NdWorkspaceDirectory#getEntryLockInfos(NdWorkspaceEntry[], boolean, boolean)
	 */
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] entries, boolean recursive, boolean implicit)
		throws NdRepositoryException {
		return getDelegateDirectory().getEntryLockInfos(entries, recursive, implicit);
	}

	/**
	 * @see NdWorkspaceDirectory#getHistories(boolean)
	 */
	public NdRepositoryVersionHistory[][] getHistories(boolean recursive) throws NdRepositoryException {
		return getDelegateDirectory().getHistories(recursive);
	}

	/**
	 * @see NdWorkspaceDirectory#getHistories(NdWorkspaceEntry[], boolean, boolean)
	 */
	public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] entries, boolean recursive, boolean implicit)
		throws NdRepositoryException {
		return getDelegateDirectory().getHistories(entries, recursive, implicit);
	}

	/**
	 * @see NdWorkspaceDirectory#getStatusInfos(boolean)
	 */
	public NdRepositoryVersionResultSet[] getStatusInfos(boolean recursive) throws NdRepositoryException {
		return getDelegateDirectory().getStatusInfos(recursive);
	}

	/**
	 * @see NdWorkspaceDirectory#getStatusInfos(NdWorkspaceEntry[], boolean, boolean)
	 */
	public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean recursive, boolean implicit)
		throws NdRepositoryException {
		return getDelegateDirectory().getStatusInfos(entries, recursive, implicit);
	}

	/**
	 * @see NdWorkspaceDirectory#setLabel(String, boolean)
	 */
	public void setLabel(String name, boolean recursive) throws NdRepositoryException {
		getDelegateDirectory().setLabel(name, recursive);
	}

	/**
	 * @see NdWorkspaceDirectory#setLabel(NdWorkspaceEntry[], String, boolean, boolean)
	 */
	public void setLabel(NdWorkspaceEntry[] entries, String name, boolean recursive, boolean implicit)
		throws NdRepositoryException {
		getDelegateDirectory().setLabel(entries, name, recursive, implicit);		
	}

	/**
	 * @see NdWorkspaceDirectory#getLabels(boolean)
	 */
	public NdRepositoryVersionLabel[][] getLabels(boolean recursive) throws NdRepositoryException {
		return getDelegateDirectory().getLabels(recursive);
	}

	/**
	 * @see NdWorkspaceDirectory#getLabels(NdWorkspaceEntry[], boolean, boolean)
	 */
	public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean recursive, boolean implicit)
		throws NdRepositoryException {
		return getDelegateDirectory().getLabels(entries, recursive, implicit);
	}

	/**
	 * @see NdWorkspaceDirectory#update(boolean)
	 */
	public void update(boolean recursive) throws NdRepositoryException {
		getDelegateDirectory().update(recursive);		
	}

	/**
	 * @see NdWorkspaceDirectory#update(NdWorkspaceEntry[], boolean, boolean)
	 */
	public void update(NdWorkspaceEntry[] entries, boolean recursive, boolean implicit) throws NdRepositoryException {
		getDelegateDirectory().update(entries, recursive, implicit);		
	}

	/**
	 * @see NdWorkspaceDirectory#restore(NdWorkspaceEntry[])
	 */
	public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		getDelegateDirectory().restore(entries);		
	}

	 /**
	  * @see NdWorkspaceDirectory#getAllWorkspaceEntries()
	  */
	 public NdWorkspaceEntry[] getAllWorkspaceEntries() throws NdRepositoryException {
		return getDelegateDirectory().getAllWorkspaceEntries();
	 }


	 /**
	  * @see NdWorkspaceDirectory#createWorkspaceDirectory(String, boolean)
	  */
	 public NdWorkspaceDirectory createWorkspaceDirectory(String name, boolean directory) throws NdRepositoryException {
		return getDelegateDirectory().createWorkspaceDirectory(name, directory);
	 }

	/**
	  * @see NdWorkspaceDirectory#createWorkspaceItem(String, boolean)
	  */
	  public NdWorkspaceItem createWorkspaceItem(String name, boolean isLink) throws NdRepositoryException {
		// Returns the delegate's new item, not an NdExternalSystemFolderItem wrapper.
		return getDelegateDirectory().createWorkspaceItem(name, isLink);
	  }	

	/**
	 * @see NdWorkspaceDirectory#setProtected(boolean, boolean)
	 */
	public void setProtected(boolean newProtected, boolean localChangesOnly) throws NdRepositoryException {
		getDelegateDirectory().setProtected(newProtected, localChangesOnly);		
	}

	/**
	 * @see NdWorkspaceDirectory#setProtected(NdWorkspaceEntry[], boolean, boolean, boolean)
	 */
	public void setProtected(NdWorkspaceEntry[] entries, boolean newProtected, boolean localChangesOnly, boolean implicit)
		throws NdRepositoryException {
		getDelegateDirectory().setProtected(entries, newProtected, localChangesOnly, implicit);		
	}

	 /**
	  * @see NdWorkspaceDirectory#attachPhysicalItem(NdRepositoryItem)
	  */
	 public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem item) throws NdRepositoryException {
		// Attaches the item to the delegate; the returned item is not wrapped.
		return getDelegateDirectory().attachPhysicalItem(item);
	 }

	//////////////////////////////////////////////////////////////////////////////////////////////////
	//////////// implementation of NdInternalWorkspaceDirectory
	/////////////////////////////////////////////////////////////////////////////////////////////////
	  
	 /** 
	  * Does nothing; attributes are not cached by this directory.
	  */
	 public void resetCachedEntryAttributes(String entryName) {
	 }
	 
	 /** 
	  * Does nothing.
	  */	    
	 public void removeItem(NdInternalWorkspaceItem theNdItem) throws NdRepositoryException {
	 }
	 
	 /** 
	  * Does nothing; attributes are not cached by this directory.
	  * @return null
	  */	 
	 public NdRepositoryEntryAttribute [] setAttributes(NdInternalWorkspaceEntry refNd, NdRepositoryEntryAttribute [] anAttributes) throws NdRepositoryException {
		// Returns null rather than the attributes passed in, so callers must not expect the stored
		// set back. This callback and the others in this section change nothing and report no
		// error.
		NdRepositoryEntryAttribute [] resultSet = null;
		return resultSet;		
	 }

	 /** 
	  * Does nothing.
	  */	   
	 public void ensureEntryIsCached(NdInternalWorkspaceEntry entryWasCached) throws NdRepositoryException {
	 }
	 
	 /** 
	  * Does nothing.
	  */	    
	 public void removeDirectory(NdInternalWorkspaceDirectory theNdDirectory) throws NdRepositoryException {
	 }

	/**
	 * Does nothing.
	 */
	public void resetVersionInfoForUpdate(boolean entryIsDeleted) throws NdRepositoryException {
	}

	/**
	 * No entries are cached by this directory.
	 * @return null
	 */
	public NdInternalWorkspaceEntry [] getCachedEntries() {
		// Returns null, not an empty array, so callers that iterate the result must check for null
		// first.
		return null;
	}
	
	/**
	 * Does nothing.
	 */
	public void removeEmptyLocallyDeletedFolders() throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void copyItemsToDeletedFolder(NdWorkspaceItem[] itemsToBeCopiedToDeletedFolder)  throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void removeDeletedItems(String[] physicalFileNamesToRestore)  throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void removeItemsFromDeletedFolder(String[] physicalFileNamesToRestore) throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void removeDirectoriesFromDeletedFolder(String[] physicalDirectoryNamesToRestore)  throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void moveDirectory(NdWorkspaceDirectory physicalDirectory) throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void uncacheAllEntries() {
	}

	/**
	 * Does nothing.
	 */
	public void copyDirectoryToDeletedFolder(NdWorkspaceDirectory physicalDirectory)  throws NdRepositoryException {	
	}

	/**
	 * Does nothing.
	 */
	public void removeDeletedDirectoryItems(String physicalDirectoryNameToRestore) throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void removeDeletedDirectory(String physicalDirectoryNameToRestore) throws NdRepositoryException {
	}

	/**
	 * Does nothing, like the other deleted-folder operations of this class.
	 */
	public void moveEntryFromDeletedFolder(NdInternalWorkspaceEntry physicalEntry) throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void resynchWorkspaceEntries(NdWorkspaceEntry[] entriesToRestore, boolean isItems) throws NdRepositoryException {
	}

	/**
	 * Does nothing.
	 */
	public void aboutToDelete(NdInternalWorkspaceEntry libraryBeingOperatedOn) throws NdRepositoryException {
	}

    /**
     * Renaming is not supported.
     * @throws RuntimeException
     * always.
     */
  public void rename(NdRepositoryEntry entry, String newName,
      NdRepositoryEntryAttribute[] preSetAttributes) throws NdRepositoryException {
    // Unchecked and without a message, rather than the declared NdRepositoryException, so callers
    // that catch only NdRepositoryException do not catch it.
    throw new RuntimeException();
  }

}
