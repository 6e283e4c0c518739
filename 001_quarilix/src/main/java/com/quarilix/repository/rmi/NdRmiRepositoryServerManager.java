/*
 * Exposes repository server administration through the NdRepositoryServerManager interface:
 * starting and stopping the server, listing repositories, clients, checked-out and locked items,
 * releasing or unlocking entries, and checking users, sessions and keys. It forwards every call to
 * the one NdRmiRepositoryServerManagerImpl held in impl. Each method calls the impl method of the
 * same name with its arguments unchanged and returns its result unchanged, so no state lives here
 * beyond that reference. The only translation is that a RemoteException from impl, including one
 * from its construction, is rethrown wrapped in NdRepositoryServerException, so callers of the
 * interface handle one checked exception type. The public static fields gather default names, the
 * usual RMI registry port 1099, and the standard JNDI environment keys and registry context
 * factory for an RMI lookup.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;
import com.quarilix.repository.base.NdRepositoryServerException;
import com.quarilix.repository.base.NdRepositoryServerManager;

import java.rmi.RemoteException;

/** 
 * A RMI based RepositoryServerManager
 * 
 */
public class NdRmiRepositoryServerManager implements NdRepositoryServerManager {
	
	/* the default repository server name */
	public static String DEFAULT_REPOSITORY_SERVER_NAME = "NdRmiRepositoryServer";
	
	/* the default repository server poster name */
	public static String DEFAULT_REPOSITORY_SERVER_POSTER_NAME = "NdRepositoryServerPoster";
	
	/* the default port */
	public static String DEFAULT_PORT = "1099";
	
	/* the default protocol */
	public static String DEFAULT_PROTOCOL = "rmi";
	
	/* RmiTimeout */
	public static int DEFAULT_TIMEOUT = 30;
	
	public static String LOCAL_HOST = "localhost";
	
	/* default initial context factory */
	public static String DEFAULT_INITIAL_CONTEXT_FACTORY = "com.sun.jndi.rmi.registry.RegistryContextFactory";
	
	/* default factory class */
	public static String DEFAULT_ACCESSOR_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorFactoryImpl";
	
	/* default accessor poster factory class */
	public static String DEFAULT_ACCESSOR_POSTER_FACTORY_CLASS = "com.quarilix.repository.rmi.NdDefaultRmiAccessorPosterFactoryImpl";

	/* URL environment key */
	public static String ENV_URL_KEY = "java.naming.provider.url";
	
	/* initial context factory key */
	public static String ENV_INITIAL_CONTEXT_FAC_KEY = "java.naming.factory.initial";
	
	public static String REPOSITORY_SERVER_MANAGER_NAME = "NdRmiRepositoryServerManager";
	
	/**
	 * Set once by the four-argument constructor, which the other two constructors chain to. Every
	 * method below forwards to it, so all server state and behaviour live in the impl.
	 */
	NdRmiRepositoryServerManagerImpl impl = null;
	
	/**
	 * Constructor
	 * @param repoName
	 * @param repoKey
	 * @param addShutdownHook
	 * @param exportMemProvider
	 * @throws NdRepositoryServerException
	 */
	public NdRmiRepositoryServerManager(String repoName, 
			String repoKey, boolean addShutdownHook, boolean exportMemProvider) 
	throws NdRepositoryServerException
	{
		try{
			// repoKey and both flags pass through unchanged, including the null repoKey supplied
			// by the one-argument constructor.
			impl = new NdRmiRepositoryServerManagerImpl(repoName, repoKey, addShutdownHook, exportMemProvider);
		}
		catch(RemoteException e)
		{
			// The RemoteException is handed to the new exception rather than dropped. Because it
			// is thrown from the constructor, the caller never receives a half-built manager.
			throw new NdRepositoryServerException(e);
		}
	}
	
	/**
	 * Constructor
	 * @param repoName
	 * @param repoKey
	 * @throws NdRepositoryServerException
	 */
	public NdRmiRepositoryServerManager(String repoName, 
			String repoKey) 
	throws NdRepositoryServerException
	{
		// Equivalent to the full constructor with addShutdownHook and exportMemProvider both
		// false.
		this(repoName, repoKey, false, false);
	}
	
	/**
	 * Constructor
	 * @param repoName
	 * @throws NdRepositoryServerException
	 */
	public NdRmiRepositoryServerManager(String repoName) 
	throws NdRepositoryServerException
	{
		// No repository key: repoKey goes to the impl as null, with both flags false.
		this(repoName, null, false, false);
	}
	
