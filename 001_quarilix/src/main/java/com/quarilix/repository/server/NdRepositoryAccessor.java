/*
 * Declares the remote contract that a repository server exposes over Java RMI. A client first
 * obtains an opaque Object from one of the createServerRepository overloads. It then passes that
 * Object back as serverRepos on nearly every later call: opening and closing the connection,
 * browsing and editing directories and items, managing attributes and locks, checking
 * authorization, and driving versioning. Because the handle is typed Object, its real class and
 * lifetime are decided by the implementation rather than by this contract. Every method declares
 * RemoteException, as RMI requires of methods on a Remote interface, and most also declare
 * NdRepositoryException.
 */
package com.quarilix.repository.server;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

/**
 * The remote object interface for repository.
 * 
 */
public interface NdRepositoryAccessor extends Remote {

	/**
	 * These are plain ints rather than an enum, so nothing in the type stops a caller from passing
	 * some other int as the lockingMode of openConnection.
	 */
	public static final int SessionLockingMode = 0;
	public static final int PersistentLockingMode = 1;

    //concurrency control models
    public static final int ConcurrencyModelPessimistic = 0;
    /**
     * These reuse the values 0 and 1 of the locking-mode constants above, so an int on its own
     * does not show which set it belongs to.
     */
    public static final int ConcurrencyModelOptimistic  = 1;
    
	// Remote method signatures
	public Object createServerRepository(NdWorkspaceConnection connection) throws RemoteException, NdRepositoryException;
	
	/**
	 * The overloads differ only in where the settings come from: an existing workspace connection,
	 * a typed config, or an untyped Hashtable whose keys this interface does not fix.
	 */
	public Object createServerRepository(NdRepositoryConfig config) throws RemoteException, NdRepositoryException;

	public Object createServerRepository(Hashtable env) throws RemoteException, NdRepositoryException;

	/**
	 * Takes the handle produced earlier by createServerRepository, together with a plain int
	 * locking mode.
	 */
	public void openConnection(Object serverRepos, int lockingMode) throws RemoteException, NdRepositoryException;

	public void closeConnection(Object serverRepos) throws RemoteException, NdRepositoryException;

	public String getRepositoryName(Object serverRepos) throws RemoteException, NdRepositoryException;
	
