package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;

import java.rmi.RemoteException;

/**
 * Represents a RMI repository directory.
 */
public class NdRmiRepositoryDirectory extends NdRmiRepositoryEntry
		implements NdRepositoryDirectory {

	/**
	 * Constructor only visible to this package.
	 * @param parentDir the parent directory.
	 * @param name the name.
	 */
	NdRmiRepositoryDirectory(NdRmiRepositoryDirectory parentDir, 
			                 String name) 
				throws NdRepositoryException {
		super(parentDir, name);
	}
	
	/**
	 * Empty constructor only visible to this package. 
	 */
	NdRmiRepositoryDirectory() throws NdRepositoryException {
	}

	/**
	 * Gets the repository entries for this directory.
	 * @return a NdRepositoryEntry array containing the current 
	 * repository entries.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryEntry[] getRepositoryEntries() 
			throws NdRepositoryException {
		// The connection is checked before the remote call. Listing does not require write mode.
		checkConnection();
		NdRepositoryEntry returnVal[] = null;
		try {
			// The server lists the entries under this directory's full path. Each one becomes a
			// new local directory or item with this directory as parent, in the server's order.
			// Every element must be an NdRmiRepositoryRemoteEntry, or the cast fails.
			NdRepositoryRemoteEntry entries[] = getRmiRepositoryAccessor().
					getEntries(getRepository().getSessionId(), getFullPath());
			returnVal = 
				         new NdRepositoryEntry[entries.length];
			for (int i = 0; i < entries.length; i++) {
				NdRmiRepositoryRemoteEntry remoteEntry = 
					(NdRmiRepositoryRemoteEntry) entries[i];
				if (remoteEntry.isDirectory()) {
					returnVal[i] = new NdRmiRepositoryDirectory(this,
							                                    remoteEntry.getName());
				} else {
					returnVal[i] = new NdRmiRepositoryItem(this,
											               remoteEntry.getName());
				}
			}
		} catch (RemoteException re) {
			// Remote failures are rethrown with the message key, the entry name, this directory
			// and the cause.
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotGetEntries", 
																	getName()), 
																	this, re);
		}
		return returnVal; 
	}

	/**
	 * Create a repository directory object. 
	 * @param entryName the pathname name.
	 * @return the created repository directory object.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(NdRepositoryEntryName entryName) 
			throws NdRepositoryException {
		return createRepositoryDirectory(getRepository().getRepositoryEntryNameManager().
			convertName(entryName));
	}

	/**
	 * Create a repository directory object. 
	 * @param name the file name.
	 * @return the created repository directory object.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryDirectory createRepositoryDirectory(String name) 
			throws NdRepositoryException {
		// Only a local object is built here. Nothing reaches the server until
		// addRepositoryDirectory is called. Write mode is checked, but the connection is not.
		checkWriteMode();
		return new NdRmiRepositoryDirectory(this, name);
	}

	/**
	 * Add a repository directory. 
	 * @param repositoryDirectory the repository directory.
	 * @param attributes optional repository entry attributes.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory 
			repositoryDirectory, NdRepositoryEntryAttribute[] attributes) 
			throws NdRepositoryException {
		checkConnection();
		checkWriteMode();
		try {
			getRmiRepositoryAccessor().addDirectory(getRepository().getSessionId(), 
					                                getFullPath(), 
					                                repositoryDirectory.getName(), 
					                                attributes);
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException
				(NdStrings.format("CouldNotCreateDirectory", 
						repositoryDirectory.getName()), 
						this, re);
		}
		// Events fire only after the remote call succeeds: first the added event for the new
		// entry, then a changed event for this directory. The argument must be an
		// NdRmiRepositoryDirectory for the event cast to succeed.
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryAddedEvent
				(getRepository(), 
                 this, 
                 (NdRmiRepositoryDirectory) repositoryDirectory));
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryChangedEvent
				(getRepository(), 
                 this));
	}
	
	/**
	 * Remove a repository directory. 
	 * @param repositoryDirectory the repository directory.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory 
				repositoryDirectory) 
			throws NdRepositoryException {
		checkConnection();
		checkWriteMode();
		try {
			getRmiRepositoryAccessor().removeDirectory(getRepository().getSessionId(), 
					                                   getFullPath(), 
					                                   repositoryDirectory.getName());
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException
				(NdStrings.format("CouldNotRemoveDirectory", 
						repositoryDirectory.getName()), 
						this, re);
		}
		// As with adding, the removed event and then the changed event fire only after the server
		// call succeeds. The argument must be an NdRmiRepositoryDirectory.
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryRemovedEvent
				(getRepository(), 
                 this, 
                 (NdRmiRepositoryDirectory) repositoryDirectory));
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryChangedEvent
				(getRepository(), 
                 this));
	}

	/**
	 * Create a repository item object. 
	 * @param entryName the pathname.
	 * @return the created item object.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryItem createRepositoryItem(NdRepositoryEntryName entryName) 
			throws NdRepositoryException {
		return createRepositoryItem(getRepository().getRepositoryEntryNameManager().
			convertName(entryName));
	}

	/**
	 * Create a repository item object. 
	 * @param name the file name.
	 * @return the created item object.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryItem createRepositoryItem(String name) 
			throws NdRepositoryException {
		// Only a local item is built here. It is stored only through addRepositoryItem.
		checkWriteMode();
		return new NdRmiRepositoryItem(this, name);
	}

	/**
	 * Add a repository item. 
	 * @param repositoryItem the storage item to add.
	 * @param repositoryItemContent the repository item content.
	 * @param attributes optional repository entry attributes.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public void addRepositoryItem(NdRepositoryItem repositoryItem, 
			NdRepositoryItemContent repositoryItemContent,
			NdRepositoryEntryAttribute[] attributes) 
			throws NdRepositoryException {
		checkConnection();
		checkWriteMode();
		try {
			getRmiRepositoryAccessor().addItem(getRepository().getSessionId(), 
											   getFullPath(), 
					                           repositoryItem.getName(), 
					                           repositoryItemContent,
					                           attributes);
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotCreateItem", 
																	 repositoryItem.getName()), this, re);
		}
		// The added and changed events follow the successful remote call. The item must be an
		// NdRmiRepositoryItem for the cast.
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryAddedEvent
				(getRepository(), 
                 this, 
                 (NdRmiRepositoryItem) repositoryItem));
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryChangedEvent
				(getRepository(), 
                 this));
	}
	
	/**
	 * Remove a repository item. 
	 * @param repositoryItem the storage item.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public void removeRepositoryItem(NdRepositoryItem repositoryItem) 
			throws NdRepositoryException {
		checkConnection();
		checkWriteMode();
		try {
			getRmiRepositoryAccessor().removeItem(getRepository().getSessionId(), 
											      getFullPath(), 
					                              repositoryItem.getName());
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotRemoveItem", 
																	 repositoryItem.getName()), this, re);
		}
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryRemovedEvent
				(getRepository(), 
                 this, 
                 (NdRmiRepositoryItem) repositoryItem));
		getRepository().fireRepositoryEvent(new NdRmiRepositoryEntryChangedEvent
				(getRepository(), 
                 this));
	}

	/**
	 * Get the repository entry attributes. 
	 * @param theEntry the repository entry.
	 * @param requestedEntryAttrIds the ids of the requested repository entry attributes.
	 * @return the repository entry attributes.
	 * @throws NdRepositoryException in case of repository error.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes (NdRepositoryEntry theEntry, 
																		 String[] requestedEntryAttrIds) 
				throws NdRepositoryException {
		checkConnection();
		NdRepositoryEntryAttribute entryAttributes[] = null;
		try {
			// The path sent is the entry's own full path, not this directory's, so the entry may
			// lie anywhere in the repository. It must be an NdRmiRepositoryEntry.
			entryAttributes = getRmiRepositoryAccessor().getEntryAttributes(getRepository().getSessionId(), 
					                                                        ((NdRmiRepositoryEntry) theEntry).getFullPath(), 
                                                                            requestedEntryAttrIds);
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotGetEntryAttributes", 
																theEntry.getName()), this, re);
		}
		return entryAttributes; 
	}

	/**
	 * Set the repository entry attributes. 
	 * @param theEntry the repository entry.
	 * @param newEntryAttributes the new repository entry attributes.
 	 * @throws NdRepositoryException in case of repository error.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntry theEntry, 
											 NdRepositoryEntryAttribute[] newEntryAttributes) 
				throws NdRepositoryException {
		checkConnection();
		checkWriteMode();
		try {
			// As with reading, the entry's own full path is used. No event is fired after
			// attributes are written.
			getRmiRepositoryAccessor().setEntryAttributes(getRepository().getSessionId(), 
														  ((NdRmiRepositoryEntry) theEntry).getFullPath(), 
					                                      newEntryAttributes);
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotSetEntryAttributes", 
																     theEntry.getName()), this, re);
		}
	}
	
	/**
	 * Looks up a specified entry in the directory.
	 * @param name the name of an entry in this directory.
	 * @return the entry with the given name.
	 */
	private NdRmiRepositoryRemoteEntry lookupRemoteEntry(String name) 
			throws NdRepositoryException {
		checkConnection();
		NdRmiRepositoryRemoteEntry returnVal = null;
		try {
			returnVal	= (NdRmiRepositoryRemoteEntry) 
										getRmiRepositoryAccessor().lookupEntry(getRepository().getSessionId(), 
														                       getFullPath(), 
														                       name);
		} catch (RemoteException re) {
			throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotGetEntry", name), this, re);
		}
		return returnVal;
	}
	
	/**
	 * Look up repository entry from a name object.
	 * @param name the name.
	 * @return the look-up repository entry.
	 */
	public NdRepositoryEntry lookupRepositoryEntry(NdRepositoryEntryName name) 
					throws NdRepositoryException {
		NdRepositoryEntry returnVal = null;
		try {
			returnVal = lookupRepositoryEntry(getRepository().
				getRepositoryEntryNameManager().convertName(name));
		} catch (NdRepositoryException ne) {
			throw ne;
		}
		return returnVal;
	}
	
	/**
	 * Looks up a specified entry in the directory.
	 * @param name the relative or full path name of a resource in 
	 * this directory.
	 * @return the entry with the given name.
	 */
	public NdRepositoryEntry lookupRepositoryEntry(String name) 
			throws NdRepositoryException {
		NdRepositoryEntry returnVal = null;
		// An empty name stands for this directory itself, and no remote call is made.
		if (name.equals("")) {
			returnVal = this;
		} else {
			NdRmiRepositoryDirectory currentDir = this;
			getRepository().getRepositoryEntryNameManager().
				createName(name).getNameComponents();
			returnVal = null;
			// The whole name, even one of several components, is looked up relative to this
			// directory in a single remote call.
			NdRmiRepositoryRemoteEntry entry	= 
					lookupRemoteEntry(name);
			// A null from the server means no such entry, and null is returned. Otherwise the new
			// object gets this directory as parent and the name exactly as given, so a name of
			// several components becomes the whole name of that entry.
			if (entry != null) {
				if (entry.isDirectory()) {
					returnVal = new NdRmiRepositoryDirectory(currentDir, 
							                                 name);
				} else {
					returnVal = new NdRmiRepositoryItem(currentDir, 
							                            name);					
				}
			}
		}
		return returnVal;
	}
}
