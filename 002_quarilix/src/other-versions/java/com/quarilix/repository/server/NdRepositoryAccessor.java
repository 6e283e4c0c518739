/*
 * Remote RMI contract through which a server repository is created, connected to and worked on.
 * Every call but getLockConcurrencyModel takes the repository handle returned by
 * createServerRepository, so a client first creates it and then opens a connection with
 * SessionLockingMode or PersistentLockingMode. It then works on directories, items, attributes,
 * content and locks by path, and closes the connection when done. Authorization calls form a
 * separate open, check and close sequence on the same handle. Every method declares
 * RemoteException because each call may cross the RMI boundary.
 */
package com.quarilix.repository.server;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.rmi.Remote;
import java.rmi.RemoteException;
import java.util.Date;
import java.util.Hashtable;

/**
 * Remote interface for accessing a server repository. An instance of this interface represents a
 * server repository in the server side.
 */
public interface NdRepositoryAccessor extends Remote
{
        /**
         * Represents that the lock of an entry connot be lost as long as the connection with
         *  the server.
         */
	int SessionLockingMode = 0;

	/**
         * Represents that the lock of an entry can be lost even if the connection with the
         * server is broken. The locks need to be explicitly released.
	 */
	int PersistentLockingMode = 1;

	/**
         * Represents the currently supported concurrency model of the server.
	 * The locking mechanism needs to work under this concurrency model.
         */
	int ConcurrencyModelPessimistic = 0;
 
	/**
	 * Second value that getLockConcurrencyModel can report, next to ConcurrencyModelPessimistic.
	 * The locking-mode constants use the same numbers 0 and 1, so a bare int cannot tell whether
	 * it holds a locking mode or a concurrency model.
	 */
	int ConcurrencyModelOptimistic = 1;

	/**
         * Creates a server repository.
         *
         * @param config The repository configuration.
         *
	 * @return A remote repository object.
	 */
	Object createServerRepository(NdRepositoryConfig config)
		throws RemoteException, NdRepositoryException;

	/**
	 * Creates a server repository.
         *
         * @param table A hashtable of objects of the name/value pairs needed to configure the
	 *               repository.
	 * 
         * @return A remote repository object.
	 */
	Object createServerRepository(Hashtable table)
		throws RemoteException, NdRepositoryException;

	/**
         * Opens a connection to a server repository.
	 * After opening a connection to a server repository you will have access
	 * to its entries, to the server repository administration, and to the server repository authorization
	 * manager.
	 *
	 * @param lockingMode	The locking mode for this repository. 
	 *                      The implementation needs to follow the locking mode.
	 */ 
	void openConnection(Object repository, int lockingMode)
		throws RemoteException, NdRepositoryException;
 
	/**
         * Closes a connection to a server repository.
         *
         * @param repository The remote repository object.
         */
	void closeConnection(Object repository)
		throws RemoteException, NdRepositoryException;
 
	/**
	 * Returns the name of the repository.
         *
         * @param repository The remote repository object.
	 */
	String getRepositoryName(Object repository)
		throws RemoteException, NdRepositoryException;

	/**
         * Returns the remote entries of a directory.
         *
         * @param repository   The remote repository object.
         * @param directoryPath The path to the directory. 
	 *
	 * @return the remote entries of the directory.
	 */
	NdRepositoryRemoteEntry[] getEntries(Object repository, String directoryPath)
	throws RemoteException, NdRepositoryException;
	
	/**
	 * Adds a directory to a repository. Creates this directory and adds the entry.
         *
         * @param repository   The remote repository object.
         * @param directoryPath The path to the directory.
         * @param name 		    The name of the directory.
         * @param attributes	The attributes for the new entry. Optional.
	 */
	void addDirectory(Object repository, String directoryPath, String name, NdRepositoryEntryAttribute[] attributes)
		throws RemoteException, NdRepositoryException;

	/**
         * Removes a directory from a repository.
         *
         * @param repository   The remote repository object.
         * @param directoryPath The path to the directory.
         * @param name 		    The name of the directory.
	 */
	void removeDirectory(Object repository, String directoryPath, String name)
		throws RemoteException, NdRepositoryException;
	
	/**
	 * Adds a new entry.
        * Exclusively locks the entry when successfully added
         *
         * @param repository 	The remote repository object.
         * @param directoryPath  The path to the directory.
	 * @param name			The name of the new item. 
	 * @param content 		The new ITEM's content.
         * @param attributes	The attributes for the new entry. Optional.
	 */
	void addItem(Object repository, String directoryPath, String name, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes)
		throws RemoteException, NdRepositoryException;
	
	/**
         * Removes an entry.
	 * If locked,  it needs to have the same lock key.
         *
         * @param repository The remote repository object.
         * @param directoryPath The path to the directory.
	 * @param name   The name of the entry to be removed.
	 */
	void removeItem(Object repository, String directoryPath, String name)
		throws RemoteException, NdRepositoryException;
	
	/**
         * Gets an entry's attributes.
         *
         * @param repository The remote repository object.		
         * @param entryPath The path to the entry.
         * @param names	The names of the attributes. If null all attributes will be retrieved.
	 * @return	The attributes of the entry.
	 */
	NdRepositoryEntryAttribute[] getEntryAttributes(Object repository, String entryPath, String[] names)
		throws RemoteException, NdRepositoryException;

	/**
         * Sets an entry's attributes.
         * The locking key needs to match the one which locked the entry when the connection mode is
	 *  Persistent. 
         *
         * @param repository The remote repository object.
	 * @param entryPath  The path to the entry.
	 * @param attributes The entry's attributes.
	 */
	void setEntryAttributes(Object repository, String entryPath, NdRepositoryEntryAttribute[] attributes)
		throws RemoteException, NdRepositoryException;

