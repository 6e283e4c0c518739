/*
 * Runs an RMI repository server and answers admin queries about its repositories, clients, locks
 * and checked-out items. The constructor loads a server config from a file, applies an optional
 * password and initial-state flags, and builds the naming environment. start() creates the
 * repository accessor through a factory class named in the config, then binds the accessor under
 * the server name and this manager under the manager name. Every query, release and unlock method
 * needs started to be true and reads the accessor's repository and session tables through a cast
 * to NdRmiRepositoryAccessorImpl. shutdown() unbinds, unexports and clears the accessor, so a
 * later start() builds a fresh one and keeps the existing registration.
 */
package com.quarilix.repository.rmi;

import com.quarilix.proxy.NdRmiNamingContext;
import com.quarilix.proxy.NdRmiRegistry;
import com.quarilix.repository.base.NdRepositoryClientInfo;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryInfo;
import com.quarilix.repository.base.NdRepositoryItemInfo;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositoryServerException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryAccessorFactory;
import com.quarilix.repository.server.config.NdRepositoryServerConfig;
import com.quarilix.repository.server.config.NdRepositoryServerConfigLoader;
import com.quarilix.util.NdWrappedException;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Extends UnicastRemoteObject, whose implicit no-arg super constructor exports this object as soon
 * as it is built; that is why every constructor declares RemoteException.
 */
public class NdRmiRepositoryServerManagerImpl extends UnicastRemoteObject implements NdRmiRemoteRepositoryServerManager {

    /**
     * Created only on the first start(), while registered is false. Every later lookup, bind and
     * unbind goes through it, so start() must succeed before shutdown() or any rebind.
     */
    NdRmiNamingContext namingContext;

    private String serverName;
    private String protocol;
    private String initialContextFactory;
    private String serverPort;
    /**
     * Set true only at the end of a successful start() and cleared by shutdown(); the query,
     * release and unlock methods refuse to run while it is false.
     */
    private boolean started = false;
    /**
     * Becomes true once this manager is bound under REPOSITORY_SERVER_MANAGER_NAME and is never
     * reset. A start() after shutdown() therefore reuses the registry and naming context and
     * rebinds only the accessor.
     */
    private boolean registered = false;

    /**
     * Stays null if the loader returns null; initSettings is then skipped and the protocol, port,
     * name and environment fields stay null as well.
     */
    private NdRepositoryServerConfig config;
    /**
     * Holds exactly two entries, the server URL and the initial context factory class, and is
     * handed to NdRmiNamingContext in start().
     */
    private Hashtable environment;

    // Server gets initialized on start
    NdRepositoryAccessor accessor = null;

    /**
     * Built from the protocol, port and context factory derived in initSettings; the field keeps a
     * reference to it for the life of the manager.
     */
    NdRmiRegistry registry;

    /**
     * Class objects for the reflective unexport call. They are static, so they are shared by all
     * instances and filled lazily on first use.
     */
    static Class remoteClass;
    static Class unicastRemoteObjectClass;

    /**
     * Same as the full constructor with no password override and neither initial-state flag set.
     */
    public NdRmiRepositoryServerManagerImpl(String configFilename) throws NdRepositoryServerException, RemoteException {
        this(configFilename, null, false, false);
    }

    /**
     * Same as the full constructor with neither initial-state flag set.
     */
    public NdRmiRepositoryServerManagerImpl(String configFilename, String password) throws NdRepositoryServerException, RemoteException {
        this(configFilename, password, false, false);
    }

    /**
     * The config must load before anything else, because initSettings reads every connection
     * setting from it. A load failure is rethrown as NdRepositoryServerException carrying only the
     * message text.
     */
    public NdRmiRepositoryServerManagerImpl(String configFilename, String password, boolean createCacheDb, boolean createDb) throws NdRepositoryServerException, RemoteException {
        NdRepositoryServerConfigLoader repositoryServerConfigLoader = NdRepositoryServerConfigLoader.getRepositoryServerConfigLoader();

        try {
                config = repositoryServerConfigLoader.load(configFilename);
            } catch (NdRepositoryException re) {
                throw new NdRepositoryServerException(((NdWrappedException) re).getMessage());
        }

	    // When the loader yields no config, the object is still built, but start() reads config
	    // and the derived fields, so it needs a non-null config.
	    if (config != null) {
            // A null or empty password leaves whatever password the config file already holds.
            if (password != null && password.length() > 0)
                config.setPassword(password);

            // The two flags are exclusive here: if both are true, only the initial-state file is
            // requested and createDb is ignored.
            if (createCacheDb)
                config.setInitialStateFile(true);
            else if (createDb)
                config.setInitialStateDatabase(true);

            initSettings();
	    }
    }

