package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.server.NdRepositoryAccessor;

import java.net.MalformedURLException;
import java.rmi.ConnectException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Vector;

/**
 * Base class for entries in repository (directories and items).
 */
public abstract class NdRmiRepositoryEntry implements NdRepositoryEntry
{
	
	/** Parent directory */
	private NdRmiRepositoryDirectory directory;
	
	/** Entry name */
	private String name;
	
	/** Entry full path */
	private transient String path;
	
	/**
	 * Constructor.
	 * 
	 * @param directory parent directory
	 * @param name entry name
	 */
	NdRmiRepositoryEntry(NdRmiRepositoryDirectory directory, String name)
		throws NdRepositoryException
	{
		// A directory is required to reach the repository; getRepository always goes through it.
		this.directory = directory;
		this.name = name;
	}

	/**
	 * Constructor for an entry without a parent directory.
	 */
	NdRmiRepositoryEntry() 
		throws NdRepositoryException
	{
		this.directory = null;
	}
	
	/**
	 * Returns parent directory.
	 */
	NdRmiRepositoryDirectory getDirectory()
	{
		return directory;
	}

	/**
	 * Returns parent repository.
	 */
	NdRmiRepository getRepository()
	{
		// Resolved through the parent directory on every call; nothing is cached here.
		return directory.getRepository();
	}

	/**
	 * Returns RMI repository accessor object.
	 */
	NdRepositoryAccessor getRmiRepositoryAccessor()
	{
		return getRepository().getRmiRepositoryAccessor();
	}
	
	/**
	 * Sets the new entry name.
	 * 
	 * @param name entry name
	 */
	protected void setName(String name)
	{
		this.name = name;
	}
		
	/**
	 * Returns name of the repository entry.
	 */
	public String getName() 
		throws NdRepositoryException
	{
		return name;
	}
	
	/**
	 * Requests explicit repository entry locking.
	 */
	public void lock() throws NdRepositoryException
	{
		// Runs first so that, after a reconnect, the lock manager already holds the new accessor.
		checkConnection();
		
			NdRepositoryExplicitLockManager elm = getRepository().getRepositoryExplicitLockManager();
			if (elm != null)
			{
				elm.lockEntry(this);
			} 
			else
			{
				// Explicit locking needs a lock manager configured on the repository; without one
				// this always fails.
				throw new NdRepositoryException(NdStrings.get("NoneExplicitLockManagerSpecified"));
			}
	}
	
	/**
	 * Removes explicit repository entry locking.
	 */
	public void unlock() throws NdRepositoryException
	{
		checkConnection();
		
			NdRepositoryExplicitLockManager elm = getRepository().getRepositoryExplicitLockManager();
			if (elm != null)
			{
				elm.unlockEntry(this);
			}
			else
			{
				throw new NdRepositoryException(NdStrings.get("NoneExplicitLockManagerSpecified"));
			}
	}
	
	/**
	 * Checks if repository is opened in write mode and throws exception if not.
	 */
	protected void checkWriteMode() throws NdRepositoryException
	{
		int mode = getRepository().getRepositoryMode();
		// Only mode value 1 is accepted; any other value is reported in the exception message.
		if (mode != 1)
		{
			throw new NdRepositoryException(NdStrings.format("WriteModeError", String.valueOf(mode)));
		}
	}
	
	/**
	 * Checks if connection to the server is alive and tries to establish new one if not.
	 */
	protected void checkConnection() throws NdRepositoryException
	{
		try
		{
			// Only an exception counts as a lost connection; the returned value is not inspected.
			getRmiRepositoryAccessor().isConnected(getRepository().getSessionId());
		}
		catch (Exception ex)
		{
			// Only a ConnectException triggers a reconnect; every other failure is wrapped and
			// rethrown with this entry.
			if (ex instanceof ConnectException)
			{
				try
				{
					// Looks the accessor up again in the RMI registry under the repository's
					// connection URL; the session id is reused unchanged.
					NdRepositoryAccessor accessor = (NdRepositoryAccessor) Naming.lookup(getRepository().getConnectionUrl());
					getRepository().setRmiRepositoryAccessor(accessor);
					
					NdRepositoryExplicitLockManager elm = getRepository().getRepositoryExplicitLockManager();
					if (elm != null)
					{
						// The lock manager keeps its own accessor reference, so it is switched
						// too; otherwise it would keep calling the old stub.
						if (elm instanceof NdRmiRepositoryExplicitLockManager)
							((NdRmiRepositoryExplicitLockManager) elm).setServerAccessor(accessor);
					}
				}
				catch (RemoteException indeedEx)
				{
					// Each lookup failure is printed and rethrown with this entry attached; the
					// original ConnectException is not kept.
					indeedEx.printStackTrace();
					throw new NdRmiEntryRepositoryException(indeedEx.getMessage(), this);
				}
				catch (NotBoundException indeedEx)
				{
					indeedEx.printStackTrace();
					throw new NdRmiEntryRepositoryException(indeedEx.getMessage(), this);
				}
				catch (MalformedURLException indeedEx)
				{
					indeedEx.printStackTrace();
					throw new NdRmiEntryRepositoryException(indeedEx.getMessage(), this);
				}

			}
			else
				throw new NdRmiEntryRepositoryException(ex.getMessage(), this);
		}
	}
	

	/**
	 * Returns full path of this entry relative to the repository root (cached after the first call).
	 */
	String getFullPath() throws NdRepositoryException
	{
		// Computed once and never cleared, so a later setName on this entry or an ancestor leaves
		// it unchanged. Being transient, it is rebuilt after deserialization.
		if (path == null)
		{
			NdRmiRepositoryEntry dir = this;
			Vector names = new Vector();
			// Collects names from this entry up to, but not including, the repository root,
			// innermost first.
			while (!(dir instanceof NdRmiRepository))
			{
				names.addElement(dir.getName());
				dir = dir.getDirectory();
			}
			
			int count = names.size();
			StringBuffer buf = new StringBuffer();
			// Walks the list backwards to emit outermost first: item b in directory a under the
			// root gives a/b, with no leading separator.
			for (int i=count-1, written=0; i>=0; ++written, --i)
			{
				if (written != 0)
					buf.append("/");
				buf.append((String)names.elementAt(i));
			}
			
			path = buf.toString();

		}

		return path;
	}

	/**
	 * Returns physical description of this repository entry. 
	 * 
	 * @return physical description of this repository entry.
	 */
	public Object getPhysicalDescription() {
		// The entry name alone, not the full path.
		return name;
	}

}