	/**
	 * Locks a directory in a server repository.
	 *  
         * @param repository   The remote repository object.
         * @param directoryPath The path to the directory. 
	 * @return True if the lock was granted 
	 */
	boolean lockDirectory(Object repository, String directoryPath)
		throws RemoteException, NdRepositoryException;
	
	/**
         * Unlocks a directory in a server repository.
	 * The locking key needs to match the one which locked the directory when the connection mode is 
	 * Persistent.   
         *
         * @param repository The remote repository object.
	 * @param directoryPath The path to the directory.
	 */
	void unlockDirectory(Object repository, String directoryPath)
		throws RemoteException, NdRepositoryException;
	
	/**
	 * Returns if a directory is locked in a server repository.
	 * 
         * @param repository The remote repository object.		 
         * @param directoryPath The path to the directory. 
	 * @param checkSession check the existence of session.
	 */
	boolean isDirectoryLocked(Object repository, String directoryPath, boolean checkSession)
		throws RemoteException,NdRepositoryException;

	/**
         * Locks an entry in a server repository.
	 * It can be shared or exclusive.
         *
         * @param repository The remote repository object.
	 * @param entryPath The path to the entry.
	 * @return True if a lock was granted. 
	 */
	 boolean lockItem(Object repository, String entryPath)
		throws RemoteException,NdRepositoryException;
	
	/**
         * Unlocks an entry in a server repository.
	 * The locking key for this entry needs to match the one which locked it  when the connection mode is
	 *  Persistent. 
         *
         * @param repository The remote repository object.
	 * @param entryPath The path to the entry.
	 */
	void unlockItem(Object repository, String entryPath)
		throws RemoteException,NdRepositoryException;
	
	/**
	 * Returns if an entry is locked in a server repository.
	 * 
         * @param repository The remote repository object.
         * @param entryPath The path to the entry. 
	 * @param checkSession check the existence of session.
	 */
	boolean isItemLocked(Object repository, String entryPath, boolean checkSession)
		throws RemoteException,NdRepositoryException;

	/**
         * Gets the remote repository entry.
         * Only returns if the user is allowed to see it according to the authorization manager.
         * If authorization is disabled, returns the entry information.
         *
         * @param repository The remote repository object.
         * @param directoryPath The path to the directory.
	 * @param name 		The name of the entry to retrieve.
	 * @return A remote repository entry object.
	 */
	NdRepositoryRemoteEntry lookupEntry(Object repository, String directoryPath, String name)
		throws RemoteException, NdRepositoryException;

	/**
         * Gets the content of an entry.
         *
         * @param repository The remote repository object.
	 * @param entryPath  The path to the entry.
	 * @return The content of the entry.
	 */
	NdRepositoryItemContent getItemContent(Object repository, String entryPath)
		throws RemoteException, NdRepositoryException;

	/**
	 * Sets the stream which contains the content of an entry.
         * The locking key needs to match the one which locked the entry when the connection is Persistent.
         *
         * @param repository The remote repository object.
	 * @param entryPath  The path to the entry.
	 * @param content   The content of the entry.
	 */
	void setItemContent(Object repository, String entryPath, NdRepositoryItemContent content)
		throws RemoteException, NdRepositoryException;

	/**
	 * Gets the last modified date.
         *
         * @param repository The remote repository object.
	 * @param entryPath  The path to the entry.
	 * @return The date of the entry's last modification.
	 */
	Date getLastModified(Object repository, String entryPath)
		throws RemoteException,NdRepositoryException;

	/**
         * Returns if a connection to the server repository is open.
         *
         * @param repository The remote repository object.		 
         * @return true if a connection is established.
	 */
	boolean isConnected(Object repository)
		throws RemoteException,NdRepositoryException;

	/**
         * Returns if an authorization manager is available.
         *
         * @param repository The remote repository object.
         * @return True if the grant manager is available.
	 */
	boolean hasAuthorizationManager(Object repository)
		throws RemoteException,NdRepositoryException;

	/**
	 * Opens a connection to the repository's authorization manager.
         *
         * @param repository The remote repository object.
	 */
	void openAuthorizationConnection(Object repository)
		throws RemoteException,NdRepositoryAuthorizationException;

	/**
         * Closes a connection to the repository's authorization manager.
         *
         * @param repository The remote repository object.
	 */
	void closeAuthorizationConnection(Object repository)
		throws RemoteException, NdRepositoryAuthorizationException;

	/**
	 * Checks the repository's authorization manager to see if a request is allowed.
         *
         * @param repository The remote repository object.
	 * @param entryPath The path to the entry.
	 * @param login 	The user logging in name.
	 * @param password 	The user's password.
	 * @param rightMask 	The right mask to be checked.
	 */
	 void checkAuthorizationRequest(Object repository, String entryPath, String login, Object password, int rightMask)
		throws RemoteException, NdRepositoryAuthorizationException;

	/**
         * Returns the lock information of an entry.
         *
         * @param repository   The remote repository object.
         * @param entryPath The entry path. 
         *
         * @return the entry's lock information.
         */
	NdRepositoryEntryLockInfo getEntryLockInfo(Object repository, String entryPath)
                throws RemoteException, NdRepositoryException;

	/**
         * Returns the lock concurrency model currently supported.
         *
         * @return the lock concurrency model.
         */
        int getLockConcurrencyModel()
                throws RemoteException;

}