    /**
     * Fills each connection setting from the config and falls back to the matching constant of
     * NdRmiRepositoryServerManager when the value is null or empty. It then composes the server
     * URL and the naming environment from the resolved values.
     */
    private void initSettings() {
        protocol = config.getProtocol();
        if (protocol == null || protocol.length() == 0)
            protocol = NdRmiRepositoryServerManager.DEFAULT_PROTOCOL;

        // The host is local to this method and is used only inside the URL.
        String serverHost = config.getServerHost();
        if (serverHost == null || serverHost.length() == 0)
            serverHost = NdRmiRepositoryServerManager.LOCAL_HOST;

        // Kept as a String because it feeds the URL, the NdRmiRegistry constructor and the start
        // and shutdown log messages.
        serverPort = String.valueOf(config.getServerPort());
        if (serverPort == null || serverPort.length() == 0)
            serverPort = NdRmiRepositoryServerManager.DEFAULT_PORT;

        initialContextFactory = config.getInitialContextFactory();
        if (initialContextFactory == null || initialContextFactory.length() == 0)
            initialContextFactory = NdRmiRepositoryServerManager.DEFAULT_INITIAL_CONTEXT_FACTORY;

        // The resolved name is the key the accessor is bound under in start() and unbound under in
        // shutdown().
        serverName = config.getServerName();
        if (serverName == null || serverName.length() <= 0)
            serverName = NdRmiRepositoryServerManager.DEFAULT_REPOSITORY_SERVER_NAME;

        String serverURL = new StringBuffer().append(protocol).append("://")
                                             .append(serverHost).append(":")
                                             .append(serverPort).toString();

        // A fresh table is built on each call, so the environment always matches the current
        // config values.
        environment = new Hashtable();
        environment.put(NdRmiRepositoryServerManager.ENV_URL_KEY, serverURL);
        environment.put(NdRmiRepositoryServerManager.ENV_INITIAL_CONTEXT_FAC_KEY, initialContextFactory);
    }

    /**
     * Builds the accessor if needed and publishes it, then publishes this manager once. Binding
     * the accessor comes first, so the manager is registered only after a server is reachable
     * under serverName. Any failure while building or binding surfaces as RemoteException and
     * leaves started false.
     */
    public void start() throws RemoteException {
        // Make sure NdRmiRepositoryServerManager and serverName is not already in use
        NdRmiRepositoryServerManagerImpl repositoryServerManager;
        try {
            // Only the first start() creates the registry and naming context; later calls reuse
            // them.
            if (!registered) {
                // Start registry
                registry = new NdRmiRegistry(protocol, serverPort, initialContextFactory, false, true);
                namingContext = new NdRmiNamingContext(environment);

                // A non-null result means some manager object is already bound under the manager
                // name.
                repositoryServerManager = (NdRmiRepositoryServerManagerImpl)
                    namingContext.lookup(NdRmiRepositoryServerManager.REPOSITORY_SERVER_MANAGER_NAME);

                if (repositoryServerManager != null)
                    throw new NdRepositoryRuntimeException(NdStrings.getFormattedString(
                            "ServerManagerAlreadyExist", NdRmiRepositoryServerManager.REPOSITORY_SERVER_MANAGER_NAME));
            }

            // Runs on every start, including restarts, to detect an object already bound under
            // serverName.
            NdRepositoryAccessor existingAccessor = (NdRepositoryAccessor) namingContext.lookup(serverName);
            if (existingAccessor != null) {
                throw new NdRepositoryRuntimeException(NdStrings.getFormattedString("ServerAlreadyExist", serverName));
            }
        } catch (Exception e) {
            // ignore
        }

        // The accessor is null on the first start and after shutdown() clears it; otherwise the
        // existing instance is bound again.
        if (accessor == null) {
            NdRepositoryAccessorFactory accessorFactory = null;

            // The config value must be a fully qualified class name that Class.forName can load.
            String accessorFactoryClassName = config.getServerAccessorFactory();

            // Only null falls back to the default factory class. An empty string is passed to
            // Class.forName, fails with ClassNotFoundException and is reported as RemoteException.
            if (accessorFactoryClassName == null) {
                accessorFactoryClassName = NdRmiRepositoryServerManager.DEFAULT_ACCESSOR_FACTORY_CLASS;
            }

            Class accessorFactoryClass = null;
            try {
                // Loading failures lose their exception type and keep only the message inside
                // RemoteException.
                accessorFactoryClass = Class.forName (accessorFactoryClassName);
            } catch (ClassNotFoundException e) {
                throw new RemoteException(e.getMessage());
            }

            if (accessorFactoryClass != null)
            try {
                // newInstance needs an accessible no-argument constructor. A class that is not an
                // NdRepositoryAccessorFactory fails the cast with ClassCastException, which is not
                // converted to RemoteException.
                accessorFactory = (NdRepositoryAccessorFactory) accessorFactoryClass.newInstance();
            } catch (InstantiationException ie) {
                throw new RemoteException(ie.getMessage());
            } catch (IllegalAccessException iae) {
                throw new RemoteException(iae.getMessage());
            }

            // The factory receives the whole config, including any password or initial-state flags
            // set by the constructor.
            try {
                if (accessorFactory != null)
                    accessor = accessorFactory.newAccessorInstance(config);
            } catch (Exception e) {
                // The stack trace is printed before wrapping, because the RemoteException keeps
                // only the message.
                e.printStackTrace();
                throw new RemoteException(e.getMessage());
            }
        }

        try {
            // A failed bind leaves started false but keeps the built accessor, so the next start()
            // reuses it instead of calling the factory again.
            namingContext.bind(serverName, accessor);
            // The log text is a localized prefix followed by the port string.
            log(NdStrings.getString("StartingRmiService") + serverPort);

            // The manager is bound only once per instance; restarts after shutdown() skip this and
            // rely on the earlier binding.
            if (!registered) {
                namingContext.bind(NdRmiRepositoryServerManager.REPOSITORY_SERVER_MANAGER_NAME, this);
                registered = true;
            }
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }

        // Set only after both binds succeed, which opens up all the methods guarded by started.
        started = true;

        log(NdStrings.getString("Ready"));

    }

