/*
 * Maintains a workspace directory layered over a physical repository directory. Entries are added
 * to and removed from that physical directory under an implicit lock, and the attribute arrays of
 * new entries get creator, locally-created and protected markers. Versioning work (check in/out,
 * labels, histories, status, update, protection) is passed to a VersioningEntryOperations helper
 * obtained from createWorkspaceEntryHelper on each call. A reserved subdirectory named
 * "com_quarilix_deleted_folder" holds copies of locally deleted entries, with their version status
 * saved in the copy's attributes, and entries can be moved back out of it. Subclasses supply the
 * abstract hooks for adding directories, reading attributes, wrapping physical items and name
 * checks.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceDirectory;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.NdInternalWorkspaceItem;
import com.quarilix.repository.base.internal.WorkspaceEntryOperations;
import com.quarilix.repository.base.internal.VersioningEntryOperations;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Directory base class for workspace implementations over various concrete
 * repository implementations. Contains elements that are common for 
 * implementations over any kind of repository.
 */
public abstract class NdAbstractWorkspaceDirectory
	extends NdAbstractWorkspaceEntry implements NdInternalWorkspaceDirectory {
	
	/**
	 * Attribute array passed by getDeletedFolder when it creates the reserved folder, so the
	 * folder gets no attributes.
	 */
	private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];

	/**
	 * Single display-name attribute, read from the localized strings, that
	 * getRepositoryEntryAttributes returns for virtual directories; every caller receives this
	 * same array instance.
	 */
	private static final NdRepositoryEntryAttribute[] deletedFolderAttributes = 
		new NdRepositoryEntryAttribute[] {
			new NdRepositoryEntryAttribute("innovatorDisplayName",
					NdStrings.getString("DeletedItemsFolderDisplayName")),
	};

	NdAbstractWorkspaceDirectory(NdRepositoryDirectory repositoryEntry) {
		super(repositoryEntry);
	}
	
	/**
	 * Passes entriesAreIntact through to the superclass unchanged; this class never reads it.
	 */
	NdAbstractWorkspaceDirectory(NdRepositoryDirectory repositoryEntry,
			boolean entriesAreIntact) {
		super(repositoryEntry, entriesAreIntact);
	}
	
	
	/**
	 * Builds a new helper bound to this directory on each call, so no helper state carries over
	 * between calls. Most methods below cast the result to VersioningEntryOperations, so an
	 * override must still return that type or those calls fail with ClassCastException.
	 */
	public WorkspaceEntryOperations createWorkspaceEntryHelper() {
		return new VersioningEntryOperations(this);
	}

	/**
	 * Reads the workspace's event-sending flag once and hands it to the subclass, which performs
	 * the add. If this directory is protected, the new directory is then made protected
	 * recursively. This happens only after the add, and it requires the argument to be an
	 * NdWorkspaceDirectory.
	 */
	public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
			throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		
		boolean fireEvent = workspace.isEventSendingEnabled();
		
		addRepositoryDirectoryInternal(directory, attributes, fireEvent);
		
		if (this.isProtected()) {
			(( NdWorkspaceDirectory )directory).setProtected(true, true);
		}
	}

	/**
	 * Subclass hook that performs the actual add; fireEvent tells it whether listeners should be
	 * notified.
	 */
	abstract void addRepositoryDirectoryInternal(NdRepositoryDirectory directory, 
			NdRepositoryEntryAttribute[] attributes, boolean fireEvent) throws NdRepositoryException;
	
	/**
	 * Adds the wrapped directory's physical entry to this directory's physical entry and returns
	 * the attribute array that was actually stored, which may be a longer copy of the caller's
	 * array. The implicit lock on this directory is released in the finally block even when the
	 * add throws. Example: two attributes without a creation id and workspace user "u" give a
	 * three-element array whose last element is innovatorItemCreationId = "u". With no workspace
	 * user set, the array passes through unchanged, including null.
	 */
	NdRepositoryEntryAttribute[] addPhysicalDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
			throws NdRepositoryException {
		NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
	    try {
	    	// Add creator's name to attributes, if a workspace user is set
	    	NdWorkspace workspace = getWorkspace(); 
	    	String creatorsName = workspace.getWorkspaceUser();
	    	if ( creatorsName != null && creatorsName.length() > 0 ) {
	    		// Add creation id
				if (attributes == null) attributes = new NdRepositoryEntryAttribute[0];
				// An innovatorItemCreationId already present in the caller's attributes is kept as
				// it is and is never overwritten by the workspace user.
				boolean found = false;
				for (int i = 0; i < attributes.length; i++) {
					if ( "innovatorItemCreationId"
							.equals( attributes[i].getAttbId() ) ) {
						found = true;
						break;
					}
				}
				if ( ! found ) {
					// The attributes are copied into a new array one element longer, so the
					// caller's array object is not modified.
					NdRepositoryEntryAttribute[] finalAttributes = attributes;
					attributes = new NdRepositoryEntryAttribute[finalAttributes.length + 1];
					System.arraycopy(finalAttributes,0,attributes,0,finalAttributes.length);
					attributes[attributes.length - 1] = new NdRepositoryEntryAttribute(
						    "innovatorItemCreationId", creatorsName);
				}
	    	}

	    	NdAbstractWorkspaceDirectory wsdir = (NdAbstractWorkspaceDirectory) directory;
	    	// The wrapper is marked for addition before the physical add runs.
	    	wsdir.setMarkedForAddition(true);
	    	NdRepositoryDirectory physicalDir = 
	    		(NdRepositoryDirectory) wsdir.getPhysicalRepositoryEntry();
	    	NdRepositoryDirectory currentDir = 
	    		(NdRepositoryDirectory) this.getPhysicalRepositoryEntry();
	    	// Add physical directory to repository
	    	currentDir.addRepositoryDirectory(physicalDir, attributes);
	    	// The wrapper is linked to this directory only after the physical directory exists in
	    	// the repository.
	    	wsdir.attachToDirectory(this);		
	    }
		finally {
			releaseImplicitLock(implicitLock);
		}
	    return attributes;
	}

	/**
	 * Builds the item's attributes in layers, adds the physical item with possibly encrypted
	 * content, and attaches the wrapper, all under this directory's implicit lock. The layer order
	 * is: creator id (if a workspace user is set), then the locally-created flag (if the workspace
	 * is versioned), then the protected flag (if this directory is protected and encryption is
	 * enabled). Example: empty attributes, a user, a versioned workspace and an encrypted
	 * protected directory give [creationId, locallycreated=true, protected=true].
	 */
	void addPhysicalItem(NdRepositoryItem item,
	                     NdRepositoryItemContent content,
	                     NdRepositoryEntryAttribute[] attributes)
	        throws NdRepositoryException {
		NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
	    try {
	    	NdWorkspace workspace = getWorkspace(); 
	    	
	    	// Add creator's name to attributes, if a workspace user is set
	    	String creatorsName = workspace.getWorkspaceUser();
	    	// Unlike addPhysicalDirectory, null attributes here become an empty working array
	    	// named current. attributes is reassigned in both branches, so later steps see the
	    	// resolved array.
	    	if ( creatorsName != null && creatorsName.length() > 0 ) {
	    		// Add creation id
				NdRepositoryEntryAttribute[] current = 
		    		(attributes != null ? attributes : new NdRepositoryEntryAttribute[0]);
				boolean found = false;
				for (int i = 0; i < current.length; i++) {
					if ( "innovatorItemCreationId"
							.equals( current[i].getAttbId() ) ) {
						found = true;
						break;
					}
				}
				if ( ! found ) {
					attributes = 
						new NdRepositoryEntryAttribute[current.length + 1];
					System.arraycopy(current,0,attributes,0,current.length);
					attributes[attributes.length - 1] = new NdRepositoryEntryAttribute(
						    "innovatorItemCreationId", creatorsName);
				}
				else {
					attributes = current;
				}
	    	}
	    	
	    	// Each flag is appended by copying into a new array one element longer, so earlier
	    	// layers keep their positions.
	    	if ( workspace.isVersioned() ) {
	    		// Mark item as created locally.
	    		NdRepositoryEntryAttribute[] atts =
	    			new NdRepositoryEntryAttribute[attributes.length + 1]; 
	    		System.arraycopy(attributes,0,atts,0,attributes.length);
	    		atts[attributes.length] = 
	    			new NdRepositoryEntryAttribute(
	    			"com.quarilix.repository.local.locallycreated", 
	    			"true");
	    		attributes = atts;
	    	}
	    	
	    	NdAbstractWorkspaceEntry wsentry = (NdAbstractWorkspaceEntry) item;
	    	wsentry.setMarkedForAddition(true);
	    	
		    NdRepositoryItem physicalItem 
		    	= (NdRepositoryItem) wsentry.getPhysicalRepositoryEntry();
		    NdRepositoryDirectory physicalDirectory
		    	= (NdRepositoryDirectory) this.getPhysicalRepositoryEntry();
		
		    // Both conditions are required. When they hold, the protected marker is added and the
		    // content is swapped for the helper's encrypted form before it reaches the physical
		    // directory.
		    if ( this.isProtected() && this.isEncryptionEnabled() ) {
			    NdRepositoryEntryAttribute[] atts =
		    			new NdRepositoryEntryAttribute[attributes.length + 1]; 
		    		System.arraycopy(attributes,0,atts,0,attributes.length);
		    		atts[attributes.length] = 
		    			new NdRepositoryEntryAttribute(
		    			"com.quarilix.repository.security.protected", 
		    			"true");
		    	attributes = atts;
			    content = createWorkspaceEntryHelper().encryptContent(content);
		    }
		    
		    // Add physical item to repository
		    physicalDirectory.addRepositoryItem(physicalItem, content, attributes);
		    // The wrapper is attached after the physical add, the same order as for directories.
		    wsentry.attachToDirectory(this);
	    }
	    finally {
			releaseImplicitLock(implicitLock);
		}
	}

	/**
	 * Virtual directories get the fixed display-name attributes without any repository access. All
	 * other entries go to the subclass hook. ensureNotDetached runs first in both cases.
	 */
	public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(
			NdRepositoryEntry repositoryEntry) throws NdRepositoryException {
		
		ensureNotDetached();
		
		if ( (repositoryEntry instanceof NdWorkspaceDirectory) &&
				( (NdWorkspaceDirectory) repositoryEntry).isVirtual() ) {
			return deletedFolderAttributes;
		}
		
		return getEntryAttributesInternal(repositoryEntry);
	}

	abstract NdRepositoryEntryAttribute[] getEntryAttributesInternal(
			NdRepositoryEntry repositoryEntry) throws NdRepositoryException;
	
	/**
	 * Entries that supply their own attributes are asked directly, with a null argument. All other
	 * entries are read through the container directory of their physical entry, not through this
	 * directory.
	 */
	NdRepositoryEntryAttribute[] fetchEntryAttributes(NdWorkspaceEntry entry)
			throws NdRepositoryException {
		if ( entry instanceof NdRepositoryEntryAttributeProvider ) {
			return ((NdRepositoryEntryAttributeProvider) entry)
				.getRepositoryEntryAttributes(null);
		}
		// Get entry attributes
		NdRepositoryEntry physicalEntry = entry.getPhysicalRepositoryEntry();
		NdRepositoryEntryAttribute[] attributes = 
			physicalEntry.getContainerDirectory().getRepositoryEntryAttributes(physicalEntry);
		return attributes;
	}
	
	/**
	 * Writes go to the physical entry's own container directory, matching how fetchEntryAttributes
	 * reads them.
	 */
	void setPhysicalEntryAttributes(NdWorkspaceEntry entry, 
			NdRepositoryEntryAttribute[] attributes) 
		throws NdRepositoryException {
		NdRepositoryEntry physicalEntry = 
			entry.getPhysicalRepositoryEntry();
		physicalEntry.getContainerDirectory()
			.setRepositoryEntryAttributes(physicalEntry, attributes);
	}

	/**
	 * The attributes are read before the helper deletes the directory, so the event sent
	 * afterwards carries the attributes the entry had before deletion. The event kind 3 is the
	 * same value rename uses for its removal event.
	 */
	public void removeRepositoryDirectory(NdRepositoryDirectory directory)
			throws NdRepositoryException {
		
		ensureNotDetached();
		
		NdRepositoryEntryAttribute[] attributes = getRepositoryEntryAttributes(directory); 
		
		NdInternalWorkspaceDirectory wsdirectory = (NdInternalWorkspaceDirectory) directory; 
		( (VersioningEntryOperations) createWorkspaceEntryHelper())
			.deleteDirectory(wsdirectory, true);
		
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		if ( workspace.isEventSendingEnabled() ) {
			NdWorkspaceEntry workspaceEntry = ( NdWorkspaceEntry )directory;
			notifyEntryAttributesChanged(workspaceEntry, 
					attributes, 3 );
		}
	}

	/**
	 * When the physical description is a File that no longer exists on disk, the method returns
	 * without calling the repository. Descriptions that are not Files always go through the
	 * container's removeRepositoryDirectory.
	 */
	void removePhysicalDirectory(NdRepositoryDirectory directory)
	        throws NdRepositoryException {
	    NdWorkspaceDirectory wsdir = (NdWorkspaceDirectory) directory;
	    NdRepositoryDirectory physicalDir = 
	    	(NdRepositoryDirectory) wsdir.getPhysicalRepositoryEntry();
	    
	    // Delete physical repository directory only if it physically exists.
	    if ( physicalDir.getPhysicalDescription() instanceof File ) { 
		    if ( ! ( (File) physicalDir.getPhysicalDescription() ).exists() ) {
		    	return;
		    }
	    }
	    // Remove directory from repository
	    physicalDir.getContainerDirectory().removeRepositoryDirectory(physicalDir);
	}

	/**
	 * Follows the same order as removeRepositoryDirectory: capture the attributes, have the helper
	 * delete the item, then notify with kind 3 when event sending is on.
	 */
	public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
		
		ensureNotDetached();
		
		NdRepositoryEntryAttribute[] attributes = getRepositoryEntryAttributes(item); 
		
		NdInternalWorkspaceItem wsentry = (NdInternalWorkspaceItem) item; 
		( (VersioningEntryOperations) createWorkspaceEntryHelper())
			.deleteItem(wsentry, true);
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this); 

		if ( workspace.isEventSendingEnabled() ) {
			NdWorkspaceEntry workspaceEntry = ( NdWorkspaceEntry )item;
			notifyEntryAttributesChanged(workspaceEntry, 
					attributes, 3 );
		}

	}
	
	/**
	 * Removal goes through the physical item's own container directory, whatever directory that
	 * is.
	 */
	void removePhysicalItem(NdRepositoryItem item)	throws NdRepositoryException {

		NdRepositoryItem physicalItem = (NdRepositoryItem) 
			( (NdWorkspaceItem) item).getPhysicalRepositoryEntry();

		// Remove item from repository
		NdRepositoryDirectory physicalDir = physicalItem.getContainerDirectory();
		physicalDir.removeRepositoryItem(physicalItem);
	}
	
	/**
	 * Each check method below builds a request from the workspace's physical repository and this
	 * directory's physical entry, then passes it to the workspace authorization manager. The
	 * methods return nothing, so whether an operation is denied depends only on what
	 * checkAuthorizationRequest does. This one concerns listing this directory's entries.
	 */
	void checkListAuthorization() throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntriesListAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry()));
	}

	/**
	 * The add request also carries the proposed attributes, so the manager can judge them together
	 * with the entry.
	 */
	void checkAddAuthorization(NdWorkspaceEntry entry, 
			NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntryAddAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry(),
							entry.getPhysicalRepositoryEntry(),
							attributes));
	}
	
	void checkRemoveAuthorization(NdWorkspaceEntry entry) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry(),
							entry.getPhysicalRepositoryEntry()));
	}
	
	/**
	 * The read request names only the entry; the write request below also carries the new
	 * attributes.
	 */
	void checkAttributesReadAuthorization(NdWorkspaceEntry entry) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry(),
							entry.getPhysicalRepositoryEntry()));
	}

	void checkAttributesWriteAuthorization(NdWorkspaceEntry entry,
			NdRepositoryEntryAttribute[] newAttributes) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry(),
							entry.getPhysicalRepositoryEntry(),
							newAttributes));
	}

	/**
	 * The lookup request carries a name rather than an entry object.
	 */
	void checkLookupAuthorization(String entryName) throws NdRepositoryException {
		NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
		workspace.getRepositoryAuthorizationManager()
				.checkAuthorizationRequest(
						new NdRepositoryDirectoryEntryLookupAuthorizationRequest(
								(NdRepository) workspace
										.getPhysicalRepositoryEntry(),
								(NdRepositoryDirectory) getPhysicalRepositoryEntry(),
							entryName));
	}

	public void cancelCheckOut(boolean recursive) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).undoCheckOut(recursive);
	}

	/**
	 * Status is fetched for the given entries in one call with mayRetry and recursive both false.
	 * statuses[i] lines up with entries[i]. Locally deleted entries are restored together in a
	 * single cancelDelete call. Other non-virtual directories are collected and, when recursive is
	 * set, searched in the same way. Example: [item A deleted, directory B not deleted, virtual
	 * directory C] leads to cancelDelete([A]) and a recursive visit of B only. A locally deleted
	 * directory is not descended into here.
	 */
	void cancelLocallyDeletedEntries(NdWorkspaceEntry[] entries, boolean recursive)	throws NdRepositoryException {
		NdRepositoryVersionResultSet[] statuses = getStatusInfos(entries, false, false);
		
		Vector entriesToBeCanceled = new Vector(entries.length);
		Vector directories = new Vector();

		for ( int i = 0; i < statuses.length ; i++ ) {
			if ( statuses[i].isLocallyDeleted() ) {
				entriesToBeCanceled.addElement(entries[i]);
			}
			else if ( entries[i] instanceof NdWorkspaceDirectory && ! entries[i].isVirtual() ) {
				directories.addElement(entries[i]);
			}
		}

		if ( entriesToBeCanceled.size() != 0 ) {
			NdWorkspaceEntry[] entriesToBeCanceledArray = new NdWorkspaceEntry[entriesToBeCanceled.size()];
			entriesToBeCanceled.copyInto(entriesToBeCanceledArray);
			cancelDelete(entriesToBeCanceledArray);
		}
		
		if ( recursive ) {
			for ( Enumeration e = directories.elements() ; e.hasMoreElements() ; ) {
				NdAbstractWorkspaceDirectory directory = (NdAbstractWorkspaceDirectory) e.nextElement();
				NdRepositoryEntry[] entriesInDir = directory.getRepositoryEntries();
				// The cast to NdWorkspaceEntry[] only succeeds if getRepositoryEntries returns an
				// array whose runtime type is NdWorkspaceEntry[] or a subtype; otherwise it throws
				// ClassCastException.
				directory.cancelLocallyDeletedEntries(
					((NdWorkspaceEntry[]) entriesInDir), true);
			}
		}
	}
	
	/**
	 * From here to update, each overload pair splits the same way: the form without an entries
	 * array works on this directory's tree through the helper's ...Tree method, and the form with
	 * an entries array passes the explicit entries and flags to the helper.
	 */
	public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean mayRetry, boolean recursive)
	        throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).cancelCheckOut(entries, mayRetry, recursive);
	}

	public void checkIn(String commentText, boolean retainCheckOut) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).checkInTree(commentText, retainCheckOut);
	}
	
	public void checkIn(NdWorkspaceEntry[] entries, String commentText, boolean retainCheckOut, boolean recursive)
	        throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).checkIn(entries, commentText, retainCheckOut, recursive);
	}

	public void checkOut(boolean recursive) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).checkOutTree(recursive);
	}

	public void checkOut(NdWorkspaceEntry[] entries, boolean mayRetry, boolean recursive)
	        throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).checkOut(entries, mayRetry, recursive);
	}

	public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).delete(entries);
	}

	public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		( (VersioningEntryOperations) createWorkspaceEntryHelper()).cancelDelete(entries);
	}

	public void aboutToDelete(NdInternalWorkspaceEntry entry) throws NdRepositoryException {
		//nothing to do.
	}

	abstract void applyProtectedState(boolean isProtected, boolean recursive);

	public void deleteLabel(String label, boolean recursive) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).deleteLabelTree(label, recursive);
	}
	
	public void deleteLabel(NdWorkspaceEntry[] entries, String label, boolean mayRetry, boolean recursive)
	        throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).deleteLabel(entries, label, mayRetry, recursive);
	}

	public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean recursive) throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getLockInfosTree(recursive);
	}
	
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] entries, boolean mayRetry, boolean recursive)
	        throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getLockInfos(entries, mayRetry, recursive);
	}

	public NdRepositoryVersionHistory[][] getHistories(boolean recursive) throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getVersionHistoriesTree(recursive);
	}
	
	public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] entries, boolean maxVersionOnly, boolean recursive)
	        throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getVersionHistories(entries, maxVersionOnly, recursive);
	}

	public NdRepositoryVersionResultSet[] getStatusInfos(boolean recursive) throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getStatusInfosTree(recursive);
	}
	
	public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean mayRetry, boolean recursive)
	        throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getStatusInfos(entries, mayRetry, recursive);
	}

	public void setLabel(String label, boolean recursive) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).setLabelTree(label, recursive);
	}
	
	public void setLabel(NdWorkspaceEntry[] entries, String label, boolean removeExisting, boolean recursive)
	        throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).setLabel(entries, label, removeExisting, recursive);
	}
	
	public NdRepositoryVersionLabel[][] getLabels(boolean recursive) throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getLabelsTree(recursive);		
	}
	
	public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean maxVersionOnly, boolean recursive)
	        throws NdRepositoryException {
		return ((VersioningEntryOperations)createWorkspaceEntryHelper()).getLabels(entries, maxVersionOnly, recursive);		
	}

	public void update (boolean recursive) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).updateTree(recursive);
	}
	
	public void update (NdWorkspaceEntry[] entries, boolean mayRetry, boolean recursive)
			throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).update(entries, mayRetry, recursive);
	}
	
	/**
	 * Always throws, with this directory's location in the message; restoring is not offered at
	 * the directory level.
	 */
	public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException {
		throw new NdRepositoryException(NdStrings.getStringWithArg("CannotRestoreInDirectory", 
				getLocation()));
	}
	
	/**
	 * Both factory methods create a workspace wrapper for the given committed name and pass true;
	 * they do not add anything to the physical repository.
	 */
	public NdRepositoryItem createRepositoryItem(String commitedName)
			throws NdRepositoryException {
		return createWorkspaceItem(commitedName, true);
	}

	public NdRepositoryDirectory createRepositoryDirectory(String commitedName)
			throws NdRepositoryException {
		return createWorkspaceDirectory(commitedName, true);
	}

	/**
	 * Wraps a physical item that already exists and attaches the wrapper to this directory. No
	 * physical add and no attribute enrichment take place, unlike addPhysicalItem.
	 */
	public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem physicalItem) throws NdRepositoryException {
		NdAbstractWorkspaceItem result = wrapPhysicalItem(physicalItem);
		result.attachToDirectory(this);
		return result;
	}

	abstract NdAbstractWorkspaceItem wrapPhysicalItem(NdRepositoryItem physicalItem);

	abstract boolean hasEntryNamed(String name) throws NdRepositoryException;
    
    /**
     * Always throws an unchecked RuntimeException with the localized not-implemented message, so
     * callers need not declare it.
     */
    WorkspaceCore createHelperNotImplemented() {
        throw new RuntimeException(NdStrings.getString("NotImplemented"));
    }

	/**
	 * setAttributes returns the previous attributes. These go into an event of kind 1 that is
	 * flagged as affecting attributes only, so listeners can compare the old values with the
	 * entry's current ones.
	 */
	public void setRepositoryEntryAttributes(NdRepositoryEntry entry,
			NdRepositoryEntryAttribute[] newAttributes)
			throws NdRepositoryException {
		ensureNotDetached();
		NdRepositoryEntryAttribute[] oldAttributes = setAttributes(
				(NdInternalWorkspaceEntry) entry, newAttributes);
		NdWorkspaceEvent event = new NdWorkspaceEvent(getWorkspace(),
				(NdWorkspaceEntry) entry, oldAttributes,
				1);
		event.setOnlyAttributesAffected(true);
		fireWorkspaceEvent(event);
	}

	public void setProtected(NdWorkspaceEntry[] entries, boolean isProtected, boolean hasEffect, boolean mayRetry) 
	throws NdRepositoryException{
		((VersioningEntryOperations)createWorkspaceEntryHelper()).setEntriesProtected(
				entries, isProtected, hasEffect, mayRetry);
	}

	public void setProtected(boolean isProtected, boolean recursive) throws NdRepositoryException {
		( (VersioningEntryOperations) createWorkspaceEntryHelper()).setProtected(
				isProtected, recursive);
	}

	/**
	 * The walk is post-order, so nested folders come before their parents in the vector. Emptiness
	 * is checked at removal time, which lets a chain of empty folders disappear in one pass.
	 * Example: deleted folder D containing an empty A, which contains an empty B, collects [B, A,
	 * D]; B is removed, then A is empty and removed, then D.
	 */
	public void removeEmptyLocallyDeletedFolders() throws NdRepositoryException {
		Vector previouslyDeletedFolders = new Vector();
		collectDeletedFolders((NdRepositoryDirectory) getPhysicalRepositoryEntry(), 
				false, previouslyDeletedFolders);
		int size = previouslyDeletedFolders.size();
		for ( int i = 0; i < size; i++ ) {
			NdRepositoryDirectory dir = (NdRepositoryDirectory) previouslyDeletedFolders.elementAt(i);
			if ( dir.getRepositoryEntries().length == 0 ) {
				dir.getContainerDirectory().removeRepositoryDirectory(dir);
			}
		}
	}

	/**
	 * Post-order walk: subdirectories are visited before dir is added. A directory is collected if
	 * it, or any ancestor below the starting directory, is named "com_quarilix_deleted_folder".
	 * The starting directory itself is never collected.
	 */
	private static void collectDeletedFolders(NdRepositoryDirectory dir, 
			boolean deletedAbove, Vector previouslyDeletedFolders) throws NdRepositoryException {
		// Only subdirectories are searched. The reserved name is compared exactly and is
		// case-sensitive.
		NdRepositoryEntry[] entries = dir.getRepositoryEntries();
		for ( int i = 0; i < entries.length; i++ ) {
			if ( entries[i] instanceof NdRepositoryDirectory ) {
				boolean wasDeletedThis = 
					entries[i].getName().equals("com_quarilix_deleted_folder");
				collectDeletedFolders((NdRepositoryDirectory) entries[i],
						deletedAbove || wasDeletedThis, previouslyDeletedFolders);
			}
		}
		// dir is added after its children, which gives the post-order that
		// removeEmptyLocallyDeletedFolders depends on.
		if ( deletedAbove ) {
			previouslyDeletedFolders.addElement(dir);
		}
	}

	/**
	 * All statuses are fetched in one call before copying, and statuses[i] lines up with items[i].
	 * Each copy keeps the item's name and gets its attributes plus the saved status. Protected
	 * items supply the physical entry's stored content instead of the workspace item's getContent.
	 * The reserved folder is created if it does not exist yet.
	 */
	public void copyItemsToDeletedFolder(NdWorkspaceItem[] items) throws NdRepositoryException {
		NdRepositoryVersionResultSet[] statuses = 
			getWorkspace().getWorkspaceVersionManager().getStatusInfos(items);
		NdRepositoryDirectory deletedFolder = getDeletedFolder();
		
		VersioningEntryOperations helper = (VersioningEntryOperations) createWorkspaceEntryHelper();
		for ( int i = 0; i < items.length; i++ ) {
			NdWorkspaceItem workspaceItem = items[i];
			NdRepositoryItemContent itemContent = workspaceItem.isProtected() 
				? ((NdRepositoryItem)workspaceItem.getPhysicalRepositoryEntry()).getContent()
				: workspaceItem.getContent();
			NdRepositoryEntryAttribute[] itemAttributes = getRepositoryEntryAttributes((NdRepositoryEntry)items[i]);
			itemAttributes = helper.addSavedStatus(itemAttributes, statuses[i]);
			deletedFolder.addRepositoryItem(
					deletedFolder.createRepositoryItem(workspaceItem.getName()),
						itemContent, itemAttributes);
		}
	}

	/**
	 * Looks up the reserved folder in this directory's physical entry and creates it with no
	 * attributes if it is missing. If the name is held by an entry that is not a directory, it
	 * throws an NdRepositoryVersionException that wraps one exception and one location built from
	 * that entry's name. A folder created here always passes the directory check.
	 */
	private NdRepositoryDirectory getDeletedFolder() throws NdRepositoryException {
		NdRepositoryDirectory directory = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		NdRepositoryEntry entry = directory.lookupRepositoryEntry(
				"com_quarilix_deleted_folder");
		if ( entry == null ) {
			entry = directory.createRepositoryDirectory("com_quarilix_deleted_folder");
			directory.addRepositoryDirectory((NdRepositoryDirectory) entry, EMPTY_ATTRIBUTES); 
		}
		if ( ! ( entry instanceof NdRepositoryDirectory ) ) {
			NdRepositoryException exception = 
				new NdRepositoryException(NdStrings.getStringWithArg("ItemNameReservedForAdvisor", 
						"com_quarilix_deleted_folder"));
			NdRepositoryVersionException compoundException = 
				new NdRepositoryVersionException(
					new Exception[] { exception },
					new NdLocation[] { NdLocationFactory.createLocation(entry.getName()) }
				);
			throw compoundException;
		}
		return ( NdRepositoryDirectory ) entry;
	}

	/**
	 * Works on this directory's physical entry, not on the reserved folder. Names that are missing
	 * or that belong to directories are skipped without error.
	 */
	public void removeDeletedItems(String[] itemNames) throws NdRepositoryException {
		NdRepositoryDirectory physicalDirectory = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		for ( int i = 0; i < itemNames.length; i++ ) {
			NdRepositoryEntry entry = physicalDirectory.lookupRepositoryEntry(itemNames[i]);
			if ( entry instanceof NdRepositoryItem ) {
				physicalDirectory.removeRepositoryItem((NdRepositoryItem) entry);
			}
		}
	}

	/**
	 * getDeletedFolder creates the reserved folder if it is missing. Once the named items are
	 * removed, the folder itself is removed if it has no entries left.
	 */
	public void removeItemsFromDeletedFolder(String[] itemNames) 
		throws NdRepositoryException {
		NdRepositoryDirectory deletedFolder = getDeletedFolder();
		for ( int i = 0; i < itemNames.length; i++ ) {
			deletedFolder.removeRepositoryItem((NdRepositoryItem)
					deletedFolder.lookupRepositoryEntry(itemNames[i]));
		}
		if ( deletedFolder.getRepositoryEntries().length == 0 ) {
			deletedFolder.getContainerDirectory().removeRepositoryDirectory(deletedFolder);
		}
	}

	/**
	 * Same steps as removeItemsFromDeletedFolder, for subdirectories of the reserved folder.
	 */
	public void removeDirectoriesFromDeletedFolder(String[] dirNames)
			throws NdRepositoryException {
		NdRepositoryDirectory deletedFolder = getDeletedFolder();
		for ( int i = 0; i < dirNames.length; i++ ) {
			deletedFolder.removeRepositoryDirectory((NdRepositoryDirectory)
					deletedFolder.lookupRepositoryEntry(dirNames[i]));
		}
		if ( deletedFolder.getRepositoryEntries().length == 0 ) {
			deletedFolder.getContainerDirectory().removeRepositoryDirectory(deletedFolder);
		}
	}

	public void moveDirectory(NdWorkspaceDirectory to) throws NdRepositoryException {
		((VersioningEntryOperations)createWorkspaceEntryHelper()).moveContentsTo( (NdInternalWorkspaceDirectory) to);
	}

	/**
	 * Copies a directory tree into the reserved folder while a persistent connection to the
	 * version manager is enabled. The connection is turned on only if it was off, and the finally
	 * block turns it back off only in that case, even when the copy fails. The directory's status
	 * is saved in the new subdirectory's attributes before its contents are copied with their own
	 * statuses.
	 */
	public void copyDirectoryToDeletedFolder(NdWorkspaceDirectory dir) throws NdRepositoryException {
		NdWorkspaceVersionManager manager = getWorkspace().getWorkspaceVersionManager();
		
		boolean persistentConnectionEnabled = manager.isPersistentConnectionEnabled();
		
		VersioningEntryOperations helper = (VersioningEntryOperations) createWorkspaceEntryHelper();
		
		try {
			if ( ! persistentConnectionEnabled ) {
				manager.enablePersistentConnection(true);
			}
			NdRepositoryDirectory deletedFolder = getDeletedFolder();
			
			NdRepositoryVersionResultSet[] statuses = 
				manager.getStatusInfos(new NdRepositoryEntry[] 
			    	{(NdRepositoryEntry) dir});
			NdRepositoryEntryAttribute[] dirAttributes = getRepositoryEntryAttributes(dir);
			dirAttributes = helper.addSavedStatus(dirAttributes, statuses[0]);
			NdRepositoryDirectory deletedFolderSubdir = 
				deletedFolder.createRepositoryDirectory(dir.getName());
			deletedFolder.addRepositoryDirectory(deletedFolderSubdir, dirAttributes);
			
			copyDirectoryContents(dir, 
					deletedFolderSubdir, true);
		}
		finally {
			if ( ! persistentConnectionEnabled ) {
				manager.enablePersistentConnection(false);
			}			
		}
	}

	/**
	 * Looks the name up in this directory's physical entry and collects its entries through the
	 * helper with the recursive flag true. Only items are removed; subdirectories stay in place,
	 * and a missing name does nothing.
	 */
	public void removeDeletedDirectoryItems(String dirName) throws NdRepositoryException {
		VersioningEntryOperations helper = (VersioningEntryOperations) createWorkspaceEntryHelper();
		NdRepositoryDirectory deletedFolder = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		NdRepositoryDirectory dir = (NdRepositoryDirectory) deletedFolder.lookupRepositoryEntry(dirName);
		if ( dir != null ) {
			Vector items = new Vector();
			helper.collectEntries(dir, items, true);
			for ( Enumeration e = items.elements(); e.hasMoreElements(); ) {
				NdRepositoryEntry entry = (NdRepositoryEntry) e.nextElement();
				if ( entry instanceof NdRepositoryItem ) {
					dir.removeRepositoryItem((NdRepositoryItem)entry);
				}
			}
		}
	}
	
	/**
	 * A missing name is a no-op; otherwise the whole named directory is removed from this
	 * directory's physical entry.
	 */
	public void removeDeletedDirectory(String dirName) throws NdRepositoryException {
		NdRepositoryDirectory deletedFolder = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		NdRepositoryDirectory dir = (NdRepositoryDirectory) deletedFolder.lookupRepositoryEntry(dirName);
		if ( dir != null ) {
			deletedFolder.removeRepositoryDirectory(dir);
		}
	}

	/**
	 * Moves an entry from the reserved folder back into this directory's physical entry, with the
	 * saved status removed from its attributes. A directory reuses a same-named existing directory
	 * (its attributes are overwritten) or creates a new one. Its contents are copied without
	 * statuses, its deleted copy is removed, and the wrapper and its cached children are rebound
	 * and unmarked for deletion.
	 */
	public void moveEntryFromDeletedFolder(NdInternalWorkspaceEntry entry) throws NdRepositoryException {
		NdRepositoryDirectory dir = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		NdRepositoryDirectory deletedFolder = getDeletedFolder();
		NdRepositoryEntryAttribute[] originalEntryAttributes = getRepositoryEntryAttributes(entry);
		originalEntryAttributes = ((VersioningEntryOperations) createWorkspaceEntryHelper())
			.withoutSavedStatus(originalEntryAttributes);
		if ( entry instanceof NdInternalWorkspaceDirectory ) {
			NdInternalWorkspaceDirectory wsdir = (NdInternalWorkspaceDirectory) entry;
			NdRepositoryDirectory wrappedDir = 
				(NdRepositoryDirectory) dir.lookupRepositoryEntry(wsdir.getName());
			if ( wrappedDir == null ) { 
				wrappedDir = dir.createRepositoryDirectory(wsdir.getName());
				dir.addRepositoryDirectory(wrappedDir, originalEntryAttributes);
			}
			else {
				dir.setRepositoryEntryAttributes(wrappedDir, originalEntryAttributes);
			}

			// The copy must run before the removal below, because the wrapper still reads from the
			// copy inside the reserved folder.
			copyDirectoryContents(wsdir, wrappedDir, false);   
			
			// getPhysicalRepositoryEntry still returns the reserved-folder copy at this point,
			// because setPhysicalEntry runs only afterwards; swapping these steps would remove the
			// wrong entry.
			deletedFolder.removeRepositoryDirectory( (NdRepositoryDirectory)
				entry.getPhysicalRepositoryEntry());
			
			wsdir.setPhysicalEntry(wrappedDir);
			markCachedEntries(wsdir, wrappedDir, false);
		}
		else {
			NdInternalWorkspaceItem wsitem = (NdInternalWorkspaceItem) entry;
    		// Protected items supply their stored physical content, so it is copied back without
    		// going through the workspace item's getContent.
    		NdRepositoryItemContent itemContent = wsitem.isProtected()
    			? ((NdRepositoryItem)wsitem.getPhysicalRepositoryEntry()).getContent()
    			: wsitem.getContent();
    		NdRepositoryItem wrappedItem = dir.createRepositoryItem(wsitem.getName());
    		dir.addRepositoryItem(wrappedItem, itemContent, originalEntryAttributes);
    		
    		deletedFolder.removeRepositoryItem((NdRepositoryItem)
    		   wsitem.getPhysicalRepositoryEntry());
    		
    		wsitem.setPhysicalEntry(wrappedItem);
    	}
	}
	
	/**
	 * Recursive copy of a workspace directory's entries into a physical directory. With
	 * includeStatuses each entry's status is fetched by its own query and saved in its attributes;
	 * without it any saved status is removed. Subdirectories that already exist in the target are
	 * reused with overwritten attributes, so repeated copies merge rather than fail.
	 */
	private void copyDirectoryContents( NdWorkspaceDirectory from, NdRepositoryDirectory to,
			boolean includeStatuses ) throws NdRepositoryException {
		VersioningEntryOperations helper = (VersioningEntryOperations) createWorkspaceEntryHelper();
		NdRepositoryEntry[] entries = from.getRepositoryEntries();
		for ( int i = 0; i < entries.length; i++ ) {
			NdWorkspaceEntry entry = (NdWorkspaceEntry)entries[i];
			
			NdRepositoryEntryAttribute[] entryAttributes = 
					from.getRepositoryEntryAttributes(entry);
			if ( includeStatuses ) {
				NdRepositoryVersionResultSet[] statuses = 
					getWorkspace().getWorkspaceVersionManager().getStatusInfos(new NdRepositoryEntry[] {entry});
				entryAttributes = helper.addSavedStatus(entryAttributes, statuses[0]);
			}
			else {
				entryAttributes = helper.withoutSavedStatus(entryAttributes);
			}
			
			if ( entry instanceof NdWorkspaceItem ) {
	    		NdRepositoryItemContent itemContent = entry.isProtected() 
	    			? ((NdRepositoryItem)entry.getPhysicalRepositoryEntry()).getContent()
	    			: ((NdWorkspaceItem)entry).getContent();
				to.addRepositoryItem(to.createRepositoryItem(entry.getName()), itemContent, entryAttributes);
			}
			else {
				NdRepositoryDirectory subdir = 
					(NdRepositoryDirectory) to.lookupRepositoryEntry(entry.getName());
				if ( subdir == null ) {
					subdir = to.createRepositoryDirectory(entry.getName());
					to.addRepositoryDirectory(subdir, entryAttributes);
				}
				else {
					to.setRepositoryEntryAttributes(subdir, entryAttributes);
				}
				// Every entry that is not an NdWorkspaceItem is treated as an internal workspace
				// directory and copied recursively.
				copyDirectoryContents((NdInternalWorkspaceDirectory) entry, subdir, includeStatuses);
			}
		}
	}

	/**
	 * Rebinds each wrapper to the physical entry that matches its deletion state. If the entry was
	 * checked out by the user and a copy exists in the reserved folder, it is marked deleted and
	 * bound to that copy. If it was not checked out and no copy exists, it is unmarked and bound
	 * to a fresh lookup in this directory. The other two combinations are left unchanged. Example:
	 * entry X checked out with a copy in the reserved folder takes the first branch, and its
	 * cached children are rebound into that copy.
	 */
	public void resynchWorkspaceEntries(NdWorkspaceEntry[] entries, 
			boolean wereCheckedOutByUser) throws NdRepositoryException {
		
		NdInternalWorkspace workspace = getWorkspace();
		
		// The reserved folder is consulted, and created if missing, only for versioned workspaces.
		// Otherwise the first branch can never match, and every entry not checked out by the user
		// takes the second branch.
		NdRepositoryDirectory deletedFolder = workspace.isVersioned() 
			? getDeletedFolder() : null;
		
		NdRepositoryDirectory repositoryDirectory = (NdRepositoryDirectory) 
			getPhysicalRepositoryEntry();
		
		for ( int i = 0; i < entries.length; i++ ) {
			NdInternalWorkspaceEntry internalEntry = (NdInternalWorkspaceEntry) entries[i];
			String name = internalEntry.getName();
			NdRepositoryEntry physicalEntryFromDeletedFolder = 
				deletedFolder != null ? deletedFolder.lookupRepositoryEntry(name) : null;
    		if ( wereCheckedOutByUser && (physicalEntryFromDeletedFolder != null) ) {
    			internalEntry.setMarkedForDeletion(true);
    			internalEntry.setPhysicalEntry(physicalEntryFromDeletedFolder);
    			ensureEntryIsCached(internalEntry);
    			resetCachedEntryAttributes(name);
    			workspace.locallyDeletedStatusChanged(internalEntry);
    			if ( internalEntry instanceof NdInternalWorkspaceDirectory ) {
    				markCachedEntries((NdInternalWorkspaceDirectory) internalEntry, 
    						(NdRepositoryDirectory) physicalEntryFromDeletedFolder, true);
    			}
    		}
    		else if  ( (! wereCheckedOutByUser) && (physicalEntryFromDeletedFolder == null) ) {
    			internalEntry.setMarkedForDeletion(false);
        		NdRepositoryEntry freshlyFetchedPhysicalEntry =
        			repositoryDirectory.lookupRepositoryEntry(name);
        		internalEntry.setPhysicalEntry(freshlyFetchedPhysicalEntry);
        		ensureEntryIsCached(internalEntry);
        		resetCachedEntryAttributes(name);
        		workspace.locallyDeletedStatusChanged(internalEntry);
        		if ( internalEntry instanceof NdInternalWorkspaceDirectory ) {
        			markCachedEntries((NdInternalWorkspaceDirectory) internalEntry,
        					(NdRepositoryDirectory) freshlyFetchedPhysicalEntry, false);
        		}
    		}
		}
	}

	/**
	 * Walks only the children the wrapper has already cached, not the full physical contents. Each
	 * child is rebound to the same-named entry in physicalDirectory and given the same deletion
	 * mark, and cached subdirectories are handled recursively against their new physical
	 * counterparts.
	 */
	private static void markCachedEntries(NdInternalWorkspaceDirectory internalDirectory,
			NdRepositoryDirectory physicalDirectory, boolean markForDeletion) 
		throws NdRepositoryException {
		NdInternalWorkspaceEntry[] cachedEntries = internalDirectory.getCachedEntries();
		for ( int j = 0; j < cachedEntries.length; j++ ) {
			NdInternalWorkspaceEntry entry = cachedEntries[j];
			String subName = entry.getName();
			NdRepositoryEntry freshlyFetchedPhysicalEntry = physicalDirectory.lookupRepositoryEntry(subName);
			entry.setMarkedForDeletion(markForDeletion);
			entry.setPhysicalEntry(freshlyFetchedPhysicalEntry);
			internalDirectory.resetCachedEntryAttributes(subName);
			if ( entry instanceof NdInternalWorkspaceDirectory ) {
				markCachedEntries((NdInternalWorkspaceDirectory) entry,
						(NdRepositoryDirectory) freshlyFetchedPhysicalEntry, markForDeletion);
			}
		}
	}

	/**
	 * Rejects names that are empty or only whitespace, names already used in this directory, and
	 * entries whose version status is anything other than 1 or 2. The new name is stored as
	 * innovatorName at index 0, ahead of the caller's attributes. Example: attributes [a, b]
	 * become [innovatorName = newName, a, b].
	 */
	public void rename(NdRepositoryEntry entry, String newName, 
			NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {

		if ( newName.trim().length() == 0 ) {
			throw new NdRepositoryException(NdStrings.getString("StorageNameForRenamingIsEmpty"));
		}
		
		// Check whether an entry with the new name already exists
		NdRepositoryDirectory directory = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
		NdRepositoryEntry existing = directory.lookupRepositoryEntry(newName);
		if ( existing != null ) {
			throw new NdRepositoryEntryAlreadyExistsException(NdStrings.getStringWithArg(
					"RenameFailedBecauseRepositoryEntryAlreadyExists", newName));
		}

		// Check whether entry can be renamed
		NdRepositoryVersionResultSet status = getStatusInfos( new NdWorkspaceEntry[] { (NdWorkspaceEntry) entry}, 
				false, false)[0];
		int entryStatus = status.getVersionStatus();
		if ( ! ( (entryStatus == 1) || 
				(entryStatus == 2) ) ) {
			throw new NdRepositoryException(NdStrings.getStringWithArg("NoRenameEntryUnderVersionControl", 
					((NdWorkspaceEntry) entry).getLocation()));				
		}

		NdRepositoryEntryAttribute[] newAttributes = new NdRepositoryEntryAttribute[attributes.length + 1];
		System.arraycopy(attributes, 0, newAttributes, 1, attributes.length);
		newAttributes[0] = new NdRepositoryEntryAttribute(
				"innovatorName", newName);
		
		// The old location must be read before resetCachedLocation clears it; the new location is
		// built from this directory's location plus the new name.
		NdLocation oldLocation = ((NdWorkspaceEntry)entry).getLocation();
		
		//reset the cached location of the renamed entry
		((NdAbstractWorkspaceEntry) entry).resetCachedLocation();

		NdLocation newLocation = getLocation().appendExternalComponent(newName);
		
		
		// Only the physical rename runs under the implicit lock; the lock is released before any
		// listener is called.
		NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
		try {
			directory.rename(((NdWorkspaceEntry) entry).getPhysicalRepositoryEntry(), newName, newAttributes);
		}
		finally {
			releaseImplicitLock(implicitLock);
		}
		
		NdInternalWorkspace internalWorkspace = getWorkspace();
		
		//the rename is reported to listeners as a removal followed by an addition
		NdWorkspaceEvent deletion = 
			new NdWorkspaceEvent(internalWorkspace, oldLocation, 3);
		NdWorkspaceEvent creation = 
			new NdWorkspaceEvent(internalWorkspace, newLocation, 2);
		
		// Events go directly to each listener in turn, and each listener receives the removal
		// before the creation.
		NdWorkspaceListener[] listeners = getWorkspace().getWorkspaceListeners();
		for ( int i = 0; i < listeners.length; i++ ) {
			listeners[i].onWorkspaceEvent(deletion);
			listeners[i].onWorkspaceEvent(creation);
		}
	}
	
}
