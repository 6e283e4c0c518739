package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdInProcessVersionManager;
import com.quarilix.repository.base.NdOptimizedRepository;
import com.quarilix.repository.base.NdOptimizedRepositoryConnectionTester;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManagerEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdProperties;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Keeps version data in "__Attic" directories and works in one of two modes. In a private
 * workspace the versioning repository is a separate tree that mirrors the workspace, and a
 * directory's own version info sits inside its mirror directory. In a shared workspace the
 * versioning repository is the workspace itself, and each physical directory holds its own
 * "__Attic". Version items are named "<name>_<versionId>". Their infos end in "_version_info.xml"
 * ("_dir_version_info.xml" for directories), and labels end in "_label_info.xml".
 */
public class NdNativeRepositoryVersionManager implements NdInProcessVersionManager {
	protected static final String LOCK_KEY_PREFIX = "com.quarilix.version.lockkey.";
	
	protected static final String FILE_SEPARATOR = "/";
	private static final String TRUE_STRING = "true";

	private NdRepositoryVersionInfoStateSerializer stateSerializer = new NdRepositoryVersionInfoStateSerializerImpl();

	private String workspaceUser;
	private NdRepository workspace;
	/**
	 * Holds the global deletion records; null until openConnection resolves it.
	 */
	private NdRepositoryItem metadataItem;
	private boolean privateWorkspace;
	private boolean labeledWorkspace;
	private boolean serverConnected = false;
	// label the workspace is bound to
	private String workspaceLabel;
	// reference to the versioning repository
	private NdRepository versioningRepository;
	// connection information
	private NdWorkspaceConnection connection;
	private NdRepositoryEntryFactory entryFactory;
	// listener vector
	private Vector listeners = new Vector();
	/**
	 * When set, delete() only records deletions and leaves workspace items in place.
	 */
	private boolean bypassEntryDeletion; 
	/**
	 * Locations (as strings) of directories already checked in during the current check-in.
	 */
	private Hashtable processedDirectories;

	/**
	 * Prefixed to the check-in comment of deleted items.
	 */
	public static final String DELETE_COMMENT = NdStrings.get("DeleteComment");

	private static final NdRepositoryVersionHistory[] EMPTY_HISTORIES = new NdRepositoryVersionHistory[0];
	private static final NdRepositoryVersionLabel[] EMPTY_LABELS = new NdRepositoryVersionLabel[0];

	public NdNativeRepositoryVersionManager() {
	}

	/* package */NdNativeRepositoryVersionManager(NdNativeVersioningRepositoryConnection vrConnection) throws NdRepositoryException {
		// create a connection from the repository connection
		connection = (NdWorkspaceConnection)vrConnection.getRepositoryConnection();

		// The versioning connection must wrap a repository connection.
		if (connection == null)
			throw new NdRepositoryException(NdStrings.formatOne("CouldNotFindWorkspaceConnectionFrom", vrConnection.getName()));

		// a file connection without a user id runs as administrator
		if ((connection.getUser() == null || connection.getUser().length() == 0) && connection instanceof NdFileRepositoryConnection) {
			// A file connection without a user id runs as "administrator".
			connection.setUser("administrator");
		}
		workspaceUser = connection.getUser();
	}

	public NdNativeRepositoryVersionManager(NdWorkspace vrWorkspace) throws NdRepositoryException {
		if (vrWorkspace != null) {
			NdRepositoryVersionManagerConfig config = vrWorkspace.getRepositoryConfig().getRepositoryVersionManagerConfig();
			// initialize the versionUser
			workspaceUser = config.getWorkspaceUser();
			// initialize the workspace
			workspace = vrWorkspace;
			privateWorkspace = config.isPrivateWorkspaceSupported();
			
			NdNativeVersioningRepositoryConnection vrConnection = (NdNativeVersioningRepositoryConnection)config.getVersioningRepositoryConnection();

			if (privateWorkspace) {
				if (vrConnection == null)
					throw new NdRepositoryException(NdStrings.get("CouldNotFindCMConnection"));

				// get the underlying connection
				connection = (NdWorkspaceConnection)vrConnection.getRepositoryConnection();
				workspaceLabel = vrConnection.getLabel();

				// A non-empty label binds the workspace to that label; check-in and check-out are
				// then refused.
				if (workspaceLabel != null && workspaceLabel.length() > 0)
					labeledWorkspace = true;
				connection.setClassLoadingContext(vrConnection.getClassLoadingContext());
			} else {
				// In shared mode the versioning repository is the workspace itself: its connection
				// is stored on the versioning connection, so the system admin, given that
				// connection, works on the workspace's own attics.
				connection = (NdWorkspaceConnection)vrWorkspace.getRepositoryConnection();
				vrConnection.setRepositoryConnection(connection);
			}
		}
	}

	public void bypassWorkspaceEntryDeletion(boolean bypassEntryDeletion) {
		this.bypassEntryDeletion  = bypassEntryDeletion;
	}

	/**
	 * Shared mode also returns the attic next to the entry, so a refresh covers its versions.
	 * Private mode returns an empty array, never null.
	 */
	public NdRepositoryEntry[] getAdditionalRefreshEntries(NdRepositoryEntry refreshEntry) throws NdRepositoryException {
		// create the empty list of entries
		NdRepositoryEntry[] repositoryEntries = new NdRepositoryEntry[0];

		// a private workspace has no additional entries
		if (privateWorkspace == false) {
			// get the attic entry for the refresh entry
			NdRepositoryEntry repositoryEntry = getAtticDirectory(refreshEntry, false, "");

			// create the appropriate array if the repository entry represents a directory
			if (repositoryEntry != null)
				repositoryEntries = new NdRepositoryEntry[] { repositoryEntry };
		}

		// return the repository entries
		return repositoryEntries;
	}

	private void checkScmConnection() throws NdRepositoryVersionException {
		NdRepository checkRepository = versioningRepository;
		
		// A workspace wraps a physical repository; the connection test is looked for on the
		// physical one.
		if (checkRepository instanceof NdWorkspace)
			checkRepository = (NdRepository)((NdWorkspace)checkRepository).getPhysicalRepositoryEntry();

		// issue a command to the versioning repository if possible
		if (checkRepository instanceof NdOptimizedRepositoryConnectionTester) {
			// the versioning repository implements the connection tester
			try {
				((NdOptimizedRepositoryConnectionTester)checkRepository).testConnection();
			}
			catch(NdRepositoryException exception) {
				// throw a versioning exception
				throw new NdRepositoryVersionScmConnectionException(NdStrings.formatTwo("ScmServerConnectionCouldNotBeEstablishedFor", connection
					.getSystemDescription(), exception));
			}
		} else {
			// test the connection ourselves by obtaining and appropriate repository from the connection
			openStorageRepository();
		}
	}

	private NdRepository openStorageRepository() throws NdRepositoryVersionException {
		NdRepository vRepository = null;

		try {
			vRepository = NdRepositoryFactory.newStorageRepository(connection);

			if (vRepository != null)
				vRepository.openConnection(1);
		}
		catch(NdRepositoryException exception) {
			// A failure in private mode marks the server disconnected and closes the versioning
			// repository. Close errors are ignored so the connection exception is what surfaces.
			if (privateWorkspace == true) {
				serverConnected = false;

				if (versioningRepository != null) {
					try {
						versioningRepository.closeConnection();
					}
					catch(NdRepositoryException exception2) {
					}
				}

				throw new NdRepositoryVersionScmConnectionException(NdStrings.formatOne("ScmServerConnectionCouldNotBeEstablishedFor", connection
					.getSystemDescription()), exception);
			}
			else
				throw new NdRepositoryVersionException(exception);
		}

		return vRepository;
	}

	private void openVersioningRepository() throws NdRepositoryException {
		// open the underlying repository
		NdRepository repository = openStorageRepository();

		// check for the repository
		if (repository != null) {
			// get the repository configuration
			NdRepositoryConfig config = repository.getRepositoryConfig();

			// check the configuration
			if (config == null || config.getRepositoryVersionManagerConfig() == null) {
				throw new NdRepositoryException(NdStrings.formatOne("IsNotAVersioningRepository", repository.getName()));
			}

			// This overrides the mode chosen in the constructor with the mode configured on the
			// repository that was actually opened.
			privateWorkspace = config.getRepositoryVersionManagerConfig().isPrivateWorkspaceSupported();

			if (privateWorkspace) {
				// assign the versioning repository
				versioningRepository = repository;
				versioningRepository.openConnection(1);
			} else {
				// assign the workspace with a versioning capability
				workspace = repository;
				workspace.openConnection(1);
				// versioning repository is the same as the workspace
				versioningRepository = workspace;
			}

			// mark the server as connected
			serverConnected = true;
		}
	}

	/* package */NdRepositoryEntryLockInfo[] getLockedEntryInfos(NdLocation location, boolean recursive) throws NdRepositoryException {
		// create the vector of lock info objects
		Vector lockedInfos = new Vector();

		// "/" stands for the repository root. Private mode reads locks from the version infos;
		// shared mode collects workspace entries and asks for their lock infos. Only locked
		// entries are returned.
		if (privateWorkspace == true) {
			NdRepositoryEntry entry = null;

			if (location.toString().equals(FILE_SEPARATOR) == true) {
				entry = versioningRepository;
			} else {
				// lookup the entry in the versioning repository
				entry = NdRepositorySupport.lookupEntry(versioningRepository, location);
			}

			if ((entry instanceof NdRepositoryDirectory) == false)
				throw new NdRepositoryException(NdStrings.formatOne("IsNotADirectoryLocation", location));

			// get the lock infos for the directory
			NdRepositoryEntryLockInfo[] dirLockInfos = getDirectoryLockInfos((NdRepositoryDirectory)entry, recursive);

			// get only the locked entries and exclude available ones
			for (int i = 0; i < dirLockInfos.length; i++) {
				if (dirLockInfos[i].isEntryLocked() == true)
					lockedInfos.addElement(dirLockInfos[i]);
			}
		} else {
			NdRepositoryEntry entry = null;

			if (location.toString().equals(FILE_SEPARATOR) == true)
				entry = workspace;
			else {
				// lookup the entry in the workspace
				entry = NdRepositorySupport.lookupEntry(workspace, location);
			}

			if ((entry instanceof NdRepositoryDirectory) == false)
				throw new NdRepositoryException(NdStrings.formatOne("IsNotADirectoryLocation", location));

			// collect the entries
			Vector currentEntries = new Vector();
			collectEntries((NdRepositoryDirectory)entry, currentEntries, recursive);

			// get the entries to look at
			NdRepositoryEntry[] repositoryEntries = new NdRepositoryEntry[currentEntries.size()];
			currentEntries.copyInto(repositoryEntries);

			// get the lock infos for the entries
			NdRepositoryEntryLockInfo[] entryLockInfos = getEntryLockInfos(repositoryEntries);
			// get only the locked entries from the response
			for (int i = 0; i < entryLockInfos.length; i++) {
				NdRepositoryEntryLockInfo lockInfo = entryLockInfos[i];

				if (lockInfo.isEntryLocked() == true) {
					lockedInfos.addElement(lockInfo);
				}
			}

		}

		// create the lock infos to return
		NdRepositoryEntryLockInfo[] entryLockInfos = new NdRepositoryEntryLockInfo[lockedInfos.size()];
		lockedInfos.copyInto(entryLockInfos);


		return entryLockInfos;
	}

	private void collectEntries(NdRepositoryDirectory directory, Vector entries, boolean recursive) throws NdRepositoryException {
		entries.addElement(directory);

		NdRepositoryEntry[] dirEntries = directory.getRepositoryEntries();
		for (int i = 0; i < dirEntries.length; i++) {
			if (dirEntries[i] instanceof NdRepositoryDirectory) {
				if (recursive)
					// enter the directory
					collectEntries((NdRepositoryDirectory)dirEntries[i], entries, true);
			} else {
				// Only the shared-workspace path reaches this method, and there getEntryFilter
				// never returns null.
				if (getEntryFilter().accepts(dirEntries[i]))
					entries.addElement(dirEntries[i]);
			}
		}
	}

	/* package */NdRepositoryEntryLockInfo[] getDirectoryLockInfos(NdRepositoryDirectory dirEntry, boolean recursive)
		throws NdRepositoryException {
		// create the result vector
		Vector resultEntries = new Vector();

		// get all the object names
		Enumeration belongingItems = getVersionedEntryNames(dirEntry, true);

		// The lock infos of a directory's versioned entries and, when recursive, those of all
		// subdirectories.
		while (belongingItems.hasMoreElements() == true) {
			// get the item name of the current entry
			String itemName = (String)belongingItems.nextElement();
			// get the current version info
			NdNativeRepositoryVersionInfo currentVersionInfo = getVersionInfo(dirEntry, itemName, false);

			// Without an item info, a name equal to the directory's own name refers to the
			// directory's info stored inside it.
			if (currentVersionInfo == null) {
				// get the version info since we had a directory
				if (itemName.equals(dirEntry.getName()))
					currentVersionInfo = getVersionInfo(dirEntry, itemName, true);
			}

			// assume that entry is available for us to change
			int lockType = 1;
			String itemOwner = null;

			if (currentVersionInfo.getOwner() != null) {
				// switch to a exclusive lock
				lockType = 4;
				itemOwner = currentVersionInfo.getOwner();
			}

			// get the location
			NdLocation entryLocation = getEntryLocation(dirEntry);

			// A directory info keeps the directory location; an item info gets the item name
			// appended.
			if (currentVersionInfo.isDirectoryEntry() == false)
				entryLocation = entryLocation.appendExternalComponent(itemName);

			// get the item locktime
			Date locktime = currentVersionInfo.getLocktime();
			// add the lock info to the list
			NdRepositoryEntryLockInfo lockInfo = new NdDefaultRepositoryEntryLockInfo(lockType, itemOwner, locktime, entryLocation);
			// add the lock info to the list
			resultEntries.addElement(lockInfo);
		}

		if (recursive) {
			NdRepositoryEntry[] vrDirectoryItems = dirEntry.getRepositoryEntries();

			for (int i = 0; i < vrDirectoryItems.length; i++) {
				if (vrDirectoryItems[i] instanceof NdRepositoryDirectory) {
					NdRepositoryEntryLockInfo[] resultDirEntries = getDirectoryLockInfos((NdRepositoryDirectory)vrDirectoryItems[i], recursive);

					for (int j = 0; j < resultDirEntries.length; j++) {
						resultEntries.addElement(resultDirEntries[j]);
					}

				}
			}
		}

		// construct the array of lock infos
		NdRepositoryEntryLockInfo[] entryLockInfos = new NdRepositoryEntryLockInfo[resultEntries.size()];
		// copy the results
		resultEntries.copyInto(entryLockInfos);

		return entryLockInfos;
	}

	/* package */void releaseLocks(NdLocation location, boolean recursive, String userId) throws NdRepositoryException {
		// Private mode releases the locks recorded in the versioning repository. Shared mode walks
		// the workspace directory and releases the locks in each attic.
		if (privateWorkspace == true) {
			// get the physical entry for the location in the versioning repository

			NdRepositoryEntry repositoryEntry = null;

			if (location.toString().equals(FILE_SEPARATOR) == true) {
				// the root entry of the versioning repository represents the entry of interest
				repositoryEntry = versioningRepository;
			} else {
				// lookup the entry in the versioning repository
				repositoryEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
			}

			if ((repositoryEntry instanceof NdRepositoryDirectory) == false) {
				// the path does not represent a directory location which is not suitable for our inspection
				throw new NdRepositoryException(NdStrings.formatOne("IsNotADirectoryLocation", location));
			}

			releaseDirectoryLocks((NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(repositoryEntry), recursive, userId);
		} else {
				// get the physical entry for the location in the workspace
				NdRepositoryEntry repositoryEntry = null;

				if (location.toString().equals(FILE_SEPARATOR) == true) {
					// the root entry of the workspace represents the entry of interest
					repositoryEntry = workspace;
				} else {
					// lookup the entry in the workspace
					repositoryEntry = NdRepositorySupport.lookupEntry(workspace, location);
				}

				if ((repositoryEntry instanceof NdRepositoryDirectory) == false) {
					// the path does not represent a directory location which is not suitable for our inspection
					throw new NdRepositoryException(NdStrings.formatOne("IsNotADirectoryLocation", location));
				}

			// perform the optimized removal of locks
			releaseAtticLocks((NdRepositoryDirectory)repositoryEntry, recursive, userId);
			// the directory's own record is in its attic as well
			releaseItemLocks(new NdLocation[] { location }, userId);
		}
	}
	
	void releaseItemLocks(NdLocation[] entryLocations, String userId) throws NdRepositoryException {
		
		NdRepositoryEntry entry;
		NdRepositoryDirectory dirEntry;
		NdNativeRepositoryVersionInfo versionInfo;

		if(privateWorkspace == true){
			for(int i = 0; i < entryLocations.length; i++) {
				NdLocation itemLocation = entryLocations[i];
				NdLocation containerLocation = itemLocation.removeLastExternalComponent();
				// In private mode the info is first sought in the parent. If it is not there the
				// location may be a directory, whose own info lives inside it.
				dirEntry = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, containerLocation);
				
				String name = itemLocation.getComponent(itemLocation.getComponentLength() - 1);
				versionInfo = getVersionInfo(dirEntry, name, false);
				if(versionInfo == null){
					entry = NdRepositorySupport.lookupEntry(versioningRepository, itemLocation);
					if(entry instanceof NdRepositoryDirectory){
						dirEntry = (NdRepositoryDirectory)entry;
						versionInfo = getVersionInfo(dirEntry, name, true);
					}
				}
				// Only locks held by userId (any owner when userId is null) are cleared.
				if (versionInfo != null && versionInfo.getOwner() != null && (userId == null || userId.equals(versionInfo.getOwner()))) {
					versionInfo.setOwner(null);
					serializeVersionInfo(dirEntry, versionInfo);
				}
			}
			
		}else{
		
			NdRepositoryEntry workspaceEntry;
			for(int i = 0; i < entryLocations.length; i++) {
				NdLocation itemLocation = entryLocations[i];
				workspaceEntry = NdRepositorySupport.lookupEntry(workspace, itemLocation);
				dirEntry = getAtticDirectory(workspaceEntry, false, "");
				versionInfo = getVersionInfo(dirEntry, workspaceEntry.getName(), workspaceEntry instanceof NdRepositoryDirectory);
				
				if (versionInfo != null && versionInfo.getOwner() != null && (userId == null || userId.equals(versionInfo.getOwner()))) {
					versionInfo.setOwner(null);
					serializeVersionInfo(dirEntry, versionInfo);
				}
			}
		}
	}