    /**
     * Takes down only the accessor: it is unbound from serverName, force-unexported, its loggers
     * are closed, and the field is cleared. The manager stays bound and registered stays true, so
     * start() can bring the server back. Any failure in these steps surfaces as RemoteException.
     */
    public void shutdown() throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "shutdown"));

        try {
            // Unbinding first removes the name before the remote object stops accepting calls.
            namingContext.unbind(serverName);
            // Unexport - Forcibly Unexports the remote object
            unexport(accessor, true);

            // Cleared before closing the loggers, so the guarded methods refuse new calls even if
            // a later step throws.
            started = false;
            ((NdRmiRepositoryAccessorImpl) accessor).closeLoggers();
            // Clearing the field makes the next start() create a new accessor through the factory.
            accessor = null;

            log(NdStrings.getString("ShutdownRmiService") + serverPort);
        } catch (Exception e) {
            throw new RemoteException(e.getMessage());
        }


    }

    /**
     * Calls the static UnicastRemoteObject.unexportObject(Remote, boolean) through reflection.
     * With force true, the RMI runtime unexports the object even while calls to it are pending or
     * in progress.
     */
    private void unexport(Object ref, boolean force) throws RemoteException {
        try {
            Class remoteClass;
            // The first call loads the class and caches it in the static field; later calls reuse
            // the cached value.
            if (NdRmiRepositoryServerManagerImpl.remoteClass == null) {
                remoteClass = classForName("java.rmi.Remote");
                NdRmiRepositoryServerManagerImpl.remoteClass = remoteClass;
            } else {
                remoteClass = NdRmiRepositoryServerManagerImpl.remoteClass;
            }

            // These parameter types match the unexportObject(Remote, boolean) signature; boolean
            // is looked up as the primitive Boolean.TYPE.
            Class paramTypes[] = { remoteClass, Boolean.TYPE };

            Class unicastRemoteObjectClass;
            if (NdRmiRepositoryServerManagerImpl.unicastRemoteObjectClass == null) {
                unicastRemoteObjectClass = classForName("java.rmi.server.UnicastRemoteObject");
                NdRmiRepositoryServerManagerImpl.unicastRemoteObjectClass = unicastRemoteObjectClass;
            } else {
                unicastRemoteObjectClass = NdRmiRepositoryServerManagerImpl.unicastRemoteObjectClass;
            }

            // getMethod throws NoSuchMethodException when nothing matches rather than returning
            // null; that case ends up wrapped in the catch below.
            Method method = unicastRemoteObjectClass.getMethod("unexportObject", paramTypes);

            if (method != null) {
                   // A static method is invoked with a null target; the boolean flag is boxed to
                   // the shared Boolean constants.
                   if (Modifier.isStatic(method.getModifiers()))
                           method.invoke(null, new Object[] { ref, force ? Boolean.TRUE : Boolean.FALSE });
            }
           }
            catch (Exception e)
           {
                // A RemoteException passes through unchanged. Any other exception, including
                // reflection failures, is reduced to its message inside a new RemoteException.
                if (e instanceof RemoteException)
                       throw (RemoteException) e;
            else
                       throw new RemoteException(e.getMessage());
            }
    }

    /**
     * Turns ClassNotFoundException into NoClassDefFoundError. Because that is an Error, a caller's
     * catch of Exception does not intercept it.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    /**
     * Takes a snapshot of every managed repository: name, key, class and current client count. The
     * array is sized from the table before filling, and entries appear in Hashtable enumeration
     * order, not sorted. With no repositories, the result is an empty array.
     */
    public NdRepositoryInfo[] getRepositoryInfos() throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getRepositoryInfos"));

        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        NdRmiRepositoryInfo[] repositoryInfos = new NdRmiRepositoryInfo[repositories.size()];
        Enumeration e = repositories.elements();
        int i = 0;
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
            repositoryInfos[i++] = new NdRmiRepositoryInfo(repositoryEntry.getRepositoryName(),
                    repositoryEntry.getRepositoryKey(), repositoryEntry.getRepositoryClass(),
                    repositoryEntry.getClientCount());
        }
    
        return repositoryInfos;
    }

    /**
     * A null key returns every client session. A non-null key must name a known repository and
     * limits the result to sessions whose repository key equals it; for example, sessions for A, B
     * and A with key A give two entries. An unknown key is rejected rather than yielding an empty
     * result.
     */
    public NdRepositoryClientInfo[] getClientInfos(String repositoryKey) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getClientInfos"));

        // checkKey records whether filtering was requested, so the loop need not re-test
        // repositoryKey for null.
        boolean checkKey = false;
        if (repositoryKey != null) {
          if (!checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getClientInfos", repositoryKey));

          checkKey = true;
        }

        // The session id is cast to String when building each info, so sessions are expected to
        // carry String ids.
        Hashtable clients = ((NdRmiRepositoryAccessorImpl) accessor).getSessions();
        Vector clientInfos = new Vector();
        Enumeration e = clients.elements();
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ClientSession clientEntry = (NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement();
            if (checkKey) {
               if (repositoryKey.equals(clientEntry.getRepositoryKey()))
                 // User information of client whose repository key matches input repositoryKey
                  clientInfos.addElement(new NdRmiRepositoryClientInfo(clientEntry.getUserId(),
                         clientEntry.getClientInfo(), clientEntry.getRepositoryKey(),
                         (String) clientEntry.getSessionId()));
            } else
                 // Client information of all clients
                 clientInfos.addElement(new NdRmiRepositoryClientInfo(clientEntry.getUserId(),
                     clientEntry.getClientInfo(), clientEntry.getRepositoryKey(),
                     (String) clientEntry.getSessionId()));
        }

        // The Vector is copied into a typed array of exactly the collected size.
        NdRmiRepositoryClientInfo[] clientInfoArray = new NdRmiRepositoryClientInfo[clientInfos.size()];
        clientInfos.copyInto(clientInfoArray);

        return clientInfoArray;
    }

    /**
     * Return all the checked out items infos.
     */
    public NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey) throws RemoteException {
        // Reports checked-out items using the same null-means-all key rule as getClientInfos. Only
        // versioned workspaces contribute items, through addCheckedOutItems with no user filter.
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getCheckedOutItemInfos"));

        // A non-null key must exist among the managed repositories, otherwise the call fails
        // before any workspace is opened.
        boolean checkKey = false;
        if (repositoryKey != null) {
          if (!checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getCheckedOutItemInfos", repositoryKey));

          checkKey = true;
        }

        // The loop below stops after the first repository whose key matches, when filtering.
        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();
        Vector checkedOutItemInfos = new Vector();

        // Workspace failures arrive as NdRepositoryException and are rethrown as RemoteException
        // with only their message.
        try {
            while(e.hasMoreElements()) {
               NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
               if (checkKey) {
                 // Looking for only one repositoyEntry
                 if (repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                         // Passing null as the user id disables the per-user filter inside
                         // addCheckedOutItems.
                         addCheckedOutItems(checkedOutItemInfos, repositoryEntry, null);
                         break;
                 }
               } else
                 // Looking for all repositories entries
                 addCheckedOutItems(checkedOutItemInfos, repositoryEntry, null);
            }
        } catch (NdRepositoryException re) {
            throw new RemoteException(((NdWrappedException) re).getMessage());
        }

        NdRepositoryItemInfo[] entryArray = new NdRepositoryItemInfo[checkedOutItemInfos.size()];
        checkedOutItemInfos.copyInto(entryArray);

        return entryArray;
    }

    /**
     * User-filtered variant: both arguments are mandatory. A null key is rejected too, since
     * checkRepositoryKey never matches null. Only items checked out by exactly this user id are
     * returned.
     */
    public NdRepositoryItemInfo[] getCheckedOutItemInfos(String repositoryKey, String userId) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getCheckedOutItemInfos"));

        // A null or empty user id is rejected before the key is checked.
        if (userId == null || userId.length() == 0)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryUserId", "getCheckedOutItemInfos"));

        if (!checkRepositoryKey(repositoryKey))
                throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getCheckedOutItemInfos", repositoryKey));

        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();
        Vector checkedOutItemInfos = new Vector();

        try {
            while(e.hasMoreElements()) {
               NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
               // Stops after the first repository whose key matches; the key was already confirmed
               // to exist.
               if (repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                   addCheckedOutItems(checkedOutItemInfos, repositoryEntry, userId);
                   break;
               }
            }
        } catch (NdRepositoryException re) {
            throw new RemoteException(((NdWrappedException) re).getMessage());
        }

        NdRepositoryItemInfo[] entryArray = new NdRepositoryItemInfo[checkedOutItemInfos.size()];
        checkedOutItemInfos.copyInto(entryArray);

        return entryArray;
    }

    /**
     * Return all the locked item infos
     */
    public NdRepositoryItemInfo[] getLockedItemInfos(String repositoryKey) throws RemoteException {
        // Lists lock entries per repository. Versioned repositories contribute a single
        // placeholder item carrying a message instead of their lock entries. A null key covers all
        // repositories; a non-null key must exist and restricts the scan to that key.
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getLockedItemInfos"));

        boolean checkKey = false;
        if (repositoryKey != null) {
          if (!checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getLockedItemInfos", repositoryKey));

          checkKey = true;
        }

        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();
        Vector lockedItemInfos = new Vector();
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
            // When filtering, repositories with another key are skipped before any branch below
            // runs.
            if (checkKey && !repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                continue;
            }
            // The versioned test comes first, so a versioned repository never reaches
            // addLockedItems.
            if (repositoryEntry.isVersioned()) {
                addVersionedRepositoryInfo(lockedItemInfos, repositoryEntry);
            } else {
                // Without a key, every non-versioned repository's locks are collected with no user
                // or session filter.
                if (!checkKey) {
                    addLockedItems(lockedItemInfos, repositoryEntry, false, null, false, null);
                } else {
                  // This test always holds after the skip above; the loop ends once the matching
                  // non-versioned repository has been added.
                  if (repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                       // repositoryKey matches repositoryEntry
                       addLockedItems(lockedItemInfos, repositoryEntry, false, null, false, null);
                       break;
                  }
                }
            }
        }

        NdRepositoryItemInfo[] entryArray = new NdRepositoryItemInfo[lockedItemInfos.size()];
        lockedItemInfos.copyInto(entryArray);

        return entryArray;
    }

    /**
     * Returns the locked item infos of 'user'
     *
     */
    public NdRepositoryItemInfo[] getLockedItemInfosByUser(String repositoryKey, String userId) throws RemoteException {
        // The key is mandatory and must exist. Non-versioned repositories with that key contribute
        // only locks whose user id equals userId; versioned ones contribute the placeholder item.
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getLockedItemInfosByUser"));

        // An empty user id is rejected here, so addLockedItems never compares locks against an
        // empty string.
        if (userId == null || userId.length() == 0)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryUserId", "getLockedItemInfosByUser"));

        if (!checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getLockedItemInfosByUser", repositoryKey));

        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();

        Vector lockedItemInfos = new Vector();

        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
            // There is no break, so every repository entry carrying the key is processed.
            if (!repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                continue;
            }
            if (repositoryEntry.isVersioned()) {
                addVersionedRepositoryInfo(lockedItemInfos, repositoryEntry);
            } else {
                    // Locked Items by user within a repositoryEntry
                    addLockedItems(lockedItemInfos, repositoryEntry, true, userId, false, null);
            }
        }

        NdRepositoryItemInfo[] entryArray = new NdRepositoryItemInfo[lockedItemInfos.size()];
        lockedItemInfos.copyInto(entryArray);

        return entryArray;
    }

    /**
     * Returns the locked item infos for session
     *
     */
    public NdRepositoryItemInfo[] getLockedItemInfosBySession(String repositoryKey, String sessionId) throws RemoteException {
        // Same shape as the by-user query, but it filters locks by session id. The key is tested
        // for null or empty before checkRepositoryKey, and both failures produce the same
        // InvalidRepositoryKey message.
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "getLockedItemInfosBySession"));

        // A null or empty session id is rejected first.
        if (sessionId == null || sessionId.length() == 0)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositorySessionId", "getLockedItemInfosBySession"));

        if (repositoryKey == null || repositoryKey.length() == 0)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getLockedItemInfosBySession", repositoryKey));

        if (!checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "getLockedItemInfosBySession", repositoryKey));

        // Every repository with the key is scanned; addLockedItems keeps only locks whose session
        // id equals sessionId.
        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();

        Vector lockedItemInfos = new Vector();

        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
            if (!repositoryKey.equals(repositoryEntry.getRepositoryKey())) {
                continue;
            }
            if (repositoryEntry.isVersioned()) {
                addVersionedRepositoryInfo(lockedItemInfos, repositoryEntry);
            } else {
                   // Locked Items by session within a repositoryEntry
                   addLockedItems(lockedItemInfos, repositoryEntry, false, null, true, sessionId);
            }
        }

        NdRepositoryItemInfo[] entryArray = new NdRepositoryItemInfo[lockedItemInfos.size()];
        lockedItemInfos.copyInto(entryArray);

        return entryArray;
    }

    /**
     * Releases all checked-out entries of one repository. The key is validated before the
     * password, so a bad key is reported even when the password is also wrong; only then does the
     * accessor do the release.
     */
    public void releaseCheckedOutEntries(String repositoryKey, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "releaseCheckedOutEntries"));

        // The null and empty tests run before checkRepositoryKey and short-circuit it.
        boolean notValid = (repositoryKey == null) || (repositoryKey.length() == 0) || (!checkRepositoryKey(repositoryKey));

        if (notValid)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "releaseCheckedOutEntries", repositoryKey));

        // Authentication is delegated to the accessor's server password check.
        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "releaseCheckedOutEntries"));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseCheckedOutEntries(repositoryKey);
    }

    /**
     * Session-scoped release with the same key-then-password order; sessionId is handed to the
     * accessor unchecked.
     */
    public void releaseCheckedOutEntries(String repositoryKey, String sessionId, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "releaseCheckedOutEntries"));

         boolean notValid = (repositoryKey == null) || (repositoryKey.length() == 0) || (!checkRepositoryKey(repositoryKey));

        if (notValid)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "releaseCheckedOutEntries", repositoryKey));

        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "releaseCheckedOutEntries"));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseCheckedOutEntries(repositoryKey, sessionId);
    }

    /**
     * User-scoped release with the same key-then-password order; userId is handed to the accessor
     * unchecked.
     */
    public void releaseCheckedOutEntriesByUser(String repositoryKey, String userId, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "releaseCheckedOutEntriesByUser"));

        boolean notValid = (repositoryKey == null) || (repositoryKey.length() == 0) || (!checkRepositoryKey(repositoryKey));

        if (notValid)
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "releaseCheckedOutEntriesByUser", repositoryKey));

        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "releaseCheckedOutEntriesByUser"));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseCheckedOutEntriesByUser(repositoryKey, userId);
    }

    /**
     * Releases all locks of one repository after key and password checks. Versioned repositories
     * are refused, so only non-versioned lock tables are changed.
     */
    public void unlockEntries(String repositoryKey, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "unlockEntries"));

        if (repositoryKey == null || repositoryKey.length() == 0 || !checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "unlockEntries", repositoryKey));

        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "unlockEntries"));

        // The repository is fetched again by key only to test isVersioned; this happens after
        // authentication, so an unauthenticated caller learns nothing about versioning.
        if (((NdRmiRepositoryAccessorImpl) accessor).getRepository(repositoryKey).isVersioned())
            throw new RemoteException(NdStrings.getFormattedString("CouldNotReleaseLocksForVersionedRepository", repositoryKey));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseLocksByRepositoryKey(repositoryKey);
    }

    /**
     * Session-scoped unlock within one repository; it follows the same key, password and versioned
     * checks as the repository-wide form.
     */
    public void unlockEntries(String repositoryKey, String sessionId, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "unlockEntries"));


        if (repositoryKey == null || repositoryKey.length() == 0 || !checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "unlockEntries", repositoryKey));

        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "unlockEntries"));

        if (((NdRmiRepositoryAccessorImpl) accessor).getRepository(repositoryKey).isVersioned())
            throw new RemoteException(NdStrings.getFormattedString("CouldNotReleaseLocksForVersionedRepository", repositoryKey));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseLockedEntry(repositoryKey, sessionId);
    }

    /**
     * User-scoped unlock; the error messages reuse the unlockEntries operation name. userId is
     * passed on unchecked.
     */
    public void unlockEntriesByUser(String repositoryKey, String userId, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "unlockEntries"));

        if (repositoryKey == null || repositoryKey.length() == 0 || !checkRepositoryKey(repositoryKey))
            throw new RemoteException(NdStrings.getFormattedString("InvalidRepositoryKey", "unlockEntries", repositoryKey));

        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "unlockEntries"));

        if (((NdRmiRepositoryAccessorImpl) accessor).getRepository(repositoryKey).isVersioned())
            throw new RemoteException(NdStrings.getFormattedString("CouldNotReleaseLocksForVersionedRepository", repositoryKey));

        ((NdRmiRepositoryAccessorImpl) accessor).releaseLocksByUserId(repositoryKey, userId);
    }

    /**
     * Releases every lock held by one session across repositories, so no repository key is
     * involved. The versioned check is done per session through hasVersionManager on the accessor
     * interface.
     */
    public void unlockEntriesBySession(String sessionId, String password) throws RemoteException {
        if (!started)
            throw new RemoteException(NdStrings.getFormattedString("ServerNotStarted", "unlockEntries"));

        // The password is checked before the session is inspected.
        if (!authenticate(password))
            throw new RemoteException(NdStrings.getFormattedString("InvalidPassword", "unlockEntries"));

        // The RemoteException raised inside this block is not an NdRepositoryException, so it
        // passes out unchanged; only accessor failures are converted.
        try {
            // Locks held in a versioned repository are not released here
            if (accessor.hasVersionManager(sessionId))
                throw new RemoteException(NdStrings.getFormattedString("CouldNotReleaseLocksForVersionedRepository", sessionId));

            ((NdRmiRepositoryAccessorImpl) accessor).releaseLocksBySessionId(sessionId);
        } catch (NdRepositoryException re) {
            throw new RemoteException(((NdWrappedException) re).getMessage());
        }
    }

    /**
     * Linear scan of all sessions for an exact, case-sensitive user id match. It does not test
     * started, so it relies on the accessor having been built.
     */
    public boolean checkRepositoryUser(String userId) throws RemoteException {
        Hashtable clients = ((NdRmiRepositoryAccessorImpl) accessor).getSessions();
        Enumeration e = clients.elements();
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ClientSession clientEntry = (NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement();
            if (clientEntry.getUserId().equals(userId))
                return true;
        }
        return false;
    }

    /**
     * Linear scan of all sessions for an exact session id match; like checkRepositoryUser, it
     * needs a built accessor.
     */
    public boolean checkSession(String sessionId) throws RemoteException {
        Hashtable clients = ((NdRmiRepositoryAccessorImpl) accessor).getSessions();
        Enumeration e = clients.elements();
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ClientSession clientEntry = (NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement();
            if (clientEntry.getSessionId().equals(sessionId))
                return true;
        }
        return false;
    }

    /**
     * Used by every key-taking method as the existence test. It returns true on the first
     * repository whose key equals the argument; a null argument or an empty repository table gives
     * false.
     */
    public boolean checkRepositoryKey(String repositoryKey) throws RemoteException {
        Hashtable repositories = ((NdRmiRepositoryAccessorImpl) accessor).getRepositories();
        Enumeration e = repositories.elements();
        while(e.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry = (NdRmiRepositoryAccessorImpl.ManagedRepository)e.nextElement();
            if (repositoryEntry.getRepositoryKey().equals(repositoryKey))
                return true;
        }
        return false;
    }

    /**
     * The password is passed as given, including null; the accessor decides whether it is valid.
     */
    private boolean authenticate(String password) {
        return ((NdRmiRepositoryAccessorImpl) accessor).serverPasswordAuthentication(password);
    }

    /**
     * Adds one item per lock of the repository. When lookingForUser is set it keeps only locks
     * with that user id and ignores the session flag. Otherwise lookingForSession keeps only locks
     * with that session id, and with neither flag every lock is added. Each item has no short
     * name, is not checked out, is marked locked, and carries the lock's location, user and time.
     */
    private void addLockedItems(Vector entryArray, NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry, boolean lookingForUser, String userId, boolean lookingForSession, String sessionId) {
        Enumeration lockedItems = repositoryEntry.getEntryLocks().elements();
        while(lockedItems.hasMoreElements()) {
            NdRmiRepositoryAccessorImpl.EntryLock itemEntry = (NdRmiRepositoryAccessorImpl.EntryLock)lockedItems.nextElement();
            String itemLocation = itemEntry.getEntryName();
            // The repository key is the same for every lock, yet it is read inside the loop for
            // each item.
            String repositoryKey = repositoryEntry.getRepositoryKey();
            String lockedUserId = itemEntry.getUserId();
            String lockedSessionId = (String) itemEntry.getSessionId();
            Date lockTime = itemEntry.getLockedAt();

            // User filtering takes precedence: with both flags true, only the user test applies.
            if (lookingForUser) {
              // Checks if entry locked by 'userId'
              if (lockedUserId.equals(userId))
                entryArray.addElement(new NdRmiRepositoryItemInfo(null, itemLocation, repositoryKey, false, null, null, true, lockedUserId, lockTime));
            } else {
                 if (lookingForSession) {
                     // Checks if entry locked by 'sessionId'
                     if (lockedSessionId.equals(sessionId))
                         entryArray.addElement(new NdRmiRepositoryItemInfo(null, itemLocation, repositoryKey, false, null, null, true, lockedUserId, lockTime));
                 } else {
                     // Add locked items related data
                     entryArray.addElement(new NdRmiRepositoryItemInfo(null, itemLocation, repositoryKey, false, null, null, true, lockedUserId, lockTime));
                 }
             }
        }
    }

    /**
     * Adds one item that holds only the repository key, with the not-checked-out and not-locked
     * flags, plus a flag and a localized message saying no lock details are listed for this
     * versioned repository.
     */
    private void addVersionedRepositoryInfo(Vector entryArray, NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry) {
        String repositoryKey = repositoryEntry.getRepositoryKey();
        // Item info carrying only the repository key and a message
        NdRmiRepositoryItemInfo itemInfo = new NdRmiRepositoryItemInfo(null, null, repositoryKey, false, null, null, false, null, null);
        itemInfo.setPrintNoLockInfoMessage(true);
        itemInfo.setNoLockInfoMessage(NdStrings.getFormattedString("NoLockMessageInfoForVersionedRepository", itemInfo.getRepositoryKey()));

        entryArray.addElement(itemInfo);
    }

    // Adds the checked-out items of a versioned repository
    private void addCheckedOutItems(Vector entryArray, NdRmiRepositoryAccessorImpl.ManagedRepository repositoryEntry, String looingForUserId) throws NdRepositoryException {
        // Opens the workspace connection and resets its entries before any query, so the lock
        // infos read below reflect the current state. Non-versioned workspaces add nothing, though
        // the connection is still opened and reset.
        NdWorkspace workspace = repositoryEntry.getWorkspace();
        workspace.openConnection(1);
        workspace.resetEntries();
        if (workspace.isVersioned()) {
            NdRepositoryEntryLockInfo[] entryLockInfos = workspace.getEntryLockInfos(true);

            // A null or empty array adds nothing.
            if (entryLockInfos != null && entryLockInfos.length > 0) {
                for (int i = 0; i < entryLockInfos.length; i++) {
                    // Only checked-out entries that have a user
                    if (!NdRepositorySupport.isNotCheckedOut(entryLockInfos[i]) && entryLockInfos[i].getUserId() != null) {
                        // For components a, b and c, the short name is c and the stored location
                        // is a/b/c.
                        String[] itemLocationElements = entryLockInfos[i].getLocation().getComponents();
                        String shortItemName = itemLocationElements[itemLocationElements.length - 1];
                        String itemLoc = joinComponents(itemLocationElements);

                        String repositoryKey = repositoryEntry.getRepositoryKey();
                        String userId = entryLockInfos[i].getUserId();
                        Date lockTime = entryLockInfos[i].getLockTime();

                        // A null filter accepts every user; otherwise only an exact user id match
                        // is added.
                        if ((looingForUserId == null) || ((looingForUserId != null) && (looingForUserId.equals(userId)))) {
                            // These items are marked checked out with the owner and lock time, and
                            // carry the not-locked flag with no lock user or time.
                            entryArray.addElement(new NdRmiRepositoryItemInfo(shortItemName, itemLoc, repositoryKey,
                                                  true, userId, lockTime, false, null, null));
                             }
                    }
                }
            }
        }
    }

    /**
     * Joins path components with "/" and no leading or trailing slash. For example, null or an
     * empty array gives "", one element x gives "x", and a, b gives "a/b".
     */
    private String joinComponents(String[] comps) {
        String item = "";

        if ((comps != null) && (comps.length > 0)) {
            if (comps.length == 1)
                item = comps[0];
            else {
                 for (int i = 0; i < (comps.length - 1); i++)
                    item += (comps[i] + "/");
                 item += comps[comps.length - 1];
            }
        }
        return item;
    }

    /**
     * Status messages go straight to standard output; there is no log level or destination
     * setting.
     */
    private void log(String message) {
        System.out.println(message);
    }

}
