package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.rmi.RemoteException;

/**
 * Repository explicit locking manager.
 */
public class NdRmiRepositoryExplicitLockManager implements NdRepositoryExplicitLockManager
{
	/**
	 * Default constructor.
	 */
	public NdRmiRepositoryExplicitLockManager()
	{}

	/**
	 * Constructor.
	 */
	public NdRmiRepositoryExplicitLockManager(NdRepositoryAccessor serverAccessor, Object sessionId)
	{
		// Both values can also be set later through the setters; the default constructor leaves
		// them null, and every server call needs them.
		this.serverAccessor = serverAccessor;
		this.sessionId = sessionId;
	}
	
	/**
	 * Locks specified repository entry.
	 * 
	 * @param entry repository entry to lock
	 */
	public void lockEntry(NdRepositoryEntry entry) throws NdRepositoryException
	{
		boolean isEntityLocked = false;
		
		// Directories are tested before items; any other entry type is rejected. No connection
		// check is made here; NdRmiRepositoryEntry.lock does it before calling.
		if (entry instanceof NdRmiRepositoryDirectory)
		{
			try
			{
				isEntityLocked = serverAccessor.lockDirectory(sessionId, ((NdRmiRepositoryDirectory)entry).getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(ex,(NdRmiRepositoryEntry) entry);
			}
		}
		else if (entry instanceof NdRmiRepositoryItem)
		{
			try
			{
				isEntityLocked = serverAccessor.lockItem(sessionId, ((NdRmiRepositoryItem)entry).getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(ex, (NdRmiRepositoryEntry)entry);
			}

		}
		else {
			throw new NdRmiEntryRepositoryException(
				NdStrings.format("UnauthorizedEntryLock", entry.getName(), entry.getClass().getName())
			);
		}

		// A refusal arrives as false from the server and is reported as
		// NdRmiRepositoryEntryLockException, separate from wrapped remote failures.
		if (!isEntityLocked)
		{
			throw new NdRmiRepositoryEntryLockException(entry.getName());
		}
	}

	/**
	 * Unlocks specified repository entry.
	 * 
	 * @param entry repository entry to unlock
	 */
	public void unlockEntry(NdRepositoryEntry entry) throws NdRepositoryException
	{
		// Same dispatch as lockEntry, but no result from the server is examined, so only a remote
		// failure or an unknown type throws.
		if (entry instanceof NdRmiRepositoryDirectory)
		{
			try
			{
				serverAccessor.unlockDirectory(sessionId, ((NdRmiRepositoryDirectory)entry).getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(ex, (NdRmiRepositoryEntry) entry);
			}
		}
		else if (entry instanceof NdRmiRepositoryItem)
		{
			try
			{
				serverAccessor.unlockItem(sessionId, ((NdRmiRepositoryItem)entry).getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(ex, (NdRmiRepositoryEntry)entry);
			}
		}
		else {
			throw new NdRmiEntryRepositoryException(
				NdStrings.format("UnauthorizedEntryUnLock", entry.getName(), entry.getClass().getName())
			);
		}
	}
	
	/**
	 * Returns lock information for the specified repository entry.
	 * 
	 * @param entry repository entry to get lock information on
	 * @return lock information object for the entry
	 */
	public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry)
		throws NdRepositoryException
	{
		((NdRmiRepositoryEntry) entry).checkConnection();
		
			// The check above may swap this manager's accessor through setServerAccessor, but only
			// when this manager is the repository's configured one.
			NdRmiRepositoryEntryLockInfo lockInfo = null;
			try
			{
				// The server must return an NdRmiRepositoryEntryLockInfo; any other lock info type
				// fails this cast.
				lockInfo = (NdRmiRepositoryEntryLockInfo)serverAccessor.getEntryLockInfo(sessionId, ((NdRmiRepositoryEntry)entry).getFullPath());
			}
			catch (RemoteException ex)
			{
				throw new NdRmiEntryRepositoryException(ex, (NdRmiRepositoryEntry)entry);
			}
			
			return lockInfo;

	}
	
	/**
	 * Sets repository accessor object to use.
	 * @param serverAccessor repository accessor object
	 */
	protected void setServerAccessor(NdRepositoryAccessor serverAccessor)
	{
		// Called from NdRmiRepositoryEntry.checkConnection after a reconnect, so later calls use
		// the new stub.
		this.serverAccessor = serverAccessor;
	}

	/**
	 * Sets session identifier to use.
	 * @param sessionId session id
	 */
	protected void setSessionId(Object sessionId)
	{
		this.sessionId = sessionId;
	}

	// ==== Attributes
	
	/** Server accessor object */
	private NdRepositoryAccessor serverAccessor;
	
	/** Session id object */
	private Object sessionId;
}