	/**
	 * Starts the server.
	 */
	public void start() throws NdRepositoryServerException
	{
		try{
			// Whether start may be repeated, or may follow shutdown, is up to the impl; this
			// method adds no state check of its own.
			impl.start();
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}
	
	/**
	 * Shuts down the server.
	 */
	public void shutdown () throws NdRepositoryServerException
	{
		try{
			// As with start, any rule on calling order belongs to the impl; this method only
			// converts RemoteException.
			impl.shutdown();
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}
	
	public NdRepositoryInfo[] getRepositoryInfos() 
	throws NdRepositoryServerException
	{
		try{
			// The impl's array is returned as received, with no copy or null check here.
			return impl.getRepositoryInfos();
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public NdRepositoryClientInfo[] getClientInfos(String repositoryName)
		throws NdRepositoryServerException 
	{
		try{
			// repositoryName is passed straight through; this layer neither validates it nor
			// handles an unknown name.
			return impl.getClientInfos(repositoryName);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryName)
	throws NdRepositoryServerException 
	{
		try{
			return impl.getCheckedOutItemInfos(repositoryName);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public NdRepositoryItemInfo[] getCheckedOutItemInfos(
			String repositoryName, String repoUser) 
	throws NdRepositoryServerException
	{
		try{
			// Overload narrowed by repoUser; each overload forwards to the impl overload with the
			// same parameters.
			return impl.getCheckedOutItemInfos(repositoryName, repoUser);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}
	
	public NdRepositoryItemInfo[] getLockedItemInfos(String repositoryName) 
	throws NdRepositoryServerException
	{
		try{
			return impl.getLockedItemInfos(repositoryName);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public NdRepositoryItemInfo[] getLockedItemInfosByUser(
			String repositoryName, String userName)
		throws NdRepositoryServerException 
	{
		try{
			return impl.getLockedItemInfosByUser(repositoryName, userName);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public NdRepositoryItemInfo[] getLockedItemInfosBySession(
			String repositoryName, String sessionId)
		throws NdRepositoryServerException 
	{
		try{
			// Same shape as getLockedItemInfosByUser, but filtering by sessionId instead of
			// userName.
			return impl.getLockedItemInfosBySession(repositoryName, sessionId);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void releaseCheckedOutEntries(String repositoryName, 
			String repoUser)
		throws NdRepositoryServerException 
	{
		try{
			impl.releaseCheckedOutEntries(repositoryName, repoUser);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void releaseCheckedOutEntries(String repositoryName,
			String repoUser, String message)
		throws NdRepositoryServerException 
	{
		try{
			// message is an extra argument to the impl's three-parameter overload; how it is used
			// is decided there.
			impl.releaseCheckedOutEntries(repositoryName, repoUser, message);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void releaseCheckedOutEntriesByUser(String repositoryName,
			String userName, String repoUser)
		throws NdRepositoryServerException 
	{
		try{
			// Note the parameter order: userName comes before repoUser and is passed to the impl
			// in that same order.
			impl.releaseCheckedOutEntriesByUser(repositoryName, 
					userName, repoUser);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void unlockEntries(String repositoryName, String repoUser) 
	throws NdRepositoryServerException
	{
		try{
			impl.unlockEntries(repositoryName, repoUser);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void unlockEntries(String repositoryName, String repoUser,
			String repoKey) 
	throws NdRepositoryServerException
	{
		try{
			// This three-argument overload adds repoKey; the two-argument overload above passes
			// only repositoryName and repoUser.
			impl.unlockEntries(repositoryName, repoUser, repoKey);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public void unlockEntriesByUser(String repositoryName, String userName,
			String entityId)
		throws NdRepositoryServerException 
	{
		try{
			impl.unlockEntriesByUser(repositoryName, userName,
					entityId);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	@Override
	public void unlockEntriesBySession(String repositoryName, String sessionId)
		throws NdRepositoryServerException 
	{
		try{
			impl.unlockEntriesBySession(repositoryName, sessionId);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public boolean checkRepositoryUser(String userName) 
	throws NdRepositoryServerException
	{
		try{
			// The boolean comes from the impl. A RemoteException never turns into false here; it
			// becomes NdRepositoryServerException instead.
			return impl.checkRepositoryUser(userName);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}
	
	@Override
	public boolean checkSession(String sessionId) throws NdRepositoryServerException 
	{
		try{
			return impl.checkSession(sessionId);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}

	public boolean checkRepositoryKey(String repoKey) 
	throws NdRepositoryServerException
	{
		try{
			// Like the other checks, a transport failure is reported as an exception, never as an
			// invalid key.
			return impl.checkRepositoryKey(repoKey);
		}
		catch(RemoteException e)
		{
			throw new NdRepositoryServerException(e);
		}
	}
}