	public NdRepositoryRemoteEntry[] getEntries(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
	
	/**
	 * When directories and items are added or removed, they are addressed by a parent path plus a
	 * separate name; everywhere else in this interface they are addressed by a single path.
	 */
	public void addDirectory(Object serverRepos, String path, String name, NdRepositoryEntryAttribute[] attrs) throws RemoteException, NdRepositoryException;

	public void removeDirectory(Object serverRepos, String path, String name) throws RemoteException, NdRepositoryException;
	
	public void addItem(Object serverRepos, String path, String name, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attrs) throws RemoteException, NdRepositoryException;
	
	public void removeItem(Object serverRepos, String path, String name) throws RemoteException, NdRepositoryException;
	
	/**
	 * Passes attrIdentifiers to pick which attributes to return; the overload below takes no
	 * selector.
	 */
	public NdRepositoryEntryAttribute[] getEntryAttributes(Object serverRepos, String path, String[] attrIdentifiers) throws RemoteException, NdRepositoryException;
	
	public NdRepositoryEntryAttribute[] getEntryAttributes(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
	
	public void setEntryAttributes(Object serverRepos, String path, NdRepositoryEntryAttribute[] attrs) throws RemoteException, NdRepositoryException;
	
	/**
	 * Lock calls return a boolean while unlock calls return void, so a caller learns whether a
	 * lock was taken but gets no result from releasing one. The isDirectoryLocked and isItemLocked
	 * queries take an extra boolean self.
	 */
	public boolean lockDirectory(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
		
	public void unlockDirectory(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
	
	public boolean isDirectoryLocked(Object serverRepos, String path, boolean self) throws RemoteException, NdRepositoryException;
	
	public boolean lockItem(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
	
	public void unlockItem(Object serverRepos, String path) throws RemoteException, NdRepositoryException;
	
	public boolean isItemLocked(Object serverRepos, String path, boolean self) throws RemoteException, NdRepositoryException;
	
	public NdRepositoryRemoteEntry lookupEntry(Object serverRepos, String path, String attribute) throws RemoteException, NdRepositoryException;
	
	public NdRepositoryItemContent getItemContent(Object serverRepos, String path) throws RemoteException, NdRepositoryException;

	public void setItemContent(Object serverRepos, String path, NdRepositoryItemContent content) throws RemoteException, NdRepositoryException;
	
	public NdRepositoryItemContentConverter getItemContentConverter(Object serverRepos) throws RemoteException, NdRepositoryException;
	
	/**
	 * Unlike getItemContentConverter, this takes no serverRepos, so it can be called before any
	 * handle exists.
	 */
	public NdRepositoryItemContentConverter getSerializationConverter() throws RemoteException, NdRepositoryException;
	
	public Date getLastModified(Object serverRepos, String path) throws RemoteException, NdRepositoryException;

	public boolean isConnected(Object serverRepos) throws RemoteException, NdRepositoryException;

	//methods for authorization purpose
	public boolean hasAuthorizationManager(Object serverRepos) throws RemoteException, NdRepositoryException;
	/**
	 * This method and the two below declare NdRepositoryAuthorizationException instead of
	 * NdRepositoryException, while hasAuthorizationManager above declares the latter.
	 */
	public void openAuthorizationConnection(Object serverRepos) throws RemoteException, NdRepositoryAuthorizationException;
	public void closeAuthorizationConnection(Object serverRepos) throws RemoteException, NdRepositoryAuthorizationException;
	/**
	 * Returns void, so a refused request can only be reported by throwing.
	 */
	public void checkAuthorizationRequest(Object serverRepos, String identity, String path, Object attribute, int accessMode) throws RemoteException, NdRepositoryAuthorizationException;

	public NdRepositoryEntryLockInfo getEntryLockInfo(Object serverRepos, String path) throws RemoteException, NdRepositoryException;

	//concurrency control
	public int getLockConcurrencyModel() throws RemoteException;

    //versioning methods
	public boolean hasVersionManager(Object serverRepos) throws RemoteException, NdRepositoryException;
	/**
	 * The versioning calls take arrays of NdLocation instead of path strings, so one remote round
	 * trip covers several entries.
	 */
	public void cancelCheckOut(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	public void checkIn(Object serverRepos, NdLocation[] locations, String description) throws RemoteException, NdRepositoryException;
	public void checkOut(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	public void create(Object serverRepos, NdRepositoryConfig repositoryConfig) throws RemoteException, NdRepositoryException;
	public void delete(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	public void cancelDelete(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	public void deleteLabel(Object serverRepos, NdLocation[] locations, String label) throws RemoteException, NdRepositoryException;
	/**
	 * Addresses a single location plus a version label, and returns one entry rather than an
	 * array.
	 */
	public NdRepositoryRemoteEntry getItemByVersion(Object serverRepos, NdLocation location, String label) throws RemoteException, NdRepositoryException;
	/**
	 * Only a class name crosses the wire. Like the other String-returning and capability methods
	 * below, it declares RemoteException alone.
	 */
	public void setRepositoryEntryFactory(Object serverRepos, String factoryClassName) throws RemoteException;
	public String difference(Object serverRepos, NdLocation location1, String label1/*old revision*/, String label2/*new revision*/) throws RemoteException, NdRepositoryException;
    public NdRepositoryEntryLockInfo[] getVersionedEntryLockInfos(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	/**
	 * getHistories and getLabels return arrays of arrays for one array of locations, so a location
	 * can yield several results; the two neighbouring status methods return flat arrays.
	 */
	public NdRepositoryVersionHistory[][] getHistories(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
	public NdRepositoryVersionLabel[][] getLabels(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
    public NdRepositoryVersionResultSet[] getStatusInfos(Object serverRepos, NdLocation[] locations) throws RemoteException, NdRepositoryException;
    
	/**
	 * Declares only RemoteException, unlike most methods in this interface.
	 */
	public String getEntryFilterClass(Object serverRepos) throws RemoteException;

	//capability
	public boolean isFeatureSupported(Object serverRepos, int featureId) throws RemoteException;

	public void enablePersistentConnection(Object serverRepos, boolean persistent) throws RemoteException, NdRepositoryException;

	public boolean isPersistentConnectionEnabled(Object serverRepos) throws RemoteException;

	public boolean isServerConnected(Object serverRepos)	throws RemoteException, NdRepositoryException;

	/**
	 * The countDeletedItem flag is passed through together with a single location.
	 */
	public boolean isVersioned(Object serverRepos, NdLocation location, boolean countDeletedItem) throws RemoteException, NdRepositoryException;

	public void populateWorkspace(Object serverRepos, NdWorkspaceConnection workspaceConnection, String wspRootFileName)
			throws RemoteException, NdRepositoryException;

	/**
	 * Identifies entries by a path string and an identity string rather than by NdLocation, and
	 * returns the lock infos as an array.
	 */
	public NdRepositoryEntryLockInfo[] releaseCheckedOutItems(Object serverRepos, String entryPathName, String identity) throws RemoteException, NdRepositoryException;

	public void setLabel(Object serverRepos, NdLocation[] locations, String label) throws RemoteException, NdRepositoryException;

	public void update(Object serverRepos, NdLocation[] locations) 	throws RemoteException, NdRepositoryException;

	/**
	 * This overload takes a single location plus an isRecursive flag, whereas the one above takes
	 * an array of locations.
	 */
	public void update(Object serverRepos, NdLocation location, boolean isRecursive) 	throws RemoteException, NdRepositoryException;

}