	/* package */void releaseDirectoryLocks(NdRepositoryDirectory entry, boolean recursive, String userId) throws NdRepositoryException {
		// get all the object names
		Enumeration belongingItems = getVersionedEntryNames(entry, true);

		while (belongingItems.hasMoreElements() == true) {
			// get the item name of the current entry
			String itemName = (String)belongingItems.nextElement();
			// get the current version info
			NdNativeRepositoryVersionInfo currentVersionInfo = getVersionInfo(entry, itemName, false);
			if(currentVersionInfo == null) {
				currentVersionInfo = getVersionInfo(entry, itemName, true);
			}

			if (currentVersionInfo.getOwner() != null && (userId == null || userId.equals(currentVersionInfo.getOwner()))) {
				// only if the currently locked the object can release a lock
				currentVersionInfo.setOwner(null);
				// serialize the changes
				serializeVersionInfo(entry, currentVersionInfo);
			}
		}

		NdRepositoryEntry[] entryItems = entry.getRepositoryEntries();

		// loop through all the found objects
		for (int i = 0; i < entryItems.length; i++) {
			if (entryItems[i] instanceof NdRepositoryDirectory) {
				// continue within the items container
				NdRepositoryDirectory nestedEntry =  (NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(entryItems[i]);
				
				
				// A subdirectory's lock lives in its own info inside it, so it is released there
				// rather than in this directory.
				NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(nestedEntry, nestedEntry.getName(), true);
				
				// unlock it within the directory instead of the parent
				if(versionInfo != null && versionInfo.getOwner() != null && (userId == null || userId.equals(versionInfo.getOwner()))){
					versionInfo.setOwner(null);
					serializeVersionInfo(nestedEntry, versionInfo);
				}
				
				if (recursive == true) {
					// go a level down
					releaseDirectoryLocks(nestedEntry, recursive, userId);
				}
			}
		}
	}

	private void releaseAtticLocks(NdRepositoryDirectory localEntryDir, boolean recursive, String userId) throws NdRepositoryException {
		// get the items of the directory
		NdRepositoryEntry[] containerItems = localEntryDir.getRepositoryEntries();
		// get the versioningRepositoryEntryDir
		NdRepositoryDirectory versioningEntryDir = (NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(localEntryDir);
		// get the attic directory
		NdRepositoryEntry surrogateEntry = versioningEntryDir.lookupRepositoryEntry(
			"__Attic");

		// iterate through the names
		for (int i = 0; i < containerItems.length; i++) {
			// check the surrogate entry for the lock; a directory's record is in its own attic
			NdRepositoryDirectory infoDir = getAtticDirectory(containerItems[i], false, "");
			NdNativeRepositoryVersionInfo surrogateInfo = getVersionInfo(infoDir, containerItems[i].getName(), containerItems[i] instanceof NdRepositoryDirectory);
			if (surrogateInfo != null)  {
				if (surrogateInfo.getOwner() != null && (userId == null || userId.equals(surrogateInfo.getOwner()))) {
					// release the lock using the owner
					surrogateInfo.setOwner(null);

					// serialize the changes
					serializeVersionInfo(infoDir, surrogateInfo);

					// In shared mode the released item is refreshed from the attic as a revert.
					// Since the owner was just cleared, content is copied only when the item's
					// version id differs from the current one.
					if (privateWorkspace == false) {
						// it's a shared workspace being used!
						if ((containerItems[i] instanceof NdRepositoryItem) == true) {
							updateItem((NdRepositoryItem)containerItems[i], (NdRepositoryDirectory)surrogateEntry, surrogateInfo, true);
						}
					}
				}
			}

			if (recursive == true && containerItems[i] instanceof NdRepositoryDirectory) {
				// release lock in the directory found
				releaseAtticLocks((NdRepositoryDirectory)containerItems[i], recursive, userId);
			}
		}
	}

	/**
	 * Synchronized on this manager; the metadata read-modify-write below is serialized only
	 * against other synchronized methods of the same instance.
	 */
	protected synchronized void addNewItemVersion(NdRepositoryItem workspaceItem, NdRepositoryDirectory atticDirectory,
		NdNativeRepositoryVersionInfo versionInfo, String checkInComment) throws NdRepositoryException {
		// get the item name
		String vrItemName = workspaceItem.getName();

		// get the version postfix
		String verPostfix = versionInfo.createVersionId();

		// create the nomenclature of the item
		String vrItemId = vrItemName + "_" + verPostfix;

		// get a version item of the item
		NdRepositoryItem vrVersionItem = atticDirectory.createRepositoryItem(vrItemId);

		if (isItemDeleted(workspaceItem)) {
			// Deleted items get DELETE_COMMENT prefixed to the comment stored with the version and
			// with the deletion record.
			checkInComment = DELETE_COMMENT + " " + checkInComment;
		}
		
		// add the workspace item to the atticDirectory
		atticDirectory.addRepositoryItem(vrVersionItem, new NdRepositoryItemContent(""), new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute(
			"innovatorName", vrItemName) });

		// add the new version
		versionInfo.addVersion(workspaceUser, checkInComment);
		
		// Check if the workspace item has been marked for deletion.
		if (isItemDeleted(workspaceItem)) {
			/*
			 * If the workspace item has been marked for deletion, set the 
			 * isEntryDeleted flag on the version info to 'true'
			 */
			versionInfo.setIsEntryDeleted(true);
			
			/*
			 * Get the metadata state information from the version metadata item
			 */
			NdRepositoryVersionMetadata versionMetadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
			
			/*
			 * Record the workspace entry deletion information in the metadata
			 * state information.
			 */
			recordDeletion((NdWorkspaceEntry)workspaceItem, versionMetadata, checkInComment);
			
			/*
			 * Persist the repository version metadata state information to the
			 * metadata item.
			 */
			stateSerializer.serializeRepositoryVersionMetadata(versionMetadata, metadataItem);
		}
		else {
			// if item is being undeleted then 
			// remove the entry from the deleted entries of the metadata item
			if (versionInfo.isEntryDeleted()) {
				versionInfo.setIsEntryDeleted(false);
				NdRepositoryVersionMetadata versionMetadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
				final NdLocation workspaceItemLocation = ((NdWorkspaceEntry)workspaceItem).getLocation();
				versionMetadata.removeDeletedEntry(workspaceItemLocation);
				stateSerializer.serializeRepositoryVersionMetadata(versionMetadata, metadataItem);
			}
		}
			
		// update new version id for entry
		NdRepositoryEntryAttribute entryAttribute = new NdRepositoryEntryAttribute("innovatorItemVersionId", verPostfix);
		// Setting the entry's version to the new id makes its working version equal the current
		// one, so status then reports it unchanged.
		workspaceItem.getContainerDirectory().setRepositoryEntryAttributes((NdRepositoryEntry)workspaceItem, new NdRepositoryEntryAttribute[] { entryAttribute });

		// copy the workspace item content to the vrVersionItem
		copyItemContent(workspaceItem, vrVersionItem, new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute(
			"innovatorName", vrItemId) });
	}

	/* package */void addNewDirectoryVersion(NdRepositoryDirectory workspaceEntry, NdRepositoryDirectory atticDirectory,
		NdNativeRepositoryVersionInfo versionInfo, String checkInComment) throws NdRepositoryException {
		// get the container directory of the entry
		NdRepositoryDirectory newDirectory = workspaceEntry.getContainerDirectory();

		// get the version postfix
		String vrItemVersion = versionInfo.createVersionId();

		// update version attribute of entry

		newDirectory.setRepositoryEntryAttributes(workspaceEntry,
			new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute("innovatorItemVersionId", vrItemVersion),
			new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated", null),
			new NdRepositoryEntryAttribute("innovatorName", workspaceEntry.getName()) });

		// Only a private workspace has a separate attic directory that needs the entry's extended
		// attributes.
		if (privateWorkspace) {
			// update extended attributes of original entry to the version entry
			copyEntryAttributesTo(workspaceEntry, atticDirectory, null);
		}

		// get all current attributes
		NdRepositoryEntryAttribute[] repositoryEntryAttributes = newDirectory.getRepositoryEntryAttributes(workspaceEntry);
		NdProperties properties = new NdProperties();
		for (int i = 0; i < repositoryEntryAttributes.length; i ++) {
			NdRepositoryEntryAttribute attribute = repositoryEntryAttributes[i];
			if (attribute.getAttbId() != null && attribute.getAttbValue() != null) {
				properties.put(attribute.getAttbId(), attribute.getAttbValue());
			}
		}
		
		// add the version to the version info
		versionInfo.addVersion(workspaceUser, checkInComment, properties);
		// The directory's attributes, with nulls dropped, are stored with the version so an older
		// directory state can be told apart later.
		if (workspaceEntry instanceof NdWorkspaceDirectory && ((NdWorkspaceDirectory)workspaceEntry).isMarkedForDeletion()) {
			versionInfo.setIsEntryDeleted(true);
		}
		
		// Get the entry's attic location
		NdLocation atticLocation = NdRepositorySupport.getLocation(atticDirectory);
		// Check if the attic location is recorded as globally deleted.
		if (isGloballyDeleted(atticLocation)) {
			// Get the metadata representing the deleted entries
			NdRepositoryVersionMetadata versionMetadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
			// Remove the entry from the deleted entries.
			versionMetadata.removeDeletedEntry(atticLocation);
			stateSerializer.serializeRepositoryVersionMetadata(versionMetadata, metadataItem);
		}
		
		
	}

	/**
	 * Reads the metadata on every call and matches on exact location equality.
	 */
	private boolean isGloballyDeleted(NdLocation atticLocation) throws NdRepositoryException {
		// Get the metadata representing the deleted entries
		NdRepositoryVersionMetadata versionMetadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
		// Look for the location among the deleted entries.
		NdRepositoryVersionMetadata.DeletedEntry[] deletedEntries = versionMetadata.getDeletedEntries();
		for (int i = 0; i < deletedEntries.length; i++) {
			if (deletedEntries[i].getLocation().equals(atticLocation)) {
				return true;
			}
		}
		return false;
	}

	protected NdRepositoryItem getItem(NdRepositoryDirectory atticEntry, String itemName, String itemVersion) throws NdRepositoryException {
		StringBuffer itemBuffer = new StringBuffer().append(itemName);
		itemBuffer.append("_").append(itemVersion);

		// look up the versioned item
		return (NdRepositoryItem)atticEntry.lookupRepositoryEntry(itemBuffer.toString());
	}

	// retrieves all the objects in a directory
	private Enumeration getVersionedEntryNames(NdRepositoryDirectory dirEntry, boolean directoryItems) throws NdRepositoryException {
		// Maps info file names to entry names, e.g. "a.txt_version_info.xml" gives "a.txt". The
		// Hashtable removes duplicates, so the enumeration order is unspecified. indexOf(...) > 0
		// requires at least one character before the suffix.
		Hashtable entryNames = new Hashtable();
		NdRepositoryEntry[] belongingItems = dirEntry.getRepositoryEntries();
		boolean atLeastOneVersionedItemFound = false;
		
		for(int i = 0; i < belongingItems.length; i++){
			if(belongingItems[i].getName().indexOf("_dir_version_info.xml") > 0 
				|| belongingItems[i].getName().indexOf("_version_info.xml") > 0){
				atLeastOneVersionedItemFound = true;
				break;
			}
		}
		
		for (int i = 0; i < belongingItems.length; i++) {
			if (belongingItems[i] instanceof NdRepositoryItem) {
				String itemName = belongingItems[i].getName();
				if (itemName.endsWith("_label_info.xml") == true) {
					// skip label info items
					continue;
				}

				String cmItemName = null;

				// This test must stay ahead of the plain "_version_info.xml" test.
				// "sub_dir_version_info.xml" contains both suffixes and would otherwise yield
				// "sub_dir". With directoryItems false, directory infos are dropped.
				if (itemName.indexOf("_dir_version_info.xml") > 0) {
					if (directoryItems) {
						// let's get the internal and external item name.
						cmItemName = itemName.substring(0, itemName.indexOf("_dir_version_info.xml"));
					}
				} else if (itemName.indexOf("_version_info.xml") > 0) {
					// let's get the internal and external item name.
					cmItemName = itemName.substring(0, itemName.indexOf("_version_info.xml"));
				} else {
					// Only when the directory holds no info file at all are bare version items
					// used. Only the first revision counts: "a.txt_1" gives "a.txt", while
					// "a.txt_2" gives nothing.
					if (!atLeastOneVersionedItemFound) {
						// no full set of version info files yet.. so just get base name of first revision file
						int lastUnderscore = itemName.lastIndexOf("_");
						if(lastUnderscore > 0){
							if (itemName.length() > lastUnderscore && itemName.substring(lastUnderscore+1).equals("1")) {
								cmItemName = itemName.substring(0, lastUnderscore);
							}
						}
					}
				}
				if (cmItemName != null && entryNames.get(cmItemName) == null) {
					entryNames.put(cmItemName, cmItemName);
				}
			}
		}

		// return the enumeration
		return entryNames.keys();
	}

	private boolean attributesDiffer(NdRepositoryEntryAttribute[] attributes1, NdRepositoryEntryAttribute[] attributes2) {
		Hashtable attrTable1 = new Hashtable();
		Hashtable attrTable2 = new Hashtable();

		// put attributes from 1st array in a hash table for easy look-up
		for (int i = 0; i < attributes1.length; i++) {
			if (attributes1[i] != null) {
				// skip the name and last-modified attributes in the comparison
				if (!attributes1[i].getAttbId().equals("innovatorName")
					&& !attributes1[i].getAttbId().equals("innovatorLastModified")) {
					if (attributes1[i].getAttbId() != null && attributes1[i].getAttbValue() != null) {
						attrTable1.put(attributes1[i].getAttbId(), attributes1[i].getAttbValue());
					}
				}
			}
		}

		// put attributes from 2nd array in a hash table for easy look-up
		for (int is = 0; is < attributes2.length; is++) {
			if (attributes2[is] != null) {
				// skip the name and last-modified attributes in the comparison
				if (!attributes2[is].getAttbId().equals("innovatorName")
					&& !attributes2[is].getAttbId().equals("innovatorLastModified")) {
					if (attributes2[is].getAttbId() != null && attributes2[is].getAttbValue() != null) {
						attrTable2.put(attributes2[is].getAttbId(), attributes2[is].getAttbValue());
					}
				}
			}
		}

		// check the attributes to ensure that they are the same
		if (attrTable1.size() == attrTable2.size()) {
			Enumeration keys = attrTable1.keys();
			while (keys.hasMoreElements()) {
				String key = (String)keys.nextElement();
				String value1 = (String)attrTable1.get(key);
				String value2 = (String)attrTable2.get(key);
				if (!value1.equals(value2)) {
					return true;
				}
			}
		} else {
			return true;
		}

		return false;
	}

	// returns the list of listeners
	private NdWorkspaceVersionManagerListener[] getWorkspaceListeners() {
		// create the workspace listeners
		NdWorkspaceVersionManagerListener[] listenersArray = new NdWorkspaceVersionManagerListener[listeners.size()];

		// A copy is handed out so listeners can be added or removed while an event is being
		// dispatched.
		if (listeners.size() > 0)
			listeners.copyInto(listenersArray);

		return listenersArray;
	}

	/**
	 * Status codes produced here: -1 unknown; 1 and 2 locally created by this user or by another;
	 * 3 locally changed under our own lock; 5 up to date, or the configuration file; 7 out of date
	 * or globally deleted.
	 */
	private NdRepositoryVersionResultSet getItemStatus(NdWorkspaceItem workspaceEntry, NdNativeRepositoryVersionInfo versionInfo)
		throws NdRepositoryException {
		// the version result set
		NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();

		// a reference to the atticDirectory
		NdRepositoryDirectory atticDirectory = getAtticDirectory(workspaceEntry, false, "");

		// get entry name
		String entryName = workspaceEntry.getName();
		String[] commandOutput = new String[1];
		String locallyCreated = NdRepositorySupport.getRepositoryEntryAttributeValue(workspaceEntry, "com.quarilix.repository.local.locallycreated");
		int versionStatus = -1;


		if (versionInfo == null) {
			// we have an unknown version which could either be a locked item
			// or a new entry

			commandOutput[0] = entryName + " is an unknown entry.\n";
			if (TRUE_STRING.equals(locallyCreated)) {
				// the entry was created locally

				// get the user id that created the entry
				String lockingUserId = NdRepositorySupport.getCreationUserId(workspaceEntry);

				if (workspaceUser.equals(lockingUserId) == true) {
					commandOutput[0] = "?" + entryName + "\n";
					versionStatus = 1;
				} else {
					commandOutput[0] = "?" + entryName + "\n";
					versionStatus = 2;
				}
			} else if (isGloballyDeleted(workspaceEntry.getLocation())) {
				versionStatus = 7;
				resultSet.setGloballyDeleted(true);
				commandOutput[0] = entryName + " is globally deleted.\n";
			} else {
				if ("com_quarilix_repository_config.cfg".equals(entryName)) {
					versionStatus = 5;
					commandOutput[0] = entryName + " is a configuration entry.\n";
				}
			}
				
			resultSet.setCommandOutput(commandOutput);
			resultSet.setSuccessful(true);

		} else {
			NdRepositoryItem vrItem = null;

			String currentVersion = versionInfo.getCurrentVersionId();

			vrItem = getItem(atticDirectory, entryName, currentVersion);

			if (vrItem == null) {
				String displayName = getDisplayName(workspaceEntry);
				if (displayName == null || displayName.length() == 0) {
					displayName = entryName;
				}
				String msg = privateWorkspace
					? NdStrings.formatOne("CurrentVersionItemNotFound", displayName)
					: NdStrings.formatOne("CurrentVersionItemNotFoundInSharedWorkspace", displayName);

				throw new NdRepositoryException(msg);
			}

			// we have a version info which means that we have other entries
			// get the versionId out of the entry in the workspace

			String workingVersionId = getEntryVersionId(workspaceEntry, versionInfo);
			// A missing working id means one of two things. If the entry is locally created, or
			// its guid differs from the current version item's guid, it is a new local entry that
			// shares a versioned name (status 1 or 2). Otherwise it is treated as being at the
			// current version.
			if (workingVersionId == null || workingVersionId.length() == 0) {
				String localItemGuid = NdRepositorySupport.getAttributeValue(workspaceEntry, "guid");
				String versionItemGuid = NdRepositorySupport.getAttributeValue(vrItem, "guid");
				if (TRUE_STRING.equals(locallyCreated) || (localItemGuid != null && !localItemGuid.equals(versionItemGuid))) {
					String lockingUserId = NdRepositorySupport.getCreationUserId(workspaceEntry);
					if (workspaceUser.equals(lockingUserId) == true) {
						versionStatus = 1;
					} else {
						versionStatus = 2;
					}
				} else if (workingVersionId == null || workingVersionId.length() == 0) {
					workingVersionId = currentVersion;
				}
			}

			if (workingVersionId != null && workingVersionId.length() > 0 && currentVersion != null && currentVersion.length() > 0) {
				// Version ids are compared as decimal integers, so a non-numeric id throws
				// NumberFormatException here. A working id above the current one means the
				// workspace and the attic disagree.
				if (Integer.valueOf(workingVersionId).intValue() > Integer.valueOf(currentVersion).intValue()) {
					String msg = NdStrings.formatOne("FoundConflictVersionNumbersForEntry", workspaceEntry.getLocation());
					throw new NdRepositoryException(msg);
				}
			}

			resultSet.setWorkingVersionId(workingVersionId);
			resultSet.setCurrentVersionId(currentVersion);

			// now we have the version ids, lets check the lock information and
			// the vrCurrentItem

			// the lock type we encountered
			int lockType = -1;

			// A locally created entry is reported as available whatever owner the version info
			// names.
			if (versionInfo.getOwner() == null || versionStatus == 1) {
				// the entry is available
				lockType = 1;

			} else {
				if (workspaceUser.equals(versionInfo.getOwner()) == true) {
					// we set up the lock type to locked by us
					lockType = 2;

				} else {
					// we set up the lock type to exclusive lock by another
					// owner
					lockType = 4;
				}

			}

			// we need to check whether the item is deleted
			boolean isDeleted = false;
			boolean isLocallyRestored = false;
			String content = null;

			if (versionStatus == 1 || versionStatus == 2) {
				
				isDeleted = false;
				
			} else {
				// The deleted flag on the version info takes precedence; only when the info has no
				// such property is the current version item's own flag consulted.
				if (versionInfo.hasDeletedProperty()) {
					isDeleted = versionInfo.isEntryDeleted();
				}
				else {
					isDeleted = isItemDeleted(vrItem);
				}
				
				// Globally deleted but still present locally: if we hold the lock, the entry
				// counts as restored locally. If nobody holds it and the physical file is already
				// gone, its content is treated as empty.
				if (isDeleted) {
					if (!isItemDeleted(workspaceEntry)) {
						if (versionInfo.getOwner() != null  && versionInfo.getOwner().equals(workspaceUser)) {
							isLocallyRestored = true;
						}
						else if (versionInfo.getOwner() == null) {
							NdRepositoryEntry test = ((NdRepositoryDirectory)((NdWorkspaceDirectory)workspaceEntry.getContainerDirectory()).getPhysicalRepositoryEntry()).lookupRepositoryEntry(workspaceEntry.getName());
							if (test == null) {
								content = "";
							}
						}
					}
				}
			}

			if (versionStatus == -1) {

				if (content == null) {
					content = workspaceEntry.getRawContent().getData();
				}
				
				String theirWorkingEntryVersionId = getEntryVersionId(workspaceEntry, versionInfo);
				String currentVersionId = versionInfo.getCurrentVersionId();
				// Versions are read again because the earlier getEntryVersionId call may have
				// backfilled the attribute.
				if (!currentVersionId.equals(theirWorkingEntryVersionId)) {
					// constellation is out-of-date
					versionStatus = 7;
				} else if (lockType == 1) {
					// entry has nor locally been modified
					versionStatus = 5;
				} else if (lockType == 2) {
					// Under our own lock, the content decides between 3 (changed) and 5
					// (unchanged).
					if (!sameLines(content, vrItem.getContent().getData())) {
						// we have a locked object which contains other content
						// in the file
						versionStatus = 3;
					} else {
						versionStatus = 5;
					}
				} else {
					// the object is up to date but it is locked by someone
					// else
					versionStatus = 5;
				}
			}

			resultSet.setGloballyDeleted(isDeleted);
			resultSet.setLocallyRestored(isLocallyRestored);
			resultSet.setSuccessful(true);
		}

		resultSet.setVersionStatus(versionStatus);

		// set location in the result set
		resultSet.setLocation(getEntryLocation(workspaceEntry));
		resultSet.setEntryType(1);

		return resultSet;
	}

	/**
	 * Workspace items use their deletion mark. Any other item is deleted when its first
	 * deleted-flag attribute equals "true" or the flag string, ignoring case.
	 */
	boolean isItemDeleted(NdRepositoryItem item) throws NdRepositoryException {
		if (item instanceof NdWorkspaceItem) {
			return ((NdWorkspaceItem)item).isMarkedForDeletion();
		}
		
		NdRepositoryEntryAttribute[] itemDeletedFlag = NdRepositorySupport.getRepositoryEntryAttributes(item, new String[]{"innovatorItemDeletedFlag"});
		if (itemDeletedFlag.length != 0) {
			if ("true".equalsIgnoreCase(itemDeletedFlag[0].getAttbValue())) {
				return true;
			}
			else if ("com.quarilix.item.flag.deleted".equalsIgnoreCase(itemDeletedFlag[0].getAttbValue())) {
				return true;
			}
		}
		
		return false;
	}

	private NdRepositoryVersionResultSet getDirectoryStatus(NdWorkspaceDirectory workspaceEntry, NdNativeRepositoryVersionInfo versionInfo)
		throws NdRepositoryException {
		NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();

		// a reference to the atticDirectory
		NdRepositoryDirectory atticDirectory = getAtticDirectory(workspaceEntry, false, "");
		NdRepositoryDirectory theirEntry;
		// The creation user is read from the attic in private mode and from the workspace
		// directory in shared mode. A missing attic counts as created by us.
		if (privateWorkspace) {
			theirEntry = atticDirectory;
		} else {
			theirEntry = workspaceEntry;
		}

		// get entry name
		String entryName = workspaceEntry.getName();
		String[] commandOutput = new String[1];

		if (versionInfo == null) {
			// we have an unknown version which could either be a locked item
			// or a new entry

			String workingVersion = getEntryVersionId(workspaceEntry, null);

			if (workingVersion != null && workingVersion.length() > 0) {
				if (isGloballyDeleted(workspaceEntry.getLocation())) {
					resultSet.setGloballyDeleted(true);
				}
			}

			commandOutput[0] = "?" + entryName + "\n";

			resultSet.setCommandOutput(commandOutput);
			resultSet.setVersionStatus((theirEntry == null || workspaceUser.equals(NdRepositorySupport.getCreationUserId(theirEntry)))
											   ? 1
											   : 2);
			resultSet.setSuccessful(true);

		} else {
			String currentVersion = versionInfo.getCurrentVersionId();
			resultSet.setCurrentVersionId(currentVersion);

			String workingVersion = getEntryVersionId(workspaceEntry, versionInfo);
			if (workingVersion != null && workingVersion.length() > 0) {
				resultSet.setWorkingVersionId(workingVersion);
			} else {
				resultSet.setWorkingVersionId("");
			}

			int lockType;
			if (versionInfo.getOwner() == null) {
				// we set up the lock type to available
				lockType = 1;
			} else if (workspaceUser.equals(versionInfo.getOwner()) == true) {
				// we set up the lock type to locked by us
				lockType = 2;
			} else {
				// we set up the lock type to exclusive lock by another owner
				lockType = 4;
			}

			// We can't just check the current version against the working
			// version to tell if we are out of sync.  If there is a user lock
			// on the folder, then we want to say the folder is changed, not
			// out of sync.
			int status;
			// Equal versions mean unchanged even under another user's lock. Otherwise the status
			// is: unlocked out of date (7), ours changed (3), another user's (4).
			if (currentVersion.equals(workingVersion)) {
				// entry has nor locally been modified
				status = 5;
			} else if (lockType == 1) {
				// constellation is out-of-date
				status = 7;
			} else if (lockType == 2) {
				status = 3;
			} else {
				status = 4;
			}

			resultSet.setGloballyDeleted(versionInfo.isEntryDeleted());
			resultSet.setVersionStatus(status);
			resultSet.setSuccessful(true);
		}

		// set location in the result set
		resultSet.setLocation(getEntryLocation(workspaceEntry));
		resultSet.setEntryType(2);

		return resultSet;
	}

	/* package */NdRepositoryVersionException buildVersionException(Vector exceptions, Vector locations) {
		// A failed connection test replaces all collected per-entry errors with the single
		// connection exception.
		try {
			checkScmConnection();
		}
		catch(NdRepositoryVersionException exception) {
			return exception;
		}

		// create the array of exceptions
		Exception[] exArray = new Exception[exceptions.size()];
		exceptions.copyInto(exArray);

		// create the array of locations
		NdLocation[] pathArray = new NdLocation[locations.size()];
		locations.copyInto(pathArray);
		// construct the combined exception
		return new NdRepositoryVersionException(exArray, pathArray);
	}

	protected void updateItem(NdRepositoryItem workspaceEntry, NdRepositoryDirectory atticDirectory, NdNativeRepositoryVersionInfo versionInfo,
		boolean fromRevert) throws NdRepositoryException {
		// get item name
		String entryName = workspaceEntry.getName();
		String displayName = getDisplayName(workspaceEntry);
		NdRepositoryEntryAttribute[] entryAttributes = new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute(
			"innovatorName", entryName) };
		if (displayName == null || displayName.length() == 0) {
			displayName = entryName;
		}
		try {
			if (versionInfo == null) {
				// no version info so cannot have existed in the versioning repository
				return;
			}

			// get the current Working ID
			getEntryVersionId(workspaceEntry, null);

			if (isLocallyCreated(workspaceEntry) == true) {
				throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), new NdRepositoryEntry[] { workspaceEntry });
			}

			String vrVersion = null;

			// In a labeled workspace the label's version is used; with no label info nothing is
			// updated.
			if ((workspaceLabel != null) && (workspaceLabel.length() > 0)) {
				// we've got into a labeled statement to checkout the version out of the label
				NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(atticDirectory, entryName, false);

				// if the info is null we don't have a label info meaning we have no label and no version of this file anyway
				if (null != labelInfo) {
					// get the vrVersion with the specified workspaceLabel out of the info
					vrVersion = labelInfo.getVersionByLabel(workspaceLabel);
				}
			} else {
				// get the current working ID
				vrVersion = versionInfo.getCurrentVersionId();
			}

			if (vrVersion != null) {
				// get the current object
				NdRepositoryItem vItem = (NdRepositoryItem)atticDirectory.lookupRepositoryEntry(entryName + "_" + vrVersion);

				boolean itemUpdated = false;
				boolean wasDeleted = false;

				boolean isDeleted;
				
				if (versionInfo.hasDeletedProperty()) {
					isDeleted = versionInfo.isEntryDeleted();
				}
				else {
					isDeleted = isItemDeleted(vItem);
				}
				
				// A revert copies the current version when the workspace is behind, or when we
				// hold the lock, which discards our local changes.
				if (fromRevert) {
					if (!versionInfo.getCurrentVersionId().equals(getEntryVersionId(workspaceEntry, versionInfo)) || workspaceUser.equals(versionInfo.getOwner())) {
						// update the Workspace Item
						copyItemContent(vItem, workspaceEntry, entryAttributes);
						itemUpdated = true;
					}
				} else {
					// if the item is deleted but we do not have own flag set and not owner then delete the workspace item since it was deleted by another user
					if (!isItemDeleted(workspaceEntry) && isDeleted && versionInfo.getOwner() == null) {
						NdRepositoryDirectory parentDir = workspaceEntry.getContainerDirectory();
						if(parentDir instanceof NdWorkspaceDirectory){
							parentDir = (NdRepositoryDirectory)((NdWorkspaceDirectory)parentDir).getPhysicalRepositoryEntry();
						}
						
						if(parentDir.lookupRepositoryEntry(workspaceEntry.getName()) != null){
							// remove the workspace item
							NdWorkspaceDirectory workspaceParent = (NdWorkspaceDirectory)workspaceEntry.getContainerDirectory();
							// This local variable shadows the workspace field.
							NdWorkspace workspace = NdRepositorySupport.getWorkspace(workspaceParent);
							boolean prevEventsEnabled = workspace.isEventSendingEnabled();
							workspace.setEventSendingEnabled(false);
							
							NdLocation workspaceLocation = null;
							try {
								workspaceLocation = NdRepositorySupport.getLocation(workspaceEntry);
								workspaceParent.removeRepositoryItem(workspaceEntry);
							}
							finally {
								workspace.setEventSendingEnabled(prevEventsEnabled);
							}
							
							wasDeleted = true;
							notifyVersionChange(workspaceLocation, false, 3);
						}
					} else {
						// entries locked by us or already up to date are skipped
						if ((!workspaceUser.equals(versionInfo.getOwner()) || versionInfo.getOwner() == null)
							&& !versionInfo.getCurrentVersionId().equals(getEntryVersionId(workspaceEntry, versionInfo))) {
							// update the Workspace Item
							copyItemContent(vItem, workspaceEntry, entryAttributes);
							itemUpdated = true;
						}
					}
				}

				// Send an UPDATED workspace event if the item did not get deleted or if the 
				// current version Id is not the same as the version Id on the item attribute.
				if (!wasDeleted && (fromRevert || itemUpdated || !vrVersion.equals(getEntryVersionId(workspaceEntry, versionInfo)))) {
					// send version event if updated.
					notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), false, 1);
				}
			}
		} catch (NdRepositoryException reposEx) {
			// Name conflicts pass through unwrapped so update() can collect the conflicting
			// entries; other failures are wrapped with the display name.
			if (reposEx instanceof NdRepositoryVersionNameConflictException) {
				throw reposEx;
			}

			throw new NdRepositoryException(NdStrings.formatOne("UpdateItemFailed", displayName), reposEx);
		}
	}

	void copyItemContent(NdRepositoryItem sourceItem, NdRepositoryItem targetItem, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
		// Uses the storage repository's own copy when it supports one; otherwise the copy is made
		// generically.
		if (NdRepositorySupport.isOptimizedOperationSupported(sourceItem)) {
			NdOptimizedRepository optimizedRepository = (NdOptimizedRepository)NdRepositorySupport.getStorageEntry(NdRepositorySupport.getRepository(sourceItem));

			// perform an optimized clone operation
			optimizedRepository.copyItem(sourceItem, targetItem, attributes);
		}
		else {
			// map the target entry to perform copy
			NdRepositorySupport.copyItem(sourceItem, targetItem, attributes);
		}
	}

	void copyEntryAttributesTo(NdRepositoryEntry sourceEntry, NdRepositoryEntry targetEntry, NdRepositoryEntryAttribute[] attributes)
		throws NdRepositoryException {
		if (NdRepositorySupport.isOptimizedOperationSupported(sourceEntry)) {
			NdOptimizedRepository optimizedRepository = (NdOptimizedRepository)NdRepositorySupport.getStorageEntry(NdRepositorySupport.getRepository(sourceEntry));

			// perform an optimized clone operation
			optimizedRepository.copyEntryAttributes(sourceEntry, targetEntry, attributes);
		}
		else {
			// map the target entry to perform copy
			NdRepositorySupport.copyEntryAttributes(sourceEntry, targetEntry, attributes);
		}
	}

	/**
	 * An entry with a non-empty version id or a last check-in user is never local. Past that, an
	 * explicit locallycreated=true makes it local. An item with neither marker also counts as
	 * local, and so does a directory whose children are all local, including an empty directory.
	 * Only the root, which has no container, is never local.
	 */
	boolean isLocallyCreated(NdRepositoryEntry entry) throws NdRepositoryException {
		// an entry without a container directory is not locally created
		NdRepositoryDirectory parentDir = entry.getContainerDirectory();
		if (parentDir == null) {
			return false;
		}

		NdRepositoryEntryAttribute[] current = parentDir.getRepositoryEntryAttributes(entry);
		Object incomingWorkingVersion = null;
		Object incomingCmVersion = null;

		boolean isLocal = false;
		if (current != null && current.length > 0) {
			for (int i = 0; i < current.length; i++) {
				NdRepositoryEntryAttribute att = current[i];
				
				if ("innovatorItemVersionId".equals(att.getAttbId())) {
					// Check to see if the repository already defined a version for this item
					String val = att.getAttbValue();
					if (val != null && val.length() > 0) {
						return false;
					}
				}
				
				if ("entryLastCheckInUser".equals(att.getAttbId())) {
					// Check to see if the repository already contains this item
					String val = att.getAttbValue();
					if (val != null && val.length() > 0) {
						return false;
					}
				}
				
				if (!isLocal && "com.quarilix.repository.local.locallycreated".equals(att.getAttbId()) && "true".equals(att.getAttbValue())) {
					isLocal = true;
				}
			}
		}
		
		if (isLocal == true) {
			return true;
		}

		// otherwise a directory is only local if all of its entries are
		if (entry instanceof NdRepositoryDirectory) {
			NdRepositoryEntry[] repEntries =((NdRepositoryDirectory) entry).getRepositoryEntries();

			if(repEntries != null && repEntries.length > 0) {
				for(int i = 0; i < repEntries.length; i++) {
					if(!isLocallyCreated(repEntries[i])) {
						return false;
					}
				}
			}
		}
		return true;
	}
	
	
	/**
	 * In shared mode the attributes come from the attic's container, the physical directory that
	 * holds the attic.
	 */
	protected void updateDirectory(NdRepositoryDirectory workspaceEntry, NdRepositoryDirectory atticDirectory, NdNativeRepositoryVersionInfo versionInfo,
		boolean fromRevert) throws NdRepositoryException {
		String entryName = workspaceEntry.getName();

		String displayName = getDisplayName(workspaceEntry);

		if (displayName == null || displayName.length() == 0) {
			displayName = entryName;
		}

		NdRepositoryDirectory theirEntry;
		if (privateWorkspace) {
			theirEntry = atticDirectory;
		} else {
			theirEntry = atticDirectory.getContainerDirectory();
		}
		boolean wasUpdated = false;
		try {
			if (versionInfo != null) {
				if (isLocallyCreated(workspaceEntry) == true) {
					throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), new NdRepositoryEntry[] { workspaceEntry });
				}

				// A directory recorded as deleted is removed from the workspace and announced by a
				// delete event (3).
				if(versionInfo.isEntryDeleted() && workspaceEntry != null) {
					workspaceEntry.getContainerDirectory().removeRepositoryDirectory(workspaceEntry);
					notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), false, 3);
				}
				else {					
					String vrVersion = getEntryVersionId(workspaceEntry, versionInfo);
					String generatedVersion = versionInfo.getCurrentVersionId();
	
					boolean versionMatch = generatedVersion.equals(vrVersion); 
					if (fromRevert == true) {
	
						if (!versionMatch) {
							copyEntryAttributesTo(theirEntry, workspaceEntry, null);
							wasUpdated = true;
						}
					}
					else {
						// try the update entry
						if (workspaceUser.equals(versionInfo.getOwner()) != true) {
							if (!versionMatch) {
								copyEntryAttributesTo(theirEntry, workspaceEntry, null);
								wasUpdated = true;
							}
						}
					}
					if(wasUpdated) {
						notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), true, 1);
					}
				}
			}
			else {
				// With no version info, only a global deletion produces an event: delete (3) if
				// the directory is marked deleted, update (1) otherwise.
				if (isGloballyDeleted(((NdWorkspaceDirectory)workspaceEntry).getLocation())) {
					boolean isUnknown = ((NdWorkspaceDirectory)workspaceEntry).isDeleted();
					if(isUnknown) {
						notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), true, 3);
					}
					else {
						notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), true, 1);
					}
				}
			}

		} catch (NdRepositoryException reposEx) {
			if (reposEx instanceof NdRepositoryVersionNameConflictException) {
				throw reposEx;
			}

			throw new NdRepositoryException(NdStrings.formatOne("UpdateItemFailed", displayName), reposEx);
		}
	}

	protected void _updateDirectoryEntries(NdRepositoryDirectory entryDir, boolean recursive, Vector errorList)
		throws NdRepositoryException {
		
		// Without an attic the directory has no versioned content; only a global deletion of the
		// directory itself is handled.
		NdRepositoryDirectory atticDir = getAtticDirectory(entryDir, false, "");
		NdLocation dirLocation = NdRepositorySupport.getLocation(entryDir);
		if(atticDir == null) {
			if (isGloballyDeleted(dirLocation)) {
				update(new NdRepositoryEntry[] { entryDir });
			}
			return;
		}
		
		if (isLocallyCreated(entryDir) == true) {
			throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), new NdRepositoryEntry[] { entryDir });
		}

		NdRepositoryEntry[] containerItems;
		try {
			// An unreadable directory counts as empty, so an authorization failure skips its
			// children instead of failing the update.
			containerItems = entryDir.getRepositoryEntries();
		}
		catch(NdRepositoryAuthorizationException exception) {
			containerItems = new NdRepositoryEntry[0];
		}
		
		if (containerItems != null && containerItems.length > 0) {
			
			// Order matters: existing children are updated first, then subdirectories recursively
			// by location. Directories and items present only in the attic are added afterwards.
			update(containerItems);
			
			for (int i = 0; i < containerItems.length; i++) {
				NdRepositoryEntry childEntry = containerItems[i];
				
				if (recursive && childEntry instanceof NdRepositoryDirectory) {
					NdLocation location = NdRepositorySupport.getLocation(childEntry);
					update(location, recursive);
				}
			}
		}
		
		NdRepositoryEntry[] atticItems;
		try
		{
			atticItems = atticDir.getRepositoryEntries();
		}
		catch(NdRepositoryAuthorizationException exception) {
			atticItems = new NdRepositoryEntry[0];
		}
		
		if(atticItems != null && atticItems.length > 0) {
			NdWorkspace ws = ((NdWorkspace)workspace);
			boolean prevEventsEnabled = ws.isEventSendingEnabled();
			
			for(int i = 0; i < atticItems.length; i++) {
				if(atticItems[i] instanceof NdRepositoryDirectory) {
					String dirName = atticItems[i].getName();
					NdNativeRepositoryVersionInfo versionInfo = getVersionInfo((NdRepositoryDirectory)atticItems[i], dirName, true);
					
					// Directories without an info, or recorded as deleted, are not recreated.
					if(versionInfo == null || versionInfo.isEntryDeleted()){
						continue;
					}
					
					// A directory missing from the workspace view but present physically means the
					// view is stale. The update stops rather than creating a second directory.
					if(entryDir.lookupRepositoryEntry(dirName) == null){
						NdRepositoryEntry potentialExistingEntry = ((NdRepositoryDirectory)((NdWorkspaceEntry)entryDir).getPhysicalRepositoryEntry()).lookupRepositoryEntry(dirName);
						if(potentialExistingEntry instanceof NdRepositoryDirectory){
							throw new NdRepositoryException(NdStrings.formatOne("WorkspaceStateIsOutdatedRefreshWorkspaceIsRecommended", entryDir.getName()));
						}
						
						// need to add in a new directory and get the items..
						NdWorkspaceDirectory newDirectory = ((NdWorkspaceDirectory)entryDir).createWorkspaceDirectory(dirName, false);
						NdRepositoryEntryAttribute[] attributes = atticDir.getRepositoryEntryAttributes(atticItems[i]);
						
						// Events are off while the directory is added; one create event (2) is
						// sent afterwards, and the previous setting is restored even on failure.
						ws.setEventSendingEnabled(false);
						try
						{
							entryDir.addRepositoryDirectory(newDirectory, attributes);
							entryDir.setRepositoryEntryAttributes(newDirectory, new NdRepositoryEntryAttribute[]{
									new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated", null),
									new NdRepositoryEntryAttribute("innovatorName", dirName)});
						}
						finally {
							ws.setEventSendingEnabled(prevEventsEnabled);
						}
						notifyVersionChange(NdRepositorySupport.getLocation(newDirectory), false, 2);
						
						if(recursive) {
							populateDirectory((NdRepositoryDirectory)atticItems[i], newDirectory, recursive, false, errorList);
						}
					}
				}
			}
			
			// Check for unknown but Versioned items
			Vector conflictingEntries = new Vector();
			
			Enumeration belongingItems = getVersionedEntryNames(atticDir, false);
			while (belongingItems.hasMoreElements() == true) {
				
				String itemName = (String)belongingItems.nextElement();
				
				// Look in the workspace for existing entries
				NdRepositoryEntry existingItem = ((NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(entryDir)).lookupRepositoryEntry(itemName);
				
				// Do some null value checking
				NdRepositoryItem currentItem = null;
				
				// Try to get an NdRepositoryItem
				if ((existingItem instanceof NdRepositoryItem)) {
					currentItem = (NdRepositoryItem)existingItem;
				}
				
				// Check also for pre-initialized dir workspace entries
				if (currentItem == null) {
					// try for an existing entry - but as a mapped item
					existingItem = entryDir.lookupRepositoryEntry(itemName);
					if (existingItem instanceof NdRepositoryItem) {
						currentItem = (NdRepositoryItem)existingItem;
					}
				}
		
				// A versioned name held by something other than an item is a name conflict.
				// Conflicts are thrown together after all names are handled.
				if (currentItem == null) {
					if (existingItem != null) {
						conflictingEntries.addElement(existingItem);
					}
					else {
						NdNativeRepositoryVersionInfo currentVersionInfo = getVersionInfo(atticDir, itemName, false);
						NdNativeRepositoryLabelInfo currentLabelInfo = getLabelInfo(atticDir, itemName, false);
						populateItem(atticDir, itemName, (NdWorkspaceDirectory)entryDir, currentVersionInfo, currentLabelInfo, false, errorList);
					}
				}
			}
			
			if (conflictingEntries.size() > 0) {
				// we want the UpdateDir command to fail if there are conflicting entries
				NdRepositoryEntry[] entries = new NdRepositoryEntry[conflictingEntries.size()];
				conflictingEntries.copyInto(entries);
		    	throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), entries);
			}
		}
	}

	private void setLabelOnEntry(NdRepositoryEntry entry, NdRepositoryDirectory atticDirectory, NdNativeRepositoryLabelInfo labelInfo, String label)
		throws NdRepositoryException {
		String entryName = entry.getName();
		String displayName = getDisplayName(entry);
		if (displayName == null || displayName.length() == 0) {
			displayName = entryName;
		}
		try {
			if (labelInfo == null) {
				// create a new label info
				labelInfo = new NdNativeRepositoryLabelInfo(entryName);
			}

			// we have a label info - do we have the label we want to add?
			if (labelInfo.hasLabel(label) == false) {
				// The label points at the entry's working version, not necessarily the current
				// one. A label that already exists is left pointing where it was.
				String curWorkingVersion = getEntryVersionId(entry, null);
				if (curWorkingVersion == null) {
					String msg = NdStrings.formatTwo("FailedSetLabelNoneVersionedItem", label, displayName);
					throw new NdRepositoryException(msg);
				}

				// we haven't got the label on the object so lets add it
				labelInfo.setLabel(label, curWorkingVersion);
			}
			// serialize the label info
			serializeLabelInfo(atticDirectory, labelInfo, false);

		} catch (NdRepositoryException reposEx) {
			throw new NdRepositoryException(NdStrings.formatOne("SetLabelFailed", displayName), reposEx);
		}
	}

	private void deleteLabelFromEntry(NdRepositoryEntry entry, NdRepositoryDirectory atticDirectory, NdNativeRepositoryLabelInfo labelInfo, String label)
		throws NdRepositoryException {
		String entryName = entry.getName();
		String displayName = getDisplayName(entry);
		if (displayName == null || displayName.length() == 0) {
			displayName = entryName;
		}

		try {
			// we have a label info - do we have the label we want to delete?
			if (labelInfo != null) {
				if (labelInfo.hasLabel(label) == true) {
					// delete the label
					labelInfo.deleteLabel(label);
				}
				// serialize label to repository
				serializeLabelInfo(atticDirectory, labelInfo, false);
			}

		} catch (NdRepositoryException reposEx) {
			throw new NdRepositoryException(NdStrings.formatOne("DeleteLabelFailed", displayName), reposEx);
		}
	}

	/**
	 * Taking a lock already held by this user succeeds silently. Nothing is persisted here; the
	 * caller serializes the info.
	 */
	private void lockEntry(NdNativeRepositoryVersionInfo versionInfo, String displayName) throws NdRepositoryException {
		if (versionInfo.getOwner() == null) {
			// the entry is available

			// lock the entry
			versionInfo.setOwner(workspaceUser);

		} else {
			if (workspaceUser.equals(versionInfo.getOwner()) != true) {
				// the entry is locked by another user
				String msg = NdStrings.formatTwo("LockFailed2", displayName, versionInfo.getOwner());
				throw new NdRepositoryException(msg);
			}

		}
	}

	/**
	 * Only the holder can unlock; an unlocked entry or another user's lock is an error.
	 */
	private String unlockEntry(NdNativeRepositoryVersionInfo versionInfo) throws NdRepositoryException {
		// the result message
		String resultMsg = null;

		if (versionInfo.getOwner() == null) {
			// cannot unlock - nobody has locked the object
			String msg = NdStrings.formatOne("UnlockFailedNotLocked", versionInfo.getItemName());
			throw new NdRepositoryException(msg);

		} else {
			if (workspaceUser.equals(versionInfo.getOwner()) == true) {
				// owner is ready to unlock the object
				versionInfo.setOwner(null);

				// finish the result message
				resultMsg = NdStrings.formatOne("UnlockCompleted", versionInfo.getItemName());

			} else {
				// the entry is locked by another user
				String msg = NdStrings.formatTwo("UnlockFailed2", versionInfo.getItemName(), versionInfo.getOwner());
				throw new NdRepositoryException(msg);
			}

		}

		return resultMsg;
	}

	/**
	 * Items first, then subdirectories. Each new directory is added with events off and announced
	 * by one create event (2) before it is filled.
	 */
	private void populateDirectory(NdRepositoryDirectory masterDir, NdWorkspaceDirectory workspaceDir, boolean recursive, boolean isLocallyCreated,
		Vector errorList) throws NdRepositoryException {
		
		// check all the items in the master directory
		Enumeration belongingItems = getVersionedEntryNames(masterDir, false);

		while (belongingItems.hasMoreElements() == true) {
			// get the item name of the current entry
			String itemName = (String)belongingItems.nextElement();

			// get the current version info
			NdNativeRepositoryVersionInfo currentVersionInfo = getVersionInfo(masterDir, itemName, false);
			// get the current label info
			NdNativeRepositoryLabelInfo currentLabelInfo = getLabelInfo(masterDir, itemName, false);
			populateItem(masterDir, itemName, workspaceDir, currentVersionInfo, currentLabelInfo, isLocallyCreated, errorList);
		}

		if (recursive) {
			NdRepositoryEntry[] containerEntries;
			
			try {
				containerEntries = masterDir.getRepositoryEntries();
			}
			catch(NdRepositoryAuthorizationException exception) {
				containerEntries = new NdRepositoryEntry[0];
			}
			
			if (containerEntries != null && containerEntries.length > 0) {
				for (int i = 0; i < containerEntries.length; i++) {
					NdRepositoryEntry containerEntry = containerEntries[i];

					if (containerEntry instanceof NdRepositoryDirectory) {
						String containerName = containerEntry.getName();
						
						NdWorkspaceDirectory newDirEntry;
						
						newDirEntry = workspaceDir
							.createWorkspaceDirectory(containerName, isLocallyCreated);
						
						NdRepositoryEntryAttribute[] containerAttrs = withCurrentVersionAttribute(masterDir.getRepositoryEntryAttributes(containerEntry), (NdRepositoryDirectory)containerEntry);
						
						NdWorkspace ws = NdRepositorySupport.getWorkspace(workspaceDir);
						boolean prevEventsEnabled = ws.isEventSendingEnabled();
						ws.setEventSendingEnabled(false);

						try
						{
							workspaceDir.addRepositoryDirectory(newDirEntry, containerAttrs);
							workspaceDir.setRepositoryEntryAttributes(newDirEntry, new NdRepositoryEntryAttribute[] {
									new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated", null) });
						}
						finally {
							ws.setEventSendingEnabled(prevEventsEnabled);
						}
						
						// CREATED event
						NdLocation newDirLocation = NdRepositorySupport.getLocation(newDirEntry);
						notifyVersionChange(newDirLocation, false, 2);

						populateDirectory((NdRepositoryDirectory)containerEntry, newDirEntry, recursive, isLocallyCreated, errorList);
						
						// in a labeled workspace an empty directory is removed unless the label names one of its versions
						boolean shouldDeleteEmptyDir = false;
						NdRepositoryEntry[] checkEntries = newDirEntry.getRepositoryEntries();
						// In a labeled workspace an empty new directory is removed unless the
						// label names one of its versions; its removal is announced with a delete
						// event (3).
						if((checkEntries == null || checkEntries.length == 0) && (workspaceLabel != null) && (workspaceLabel.length() > 0)){
							shouldDeleteEmptyDir = true;
							
							NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(masterDir, containerName, false);
							if(labelInfo != null){
								NdNativeRepositoryVersionInfo subVersionInfo = getVersionInfo((NdRepositoryDirectory)containerEntry, containerName, true);
								String version = labelInfo.getVersionByLabel(workspaceLabel);
								String[] versions = subVersionInfo.getVersions();
								for (int v = 0; v < versions.length; v++) {
									if (version.equals(versions[v])) {
										shouldDeleteEmptyDir = false;
										break;
									}
								}
							}
						}

						if (shouldDeleteEmptyDir) {
							ws.setEventSendingEnabled(false);
							
							try {
								workspaceDir.removeRepositoryDirectory(newDirEntry);
							}
							finally {
								ws.setEventSendingEnabled(prevEventsEnabled);
							}
							
							// NO event has been fired to the client so need to notify of delete
							notifyVersionChange(newDirLocation, true, 3);
						}
					}
				}
			}
		}
	}

	/**
	 * If the source carries no non-empty version id, one is added. It is the directory's current
	 * version, or "1" when no info exists, e.g. an info at version "4" appends
	 * innovatorItemVersionId=4. The attribute is also written onto the source directory, not only
	 * into the returned copy.
	 */
	private NdRepositoryEntryAttribute[] withCurrentVersionAttribute(NdRepositoryEntryAttribute[] source, NdRepositoryDirectory sourceContainer) throws NdRepositoryException {
		boolean addVersionAttribute = true;
		for (int i = 0; i < source.length; i++) {
			if ("innovatorItemVersionId".equals(source[i].getAttbId()) && source[i].getAttbValue() != null && source[i].getAttbValue().length() > 0) {
				addVersionAttribute = false;
				break;
			}
		}

		if (addVersionAttribute) {
			// need to fake in an initial version id.. this will be updated fully on a checkout.
			//
			String version;
			NdNativeRepositoryVersionInfo info = getVersionInfo(sourceContainer, sourceContainer.getName(), true);
			if (info != null) {
				version = info.getCurrentVersionId();
			}
			else {
				version = "1";
			}
			
			NdRepositoryEntryAttribute versionAttribute = new NdRepositoryEntryAttribute("innovatorItemVersionId", version);
			
			sourceContainer.getContainerDirectory()
				.setRepositoryEntryAttributes(sourceContainer, new NdRepositoryEntryAttribute[] { versionAttribute});
			
			NdRepositoryEntryAttribute[] newAtts = new NdRepositoryEntryAttribute[source.length + 1];
			System.arraycopy(source, 0, newAtts, 0, source.length);
			newAtts[source.length] = versionAttribute;
			source = newAtts;
		}

		return source;
	}

	// Populates an individual item into the directory
	protected void populateItem(NdRepositoryDirectory masterDir, String itemName, NdWorkspaceDirectory workspaceDir, NdNativeRepositoryVersionInfo currentVersionInfo,
		NdNativeRepositoryLabelInfo currentLabelInfo, boolean isLocallyCreated, Vector errorList) throws NdRepositoryException {
		
		// A missing version info is collected as an error so population continues with the next
		// entry. Directory infos are skipped here.
		if(currentVersionInfo == null) {
			
			String fullEntryLocation = NdRepositorySupport.getLocation(masterDir).toString() + "/" + itemName;
			NdRepositoryException ex = new NdRepositoryException(NdStrings.formatOne("PopulateEntryFailedBecauseItsVersionInfoHasBeenDamaged", fullEntryLocation));
			errorList.addElement(ex);
			
		}else if (currentVersionInfo.isDirectoryEntry() == false) {

			String currentItemWorkingId = null;

			// In a labeled workspace an entry with no label info is not populated.
			if ((workspaceLabel != null) && (workspaceLabel.length() > 0)) {
				if (currentLabelInfo != null) {
					// get the version for the specified workspaceLabel and not the current working id
					currentItemWorkingId = currentLabelInfo.getVersionByLabel(workspaceLabel);
				}
			} else {
				// just get the current working ID
				currentItemWorkingId = currentVersionInfo.getCurrentVersionId();
			}

			// we need to retrieve a version of the object either for the current working version
			// or for a specified workspaceLabel of the current version
			if (currentItemWorkingId != null) {
				// create the masterItem
				NdRepositoryItem masterItem = (NdRepositoryItem)masterDir.lookupRepositoryEntry(itemName + "_" + currentItemWorkingId);

				// we should always get an item in return
				if (masterItem != null) {
					boolean isDeleted;
					
					if (currentVersionInfo.hasDeletedProperty()) {
						isDeleted = currentVersionInfo.isEntryDeleted();
					}
					else {
						isDeleted = isItemDeleted(masterItem);
					}

					// if the master item has been deleted globally do not copy it back to the 
					// workspace
					if (!isDeleted) {
						NdWorkspaceItem newItemEntry = workspaceDir.createWorkspaceItem(itemName, isLocallyCreated);

						// set encryption and event sending flags
						NdWorkspace ws = NdRepositorySupport.getWorkspace(workspaceDir);
						boolean prevEncryptionEnabled = ws.isEncryptionEnabled();
						// Encryption and events are off while content is copied and restored in
						// finally. Events are suppressed so only the single create event (2) below
						// reaches listeners.
						ws.enableEncryption(false);
						boolean prevEventsEnabled = ws.isEventSendingEnabled();
						ws.setEventSendingEnabled(false);

						try
						{
							NdRepositoryEntryAttribute[] itemAttributes = new NdRepositoryEntryAttribute[] {
									new NdRepositoryEntryAttribute("innovatorName", itemName) };
							
							workspaceDir.addRepositoryItem(newItemEntry, new NdRepositoryItemContent(""), new NdRepositoryEntryAttribute[] {});
							copyItemContent(masterItem, newItemEntry, itemAttributes);
						}
						finally {
							ws.enableEncryption(prevEncryptionEnabled);
							ws.setEventSendingEnabled(prevEventsEnabled);
						}
						
						NdLocation newItemLocation = NdRepositorySupport.getLocation(newItemEntry);
						notifyVersionChange(newItemLocation, false, 2);
					}
				} else {
					// there is an error with the master repository !
					String msg = NdStrings.formatTwo("VersioningRepositoryItemWithVersionDoesNotExist", itemName, currentItemWorkingId);
					// An info pointing at a version item that does not exist is an error and stops
					// population.
					throw new NdRepositoryException(msg);
				}
			}
		}
	}

	/**
	 * Returns the directory that holds the version items and infos for the entry. In shared mode
	 * that is "__Attic" inside the physical directory: inside the entry itself for a directory,
	 * inside its container for an item. With create false the result may be null.
	 */
	NdRepositoryDirectory getAtticDirectory(NdRepositoryEntry entry, boolean create, String comment) throws NdRepositoryException
	{
		NdRepositoryDirectory theirEntry;
		
		if(privateWorkspace) {
			theirEntry = getRemoteAtticDirectory(entry, create, comment);
		}
		else {
			NdRepositoryDirectory entryContainerdir;
			
			if (entry instanceof NdRepositoryDirectory) {
				entryContainerdir = (NdRepositoryDirectory)entry;
			}
			else {
				entryContainerdir = entry.getContainerDirectory();
			}
			
			NdRepositoryDirectory physicalEntryContainerdir = (NdRepositoryDirectory)NdRepositorySupport
				.getStorageEntry(entryContainerdir);
			
			theirEntry = (NdRepositoryDirectory)physicalEntryContainerdir.
			lookupRepositoryEntry("__Attic");
			
			if(theirEntry == null && create)
			{
				// the attic is added to the physical repository
				theirEntry = physicalEntryContainerdir.
					createRepositoryDirectory("__Attic");
				
				physicalEntryContainerdir.addRepositoryDirectory(theirEntry, new NdRepositoryEntryAttribute[] {});
			}
		}
		
		return theirEntry;
	}
				  
	/**
	 * Finds the mirror of the entry's directory in the versioning repository. If the path names an
	 * item there, the sibling "<dir>__Attic" directory is used instead. With create false a
	 * missing mirror gives null, and a missing versioning repository is reported as a connection
	 * failure.
	 */
	private NdRepositoryDirectory getRemoteAtticDirectory(NdRepositoryEntry entry, boolean create, String comment) throws NdRepositoryException
	{
		if (versioningRepository == null) {
			String repositoryDescription = connection.getSystemDescription();

			throw new NdRepositoryVersionScmConnectionException(NdStrings.formatOne("ScmServerConnectionCouldNotBeEstablishedFor", repositoryDescription));
		}
		

		NdRepositoryDirectory entryContainerdir;
		if (entry instanceof NdRepositoryDirectory) {
			entryContainerdir = (NdRepositoryDirectory)entry;
		}
		else {
			entryContainerdir = entry.getContainerDirectory();
		}
		
		NdLocation parentLocation = getEntryLocation(entryContainerdir);
		String curDirName = "";
		if(!(entryContainerdir instanceof NdRepository)) {
			curDirName = entryContainerdir.getName();
		}
		String entryName = curDirName;
		NdRepositoryDirectory vrEntry = null;
		
		// Check if the parent location defines the location of a directory
		// and get the versioning entry for that location
		if(parentLocation.getComponentLength() == 0) {
			vrEntry = versioningRepository;
		}
		else {
			NdRepositoryEntry theirEntry = NdRepositorySupport.lookupEntry(versioningRepository, parentLocation);
			
			if(theirEntry instanceof NdRepositoryDirectory) {
				vrEntry = (NdRepositoryDirectory)theirEntry;
			}
			else if(theirEntry instanceof NdRepositoryItem) {
				String atticName = new StringBuffer().append(curDirName).append("__Attic").toString();
				parentLocation = parentLocation.removeLastExternalComponent().appendExternalComponent(atticName);
				vrEntry = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, parentLocation);
			}
		}

		// The parent location will not have an attic directory
		// Add the attic to the parent location only if create
		// is true, return null otherwise.
		if (vrEntry == null && create) {
			// Traverse location and create parent location where attic directory does not exist
			NdRepositoryDirectory currVrEntry = versioningRepository;
			// the matching directory in the workspace
			NdRepositoryDirectory currWorkspaceEntry = workspace;
			
			boolean entryIsDirectory = false;
			
			// Get the tokenizer for traversal
			StringTokenizer tokens = new StringTokenizer(parentLocation.toString(), FILE_SEPARATOR);
			
			// Save the final location component (could be file or dir)
			int elementCount = parentLocation.getComponentLength();

			// Walk through each path element
			int curElem = 0;
			
			// The current Directory element name
			String dirName;
			
			// StringTokenizer skips empty tokens, so the leading "/" of the location yields no
			// component and curElem counts real components only.
			while (tokens.hasMoreTokens() == true && currVrEntry != null) {
				curElem++;
				// the path element
				String pathElem = tokens.nextToken();
				
				// This will always be part of the path based on
				// the location passed in.
				dirName = pathElem;
				
				// If the current element represents the last path component
				// of the location continue with the check based on the entry type
				if(curElem == elementCount) {
					dirName = entryName;
					// check what type of entry we have
					if(entry instanceof NdRepositoryDirectory) {
						entryIsDirectory = true;
					}
				}
				
				// Find vrDir and nonVrDir with version info in current location dir
				NdRepositoryDirectory theirDir = (NdRepositoryDirectory)currVrEntry
					.lookupRepositoryEntry(pathElem);
				
				NdRepositoryDirectory ourDir = (NdRepositoryDirectory)currWorkspaceEntry
					.lookupRepositoryEntry(dirName);
				
				if(theirDir == null) {
					// Directory does not exist in current location of vr table
					// Create the directory and add to current location
					theirDir = currVrEntry.createRepositoryDirectory(pathElem);
					currVrEntry.addRepositoryDirectory(theirDir, new NdRepositoryEntryAttribute[] {});
					
					// Get the attic directory for the work directory and check-in 
					// the work directory if the current path component is not a
					// work entry directory
					NdLocation dirLocation = NdRepositorySupport.getLocation(theirDir);
					if(isGloballyDeleted(dirLocation)) {
						NdRepositoryVersionMetadata metadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
						metadata.removeDeletedEntry(dirLocation);
						stateSerializer.serializeRepositoryVersionMetadata(metadata, metadataItem);
					}
					// For the last component of a directory entry no nested check-in is made,
					// because the caller is already checking that directory in. Every directory
					// checked in here is recorded so the outer check-in skips it.
					if(!entryIsDirectory) {
						checkInEntries(new NdRepositoryEntry[] { ourDir }, comment);
						// processedDirectories is always set by this point, because only
						// checkInEntries passes create=true and it creates the table first.
						processedDirectories.put(dirLocation.toString(), dirLocation);
					}
				}
				// Set currDir and nonVrDir to current location paths for next iteration
				currVrEntry = theirDir;
				currWorkspaceEntry = ourDir;	
			}
			return (NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(currVrEntry);
		}
		return (NdRepositoryDirectory)NdRepositorySupport.getStorageEntry(vrEntry);
	}

	private synchronized void serializeVersionInfo(NdRepositoryDirectory entryDir, NdNativeRepositoryVersionInfo versionInfo)
		throws NdRepositoryException {
		stateSerializer.serializeVersionInfoState(entryDir, versionInfo);
	}

	/* package */synchronized NdNativeRepositoryVersionInfo getVersionInfo(NdRepositoryDirectory entryDir, String entryFile, boolean isDirectory)
		throws NdRepositoryException {
		// A null directory yields null rather than an error, so callers pass unchecked attic
		// lookups straight in.
		if (entryDir == null)
			return null;
		// Names are sanitized for storage before the info is looked up.
		entryFile = NdTemplateManager.sanitizeStorageName(entryFile);
		try {
			return stateSerializer.deserializeVersionInfoState(entryDir, entryFile, isDirectory);
		} catch (NdRepositoryException e) {
			// The connection test runs first, so a connectivity failure surfaces as the connection
			// exception instead of a deserialization error.
			checkScmConnection(); // force connection test - will throw the appropriate exception!
			// catch deserialization exception .. hopefully reveals if there was connectivity problem or not
			throw new NdRepositoryException(NdStrings.formatOne("DeserializationFailed", entryFile), e);
		}
	}

	/**
	 * Fails if another user holds the stored label info. force true keeps the owner and is used
	 * when taking the lock; force false clears it, so a normal save also releases the lock.
	 */
	private synchronized void serializeLabelInfo(NdRepositoryDirectory entryDir, NdNativeRepositoryLabelInfo labelInfo, boolean force)
		throws NdRepositoryException {
		NdNativeRepositoryLabelInfo oldInfo = getLabelInfo(entryDir, labelInfo.getItemName(), false);
		if (oldInfo != null) {
			String owner = oldInfo.getOwner();
			if (owner != null && owner.length() > 0) {
				if (!workspaceUser.equals(owner)) {
					throw new NdRepositoryException(NdStrings.formatOne("LabelInfoLocked", owner));
				}
				if (!force) {
					labelInfo.setOwner(null);
				}
			}
		}
		try {
			stateSerializer.serializeLabelInfoState(entryDir, labelInfo);
		} catch (NdRepositoryException e) {
			checkScmConnection(); // force connection test - will throw the appropriate exception!
			throw e;
		}
	}

	private synchronized NdNativeRepositoryLabelInfo getLabelInfo(NdRepositoryDirectory entryDir, String entryFile, boolean lockFile)
		throws NdRepositoryException {
		if (entryDir == null)
			return null;
		try {
			// deserialize out the label info
			NdNativeRepositoryLabelInfo labelInfo = stateSerializer.deserializeLabelInfoState(entryDir, entryFile);

			if (labelInfo == null) {
				return null;
			}

			// Locking writes the owner at once, so another workspace is refused by
			// serializeLabelInfo until a non-forced save clears it. Java monitors are reentrant,
			// so the nested synchronized call does not block.
			if (lockFile) {
				// set the owner
				labelInfo.setOwner(workspaceUser);
				// we are about to lock the file so serialize the info now
				serializeLabelInfo(entryDir, labelInfo, true);
			}

			return labelInfo;
		} catch (NdRepositoryException ex) {
			throw new NdRepositoryException(NdStrings.formatOne("FailedDeserializationLabelInfo", entryFile), ex);
		}
	}

	private String getDisplayName(NdRepositoryEntry entry) throws NdRepositoryException
	{
		String displayName = NdRepositorySupport.getRepositoryEntryAttributeValue(entry,
				"innovatorDisplayName");
		
		return displayName;
	}
	
	private NdLocation getEntryLocation(NdRepositoryEntry entry) throws NdRepositoryException {
		return NdRepositorySupport.getLocation(entry);
	}

	private NdRepositoryEntryAttribute[] getItemAttributes(NdRepositoryItem item, String itemVersion, String cmVersionId) throws NdRepositoryException {
		// get the values of the item with an unknown version number
		return buildItemAttributes(item.getContainerDirectory(), item, itemVersion, cmVersionId);
	}

	private NdRepositoryEntryAttribute[] buildItemAttributes(NdRepositoryDirectory dirEntry, NdRepositoryItem item, String itemVersion, String cmVersionId)
		throws NdRepositoryException {
		if (privateWorkspace == false) {
			cmVersionId = null;
		}

		NdRepositoryEntryAttribute[] resultAttrs = null;

		// get the parent entry attributes
		NdRepositoryEntryAttribute[] oldEntryAttrs = dirEntry.getRepositoryEntryAttributes(item);

		Vector resultAttrsVector = new Vector();

		// see if a file name can be retrieved from the attributes
		boolean nameFound = false;

		// copy all the data to the result vector
		if (oldEntryAttrs != null && oldEntryAttrs.length > 0) {
			for (int i = 0; i < oldEntryAttrs.length; i++) {
				if (oldEntryAttrs[i].getAttbValue() != null) {
					// copy over everything but the file name / directory attribute
					if (oldEntryAttrs[i].getAttbId().equals("innovatorName") == false) {
						resultAttrsVector.addElement(oldEntryAttrs[i]);
					} else {
						if (itemVersion != null) {
							// substitute the name
							oldEntryAttrs[i] = new NdRepositoryEntryAttribute("innovatorName", itemVersion);
							resultAttrsVector.addElement(oldEntryAttrs[i]);
							// we have determined the file/directory name from the changed attributes
							nameFound = true;
						} else {
							// take what is in the attributes
							resultAttrsVector.addElement(oldEntryAttrs[i]);
							nameFound = true;
						}
					}
				}
			}

			if (nameFound == false) {
				if (itemVersion != null)
					// could not find the directory attribute so add a new attribute
					resultAttrsVector.addElement(new NdRepositoryEntryAttribute("innovatorName", itemVersion));
			}

			// construct the result attributes array if necessary
			if (resultAttrsVector.size() > 0) {
				// build the array
				resultAttrs = new NdRepositoryEntryAttribute[resultAttrsVector.size()];
				resultAttrsVector.copyInto(resultAttrs);
			}
		}

		if (cmVersionId != null) {
			if (resultAttrs != null) {
				// build the cmVersionId attributes
				NdRepositoryEntryAttribute cmVersionAttributes = new NdRepositoryEntryAttribute("innovatorItemVersionId", cmVersionId);

				// build the additional entry
				NdRepositoryEntryAttribute[] cmAttrs = new NdRepositoryEntryAttribute[resultAttrs.length + 1];
				// copy the previous attributes
				System.arraycopy(resultAttrs, 0, cmAttrs, 0, resultAttrs.length);
				// add a the cm version attribute
				cmAttrs[resultAttrs.length] = cmVersionAttributes;

				return cmAttrs;
			}
		}

		return (resultAttrs != null ? resultAttrs : new NdRepositoryEntryAttribute[0]);
	}

	/**
	 * Returns the entry's "innovatorItemVersionId". It returns "" when the attribute is absent and
	 * cannot be filled in, and null when reading attributes fails. Callers therefore test both
	 * null and length 0.
	 */
	private String getEntryVersionId(NdRepositoryEntry entry, NdNativeRepositoryVersionInfo nativeVersionInfo) {
		String cmVersion = "";
		boolean needUpdate = true;

		String[] attr = new String[] { "innovatorItemVersionId" };
		try {
			NdRepositoryEntryAttribute[] current;

			current = NdRepositorySupport.getRepositoryEntryAttributes(entry, attr);
			if (current != null && current.length > 0) {
				if (current[0].getAttbValue() != null) {
					cmVersion = current[0].getAttbValue();
					needUpdate = false;
				}
			}
		} catch (NdRepositoryException ex) {
			cmVersion = null;
		}

		// Backfill: if the entry has no version attribute and the attic's current version item has
		// none either, both get the current id. The recursive call passes null, so it never
		// recurses further.
		if (needUpdate && nativeVersionInfo != null) {
			// the entry has no version attribute - take the current version if the versioned
			// item for it exists and has no version attribute either, and record it on both
			try {

				String curVrVersion = nativeVersionInfo.getCurrentVersionId();

				// try to get the item.. is ok to have no item since could be a masterdir version info
				String vrItemName = null;
				NdRepositoryItem vrItem = null;
				NdRepositoryDirectory dirEntry = null;
				dirEntry = getAtticDirectory(entry, false, "");
				if (dirEntry != null) {
					vrItemName = entry.getName();
					vrItem = getItem(dirEntry, vrItemName, curVrVersion);
				}
				if (vrItem != null) {
					String curCmVersion = getEntryVersionId(vrItem, null);
					if (curCmVersion == null || curCmVersion.length() == 0) {
						// all is ok so lets update the values of the workspace
						NdRepositoryEntryAttribute[] newWkEntryAttrs = new NdRepositoryEntryAttribute[] { new NdRepositoryEntryAttribute(
							"innovatorItemVersionId", curVrVersion),

						};
						dirEntry.setRepositoryEntryAttributes(vrItem, newWkEntryAttrs);
						entry.getContainerDirectory().setRepositoryEntryAttributes(entry, newWkEntryAttrs);
						cmVersion = curVrVersion;
					}
				}

			} catch (NdRepositoryException ex) {
				cmVersion = null;
			}

		}

		return cmVersion;
	}

	// This method updates all items and directories of a specified location.
	private void updateLocation(NdLocation location, boolean recursive) throws NdRepositoryException {
		Vector errorList = new Vector();
		
		// The root may come as no components or as one empty component. Both update the whole
		// workspace after resetting its entries.
		if ((location.getComponents().length == 0)
			|| ((location.getComponents().length == 1) && (location.getComponents()[0].length() == 0))) {
			
			if(workspace instanceof NdWorkspace) {
				((NdWorkspace) workspace).resetEntries();
			}
			
			_updateDirectoryEntries(workspace, recursive, errorList);
		}
		else {
			// the local entry from the workspace
			NdRepositoryEntry uncFileEntryDir = NdRepositorySupport.lookupEntry(workspace, location);
	
			if (uncFileEntryDir != null) {
				if (uncFileEntryDir instanceof NdWorkspaceDirectory) {
					_updateDirectoryEntries((NdWorkspaceDirectory)uncFileEntryDir, recursive, errorList);
				}
				
				// If we are looking at a direcotry, need to check for added items and directories
				update(new NdRepositoryEntry[] { uncFileEntryDir } );
			}
			else {
				// check whether it is a deletion at a higher level
				String dirName = location.toString();

				// try to get an item from within
				NdRepositoryEntry localEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
				
				// An item has no entry of its own at its path, so its info
				// "<name>_version_info.xml" in the parent is looked up instead.
				if(localEntry == null) {
					String nametest = location.getComponent(location.getComponentLength() - 1);
					nametest = nametest + "_version_info.xml";
					NdLocation nt = location.removeLastExternalComponent().appendExternalComponent(nametest);
					localEntry = NdRepositorySupport.lookupEntry(versioningRepository, nt);
				}
				
				// A missing location that is recorded as globally deleted is not an error.
				if (localEntry == null) {
					if (isGloballyDeleted(location)) {
						return;
					}
					else {
						throw new NdRepositoryVersionException(NdStrings.formatOne("PathDoesNotRepresentAVersionedEntry", dirName));
					}
				}
				
				NdWorkspaceDirectory currWorkspaceDir = (NdWorkspaceDirectory)workspace;
				NdWorkspace ws = ((NdWorkspace)workspace);
				
				NdRepositoryDirectory currWsLocalDir = versioningRepository; 
				
				boolean prevEventsEnabled = ws.isEventSendingEnabled();
				
				// Walk through each path element based on the location passed in
				int componentLength = location.getComponentLength();
				// Intermediate directories missing from the workspace are created with events off,
				// each with one create event (2). Only the last component is populated from
				// versioning.
				for(int i = 0; i < componentLength; i++) {
					// The last component from the location passed in will either
					// be an item or a dir to be checked out
					if(i == componentLength - 1) {
						// If the entry is a file create the item in the
						// workspace and checkout contents from versioning repository
						if(localEntry instanceof NdRepositoryItem) {
							NdRepositoryDirectory localEntryDirectory = localEntry.getContainerDirectory();
							
							// get the entry's version info
							String entryName = location.getComponent(i);
							NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(localEntryDirectory, 
									entryName, false);
							
							// get the entry's labels
							NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(localEntryDirectory, 
									entryName, false);
							populateItem(localEntryDirectory, entryName, currWorkspaceDir, 
									versionInfo, labelInfo, false, errorList);
						}
						else {
							NdWorkspaceDirectory workspaceDir = currWorkspaceDir.createWorkspaceDirectory(location.getComponent(i),false);
							// need to fire a created event back..
							NdRepositoryEntryAttribute[] attrs = localEntry.getContainerDirectory().getRepositoryEntryAttributes(localEntry);
							
							ws.setEventSendingEnabled(false);
							
							try
							{
								currWorkspaceDir.addRepositoryDirectory(workspaceDir, attrs);
							}
							finally
							{
								ws.setEventSendingEnabled(prevEventsEnabled);
							}
							
							copyEntryAttributesTo(localEntry, workspaceDir, null);
							
							NdLocation newItemLocation = NdRepositorySupport.getLocation(workspaceDir);
							notifyVersionChange(newItemLocation, false, 2);
							
							populateDirectory((NdRepositoryDirectory)localEntry, workspaceDir, recursive, false, errorList);
						}
					}
					else {
						// Lookup the entry in the repository to traverse
						NdRepositoryDirectory vrLocalEntry = null;
						vrLocalEntry = (NdRepositoryDirectory)currWsLocalDir.lookupRepositoryEntry(location.getComponent(i));
						
						// Get the entry's attributes
						String name = location.getComponent(i);
						NdRepositoryEntryAttribute[] vrWkEntryAttrs = currWsLocalDir.getRepositoryEntryAttributes(vrLocalEntry);
						
						// Get the workspace directory to traverse
						NdWorkspaceDirectory wkLocalEntry = (NdWorkspaceDirectory)currWorkspaceDir.lookupRepositoryEntry(name);
						if(wkLocalEntry == null) {
							// the entry is not in the workspace we need to create it
							wkLocalEntry = currWorkspaceDir.createWorkspaceDirectory(name, false);
							ws.setEventSendingEnabled(false);
							try
							{
								currWorkspaceDir.addRepositoryDirectory(wkLocalEntry, vrWkEntryAttrs);
							}
							finally
							{
								ws.setEventSendingEnabled(prevEventsEnabled);
							}
							NdLocation newItemLocation = NdRepositorySupport.getLocation(wkLocalEntry);
							notifyVersionChange(newItemLocation, false, 2);
						}
						
						currWsLocalDir = vrLocalEntry;
						currWorkspaceDir = wkLocalEntry;
					}	
				}

			}
		}
		
		// Errors collected while populating surface together as one exception after the whole
		// location has been processed.
		if (errorList.size() > 0) {
			NdRepositoryException[] exceptions = new NdRepositoryException[errorList.size()];
			errorList.copyInto(exceptions);
			throw new NdRepositoryVersionException(exceptions,null);
		}
	}

	private boolean isLocallyCreatedEntry(NdRepositoryDirectory dirEntry, NdRepositoryEntry theirEntry) throws NdRepositoryException {
		if (dirEntry != null) {
			NdRepositoryEntryAttribute[] current = dirEntry.getRepositoryEntryAttributes(theirEntry);
			if (current != null && current.length > 0) {
				for (int i = 0; i < current.length; i++) {
					NdRepositoryEntryAttribute att = current[i];
					if ("com.quarilix.repository.local.locallycreated".equals(att.getAttbId())
						&& TRUE_STRING.equals(att.getAttbValue())) {
						return true;
					}
				}
			}
		}
		return false;
	}

	private void checkInEntries(NdRepositoryEntry[] repositoryEntries, String comment) throws NdRepositoryException {
		if (labeledWorkspace)
			throw new NdRepositoryException(NdStrings.get("CheckInIsDisabledForALabeledWorkspace"));

		// whether the version info has to be serialized
		boolean newHoldFlag = false;

		// check the input
		NdBaseObject.advAssertNonNull(repositoryEntries);

		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();
		// contains new items from a check in
		Vector newItems = new Vector();
		
		if(processedDirectories == null) {
			processedDirectories = new Hashtable();
		}

		if (repositoryEntries.length > 0) {
			// iterate through all the workspace entries
			for (int i = 0; i < repositoryEntries.length; i++) {
				if (repositoryEntries[i] instanceof NdRepositoryDirectory) {
					NdLocation location = NdRepositorySupport.getLocation(repositoryEntries[i]);

					// Directories already checked in while their attic was being created are
					// skipped, so one call never versions the same directory twice.
					if (processedDirectories.get(location.toString()) != null) {
						continue;
					}
				}
				// check the repository entry
				NdBaseObject.advAssertNonNull(repositoryEntries[i]);

				try {
					// get the version descriptor of the repository directory
					NdRepositoryDirectory masterDir = getAtticDirectory(repositoryEntries[i], true, comment);

					// get version info for the current entry
					String entryName = repositoryEntries[i].getName();

					// create the version info
					NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(masterDir, entryName, (repositoryEntries[i] instanceof NdRepositoryDirectory));

					String displayName = getDisplayName(repositoryEntries[i]);
					if (displayName == null || displayName.length() == 0)
						displayName = entryName;

					// this is an existing entry
					// we only have to ensure it's locked by us
					if (ariasVersionInfo != null) {

						// An entry recorded as deleted can be checked in without holding the lock.
						// Ownership is taken here so that the unlockEntry call further down
						// succeeds.
						if(ariasVersionInfo.isEntryDeleted()) {
							ariasVersionInfo.setOwner(workspaceUser);
						}
						else if (workspaceUser.equals(ariasVersionInfo.getOwner()) == false) {
							// Any other existing entry must be locked by this workspace user
							// before it can be checked in.
							throw new NdRepositoryException(NdStrings.formatTwo("CheckInFailedNotLocked", displayName, workspaceUser));
						}
					}

					try {
						// add a new version of the item
						if (ariasVersionInfo == null) {
							if (repositoryEntries[i] instanceof NdRepositoryItem) {
								ariasVersionInfo = new NdNativeRepositoryVersionInfo(entryName);

								addNewItemVersion((NdRepositoryItem)repositoryEntries[i], masterDir, ariasVersionInfo, comment);
								newItems.addElement(repositoryEntries[i]);
							} else {
								ariasVersionInfo = new NdNativeRepositoryVersionInfo(entryName, true);
								addNewDirectoryVersion((NdRepositoryDirectory)repositoryEntries[i], masterDir, ariasVersionInfo, comment);
							}
						} else {
							// we have a preexisting version info
							if (repositoryEntries[i] instanceof NdRepositoryItem) {
								addNewItemVersion((NdRepositoryItem)repositoryEntries[i], masterDir, ariasVersionInfo, comment);
								newHoldFlag = true;
							} else {
								addNewDirectoryVersion((NdRepositoryDirectory)repositoryEntries[i], masterDir, ariasVersionInfo, comment);
							}

							// and then we unlock the entry
							unlockEntry(ariasVersionInfo);

						}
						// Once set, the finally block persists the version info. The flag is never
						// reset, so later entries in the same call are persisted in the finally
						// block as well.
						newHoldFlag = true;
						// Check-in events carry isReload true, unlike notifyVersionChange.
						fireWorkspaceEvent(NdRepositorySupport.getLocation(repositoryEntries[i]), repositoryEntries[i] instanceof NdRepositoryDirectory, 1, true);
					} catch (NdRepositoryException reposEx) {
						String msg = NdStrings.formatOne("FailedCheckIn", displayName);
						throw new NdRepositoryException(msg, reposEx);
					} finally {
						// serialize the changes that we have made
						if (newHoldFlag) {
							serializeVersionInfo(masterDir, ariasVersionInfo);
						}
					}

				} catch (NdRepositoryException exception) {
					// Connection failures abort the whole batch; any other failure is collected
					// and reported with its location once every entry has been tried.
					if (exception instanceof NdRepositoryVersionScmConnectionException) {
						// escalate the exception - it is a connection problem
						throw exception;
					}

					// add the exception to the list of errors
					errors.addElement(exception);
					errorLocations.addElement(NdRepositorySupport.getLocation(repositoryEntries[i]));
				}

			}
		}

		// After new items are checked in, each ancestor below the root that has no version info of
		// its own is checked in too. This way no versioned item sits under an unversioned
		// directory. Passing create true may create attics on the way up.
		if (newItems.size() > 0) {
			// make sure that the directory structure is persistent for items created
			NdRepositoryEntry[] entries = new NdRepositoryEntry[newItems.size()];
			newItems.copyInto(entries);

			for (int i = 0; i < entries.length; i++) {
				for (NdRepositoryDirectory parent = entries[i].getContainerDirectory(); !(parent instanceof NdRepository)
					&& getVersionInfo(getAtticDirectory(parent, true, ""), parent.getName(), true) == null; parent = parent.getContainerDirectory()) {
					checkInEntries(new NdRepositoryEntry[] { parent }, comment);
				}
			}
		}

		if (errors.size() > 0) {

			throw buildVersionException(errors, errorLocations);
		}
	}

	/**
	 * Equal after trim means equal. Otherwise lines are compared one by one.
	 * BufferedReader.readLine accepts "\n", "\r" and "\r\n" alike, so "a\r\nb" and "a\nb" match,
	 * while a trailing space inside a line does not.
	 */
	private boolean sameLines(String localString, String cmString) throws NdRepositoryException {
		try {
			if (!localString.trim().equals(cmString.trim())) {
				String[] localLines = splitLines(localString);
				String[] vrLines = splitLines(cmString);

				if (localLines.length != vrLines.length)
					return false;

				// check all the lines so the files are the same
				for (int i = 0; i < vrLines.length; i++) {
					if (!localLines[i].equals(vrLines[i]))
						return false;
				}
			}
		} catch (IOException ioex) {
			throw new NdRepositoryException(ioex);
		}
		return true;
	}

	private String[] splitLines(String textLines) throws IOException {
		StringReader stringReader = new StringReader(textLines);
		BufferedReader bufferedReader = new BufferedReader(stringReader);
		String line = bufferedReader.readLine();
		// collect the lines
		Vector resultVector = new Vector();

		// loop through the lines of the file
		while (line != null) {
			resultVector.addElement(line);

			line = bufferedReader.readLine();
		}

		bufferedReader.close();

		// set up the lines
		String[] lineArray = new String[resultVector.size()];
		resultVector.copyInto(lineArray);

		return lineArray;
	}

	private void checkOutEntries(NdRepositoryEntry[] repositoryEntries, boolean ignoreMissingEntries) throws NdRepositoryException {
		if (labeledWorkspace)
			throw new NdRepositoryException(NdStrings.get("CheckOutIsDisabledForALabeledWorkspace"));

		// check the input
		NdBaseObject.advAssertNonNull(repositoryEntries);
		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		if (repositoryEntries.length > 0) {
			// iterate through all the workspace entries
			for (int i = 0; i < repositoryEntries.length; i++) {

				// check the repository entry
				NdBaseObject.advAssertNonNull(repositoryEntries[i]);

				// we've got the version info
				String entryName = repositoryEntries[i].getName();

				// Check-out needs version history unless missing entries are ignored. The
				// configuration file is also exempt.
				NdRepositoryDirectory masterDir = getAtticDirectory(repositoryEntries[i], false, "");
				// create the version info
				NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(masterDir, entryName, (repositoryEntries[i] instanceof NdRepositoryDirectory));

				try {
					String displayName = getDisplayName(repositoryEntries[i]);
					if (displayName == null || displayName.length() == 0)
						displayName = entryName;

					// Check to ensure some version history is in the versioning repository
					if (ariasVersionInfo == null) {
						if (ignoreMissingEntries == true) {
							continue;
						}
						if ("com_quarilix_repository_config.cfg".equals(entryName)) {
							continue;
						}
						throw new NdRepositoryException(NdStrings.formatOne("CouldNotFindEntryInVersioningSystem", displayName));
					}

					// we have an entry so replace this with the wkVersionId
					String wkVersionId = getEntryVersionId(repositoryEntries[i], ariasVersionInfo);

					// Check to ensure we have the latest version in the workspace
					if (wkVersionId.equals(ariasVersionInfo.getCurrentVersionId()) == false) {
						throw new NdRepositoryException(NdStrings.formatOne("WorkspaceEntryIsNotUpToDate", displayName));
					}

					// Lock the object
					lockEntry(ariasVersionInfo, displayName);
				} catch (Exception ex) {
					errors.addElement(ex);
					// add the file object
					errorLocations.addElement(NdRepositorySupport.getLocation(repositoryEntries[i]));
				} finally {
					// serialize the changes
					if (ariasVersionInfo != null) {
						serializeVersionInfo(masterDir, ariasVersionInfo);
					}
				}

			}
		}

		if (errors.size() > 0) {

			throw buildVersionException(errors, errorLocations);
		}
	}

	private void revertEntries(NdRepositoryEntry[] repositoryEntries, boolean lockedOnly) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(repositoryEntries);
		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		if (repositoryEntries.length > 0) {
			// iterate through all the wkEntryDir entries
			for (int i = 0; i < repositoryEntries.length; i++) {
				NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry)repositoryEntries[i];
				// check the repository entry
				NdBaseObject.advAssertNonNull(workspaceEntry);

				// we've got the version info
				NdRepositoryDirectory atticDirectory = null;
				NdNativeRepositoryVersionInfo versionInfo = null;

				try {
					atticDirectory = getAtticDirectory(workspaceEntry, false, "");
					versionInfo = getVersionInfo(atticDirectory, workspaceEntry.getName(), workspaceEntry instanceof NdRepositoryDirectory);

					// continue still runs the finally block, so skipped entries are serialized as
					// well.
					if (lockedOnly) {
						// for revert all changes if we have version info and we are the owner
						if (versionInfo == null || versionInfo.getOwner() == null || workspaceUser.equals(versionInfo.getOwner()) == false) {
							// skip out of here only revert locked by that owner
							continue;
						}
					}
					if (workspaceEntry instanceof NdWorkspaceItem) {
						updateItem((NdWorkspaceItem)workspaceEntry, atticDirectory, versionInfo, true);
					}
					else {
						updateDirectory((NdWorkspaceDirectory)workspaceEntry, atticDirectory, versionInfo, true);
					}
					// remove the lock from the entry
					if (versionInfo != null) {
						unlockEntry(versionInfo);
					}

				} catch (NdRepositoryException exception) {
					if (exception instanceof NdRepositoryVersionScmConnectionException) {
						// escalate the exception - it is a connection problem
						throw exception;

					}
					// add the exception to the list of errors
					errors.addElement(exception);
					errorLocations.addElement(NdRepositorySupport.getLocation(repositoryEntries[i]));

				} finally {
					// serialize the changes
					if (versionInfo != null) {
						serializeVersionInfo(atticDirectory, versionInfo);
					}
				}

			}
		}

		if (errors.size() > 0) {

			throw buildVersionException(errors, errorLocations);
		}
	}

	/* package */NdRepositoryEntry lookupVersioningEntry(NdLocation location) throws NdRepositoryException {

		// the entry from the versioning repository
		NdRepositoryEntry localEntry = null;
		if ((privateWorkspace == true) && (versioningRepository != null)) {

			localEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
		} else {

			if (workspace != null) {

				localEntry = NdRepositorySupport.lookupEntry(workspace, location);
			}
		}

		return localEntry;
	}

	/* package */NdVersioningSystemEntry[] listVersionedChildren(NdLocation location) throws NdRepositoryException {
		NdBaseObject.advAssertNonNull(location);
		// try to get the entry of the corresponding location
		NdRepositoryEntry localEntry = lookupVersioningEntry(location);

		// the list of result entries
		Vector validEntries = new Vector();

		// check the error vectors
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		// now we can list the local entry contents
		if (localEntry instanceof NdRepositoryDirectory) {
			NdRepositoryDirectory atticDirectory = getAtticDirectory(localEntry, false, "");

			if (atticDirectory != null) {
				// get the names of the versioned entries
				Enumeration belongingEntries = getVersionedEntryNames(atticDirectory, true);
				while (belongingEntries.hasMoreElements() == true) {
					// get the entry name
					String entryName = (String)belongingEntries.nextElement();

					// get the version info of the entry
					NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(atticDirectory, entryName, false);

					if (versionInfo != null) {
						if (versionInfo.isDirectoryEntry() == true) {
							// If the entry is a folder, it is considered valid
							validEntries.addElement(new NdVersioningSystemEntry(entryName, true, false));
							continue;
						}

						// now check whether we have a matching item
						NdRepositoryItem versionItem = getItem(atticDirectory, entryName, versionInfo.getCurrentVersionId());

						if (versionItem != null) {
							boolean deletedFlag = false;
							if (versionInfo.hasDeletedProperty()) {
								deletedFlag = versionInfo.isEntryDeleted();
							}
							else {
								deletedFlag = isItemDeleted(versionItem);
							}
							
							// the entry is valid since it has the matching version
							validEntries.addElement(new NdVersioningSystemEntry(entryName, false, deletedFlag));
						} else {
							NdLocation entryLocation = location.appendExternalComponent(entryName);

							errorLocations.addElement(entryLocation);
							errors.addElement(new NdRepositoryException(NdStrings.formatOne("MissingVersionedItemInVersioningRepositoryFor", entryLocation)));
						}

					}
				}

				if (privateWorkspace) {
					NdRepositoryEntry[] repositoryEntries = atticDirectory.getRepositoryEntries();

					for (int i = 0; i < repositoryEntries.length; i++) {
						if (repositoryEntries[i] instanceof NdRepositoryDirectory) {
							// we have a repository directory here
							validEntries.addElement(new NdVersioningSystemEntry(repositoryEntries[i].getName(), true, false));
						}
					}
				} else {
					if (localEntry instanceof NdRepositoryDirectory) {
						NdRepositoryEntry[] repositoryEntries = ((NdRepositoryDirectory)localEntry).getRepositoryEntries();

						for (int i = 0; i < repositoryEntries.length; i++) {
							if (repositoryEntries[i] instanceof NdRepositoryDirectory) {
								if (repositoryEntries[i].getName().equals("__Attic") == false) {
									// we have a repository directory here
									validEntries.addElement(new NdVersioningSystemEntry(repositoryEntries[i].getName(), true, false));
								}
							}
						}
					}
				}

			}
		}

		if (errors.size() > 0) {
			throw buildVersionException(errors, errorLocations);
		}

		// get the result array
		NdVersioningSystemEntry[] versionedChildren = new NdVersioningSystemEntry[validEntries.size()];
		validEntries.copyInto(versionedChildren);

		return versionedChildren;

	}

	/* package */String getVersionedContent(NdLocation location) throws NdRepositoryException {
		NdRepositoryItem vrItem = getCurrentItem(location);
		return vrItem.getContent().getData();
	}

	/* package */NdRepositoryEntryAttribute[] getVersionedAttributes(NdLocation location) throws NdRepositoryException {
		NdRepositoryEntry vrItem = NdRepositorySupport.lookupEntry(versioningRepository, location);
		// contains the repository entry attributes
		NdRepositoryEntryAttribute[] entryAttrs = null;
		if (vrItem instanceof NdRepositoryDirectory) {
			entryAttrs = vrItem.getContainerDirectory().getRepositoryEntryAttributes(vrItem);
		}
		else {
			vrItem = getCurrentItem(location);
			entryAttrs = vrItem.getContainerDirectory().getRepositoryEntryAttributes(vrItem);
			
			if(isItemDeleted((NdRepositoryItem)vrItem)) {
				// A version item reported deleted carries the deleted flag attribute; it is
				// stripped so the caller sees the entry's own attributes.
				NdRepositoryEntryAttribute[] newEntryAttrs = new NdRepositoryEntryAttribute[entryAttrs.length - 1];
				int index = 0;
				for(int i = 0; i < entryAttrs.length; i++) {
					NdRepositoryEntryAttribute att = entryAttrs[i];
					if(!att.getAttbId().equals("innovatorItemDeletedFlag")) {
						newEntryAttrs[index++] = att;
					}
				}
				entryAttrs = newEntryAttrs;
			}

		}

		// loop through all entries
		for (int i = 0; i < entryAttrs.length; i++) {
			// Version items are named "<name>_<versionId>", so the name attribute is reset to the
			// requested name, e.g. "a.txt_3" is reported as "a.txt".
			if ("innovatorName".equals(entryAttrs[i].getAttbId())) {
				// replace the item name with the query location
				entryAttrs[i] = new NdRepositoryEntryAttribute("innovatorName",
									location.getComponent(location.getComponentLength() - 1));

			}
		}
		return entryAttrs;
	}

	/* package */NdRepositoryEntryLockInfo[] getVersionedLockInfos(NdLocation[] locations) throws NdRepositoryException {
		// the locked entries
		NdRepositoryEntryLockInfo[] lockInfos = new NdRepositoryEntryLockInfo[locations.length];

		// Only types 1 and 4 occur: a lock held by this user is also reported as 4 with the owner.
		// Any failure triggers the connection test.
		try {
			for (int i = 0; i < locations.length; i++) {
				NdLocation location = locations[i];

				NdNativeRepositoryVersionInfo versionInfo = getVersionInfoAt(location);
				if (versionInfo == null) {
					// no version information at the location is an error
					String msg = NdStrings.formatOne("IsNotAVersionedEntryLocation", location.toString());
					throw new NdRepositoryException(msg);
				}
				int lockType = 1;
				String owner = null;
				if (versionInfo.getOwner() != null) {
					// we set up the lock type to exclusive lock by the owner
					lockType = 4;
					owner = versionInfo.getOwner();
				}

				// get the item locktime
				Date locktime = versionInfo.getLocktime();
				lockInfos[i] = new NdDefaultRepositoryEntryLockInfo(lockType, owner, locktime, location);
			}
		} catch (NdRepositoryException err) {
			checkScmConnection(); // force connection test - will throw the appropriate exception!
			throw err;
		}

		return lockInfos;
	}

	/* package */NdRepositoryVersionHistory[][] getVersionedHistories(NdLocation[] locations) throws NdRepositoryException {
		// the result
		NdRepositoryVersionHistory[][] histories = new NdRepositoryVersionHistory[locations.length][];

		// Private mode rewrites each history entry to carry the requested location. Shared mode
		// answers from the workspace entries at those locations.
		if (privateWorkspace) {
			for (int i = 0; i < locations.length; i++) {

				NdNativeRepositoryVersionInfo versionInfo = getVersionInfoAt(locations[i]);
				if (versionInfo == null) {
					String msg = NdStrings.formatOne("IsNotAVersionedEntryLocation", locations[i].toString());
					throw new NdRepositoryException(msg);
				}
				NdRepositoryVersionHistory[] entries = versionInfo.getVersionHistory();
				for (int j = 0; j < entries.length; j++) {
					NdRepositoryVersionHistory version = entries[j];
					entries[j] = new NdRepositoryVersionHistory(version.getVersionId(), version.getUserId(), version.getTimestamp(), version.getComment(), version.isDeleted(), locations[i]);
				}
				histories[i] = entries;
			}
		} else {
			NdRepositoryEntry[] itemEntries = new NdRepositoryEntry[locations.length];

			for (int i = 0; i < itemEntries.length; i++) {
				itemEntries[i] = NdRepositorySupport.lookupEntry(versioningRepository, locations[i]);
			}

			histories = getHistories(itemEntries);
		}

		return histories;
	}

	/* package */NdRepositoryVersionLabel[][] getVersionedLabels(NdLocation[] locations) throws NdRepositoryException {
		NdRepositoryVersionLabel[][] labels = new NdRepositoryVersionLabel[locations.length][];

		if (privateWorkspace) {
			for (int i = 0; i < locations.length; i++) {

				NdNativeRepositoryLabelInfo labelInfo = getLabelInfoAt(locations[i]);
				if (labelInfo != null) {
					labels[i] = labelInfo.getLabels();
				}
			}
		} else {
			NdRepositoryEntry[] itemEntries = new NdRepositoryEntry[locations.length];
			for (int i = 0; i < itemEntries.length; i++) {
				itemEntries[i] = NdRepositorySupport.lookupEntry(versioningRepository, locations[i]);

			}
			labels = getLabels(itemEntries);
		}

		return labels;
	}

	/* package */NdRepositoryVersionResultSet[] getVersionedResultSets(NdLocation[] locations) throws NdRepositoryException {
		// Every location needs at least one component. Status is 5 for versioned, non-deleted
		// entries and -1 when no info is found.
		NdBaseObject.advAssertNonNull(locations);
		NdRepositoryVersionResultSet[] resultSets = new NdRepositoryVersionResultSet[locations.length];

		for (int i = 0; i < locations.length; i++) {
			boolean isDir = false;
			resultSets[i] = new NdRepositoryVersionResultSet();
			NdLocation location = locations[i];
			resultSets[i].setLocation(location);
			NdRepositoryDirectory masterDir = null;
			String entryName = location.getComponent(location.getComponentLength() - 1);
			if (privateWorkspace) {
				NdRepositoryEntry vrEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
				if (vrEntry instanceof NdRepositoryDirectory) {
					masterDir = (NdRepositoryDirectory)vrEntry;
					isDir = true;
				} else {
					NdLocation parentLocation = location.removeLastExternalComponent();
					NdRepositoryEntry parentEntry = NdRepositorySupport.lookupEntry(versioningRepository, parentLocation);
					if (parentEntry instanceof NdRepositoryDirectory) {
						masterDir = (NdRepositoryDirectory)parentEntry;
					}
				}
			} else {
				masterDir = getAtticDirectoryFor(location);
			}

			NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(masterDir, entryName, isDir);

			// set some defaults
			if (isDir) {
				resultSets[i].setEntryType(2);
				if (versionInfo != null) {
					resultSets[i].setVersionStatus(5);
					if (versionInfo.isEntryDeleted()) {
						resultSets[i].setGloballyDeleted(true);
					}
				} else {
					resultSets[i].setVersionStatus(-1);
				}

			} else {
				if (masterDir != null) {
					if (versionInfo != null) {
						String currentVersion = versionInfo.getCurrentVersionId();
						NdRepositoryItem masterItem = getItem(masterDir, entryName, currentVersion);
						boolean isDeleted;
						if (versionInfo.hasDeletedProperty()) {
							isDeleted = versionInfo.isEntryDeleted();
						}
						else {
							isDeleted = isItemDeleted(masterItem);
						}
						
						if (isDeleted) {
							resultSets[i].setGloballyDeleted(true);
						}
						else {
							resultSets[i].setVersionStatus(5);
						}

						resultSets[i].setCurrentVersionId(currentVersion);
						resultSets[i].setCreationUserId(NdRepositorySupport.getCreationUserId(masterItem));
					} else {
						resultSets[i].setVersionStatus(-1);
					}

				} else {
					resultSets[i].setVersionStatus(-1);
				}
			}
		}

		return resultSets;
	}
	
	/**
	 * Looks for an item info in the parent first. Failing that, the location is tried as a
	 * directory holding its own info, which also covers the root level, where there is no parent
	 * attic.
	 */
	private NdNativeRepositoryVersionInfo getVersionInfoAt(NdLocation location) throws NdRepositoryException {
		NdNativeRepositoryVersionInfo versionInfo;

		NdLocation parentLocation = location.removeLastExternalComponent();
		String entryName = location.getComponent(location.getComponentLength() - 1);
		
		if (privateWorkspace) {
			versionInfo = getVersionInfo((NdRepositoryDirectory)NdRepositorySupport
					.lookupEntry(versioningRepository, parentLocation), entryName, false);
			
			if (versionInfo == null) {
				// Try looking up the location itself in case we are asking about a directory or an item in root location
				// for which the parent location is not a valid versioned entry directory
				NdRepositoryEntry vrEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
				if (vrEntry instanceof NdRepositoryDirectory) {
					versionInfo = getVersionInfo((NdRepositoryDirectory)vrEntry, entryName, true);
				}
			}
		} else {
			NdRepository repositoryEntry = null;

			if (workspace instanceof NdWorkspace) {
				repositoryEntry = (NdRepository)((NdWorkspace)workspace).getPhysicalRepositoryEntry();
			} else {
				repositoryEntry = workspace;
			}
			
			NdRepositoryDirectory atticDir;
			// A top-level entry's attic is "__Attic" at the repository root.
			if (location.getComponentLength() == 1) {
				atticDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(repositoryEntry, "__Attic");
			}
			else {
				NdLocation atticLocation = parentLocation.appendExternalComponent("__Attic");
				atticDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(repositoryEntry, atticLocation);
			}

			versionInfo = getVersionInfo(atticDir, entryName, false);
			
			if (versionInfo == null) {
				// Try looking up the location itself in case we are asking about a directory or an item in root location
				// for which the parent location is not a valid versioned entry directory
				parentLocation = location.appendExternalComponent("__Attic");
				NdRepositoryEntry vrEntry = NdRepositorySupport.lookupEntry(repositoryEntry, parentLocation);
				if (vrEntry instanceof NdRepositoryDirectory) {
					versionInfo = getVersionInfo((NdRepositoryDirectory)vrEntry, entryName, true);
				}
			}
		}
		
		return versionInfo;
	}
	
	private NdRepositoryDirectory getAtticDirectoryFor(NdLocation location) throws NdRepositoryException {
		NdRepositoryDirectory masterDir;
		NdLocation parentLocation = location.removeLastExternalComponent();
		
		if (privateWorkspace) {
			NdRepositoryEntry vrEntry = NdRepositorySupport.lookupEntry(versioningRepository, location);
			if (vrEntry instanceof NdRepositoryDirectory) {
				masterDir = (NdRepositoryDirectory)vrEntry;
			}
			else {
				masterDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, parentLocation);
			}
		} else {
			if (location.getComponentLength() == 1) {
				masterDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, "__Attic");
			}
			else {
				NdLocation atticLocation = location.removeLastExternalComponent().appendExternalComponent("__Attic");
				masterDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, atticLocation);
			}
		}
		
		return masterDir;
	}

	private NdNativeRepositoryLabelInfo getLabelInfoAt(NdLocation location) throws NdRepositoryException {
		NdLocation parentLocation = location.removeLastExternalComponent();

		return getLabelInfo((NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, parentLocation), location.getComponent(location
			.getComponentLength() - 1), false);
	}
	
	/**
	 * Finds the directory that holds "<name>_version_info.xml", reads the info there, and returns
	 * that info's current version item. The result is null if the version item is missing.
	 */
	private NdRepositoryItem getCurrentItem(NdLocation location) throws NdRepositoryException {
		// the current vr item
		NdRepositoryItem vrItem = null;
		String entryName = location.getComponent(location.getComponentLength() - 1);
		// create the vr location
		String cmItemName = entryName + "_version_info.xml";
		NdLocation currentCmLocation = location.removeLastExternalComponent().appendExternalComponent(cmItemName);
		if (privateWorkspace) {
			NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(versioningRepository, currentCmLocation);
			vrItem = (NdRepositoryItem)entry;
		}
		else {
			NdRepositoryDirectory atticDirectory;
			if (location.getComponentLength() == 1) {
				atticDirectory = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, "__Attic");
			}
			else {
				NdLocation atticLocation = location.removeLastExternalComponent().appendExternalComponent("__Attic");
				atticDirectory = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(versioningRepository, atticLocation);
			}
			
			vrItem = (NdRepositoryItem)atticDirectory.lookupRepositoryEntry(cmItemName);
		}
		if (vrItem != null) {
			// get the version info to get the current version
			NdNativeRepositoryVersionInfo versionInfo = stateSerializer.deserializeVersionInfoState(vrItem.getContainerDirectory(), entryName, false);
			String curVersion = versionInfo.getCurrentVersionId();

			// get the current version item
			vrItem = getItem(vrItem.getContainerDirectory(), entryName, curVersion);
		} else {
			throw new NdRepositoryException(NdStrings.formatOne("IsNotAVersionedEntry", location.toString()));
		}
		return vrItem;
	}

	// Public interface methods

	/**
	 * Cancels the check out operation on a versioning table of entries.
	 * 
	 * @param entries
	 *            The entries to release the checkout.
	 * 
	 * @exception NdRepositoryException
	 *                The operation cannot be performed.
	 */
	public void cancelCheckOut(NdRepositoryEntry[] entries) throws NdRepositoryException
	{
		// fire the command to revert the object
		revertEntries(entries, false);
	}

	/**
	 * Performs a check in a table of entries into the versioning repository.
	 * 
	 * @param entries
	 *            The entries to checkin.
	 * @param checkInComment
	 *            The check in comment, this as well as the owner are recorded
	 *            each time the entry is checked back in.
	 * 
	 * @exception NdRepositoryException
	 *                The operation cannot be performed.
	 */
	public void checkIn(NdRepositoryEntry[] entries, String checkInComment) throws NdRepositoryException
	{
		// Conflicts are gathered for every entry before anything is written. A single conflict
		// fails the whole call with nothing checked in.
		Vector nonConflictingDirectories = new Vector();
		Vector nonConflictingItems = new Vector();
		Vector conflictingEntries = new Vector();
		// A fresh table per call, so directories processed in an earlier call are checked in again
		// when named.
		processedDirectories = new Hashtable();
		for (int i = 0; i < entries.length; i++) {
			// entries that already exist in the versioning repository fail the checkin
			boolean conflictFound = collectCheckInConflicts(entries[i], conflictingEntries, checkInComment);
			if(!conflictFound){
				if (entries[i] instanceof NdRepositoryDirectory) {
					nonConflictingDirectories.addElement(entries[i]);
				}
				else if (entries[i] instanceof NdRepositoryItem) {
					nonConflictingItems.addElement(entries[i]);
				}
			}
		}
		
		if (conflictingEntries.size() > 0) {
			NdRepositoryEntry[] conflictedEntries = new NdRepositoryEntry[conflictingEntries.size()];

			conflictingEntries.copyInto(conflictedEntries);

			throw new NdRepositoryVersionNameConflictException(NdStrings.get("CheckinFailedDueToConflictingEntries"), conflictedEntries);
		}
		NdRepositoryEntry[] directories = new NdRepositoryEntry[nonConflictingDirectories.size()];
		nonConflictingDirectories.copyInto(directories);
		
		NdRepositoryEntry[] items = new NdRepositoryEntry[nonConflictingItems.size()];
		nonConflictingItems.copyInto(items);
		
		// do directories first then files
		if (directories.length > 0) {
			checkInEntries(directories, checkInComment);
		}
		if (items.length > 0) {
			checkInEntries(items, checkInComment);
		}
	}
	
	boolean collectCheckInConflicts(NdRepositoryEntry repositoryEntry, Vector conflictingEntries, String checkInComment) throws NdRepositoryException {
		boolean conflictFound = false;

		// Only private workspaces are checked, and only entries with no working version id, that
		// is, entries never checked out of versioning.
		if (privateWorkspace) {
			String wkEntryVersionId = getEntryVersionId(repositoryEntry, null);
			if (wkEntryVersionId == null || wkEntryVersionId.length() == 0) {
				NdRepositoryDirectory sourceDir;
				if (repositoryEntry instanceof NdRepositoryDirectory) {
					// See if attic directory for parent directory & directory entry exists in repository
					sourceDir = getAtticDirectory(repositoryEntry.getContainerDirectory(), false, checkInComment);
				}
				else {
					// See if attic directory exists in repository
					sourceDir = getAtticDirectory(repositoryEntry, false, checkInComment);
				}

				if (sourceDir != null) {
					NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(sourceDir, repositoryEntry.getName(), false);
					if (versionInfo != null && !versionInfo.isEntryDeleted()) {
						// Entry already exists in repository - cannot do checkin
						conflictingEntries.addElement(repositoryEntry);
						conflictFound = true;
					}

					// also check the guids of of the entry and parent - if they are different the repository is not in sync.
					String repGuid = NdRepositorySupport.getAttributeValue(sourceDir, "guid");
					String workingGuid = NdRepositorySupport.getAttributeValue(repositoryEntry.getContainerDirectory(), "guid");
					// && binds tighter than ||. This reads as (repGuid set and different) or
					// (repGuid absent and workingGuid present); both null is no conflict.
					if (repGuid != null && repGuid.equals(workingGuid) == false || repGuid == null && workingGuid != null) {
						conflictingEntries.addElement(repositoryEntry.getContainerDirectory());
						conflictFound = true;
					}
				}
			}
		}
		return conflictFound;
	}	

	/**
	 * Marks a table of entries as checked out at the next check in operation.
	 * 
	 * @param entries
	 *            The table of entries to check out.
	 * 
	 * @exception NdRepositoryException
	 *                Indicates that the operation cannot be performed.
	 */
	public void checkOut(NdRepositoryEntry[] entries) throws NdRepositoryException
	{
		checkOutEntries(entries, false);
	}

	/* package */boolean containsNoItems(NdRepositoryDirectory entry) throws NdRepositoryException {
		if (entry == null)
			return true;
		NdRepositoryEntry[] entries = entry.getRepositoryEntries();
		if (entries.length == 0)
			return true;
		for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof NdRepositoryItem)
				return false;

			// Every entry that is not an item is cast to a directory.
			if (!containsNoItems((NdRepositoryDirectory)entries[i]))
				return false;
		}
		return true;
	}
	
	/**
	 * Children are recorded before their directory, each as its own record with the same user,
	 * comment and timestamp.
	 */
	private void recordDeletion(NdWorkspaceEntry entryToDelete, NdRepositoryVersionMetadata metadata, String comment) throws NdRepositoryException {
		if(entryToDelete instanceof NdWorkspaceDirectory) {
			NdWorkspaceEntry[] entries = (NdWorkspaceEntry[])((NdWorkspaceDirectory)entryToDelete).getRepositoryEntries();
			for(int i = 0; i < entries.length; i++) {
				recordDeletion(entries[i], metadata, comment);
			}
		}
		
		metadata.addDeletedEntry(new NdRepositoryVersionMetadata.DeletedEntry(entryToDelete.getLocation(), workspaceUser, new Date(), comment));
	}

	/**
	 * Delete an existing entry from the local workspace.
	 * 
	 * @param entries
	 *            The repository version entries to delete.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed
	 */
	public void delete(NdRepositoryEntry[] entries) throws NdRepositoryException
	{
		// Versioned directories are first recorded as globally deleted, children before the
		// directory itself. Then their attic directory is removed, which drops all version data
		// stored under it. This pass runs even when workspace deletion is bypassed.
		for(int i = 0; i < entries.length; i++) {
			if((entries[i] instanceof NdRepositoryDirectory) && !isLocallyCreated(entries[i])) {
				NdRepositoryDirectory atticDir = getAtticDirectory(entries[i], false, "");
				if(atticDir != null) {
					NdRepositoryVersionMetadata metadata = stateSerializer.deserializeRepositoryVersionMetadata(metadataItem);
					recordDeletion((NdWorkspaceEntry)entries[i], metadata, "Delete Folder");
					atticDir.getContainerDirectory().removeRepositoryDirectory(atticDir);
					stateSerializer.serializeRepositoryVersionMetadata(metadata, metadataItem);
				}
			}
		}

		// When bypassed, workspace items stay in place and only the deletion records above are
		// written.
		if (bypassEntryDeletion) {
			return;
		}

		// check the input
		NdBaseObject.advAssertNonNull(entries);
		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		for (int i = 0; i < entries.length; i++) {

			NdRepositoryEntry workspaceEntry = entries[i];
			if (workspaceEntry instanceof NdWorkspaceEntry) {
				workspaceEntry = ((NdWorkspaceEntry)workspaceEntry).getPhysicalRepositoryEntry();
			}
			// only items are removed here
			if (!(workspaceEntry instanceof NdRepositoryDirectory)) {
				try {
					NdRepositoryDirectory workspaceEntryContainer = workspaceEntry.getContainerDirectory();

					// remove the application specific entry
					workspaceEntryContainer.removeRepositoryItem((NdRepositoryItem)workspaceEntry);

					notifyVersionChange(NdRepositorySupport.getLocation(workspaceEntry), false, 3);
				} catch (NdRepositoryException exception) {
					if (exception instanceof NdRepositoryVersionScmConnectionException) {
						// escalate the exception - it is a connection problem
						throw exception;
					}

					// add the exception to the list of errors
					errors.addElement(exception);
					errorLocations.addElement(NdRepositorySupport.getLocation(entries[i]));
				}

			}

		}
		// we have to setup a versioning version manager exception
		if (errors.size() > 0) {
			throw buildVersionException(errors, errorLocations);
		}
	}

	/**
	 * Cancels a previously initiated deletion of an object.
	 * 
	 * @param entries
	 *            The entries for which to cancel delete.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed
	 */
	public void cancelDelete(NdRepositoryEntry[] entries) throws NdRepositoryException
	{
		// nothing to do
	}

	/**
	 * Deletes a version label from the versioning table of entries.
	 * 
	 * @param entries
	 *            The entries to delete the versionLabel for.
	 * @param label
	 *            The label to delete.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public void deleteLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException
	{
		// check the input
		NdBaseObject.advAssertNonNull(entries);
		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		if (entries.length > 0) {
			// iterate through all items
			for (int i = 0; i < entries.length; i++) {
				try {

					// check the repository entry
					NdRepositoryEntry entry = entries[i];
					NdBaseObject.advAssertNonNull(entry);

					// we've got the version info
					String entryName = entry.getName();
					NdRepositoryDirectory atticDirectory = getAtticDirectory(entry, false, "");

					// get the label info
					if (atticDirectory != null) {
						NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(atticDirectory, entryName, true);
						deleteLabelFromEntry(entry, atticDirectory, labelInfo, label);
					}
				} catch (NdRepositoryException exception) {
					if (exception instanceof NdRepositoryVersionScmConnectionException) {
						// escalate the exception - it is a connection problem
						throw exception;
					}

					// add the exception to the list of errors
					errors.addElement(exception);
					errorLocations.addElement(NdRepositorySupport.getLocation(entries[i]));
				}

			}
		}
		if (errors.size() > 0) {
			throw buildVersionException(errors, errorLocations);
		}
	}

	/**
	 * Finds the differences between two different Item versions in the
	 * versioning repository.
	 * 
	 * @param entry
	 *            The entry to compare to versions.
	 * @param fromVersionId
	 *            The start version id of the comparison.
	 * @param toVersionId
	 *            The end version id of the comparison.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public String difference(NdRepositoryItem entry, String fromVersionId, String toVersionId) throws NdRepositoryException {
		throw new NdRepositoryException(NdStrings.get("VersionDifferenceNotSupported"));
	}

	/**
	 * Obtains the item identified by the version name.
	 * 
	 * @param entry
	 *            The entry to retrieve from versionManager.
	 * @param versionId
	 *            The version id of the entry.
	 * 
	 * @exception NdRepositoryException
	 *                The operation could not be completed.
	 */
	public NdRepositoryItem getItemByVersion(NdRepositoryItem entry, String versionId) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(entry);
		// entryFactory must be set through setRepositoryEntryFactory beforehand. The returned item
		// is built at the entry's location from the chosen version's content and attributes.
		NdBaseObject.advAssertNonNull(versionId);
		String entryName = entry.getName();
		try {
			// get the version descriptor of the repository directory
			NdRepositoryDirectory atticDirectory = getAtticDirectory(entry, false, "");
			// create the version info
			NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(atticDirectory, entryName, false);

			// for error reporting
			String displayName = getDisplayName(entry);
			if (displayName == null || displayName.length() == 0)
				displayName = entryName;

			// Check to ensure we have an entry to work with
			if (ariasVersionInfo == null) {
				String msg = NdStrings.formatOne("NothingKnownAbout", displayName);
				throw new NdRepositoryException(msg);
			}

			// get the master item
			NdRepositoryItem masterItem = getItem(atticDirectory, entryName, versionId);

			if (masterItem == null) {
				String msg = NdStrings.formatTwo("VersionNotExist", displayName, versionId);
				throw new NdRepositoryException(msg);
			}

			// obtain the attributes of the master item
			NdRepositoryEntryAttribute[] repositoryEntryAttributes = masterItem.getContainerDirectory().getRepositoryEntryAttributes(masterItem);

			// create a repository item
			NdRepositoryItem versionedItem = entryFactory.newItem(NdRepositorySupport.getLocation(entry), masterItem.getContent().getData(),
														  repositoryEntryAttributes);
			return versionedItem;

		} catch (NdRepositoryException reposEx) {
			checkScmConnection(); // force connection test
			throw reposEx;
		}

	}

	/**
	 * Sets the default entry factory of the versionManager object.
	 * 
	 * @param repositoryEntryFactory
	 *            The default entry factory to use for entries generated by the
	 *            versioning system.
	 */
	public void setRepositoryEntryFactory(NdRepositoryEntryFactory repositoryEntryFactory) {
		this.entryFactory = repositoryEntryFactory;
	}

	/**
	 * Retrieves the lock infos for a table of entries.
	 * 
	 * @param entries
	 *            The entries to retrieve the lock infos for.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdRepositoryEntry[] entries) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(entries);

		// the result vector
		Vector resultVector = new Vector();

		// Entries without a working version id are reported available without reading any info.
		// Unlike the location-based lock query, a lock held by this user is type 2.
		if (entries.length > 0) {
			// iterate through all the repositoryEntries
			for (int i = 0; i < entries.length; i++) {
				NdRepositoryEntry entry = entries[i];
				// check the items
				NdBaseObject.advAssertNonNull(entry);

				// get the version info
				String wkVersionId = getEntryVersionId(entries[i], null);
				// if we don't have a version info id then the lock type is
				// available
				if (wkVersionId == null || wkVersionId.length() == 0) {
					NdRepositoryEntryLockInfo lockInfo = new NdDefaultRepositoryEntryLockInfo(1, null, null, getEntryLocation(entry));
					resultVector.addElement(lockInfo);
					continue;
				}

				String entryName = entry.getName();

				NdRepositoryDirectory atticDir = getAtticDirectory(entry, false, "");
				NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(atticDir, entryName, entry instanceof NdRepositoryDirectory);

				if (ariasVersionInfo == null) {
					// If no version info exists, the lock type is available
					NdRepositoryEntryLockInfo lockInfo = new NdDefaultRepositoryEntryLockInfo(1, null, null, getEntryLocation(entry));
					resultVector.addElement(lockInfo);
				} else {

					int lockType;
					String owner = null;
					if (ariasVersionInfo.getOwner() == null) {
						// lock type available
						lockType = 1;
					} else {
						if (ariasVersionInfo.getOwner().equals(workspaceUser)) {
							lockType = 2;
							owner = workspaceUser;
						} else {
							lockType = 4;
							owner = ariasVersionInfo.getOwner();
						}
					}

					NdRepositoryEntryLockInfo lockInfo = new NdDefaultRepositoryEntryLockInfo(lockType, owner, ariasVersionInfo.getLocktime(), getEntryLocation(entry));
					resultVector.addElement(lockInfo);
				}

			}
		}

		// return the result
		NdRepositoryEntryLockInfo[] lockInfos = new NdRepositoryEntryLockInfo[resultVector.size()];

		if (resultVector.size() > 0)
			resultVector.copyInto(lockInfos);

		return lockInfos;
	}

	/**
	 * Retrieves the version histories for a table of entries.
	 * 
	 * @param entries
	 *            The entries to retrieve the version histories for.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entries) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(entries);

		// create the result
		NdRepositoryVersionHistory[][] result;

		if (entries.length > 0) {

			// the array of command responses
			result = new NdRepositoryVersionHistory[entries.length][];

			// try to obtain the version history of an entry
			for (int i = 0; i < entries.length; i++) {
				// check the items
				NdRepositoryEntry entry = entries[i];
				NdBaseObject.advAssertNonNull(entry);

				String entryName = entry.getName();

				// create the version info
				NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(getAtticDirectory(entry, false, ""),
																									   entryName, entry instanceof NdRepositoryDirectory);

				// EMPTY_HISTORIES is shared by all callers, so it must not be modified.
				if (ariasVersionInfo == null)
					result[i] = EMPTY_HISTORIES;
				else {
					result[i] = ariasVersionInfo.getVersionHistory();

					// update the history entries to match current entry location
					NdLocation location = NdRepositorySupport.getLocation(entry);
					NdRepositoryVersionHistory[] newHistories = new NdRepositoryVersionHistory[result[i].length];
					for (int j = 0; j < newHistories.length; j++) {
						NdRepositoryVersionHistory h = result[i][j];
						newHistories[j] = new NdRepositoryVersionHistory(h.getVersionId(), h.getUserId(), h.getTimestamp(), h.getComment(), h.isDeleted(), location);
					}
					result[i] = newHistories;

				}

			}

		} else
			result = new NdRepositoryVersionHistory[0][];

		return result;
	}

	/**
	 * Retrieves the labels for a table of entries.
	 * 
	 * @param entries
	 *            The entries to retrieve the labels for.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entries) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(entries);

		NdRepositoryVersionLabel[][] labels = new NdRepositoryVersionLabel[0][];

		if (entries.length > 0) {
			// create the array of version label info objects
			labels = new NdRepositoryVersionLabel[entries.length][];

			for (int i = 0; i < entries.length; i++) {
				NdRepositoryEntry entry = entries[i];

				NdBaseObject.advAssertNonNull(entry);

				String entryName = entry.getName();
				NdRepositoryDirectory atticDirectory = getAtticDirectory(entry, false, "");
				NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(atticDirectory, entryName, entry instanceof NdRepositoryDirectory);
				NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(atticDirectory, entryName, false);

				if (versionInfo != null) {

					NdLocation location = NdRepositorySupport.getLocation(entry);

					NdRepositoryVersionLabel[] verLabels = new NdRepositoryVersionLabel[0];
					if (labelInfo != null) {
						NdRepositoryVersionLabel[] infoLabels = labelInfo.getLabels();
						if (infoLabels != null && infoLabels.length > 0) {
							NdRepositoryVersionLabel[] newLabels = new NdRepositoryVersionLabel[infoLabels.length];
							for (int j = 0; j < newLabels.length; j++) {
								NdRepositoryVersionLabel l = infoLabels[j];
								newLabels[j] = new NdRepositoryVersionLabel(l.getLabel(), l.getRevision(), location);
							}

							verLabels = newLabels;
						}
					}

					// add the labels to the array
					labels[i] = verLabels;
				} else
					labels[i] = EMPTY_LABELS;

			}

		}
		return labels;
	}

	/**
	 * Retrieves the result sets for a table of entries.
	 * 
	 * @param entries
	 *            The entries to retrieve the result sets for.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public NdRepositoryVersionResultSet[] getStatusInfos(NdRepositoryEntry[] entries) throws NdRepositoryException {
		NdBaseObject.advAssertNonNull(entries);

		NdRepositoryVersionResultSet[] resultSetList = new NdRepositoryVersionResultSet[entries.length];

		if (entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				// check the items
				NdRepositoryEntry entry = entries[i];
				NdBaseObject.advAssertNonNull(entry);

				NdRepositoryVersionResultSet resultSet = null;

				String entryName = entry.getName();
				// get the version descriptor of the repository directory
				NdRepositoryDirectory atticDir = getAtticDirectory(entry, false, "");
				boolean isDir = entry instanceof NdWorkspaceDirectory;

				// create the version info
				NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(atticDir, entryName, isDir);

				if (isDir) {
					resultSet = getDirectoryStatus((NdWorkspaceDirectory)entry, ariasVersionInfo);
				} else {
					resultSet = getItemStatus((NdWorkspaceItem)entry, ariasVersionInfo);
				}

				// add the result item to the array
				resultSetList[i] = resultSet;

			}

		}

		return resultSetList;
	}

	/**
	 * Gets whether the versionManager supports a specific feature like
	 * updateWorkspace.
	 * 
	 * @param feature
	 *            The feature to check
	 * 
	 * @return Whether the optional feature is supported.
	 */
	public boolean isFeatureSupported(int feature) {
		// Features 1 and 2 follow the private-workspace mode, 3 is always supported, and any other
		// value is not.
		boolean featureSupported = false;

		switch (feature) {
		case 1:
			featureSupported = privateWorkspace;
			break;

		case 2:
			featureSupported = privateWorkspace;
			break;

		case 3:
			featureSupported = true;
			break;

		default:
			break;
		}

		return featureSupported;
	}

	/**
	 * Reports whether the server is currently connected.
	 * 
	 * @exception NdRepositoryException
	 *                Failed to get the server connectivity status.
	 */
	public boolean isServerConnected() throws NdRepositoryException
	{
		// Shared mode always reports connected; only private mode tracks the server state.
		boolean connected = true;
		
		if(privateWorkspace) {
			connected = serverConnected;
		}
		
		return connected;
	}

	/**
	 * Returns whether the object was checked-in to the repository versioning.
	 * 
	 * @param repositoryLocation
	 *            The location of the entry in the source repository.
	 * 
	 * @exception NdRepositoryException
	 *                Failed to find the location.
	 */
	public boolean isVersioned(NdLocation repositoryLocation, boolean allowBypass) throws NdRepositoryException {
		// With allowBypass false this reports unversioned without any lookup. Otherwise the
		// location must be absolute and non-empty, and its parent must exist in the workspace.
		if (! allowBypass) {
			return false;
		}
		// check the input
		NdBaseObject.advAssertNonNull(repositoryLocation);

		// bail if nothing to look for
		if (repositoryLocation.getComponentLength() == 0) {
			String msg = NdStrings.formatOne("InvalidNameComponents", repositoryLocation.getComponent(0));
			throw new NdRepositoryException(msg);
		}

		// if not top level directory then perform the check if the version info exists
		if (repositoryLocation.isAbsolute() == true) {
			// get the parent location
			NdLocation parentLocation = repositoryLocation.removeLastExternalComponent();

			// check whether we have a parent directory
			NdRepositoryDirectory parentDir = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(workspace, parentLocation);

			if (parentDir == null) {
				String locStr = workspace.getRepositoryEntryLocationManager().translateLocation(repositoryLocation);

				String msg = NdStrings.formatOne("CouldNotFindParentDir", locStr);
				throw new NdRepositoryException(msg);
			}

			// Find the item in the atticDir
			NdNativeRepositoryVersionInfo vrInfo = getVersionInfoAt(repositoryLocation);

			return vrInfo != null;
		} else {
			// the path is not absolute - throw an exception
			throw new NdRepositoryException(NdStrings.formatOne("LocationIsNotAbsolute", repositoryLocation));
		}

	}

	/**
	 * Sets the label of the version of the entries based on the current
	 * versionId.
	 * 
	 * @param entries
	 *            The entries to set the versionLabel for.
	 * @param label
	 *            The version label.
	 * 
	 * @exception NdRepositoryException
	 *                The operation failed.
	 */
	public void setLabel(NdRepositoryEntry[] entries, String label) throws NdRepositoryException
	{
		// check the input
		NdBaseObject.advAssertNonNull(entries);
		NdBaseObject.advAssertNonNull(label);
		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		// process all the entries
		for (int i = 0; i < entries.length; i++) {
			try {
				// check the repository entry
				NdRepositoryEntry entry = entries[i];

				// we've got the version info
				String entryName = entry.getName();
				NdRepositoryDirectory atticDirectory = getAtticDirectory(entry, false, "");
				NdNativeRepositoryVersionInfo versionInfo = getVersionInfo(atticDirectory, entryName, entry instanceof NdRepositoryDirectory);
				if (versionInfo == null) {
					throw new NdRepositoryException(NdStrings.formatOne("IsNotAVersionedEntry", entryName));
				}

				// get and lock the label info of the item
				NdNativeRepositoryLabelInfo labelInfo = getLabelInfo(atticDirectory, entryName, true);

				// set the entry label based on the label information we've retrieved
				setLabelOnEntry(entry, atticDirectory, labelInfo, label);
			} catch (NdRepositoryException exception) {
				if (exception instanceof NdRepositoryVersionScmConnectionException) {
					// escalate the exception - it is a connection problem
					throw exception;
				}

				// add the exception to the list of errors
				errors.addElement(exception);
				errorLocations.addElement(NdRepositorySupport.getLocation(entries[i]));
			}

		}
		if (errors.size() > 0) {
			throw buildVersionException(errors, errorLocations);
		}
	}

	public void update(NdRepositoryEntry[] entriesToUpdate) throws NdRepositoryException
	{
		// check the input
		NdBaseObject.advAssertNonNull(entriesToUpdate);

		// Updating by entry is refused in shared mode.
		if (!privateWorkspace) {
			throw new NdRepositoryException(NdStrings.get("UpdateIsNotSupportedForSharedWorkspaceVersioning"));
		}

		// prepare the error lists
		Vector errors = new Vector();
		Vector errorLocations = new Vector();

		// conflicting entries which this command needs to fail on
		Vector conflictingEntries = new Vector();

		if (entriesToUpdate.length > 0) {
			// iterate through all the workspace entries
			for (int i = 0; i < entriesToUpdate.length; i++) {
				try {
					NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry)entriesToUpdate[i];

					// Check the repository entry
					NdBaseObject.advAssertNonNull(workspaceEntry);

					// get entry name
					String entryName = workspaceEntry.getName();

					// get the version descriptor of the repository directory
					NdRepositoryDirectory atticDirectory = getAtticDirectory(workspaceEntry, false, "");

					// create the version info
					NdNativeRepositoryVersionInfo ariasVersionInfo = getVersionInfo(atticDirectory, entryName, (workspaceEntry instanceof NdRepositoryDirectory));

					// Check to ensure we have some history
					if (ariasVersionInfo == null) {

						// the entry is removed if it was globally deleted
						if (isGloballyDeleted(workspaceEntry.getLocation())) {
							NdWorkspaceDirectory atticEntryDir = (NdWorkspaceDirectory)workspaceEntry.getContainerDirectory();

							if ((workspaceEntry instanceof NdRepositoryDirectory) == true) {
								if (canRemoveDirectory((NdWorkspaceDirectory)workspaceEntry)) {
									// A globally deleted directory that still holds local work is
									// kept, but turned into an unversioned, locally created
									// directory.
									atticEntryDir.removeRepositoryDirectory((NdRepositoryDirectory)workspaceEntry);
								} else {
									atticEntryDir.setRepositoryEntryAttributes(workspaceEntry, new NdRepositoryEntryAttribute[] {
											new NdRepositoryEntryAttribute("innovatorItemVersionId", null),
											new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated", "true") });
								}
							} else {
								// remove the workspace entry
								atticEntryDir.removeRepositoryItem((NdRepositoryItem)workspaceEntry);
							}
						}

					} else {
						// we have a version info
						if (workspaceEntry instanceof NdWorkspaceItem) {
							updateItem((NdWorkspaceItem)workspaceEntry, atticDirectory, ariasVersionInfo, false);
						} else {
							updateDirectory((NdWorkspaceDirectory)workspaceEntry, atticDirectory, ariasVersionInfo, false);
						}
					}
				} catch (NdRepositoryException exception) {
					if (exception instanceof NdRepositoryVersionScmConnectionException) {
						// escalate the exception - it is a connection problem
						throw exception;
					} else if (exception instanceof NdRepositoryVersionNameConflictException) {

						// add to conflicting entries vector so we can throw at end of loop
						conflictingEntries.addElement(((NdRepositoryVersionNameConflictException)exception).getConflictingEntries()[0]);
					} else {
						// add the exception to the list of errors
						errors.addElement(exception);
						errorLocations.addElement(NdRepositorySupport.getLocation(entriesToUpdate[i]));
					}
				}
			}

		}

		if (conflictingEntries.size() > 0) {
			NdRepositoryEntry[] conflictingEntriesArray = new NdRepositoryEntry[conflictingEntries.size()];
			conflictingEntries.copyInto(conflictingEntriesArray);
			throw new NdRepositoryVersionNameConflictException(NdStrings.get("FoundConflictingEntriesInUpdate"), conflictingEntriesArray);
		}

		if (errors.size() > 0) {
			// we have to setup a versioning version manager exception
			throw buildVersionException(errors, errorLocations);
		}
	}

	/**
	 * Locally created children, or children not globally deleted, keep the directory. Globally
	 * deleted children are removed along the way even when the directory itself then stays.
	 */
	private boolean canRemoveDirectory(NdWorkspaceDirectory sourceDir) throws NdRepositoryException {
		boolean canRemove = true;
		for (NdWorkspaceEntry nextSourceEntry : (NdWorkspaceEntry[])sourceDir.getRepositoryEntries()) {
			if (isLocallyCreatedEntry(sourceDir, nextSourceEntry) == true) {
				canRemove = false;
			} else if (isGloballyDeleted(nextSourceEntry.getLocation())) {
				if ((nextSourceEntry instanceof NdRepositoryItem) == true) {
					sourceDir.removeRepositoryItem((NdRepositoryItem)nextSourceEntry);
				} else if (nextSourceEntry instanceof NdRepositoryDirectory) {
					if (canRemoveDirectory((NdWorkspaceDirectory)nextSourceEntry)) {
						sourceDir.removeRepositoryDirectory((NdRepositoryDirectory)nextSourceEntry);
					} else {
						canRemove = false;
					}
				}
			} else {
				canRemove = false;
			}
		}
		return canRemove;
	}

	/**
	 * Updates the physical repository entry at the associated location(s).
	 * 
	 * @param repositoryLocation
	 *            The location of the entry in the source repository.
	 * 
	 * @throws NdRepositoryException
	 *             The entry could not be updated at the specified location.
	 */
	public void update(NdLocation repositoryLocation, boolean recursive) throws NdRepositoryException {
		// check the input
		NdBaseObject.advAssertNonNull(repositoryLocation);
		if(privateWorkspace) {
			updateLocation(repositoryLocation, recursive);
		}
		else {
			throw new NdRepositoryException(NdStrings.get("UpdateEntryPathNotSupported"));
		}
	}

	/**
	 * Initializes the version manager to perform its duty.
	 * 
	 * @exception NdRepositoryException
	 *                Indicates that the initialization fail failed.
	 */
	public void openConnection() throws NdRepositoryException
	{
		// Without a connection nothing is opened and metadataItem stays null, yet the server is
		// still marked connected.
		if (versioningRepository == null && connection != null) {
			openVersioningRepository();
		}
		
		if (versioningRepository != null) {
			// open the connection to the code managent repository
			versioningRepository.openConnection(1);
			
			// The metadata item is resolved once per open; closeConnection clears it so the next
			// open looks it up again.
			if(metadataItem == null) {
				ensureMetadataItem();
			}
		}

		// mark the server as connected
		if (serverConnected == false)
			serverConnected = true;
	}

	/**
	 * Disables any further operations to take place in the version manager and
	 * finishes the manager.
	 * 
	 * @exception NdRepositoryException
	 *                Indicates that the finish operation could not be
	 *                performed.
	 */
	public void closeConnection() throws NdRepositoryException
	{
		// serverConnected is cleared even if closing fails. metadataItem is cleared only after a
		// successful close.
		try {
			// close the underlying connection to the storage repository
			if (versioningRepository != null) {
				versioningRepository.closeConnection();
				metadataItem = null;
			}
		} finally {
			// even if we cannot close versioningRepository
			serverConnected = false;
		}
	}

	/**
	 * Adds a listener to listen on events from the change management system
	 * 
	 * @param listener
	 *            The listener to add.
	 */
	public void addWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
		// add the listener to the vector
		listeners.addElement(listener);
	}

	/**
	 * Removes a change management system event listener
	 * 
	 * @param listener
	 *            The listener to remove.
	 */
	public void removeWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
		listeners.removeElement(listener);
	}

	/**
	 * @return The default filter will filter out any versioned entries if using
	 *         a shared versioning system since the entries are physically
	 *         stored within the same repository.
	 * 
	 */
	public NdRepositoryEntryFilter getEntryFilter() {
		// Returns null in private mode; callers outside the shared path must allow for that.
		if (this.isFeatureSupported(1)) {
			return null;
		} else {
			return new NdNativeRepositoryVersionEntryFilter();
		}
	}

	public void enablePersistentConnection(boolean enablePersisentConnection) throws NdRepositoryException {
		// no-op
	}

	public boolean isPersistentConnectionEnabled() {
		return false;
	}
	
	/**
	 * The deletion records live in one item at the root of the versioning repository, created
	 * empty on first use.
	 */
	private void ensureMetadataItem() throws NdRepositoryException {
		metadataItem = (NdRepositoryItem)versioningRepository.lookupRepositoryEntry("_repository_version_metadata_info.xml");
		
		if(metadataItem == null) {
			metadataItem = versioningRepository.createRepositoryItem("_repository_version_metadata_info.xml");
			versioningRepository.addRepositoryItem(metadataItem, new NdRepositoryItemContent(""), null);
		}
	}
	
	private void notifyVersionChange(NdLocation location, boolean isDirectory, int eventType) {
		fireWorkspaceEvent(location, isDirectory, eventType, false);
	}
	
	/**
	 * Listeners run synchronously on the calling thread over a snapshot. An exception from one
	 * listener propagates to the caller and skips the rest.
	 */
	private void fireWorkspaceEvent(NdLocation entryLocation, boolean isDirectory, int eventType, boolean isReload) {
		NdWorkspaceVersionManagerEvent versionChangedEvent = new NdWorkspaceVersionManagerEvent(this, entryLocation, isDirectory, eventType, isReload);
		NdWorkspaceVersionManagerListener[] registeredListeners = getWorkspaceListeners();

		for (int i = 0; i < registeredListeners.length; ++i) {
			registeredListeners[i].onWorkspaceVersionManagerEvent(versionChangedEvent);
		}
	}
}
