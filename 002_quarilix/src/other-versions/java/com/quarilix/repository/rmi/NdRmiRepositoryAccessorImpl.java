/*
 * Serves repository operations to remote clients over RMI. A client first calls
 * createServerRepository to register a session bound to a RepositoryWrapper, one per repository
 * key, then calls openConnection, then directory, item, attribute, lock and authorization calls
 * that each look up the session by ID, and finally calls closeConnection. Each wrapper keeps the
 * entry locks, keyed by path, that all its sessions contend for; getLockState classifies a lock
 * against the calling session, and the operations branch on that code. A daemon SessionReaper
 * removes sessions idle past the timeout, and an optional dumper writes server state after session
 * and lock changes.
 */
package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryVersionAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;
import com.quarilix.repository.server.config.NdRepConnectionCnx;
import com.quarilix.repository.server.config.NdRepConnectionElement;
import com.quarilix.repository.url.NdUrlRepositoryConfig;
import com.quarilix.system.NdLogger;
import com.quarilix.util.DeterminatorKey;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * RMI Repository Accessor implementation.<p>
 *
 * Manages client sessions, the server repositories shared by those sessions (indexed by
 * repository key) and the entry locks held by the sessions.
 */
public class NdRmiRepositoryAccessorImpl extends UnicastRemoteObject implements NdRepositoryAccessor
{
    // window logger defaults
    private static String defaultWinLogClass = "NdFrameLog";
    /**
     * Window logger defaults, used by initFromProperties only when the matching property is
     * missing or empty.
     */
    private static String defaultWinLogDescription = "RMI Repository Server Log";

    // file logger defaults
    private static String defaultFileLogClass = "NdFileLog";
    /**
     * File logger defaults, applied the same way as the window logger defaults.
     */
    private static String defaultFileLogName = "RMI_Repository_Server_Log.txt";

    /**
     * Maps each session ID from newSessionId to its ClientSession. Entries are added in
     * createServerRepository and removed by closeConnection, by a failed openConnection or by the
     * SessionReaper.
     */
    private Hashtable                 sessions;
    /**
     * Maps each repository key to the RepositoryWrapper shared by every session using that
     * repository, so locks taken on one repository are seen by all its clients.
     */
    private Hashtable                 repositories;
    /**
     * Locking mode from the constructor: 0 selects shared locking and 1 persistent locking; any
     * other value keeps the field defaults, which are shared locking.
     */
    private int                       lockingMode;
    /**
     * Suffix counter for generated repository keys; it is incremented before use, so the first
     * generated key ends in 1.
     */
    private int                       repositoryKeyCounter;
    /**
     * Returned unchanged to clients by getLockConcurrencyModel.
     */
    private int                       lockConcurrencyModel;
    private boolean                   winLogEnabled;
    private boolean                   fileLogEnabled;

    /**
     * Set by initFromProperties when either dump flag is true; the state-changing operations check
     * only this flag before calling dumpServerState.
     */
    private boolean                   serverStateDumping = false;
    private boolean                   dumpServerStateOnStart = false;
    private boolean                   dumpServerStateOnChange = false;

    /**
     * Copied into every new session as its releaseOnClose flag, so closeConnection disconnects
     * that session and frees its locks.
     */
    private boolean                   sharedLocking = true;
    /**
     * Copied into every new session as its persistent flag. In this mode a session closed while
     * holding locks stays registered as inactive, so a later session of the same user can take the
     * locks over, and createServerRepository requires a user ID.
     */
    private boolean                   persistentLocking = false;

    boolean                           verboseLogging = false;

    /**
     * Startup configurations passed to the constructor; initFromProperties creates one wrapper for
     * each element of both arrays.
     */
    private NdRepConnectionCnx[]         connectionConfigs;
    private NdRepositoryConfig[]         repositoryConfigs; 
    private NdRepositoryServerStateDumper serverStateDumper;

    private String                    winLogClass;
    private String                    winLogDescription;
    private String                    fileLogClass;
    private String                    fileLogName;
    /**
     * Checked by serverPasswordAuthentication; null or empty means only an empty password is
     * accepted.
     */
    private String                    serverPassword;
    /**
     * Idle timeout used by SessionReaper both as its sleep interval between passes and as the
     * expiry threshold of each session.
     */
    private int                       sessionTimeoutMinutes;

    /**
     * Transient because loggers are rebuilt by openLoggers rather than serialized; each stays null
     * when disabled or when opening it failed.
     */
    private transient NdLogger           winLogger;
    private transient NdLogger           fileLogger;

    /**
     * Create RMI Repository implementation instance.
     */
    public NdRmiRepositoryAccessorImpl()
        throws RemoteException
    {
        // Only the two maps are built here; this constructor starts no reaper, opens no loggers
        // and leaves the locking mode, timeout and password at their defaults.
        sessions = new Hashtable();
        repositories = new Hashtable();
    }

    /**
     * Create RMI Repository implementation instance with parameters.
     */
    public NdRmiRepositoryAccessorImpl(
        int lockConcurrencyModel,
        int lockingMode,
        boolean winLogEnabled,
        boolean fileLogEnabled,
        boolean dumpServerStateOnChange,
        boolean dumpServerStateOnStart,
        int sessionTimeoutMinutes,
        Hashtable properties,
        NdRepConnectionCnx[] connections,
        NdRepositoryConfig[] repositoryConfigs) 
        throws NdRepositoryException, RemoteException 
    {
        // Runs the no-arg constructor first so both maps exist before initFromProperties fills the
        // repository map.
        this();

        // Example: lockingMode 1 makes every later session get releaseOnClose false and persistent
        // true, so its locks can outlive closeConnection.
        this.lockingMode = lockingMode;
        if (this.lockingMode == 0)
        {
            sharedLocking = true;
            persistentLocking = false;
        }
        else if (this.lockingMode == 1)
        {
            sharedLocking = false;
            persistentLocking = true;
        }

        this.lockConcurrencyModel = lockConcurrencyModel;
        this.winLogEnabled = winLogEnabled;
        this.fileLogEnabled = fileLogEnabled;
        this.sessionTimeoutMinutes = sessionTimeoutMinutes;
        this.dumpServerStateOnChange = dumpServerStateOnChange;
        this.dumpServerStateOnStart = dumpServerStateOnStart;

        // The properties table must not be null; it is read here and again in initFromProperties.
        this.serverPassword = (String)properties.get("RMI.server.password");

        // The arrays are stored before initFromProperties runs because it reads them from these
        // fields, not from parameters.
        this.connectionConfigs = connections;
        this.repositoryConfigs = repositoryConfigs;

        // Repositories are created and the optional first dump runs before the reaper starts, so
        // an exception from initialization aborts construction before any reaper thread exists.
        initFromProperties(properties);
        startSessionReaper();
    }

    /**
     * Initialize repository from specified properties.
     */
    private void initFromProperties(
        Hashtable properties) 
        throws NdRepositoryException
    {

        // logging properties
        if (winLogEnabled)
        {
            // Each property value is cast to String, so it must be a String or absent; an empty
            // value counts as absent and falls back to the default.
            winLogClass = (String)properties.get("RMI.server.winlog.class");
            if (winLogClass == null || winLogClass.length() == 0)
            {
                winLogClass = defaultWinLogClass;
            }

            winLogDescription = (String)properties.get("RMI.server.winlog.desp");
            if (winLogDescription == null || winLogDescription.length() == 0)
            {
                winLogDescription = defaultWinLogDescription;
            }
        }

        if (fileLogEnabled)
        {
            fileLogClass = (String)properties.get("RMI.server.filelog.class");
            if (fileLogClass == null || fileLogClass.length() == 0)
            {
                fileLogClass = defaultFileLogClass;
            }

            fileLogName = (String)properties.get("RMI.server.filelog.name");
            if (fileLogName == null || fileLogName.length() == 0)
            {
                fileLogName = defaultFileLogName;
            }
        }

        // Loggers are opened once here, after the class and name fields are resolved, because
        // openLoggers reads those fields.
        if (winLogEnabled || fileLogEnabled)
        {
            openLoggers();
        }

        if (connectionConfigs != null && connectionConfigs.length > 0)
        {
            for (int ic=0; ic<connectionConfigs.length; ++ic)
            {
                // Each connection config gets its own property table built from its elements; a
                // config without elements passes an empty table to the factory.
                Hashtable connectionProperties = new Hashtable();
                NdRepConnectionCnx connection = connectionConfigs[ic];
                String key = connection.getRepositoryKey();

                NdRepConnectionElement[] elements = connection.getConnectionElement();
                if (elements != null && elements.length > 0)
                {
                    for (int jc=0; jc<elements.length; ++jc)
                    {
                        // Hashtable rejects null keys and values, so an element with a null key or
                        // value surfaces as a NullPointerException, rethrown as
                        // NdRepositoryException with its message.
                        try
                        {
                            connectionProperties.put(elements[jc].getConnectionElementKey(), elements[jc].getConnectionElementValue());
                        }
                        catch (NullPointerException npx)
                        {
                            throw new NdRepositoryException(npx.getMessage());
                        }
                    }
                }

                // The repository is created before the key is resolved; a generated key is built
                // from the repository name and class entries of connectionProperties.
                NdRepository repository = NdRepositoryFactory.newRepository(connectionProperties);
                RepositoryWrapper repositoryWrapper = new RepositoryWrapper(connectionProperties, repository);

                if (key == null || key.length() == 0)
                {
                    key = generateRepositoryKey(connectionProperties);
                }

                // indexing by repository key.
                repositoryWrapper.setRepositoryKey(key);
                // Hashtable.put replaces any wrapper already stored under the same key, so two
                // configs naming one key leave only the later wrapper registered.
                repositories.put(key, repositoryWrapper);
            }
        }

        if (repositoryConfigs != null && repositoryConfigs.length > 0)
        {
            for (int ic=0; ic<repositoryConfigs.length; ++ic)
            {
                NdRepositoryConfig config = repositoryConfigs[ic];
                // Same steps as the connection loop, but the wrapper keeps the configuration
                // object and no properties table.
                String key = config.getRepositoryIdentityKey();

                NdRepository repository = NdRepositoryFactory.newRepository(config);
                RepositoryWrapper repositoryWrapper = new RepositoryWrapper(config, repository);

                if (key == null || key.length() == 0)
                {
                    key = generateRepositoryKey(config);
                }

                // indexing by repository key.
                repositoryWrapper.setRepositoryKey(key);
                // As above, a repeated key replaces the earlier wrapper.
                repositories.put(key, repositoryWrapper);
            }
        }

        // if server state dumping needed.
        if (dumpServerStateOnChange || dumpServerStateOnStart)
        {
            // The dumper must be supplied as a property object, not a string. It dumps once here
            // whenever either dump flag is set, and a missing dumper fails construction with
            // NoServerStateDumperFound.
            serverStateDumper = (NdRepositoryServerStateDumper)properties.get("RMI.serverstate.dumper");
            serverStateDumping = true;

            if (serverStateDumper != null)
            {
                dumpServerState();
            }
            else
            {
                throw new NdRepositoryException(NdStrings.get("NoServerStateDumperFound"));
            }
        }
    }

    /**
     * Dump serverstate.
     */
    private void dumpServerState()
        throws NdRepositoryException
    {
        // Hands this accessor to the dumper; any NdRepositoryException it throws propagates to the
        // operation that requested the dump.
        serverStateDumper.dumpRepositoryServerState(this);
    }

    /* -----------------------------Session Management and Maintenance---------------------------- */

    /**
     * Starts session reaper.
     */
    void startSessionReaper()
    {
        // Each call starts one more reaper thread; the parameterized constructor calls it once.
        SessionReaper reaper = new SessionReaper(this);
        reaper.start();
    }

    /**
     * Open loggers.
     */
    void openLoggers()
    {
        // Each logger opens independently. A RuntimeException while configuring or opening leaves
        // that logger null, which logMessage treats as disabled, instead of failing construction.
        if (winLogEnabled)
        {
            try
            {
                winLogger = new NdLogger();
                winLogger.setLogClass(winLogClass);
                winLogger.setLogClassArg(winLogDescription); // set window name.
                winLogger.setInitiallySilent(false);
                winLogger.open();
            }
            catch(RuntimeException rx)
            {
                winLogger = null;
            }
        }

        if (fileLogEnabled)
        {
            try
            {
                fileLogger = new NdLogger();
                fileLogger.setLogClass(fileLogClass);
                fileLogger.setLogFile(fileLogName);
                fileLogger.setInitiallySilent(false);
                fileLogger.open();
            }
            catch(RuntimeException rx)
            {
                fileLogger = null;
            }
        }
    }

    /**
     * Set server password.
     */
    void setServerPassword(
        String password)
    {
        // Replaces the password checked by serverPasswordAuthentication; later checks use the new
        // value.
        serverPassword = password;
    }

    /**
     * Returns server password.
     */
    String getServerPassword()
    {
        return serverPassword;
    }

    /**
     * Set session timeout minutes.
     */
    void setSessionTimeoutMinutes(
        int minutes)
    {
        // The reaper reads this value on every pass, so a change applies from its next sleep and
        // expiry check.
        sessionTimeoutMinutes = minutes;
    }

    /**
     * Returns session timeout minutes.
     */
    int getSessionTimeoutMinutes()
    {
        return sessionTimeoutMinutes;
    }

    /**
     * Log message.
     */
    void logMessage(
        String msg)
    {
        // Each line is prefixed with the current Date's string form; a message goes to both
        // loggers when both are enabled and open.
        if (winLogEnabled && winLogger != null)
        {
            winLogger.writeln(new Date() + " " + msg);
        }

        if (fileLogEnabled && fileLogger != null)
        {
            fileLogger.writeln(new Date() + " " + msg);
        }
    }

    /**
     * Log session message.
     */
    void logSessionMessage(
        Object sessionId,
        String msg)
    {
        // Example: sessionId abc and msg openConnection produce the line sessionId: abc
        // openConnection, with two spaces, after logMessage's date prefix.
        logMessage("sessionId: " + sessionId + "  " + msg);
    }

    /**
     * Touch session and log message.
     */
    void touchSessionAndLog(
        Object sessionId,
        String msg,
        boolean touchSession)
    {
        // Touching resets lastActivity, which postpones expiry by the reaper. With touchSession
        // true the session must be registered, because getSession returns null for unknown IDs and
        // the touch would then fail.
        if (touchSession)
        {
            ClientSession session = getSession(sessionId);
            session.touch();
        }
        logSessionMessage(sessionId, msg);
    }

    /**
     * Generate a new session ID.
     */
    synchronized private Object newSessionId()
    {
        // Synchronized on the accessor so key generation is serialized; the result becomes the key
        // of the sessions map and is handed to the client as its session ID.
        return (new DeterminatorKey(null)).generateKey(62);
    }

    /**
     * Generate a repository key from supplied connection details.
     */
    synchronized private String generateRepositoryKey(
        Hashtable properties
    )
    {
        // Either lookup may be null, in which case StringBuffer appends the text null. Example:
        // name docs, class com.x.NdFileRepository, RepKeyPrefix text K and counter 4 give
        // docs$com.x.NdFileRepository$K5.
        Object name = properties.get("com.quarilix.repository.base.repositoryname");
        Object key = properties.get("com.quarilix.repository.base.repositoryclass");
        String prefix = NdStrings.get("RepKeyPrefix");

        StringBuffer keyStr = new StringBuffer();
        keyStr.append(name);
        keyStr.append("$");
        keyStr.append(key);
        keyStr.append("$");
        keyStr.append(prefix);
        // Pre-incrementing under the method's lock makes each generated key distinct within this
        // accessor even when names and classes repeat.
        keyStr.append(String.valueOf(++repositoryKeyCounter));
        return keyStr.toString();
    }

    /**
     * Generate a repository key from supplied configuration info.
     */
    synchronized private String generateRepositoryKey(
        NdRepositoryConfig config
    )
    {
        // Same key layout as the properties overload, taken from the config; both overloads share
        // repositoryKeyCounter, so suffixes never repeat across them.
        String name = config.getRepositoryName();
        String key = config.getRepositoryClassName();
        String prefix = NdStrings.get("RepKeyPrefix");

        StringBuffer keyStr = new StringBuffer();
        keyStr.append(name);
        keyStr.append("$");
        keyStr.append(key);
        keyStr.append("$");
        keyStr.append(prefix);
        keyStr.append(String.valueOf(++repositoryKeyCounter));
        return keyStr.toString();
    }

    /**
     * Returns client sessions.
     */
    Hashtable getSessions()
    {
        // Returns the live map, not a copy; SessionReaper and the release helpers iterate it
        // directly.
        return sessions;
    }

    /**
     * Returns repositories.
     */
    Hashtable getRepositories()
    {
        // Returns the live map; changes made through it affect the repository lookup in
        // createServerRepository.
        return repositories;
    }

    /**
     * Returns session for session ID.
     * @param   sessionId
     */
    ClientSession getSession(
        Object sessionId)
    {
        // Returns null for an unknown or already removed ID; public operations test this and throw
        // ClientSessionNotRegistered.
        return (ClientSession)sessions.get(sessionId);
    }

    /**
     * Returns session repository for session ID.
     * @param   sessionId
     */
    RepositoryWrapper getSessionRepository(
        Object sessionId)
    {
        // No null check here: the ID must belong to a registered session.
        ClientSession session = (ClientSession)sessions.get(sessionId);

        return session.getRepositoryWrapper();
    }

    /**
     * Create a repository session on the server. Returns the new session ID.
     * @param   in_properties connection properties.
     */
    synchronized public Object createServerRepository(
        Hashtable in_properties)
        throws RemoteException, NdRepositoryException
    {
        RepositoryWrapper wrapper = null;

        // user id
        String uid = (String)in_properties.get("RMI.client.user.id");
        // User ID, password and client info are removed from the passed table before it is
        // compared with existing repositories or stored in a new wrapper, so per-client
        // credentials do not affect repository matching or the shared configuration;
        // createRepository adds them back for each session. The caller's table is modified.
        in_properties.remove("RMI.client.user.id");

        // Persistent locking ties locks to a user across sessions, so a client without a user ID
        // is refused in that mode.
        if (persistentLocking && (uid == null || uid.length() <= 0))
        {
            throw new NdRepositoryException(NdStrings.get("NoneClientIdForPersistentLocking"));
        }

        // password
        String pwd = (String)in_properties.get("RMI.client.user.password");
        in_properties.remove("RMI.client.user.password");

        // client info
        String clientInfo = (String)in_properties.get("RMI.clientinfo");
        in_properties.remove("RMI.clientinfo");

        // check if repository key is specified.
        String repositoryKey = (String)in_properties.get("RMI.repository.key");
        // An explicit key selects the wrapper directly; if the key is unknown the wrapper stays
        // null and a new repository is created under that key below.
        if (repositoryKey != null && repositoryKey.length() > 0)
        {
            wrapper = (RepositoryWrapper)repositories.get(repositoryKey);

            // check if there is the same repository key used for two different repositories.
            if (wrapper != null)
            {
                String repName = (String)in_properties.get("com.quarilix.repository.base.repositoryname");
                // A registered key paired with a different repository name is rejected so one key
                // cannot refer to two repositories; a request without a name skips this check.
                if (repName != null && !wrapper.getRepositoryName().equals(repName))
                {
                    throw new NdRepositoryException(NdStrings.format("NoneConsistentRepName", repositoryKey, wrapper.getRepositoryName(), repName));
                }
            }
        }
        else
        {
            // check repository class name specified.
            String className = (String)in_properties.get("com.quarilix.repository.base.repositoryclass");
            // Without a key, a repository class name is required because it is needed to build a
            // comparable configuration.
            if (className == null || className.length() <= 0)
            {
                throw new NdRepositoryException(NdStrings.get("NoneConnectionInfo"));
            }

            // check if repository already exist
            Enumeration elems = repositories.elements();
            // Each registered wrapper is compared by configuration equality; wrapper ends as the
            // first match, or null because every non-match is reset before the next iteration.
            while (elems.hasMoreElements())
            {
                wrapper = (RepositoryWrapper)elems.nextElement();
                if (wrapper.matchesConfig(in_properties))
                {
                    break; // found.
                }
                else
                {
                    wrapper = null;
                }
            }
        }

        // create repository and add new wrappper to the map.
        if (wrapper == null)
        {
            // new repository.
            NdRepository repository = NdRepositoryFactory.newRepository(in_properties);
            wrapper = new RepositoryWrapper(in_properties, repository);

            // indexing by repository key.
            if (repositoryKey == null || repositoryKey.length() == 0)
            {
                // A new wrapper with no explicit key gets a generated key from its name and class.
                repositoryKey = generateRepositoryKey(in_properties);
            }
            wrapper.setRepositoryKey(repositoryKey);
            repositories.put(repositoryKey, wrapper);
        }

        // raise an error if creating the repository fails.
        if (wrapper == null)
        {
            throw new NdRepositoryException(NdStrings.get("CouldNotConnectRepository"));
        }

        // get client host.
        String host = null;
        try
        {
            // getClientHost throws ServerNotActiveException when not called within an RMI call,
            // for example when invoked locally; the host is then recorded as null.
            host = getClientHost();
        }
        catch (ServerNotActiveException snax)
        {
            host = null;
        }

        // generate client session id.
        Object sessionId = newSessionId();

        // create client session, store it in the sessions, and setup the repository for the client.
        ClientSession session = new ClientSession(sessionId, host, uid, pwd, clientInfo, wrapper);
        // The per-session repository is created before the session is registered, so a failure
        // here leaves nothing in sessions; the client must still call openConnection to connect
        // it.
        session.createRepository();
        // The mode flags are copied now, so closeConnection and lock takeover follow the locking
        // mode in force when the session was created.
        session.setReleaseOnClose(sharedLocking);
        session.setPersistent(persistentLocking);
        sessions.put(sessionId, session);

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        // log message.
        if (wrapper == null)
        {
            touchSessionAndLog(sessionId, NdStrings.format("CreateServerRepositoryFail", session), true);
        }
        else
        {
            touchSessionAndLog(sessionId, NdStrings.format("CreateServerRepository", session), true);
        }

        // The session ID returned here is the handle every later call must pass.
        return sessionId;
    }

    /**
     * Create a repository session on the server. Returns the new session ID.
     * @param   in_config RMI repository configuration.
     */
    synchronized public Object createServerRepository(
        NdRepositoryConfig in_config)
        throws RemoteException, NdRepositoryException
    {
        RepositoryWrapper wrapper = null;

        // user id
        NdRmiRepositoryConfig config = (NdRmiRepositoryConfig)in_config;
        String uid = config.getRmiClientId();

        if (persistentLocking && (uid == null || uid.length() <= 0))
        {
            throw new NdRepositoryException(NdStrings.get("NoneClientIdForPersistentLocking"));
        }

        // password
        String pwd = config.getRmiClientPassword();

        // client info
        String clientInfo = config.getRmiClientInfo();

        // May be null; then only an explicit key that is already registered can supply a wrapper,
        // and CouldNotConnectRepository is thrown otherwise.
        NdRepositoryConfig repositoryConfig = config.getElementRepConfig();

        // check if repository key is specified.
        String repositoryKey = config.getRmiRepositoryKey();
        if (repositoryKey != null && repositoryKey.length() > 0)
        {
            wrapper = (RepositoryWrapper)repositories.get(repositoryKey);

            // check if there is the same repository key used for two different repositories.
            if (wrapper != null && repositoryConfig != null)
            {
                // check repository name
                String repName = repositoryConfig.getRepositoryName();
                if (repName != null && !wrapper.getRepositoryName().equals(repName))
                {
                    throw new NdRepositoryException(NdStrings.format("NoneConsistentRepName", repositoryKey, wrapper.getRepositoryName(), repName));
                }
            }
        }
        else if (repositoryConfig != null)
        {
            wrapper = null;

            // check if repository exists with its key.
            Enumeration elems = repositories.elements();
            // Matching compares each wrapper's stored config with the nested one by equality,
            // mirroring matchesConfig in the properties overload.
            while (elems.hasMoreElements())
            {
                wrapper = (RepositoryWrapper)elems.nextElement();
                if (wrapper.matchesRepositoryConfig(repositoryConfig))
                {
                    break; // found.
                }
                else
                {
                    wrapper = null;
                }
            }
        }

        // create repository and add new wrappper to the map.
        if (wrapper == null && repositoryConfig != null)
        {
            // new repository.
            NdRepository repository = NdRepositoryFactory.newRepository(repositoryConfig);
            wrapper = new RepositoryWrapper(repositoryConfig, repository);

            // indexing by repository key.
            if (repositoryKey == null || repositoryKey.length() == 0)
            {
                repositoryKey = generateRepositoryKey(repositoryConfig);
            }
            wrapper.setRepositoryKey(repositoryKey); // save the repository key in the wrapper.
            repositories.put(repositoryKey, wrapper); // indexed by using the repository key.
        }

        // raise an error if creating the repository fails.
        if (wrapper == null)
        {
            // Reached when no key matched and no nested config was given to build a repository
            // from.
            throw new NdRepositoryException(NdStrings.get("CouldNotConnectRepository"));
        }

        // get client host.
        String host = null;
        try
        {
            host = getClientHost();
        }
        catch (ServerNotActiveException snax)
        {
            host = null;
        }

        // generate client session id.
        Object sessionId = newSessionId();

        // create client session, store it in the sessions, and setup the repository for the client.
        ClientSession session = new ClientSession(sessionId, host, uid, pwd, clientInfo, wrapper);
        // When the chosen wrapper was built from a config rather than properties, createRepository
        // builds the session repository from that config without applying the client credentials.
        session.createRepository();
        session.setReleaseOnClose(sharedLocking);
        session.setPersistent(persistentLocking);
        sessions.put(sessionId, session);

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        // log message.
        if (wrapper == null)
        {
            touchSessionAndLog(sessionId, NdStrings.format("CreateServerRepositoryFail", session), true);
        }
        else
        {
            touchSessionAndLog(sessionId, NdStrings.format("CreateServerRepository", session), true);
        }

        return sessionId;
    }

    /**
     * Takes over the locks held by inactive sessions of the same user and closes those sessions.
     * @return      true if any lock was taken over.
     */
    protected boolean acquireLocks(
        RepositoryWrapper theWrapper,
        ClientSession session)
        throws RemoteException, NdRepositoryException
    {
        // Touching first keeps the new session from looking idle while locks are moved to it.
        Object sessionId = session.getSessionId();
        touchSessionAndLog(sessionId, "AcquireLocks", true);
        // Moves every lock of this user whose owning session is inactive to the new session; the
        // result names the sessions that lost locks, or is null when none did.
        Object[] acquiredSessions = theWrapper.takeOverLocksForUser(session);

        boolean acquired = (acquiredSessions != null && acquiredSessions.length > 0);
        if (acquired)
        {
            for (int jc=0; jc<acquiredSessions.length; jc++)
            {
                // Those sessions now hold no locks, so in persistent mode closeConnection
                // disconnects and unregisters them; each must still be registered or
                // closeConnection throws.
                closeConnection(acquiredSessions[jc]);
            }
            logSessionMessage(sessionId, "AcquiredLocks completed");
        }
        else
        {
            logSessionMessage(sessionId, "None locks acquired");
        }
        return acquired;
    }

    /**
     * Open server connection for client.
     * @param sessionId
     */
    public void openConnection(
        Object  sessionId,
        int mode)
        throws RemoteException, 
               NdRepositoryException
    {
        // A session must exist from createServerRepository before it can be connected.
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, "openConnection", true);

        try
        {
            // On a failed connect the session is unregistered and the original exception rethrown,
            // so the client must call createServerRepository again.
            session.connect();
        }
        catch(NdRepositoryException rx)
        {
            sessions.remove(sessionId);
            logSessionMessage(sessionId, NdStrings.format("OpFail", "openConnection"));
            throw rx;
        }

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        // Takeover runs only after a successful connect, letting a reconnecting user resume locks
        // left by an earlier inactive session; its boolean result is not used here.
        acquireLocks(theWrapper, session);

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        // log message.
        logSessionMessage(sessionId, NdStrings.format("OpDone", "openConnection"));
    }
    /** 
     * Get the repository name.
     *
     * @param sessionId
     */
    public String getRepositoryName(
        Object sessionId)
        throws RemoteException,
               NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        // No registration check: an unknown ID leads to a NullPointerException.
        return session.getRepositoryWrapper().getRepositoryName();
    }
    /**
     * Close server connection for client.
     * @param sessionId
     */
    synchronized public void closeConnection(
        Object sessionId)
        throws RemoteException, 
               NdRepositoryException
    {
        // Also reached from acquireLocks and the lock operations to close a session whose locks
        // were taken over.
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, "closeConnection", true); 

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        // Shared mode always disconnects, which clears the session's locks. Persistent mode keeps
        // a lock-holding session registered but inactive so its locks survive for takeover by the
        // same user, and disconnects it when it holds none.
        if (session.isReleaseOnClose())
        {
            session.disconnect();
            sessions.remove(sessionId);
        }
        else
        if (session.isPersistent())
        {
            if (theWrapper.hasLockForSession(sessionId))
            {
                session.setActive(false);
            }
            else
            {
                session.disconnect();
                sessions.remove(sessionId);
            }
        }

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "closeConnection"));
    }

    /* ---------------------------Entry Management Implementation------------------------------------------- */

    /**
     * Returns list of repository entries for entry at path.
     * @param sessionId 
     * @param path repository entry path.
     */
    public NdRepositoryRemoteEntry[] getEntries(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "getEntries", path), true);

        NdRepositoryEntry[] entries = null;
        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        // The lookup runs under the wrapper's monitor, the lock that serializes operations on one
        // shared repository across its sessions.
        synchronized(theWrapper)
        {
            NdRepositoryEntry de = session.getRepository().lookupRepositoryEntry(path);
            // A path that is not a directory yields null rather than an exception, and OpFail is
            // logged below.
            if (de != null && de instanceof NdRepositoryDirectory)
            {
                entries = ((NdRepositoryDirectory)de).getRepositoryEntries();
            }
        }

        NdRmiRepositoryRemoteEntry[] remoteEntries = null;
        if (entries != null)
        {
            // Only names and a directory flag are sent back; the flag records whether each entry
            // is an NdRepositoryDirectory.
            remoteEntries = new NdRmiRepositoryRemoteEntry[entries.length];

            for (int ic=0; ic<entries.length; ++ic)
            {
                NdRepositoryEntry entry = entries[ic];

                if (entry instanceof NdRepositoryDirectory)
                {
                    remoteEntries[ic] = new NdRmiRepositoryRemoteEntry(entry.getName(), true);
                }
                else
                {
                    remoteEntries[ic] = new NdRmiRepositoryRemoteEntry(entry.getName(), false);
                }
            }
        }

        if (entries != null)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "getEntries"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "getEntries"));
        }
        return remoteEntries;
    }

    /**
     * Add repository directory.
     * @param sessionId 
     * @param path repository entry path.
     */
    public void addDirectory(
        Object sessionId,
        String path,
        String name,
        NdRepositoryEntryAttribute[] attributes)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith2", "addDirectory", path, name), true);
        // Set when a lock is taken over from an inactive session; that session is closed only
        // after leaving the wrapper's synchronized block.
        Object closeSessionId = null;

        // Example: path docs with name a/b/new becomes path docs/a/b and name new, so the lookup
        // and lock below use the real parent.
        String[] ary = splitEntryPath(path, name);
        if (ary != null)
        {
            path = ary[0];
            name = ary[1];
        }

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        synchronized(theWrapper)
        {
            NdRepositoryEntry de = null;
            try
            {
                de = session.getRepository().lookupRepositoryEntry(path);
            }
            catch (NdRepositoryException rx)
            {
                throw rx;
            }

            // A null lookup result also fails this instanceof test and reports
            // CouldNotFindDirectory.
            if (!(de instanceof NdRepositoryDirectory))
            {
                throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", path));
            }

            boolean acquired = true;
            // The lock is checked on the parent directory, since adding an entry changes that
            // directory.
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                // locked by another user or by another active session of the same user.
                logSessionMessage(sessionId, NdStrings.format("OpFail", "addDirectory"));
                // An empty path denotes the repository root and is reported with the
                // EntireRepository text.
                if (path.length() == 0)
                    path = NdStrings.get("EntireRepository");
                throw new NdRmiRepositoryEntryLockException(path);
            }

            // State -1 takes a temporary lock on the parent that the finally block releases. State
            // 1 keeps the session's own lock as is. State 3 takes over from the same user's
            // inactive session, which is closed later only if it then holds no other lock.
            if (lockState == -1)
            {
                acquired = theWrapper.acquireDirectoryLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                acquired = theWrapper.acquireDirectoryLock(session, path);
                if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    closeSessionId = oldSessionId;
                }
            }

            // The directory is created only while this session holds the parent lock.
            if (acquired)
            {
                try
                {
                    NdRepositoryDirectory parent = (NdRepositoryDirectory)de;
                    NdRepositoryDirectory directory = parent.createRepositoryDirectory(name);
                    parent.addRepositoryDirectory(directory, attributes);
                }
                finally
                {
                    // Only a lock taken by this call is released; a lock the client held before,
                    // or took over, stays with it.
                    if (lockState == -1)
                    {
                        theWrapper.releaseDirectoryLock(session, path);
                    }
                }
            }
        }
        if (closeSessionId != null)
        {
            closeConnection(closeSessionId);
        }
        logSessionMessage(sessionId, NdStrings.format("OpDone", "addDirectory"));
    }

    /**
     * Remove repository directory.
     * @param sessionId 
     * @param path repository entry path.
     */
    public void removeDirectory(
        Object sessionId,
        String path,
        String name)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith2", "removeDirectory", path, name), true);

        String[] ary = splitEntryPath(path, name);
        if (ary != null)
        {
            path = ary[0];
            name = ary[1];
        }

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        // Full path of the directory being removed, used for its own lock and for the subtree
        // check; example docs and old give docs/old.
        String entryGlobalName = joinEntryPath(path, name);

        synchronized(theWrapper)
        {
            // first lookup parent
            NdRepositoryDirectory parent = (NdRepositoryDirectory)session.getRepository().lookupRepositoryEntry(path);
            NdRepositoryEntry entry = parent.lookupRepositoryEntry(name);
            if (!(entry instanceof NdRepositoryDirectory))
            {
                throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", entryGlobalName));
            }

            boolean acquired = true;
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "removeDirectory"));
                if (path.length() == 0)
                    path = NdStrings.get("EntireRepository");
                throw new NdRmiRepositoryEntryLockException(path);
            }

            if (lockState == -1)
            {
                // Unlike addDirectory, a failed temporary lock here raises a lock exception before
                // anything is touched.
                acquired = theWrapper.acquireDirectoryLock(session, path);
                if (!acquired)
                {
                    logSessionMessage(sessionId, NdStrings.format("OpFail", "removeDirectory"));
                    if (path.length() == 0)
                        path = NdStrings.get("EntireRepository");
                    throw new NdRmiRepositoryEntryLockException(path);
                }
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                acquired = theWrapper.acquireDirectoryLock(session, path);
                if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    // Here the previous owner is closed while the wrapper's monitor is still held,
                    // unlike addDirectory which defers it.
                    closeConnection(oldSessionId);
                }
            }

            if (acquired)
            {
                try
                {
                    // release sub locks.
                    boolean subLockReleased = theWrapper.releaseSubtreeLocks(session, entryGlobalName);
                    if (!subLockReleased)
                    {
                        logSessionMessage(sessionId, NdStrings.format("OpFail", "removeDirectory"));
                        throw new NdRepositoryException(NdStrings.format("FailedReleaseSubEntryLocks", entryGlobalName));
                    }

                    // release directory lock.
                    int entryLockState = theWrapper.getLockState(session, entryGlobalName);
                    if (entryLockState == 4 || entryLockState == 2)
                    {
                        logSessionMessage(sessionId, NdStrings.format("OpFail", "removeDirectory"));
                        throw new NdRmiRepositoryEntryLockException(entryGlobalName);
                    }

                    // State 3 drops the inactive owner's lock and closes that owner if it holds no
                    // other lock.
                    if (entryLockState == 3)
                    {
                        Object oldSessionId = theWrapper.getLockOwner(entryGlobalName);
                        theWrapper.releaseLock(entryGlobalName);
                        if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                        {
                            closeConnection(oldSessionId);
                        }
                    }
                    else if (entryLockState == 1)
                    {
                        theWrapper.releaseLock(entryGlobalName);
                    }

                    // remove directory
                    parent.removeRepositoryDirectory((NdRepositoryDirectory)entry);
                }
                finally
                {
                    // Releases only the temporary parent lock taken by this call.
                    if (lockState == -1)
                    {
                        theWrapper.releaseDirectoryLock(session, path);
                    }
                }
            }
        }
        logSessionMessage(sessionId, NdStrings.format("OpDone", "removeDirectory"));
    }

    /**
     * Add repository item.
     * @param sessionId 
     * @param path repository entry path.
     */
    public void addItem(
        Object sessionId,
        String path,
        String name,
        NdRepositoryItemContent content,
        NdRepositoryEntryAttribute[] attributes)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith2", "addItem", path, name), true);

        // Same split rule as addDirectory, so a slash in the name moves its leading part into the
        // parent path.
        String[] ary = splitEntryPath(path, name);
        if (ary != null)
        {
            path = ary[0];
            name = ary[1];
        }

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        synchronized(theWrapper)
        {
            NdRepositoryEntry de = null;
            try
            {
                de = session.getRepository().lookupRepositoryEntry(path);
            }
            catch (NdRepositoryException rx)
            {
                throw rx;
            }

            if (!(de instanceof NdRepositoryDirectory))
            {
                throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", path));
            }

            boolean acquired = true;
            // Same parent-lock protocol as addDirectory, with the previous owner closed inside the
            // synchronized block.
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "addItem"));
                if (path.length() == 0)
                    path = NdStrings.get("EntireRepository");
                throw new NdRmiRepositoryEntryLockException(path);
            }

            if (lockState == -1)
            {
                acquired = theWrapper.acquireDirectoryLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                acquired = theWrapper.acquireDirectoryLock(session, path);
                if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }

            if (acquired)
            {
                try
                {
                    NdRepositoryDirectory parent = (NdRepositoryDirectory)de;
                    NdRepositoryItem item = parent.createRepositoryItem(name);
                    parent.addRepositoryItem(item, content, attributes);
                }
                finally
                {
                    if (lockState == -1)
                    {
                        theWrapper.releaseDirectoryLock(session, path);
                    }
                }
            }
        }
        logSessionMessage(sessionId, NdStrings.format("OpDone", "addItem"));
    }

    /**
     * Remove repository item.
     * @param sessionId 
     * @param path repository entry path.
     */
    public void removeItem(
        Object sessionId,
        String path,
        String name)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith2", "removeItem", path, name), true);

        String[] ary = splitEntryPath(path, name);
        if (ary != null)
        {
            path = ary[0];
            name = ary[1];
        }

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        String entryGlobalName = joinEntryPath(path, name);

        // Stays false until removal completes; an exception propagates before the status is
        // logged.
        boolean status = false;

        synchronized(theWrapper)
        {
            NdRepositoryDirectory parent = null;
            NdRepositoryItem item = null;

            // first lookup parent
            try
            {
                // Both casts assume the parent is a directory and the name an item; a failed
                // lookup is logged with CouldNotFindItem before the exception is rethrown.
                parent = (NdRepositoryDirectory)session.getRepository().lookupRepositoryEntry(path);
                item = (NdRepositoryItem)parent.lookupRepositoryEntry(name);
            }
            catch (NdRepositoryException rx)
            {
                logSessionMessage(sessionId, NdStrings.format("CouldNotFindItem", name));
                throw rx;
            }

            boolean lockAcquired = true;
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "removeItem"));
                if (path.length() == 0)
                    path = NdStrings.get("EntireRepository");
                throw new NdRmiRepositoryEntryLockException(path);
            }

            if (lockState == -1)
            {
                lockAcquired = theWrapper.acquireDirectoryLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                lockAcquired = theWrapper.acquireDirectoryLock(session, path);
                if (lockAcquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }

            // A failed acquisition in any state aborts with a lock exception before anything is
            // removed.
            if (!lockAcquired)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "removeItem"));
                if (path.length() == 0)
                    path = NdStrings.get("EntireRepository");
                throw new NdRmiRepositoryEntryLockException(path);
            }

            try
            {
                // release item lock.
                int entryLockState = theWrapper.getLockState(session, entryGlobalName);
                if (entryLockState == 4 || entryLockState == 2)
                {
                    logSessionMessage(sessionId, NdStrings.format("OpFail", "removeItem"));
                    throw new NdRmiRepositoryEntryLockException(entryGlobalName);
                }

                if (entryLockState == 3)
                {
                    Object oldSessionId = theWrapper.getLockOwner(entryGlobalName);
                    theWrapper.releaseLock(entryGlobalName);
                    if (lockAcquired && !theWrapper.hasLockForSession(oldSessionId))
                    {
                        closeConnection(oldSessionId);
                    }
                }
                else if (entryLockState == 1)
                {
                    theWrapper.releaseLock(entryGlobalName);
                }

                // remove item
                parent.removeRepositoryItem(item);
                status = true;
            }
            finally
            {
                if (lockState == -1)
                {
                    theWrapper.releaseDirectoryLock(session, path);
                }
            }
        }
        if (status)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "removeItem"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "removeItem"));
        }
    }

    /**
     * Returns attributes for entry at path.
     * @param sessionId 
     * @param path repository entry path.
     * @param names attribute names to be retrieved.
     */
    public NdRepositoryEntryAttribute[] getEntryAttributes(
        Object sessionId,
        String path,
        String[] names)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "getEntryAttributes", path), true);

        NdRepositoryEntryAttribute[] entryAttributes = null;
        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        synchronized(theWrapper)
        {
            // A null lookup result yields null attributes and an OpFail log entry instead of an
            // exception.
            NdRepositoryEntry repositoryEntry = session.getRepository().lookupRepositoryEntry(path);
            if (repositoryEntry == null)
            {
                entryAttributes = null;
            }
            else
            {
                // The requested names are passed to the repository unchanged.
                entryAttributes = session.getRepository().getRepositoryEntryAttributes(repositoryEntry, names);
            }
        }

        if (entryAttributes != null)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "getEntryAttributes"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "getEntryAttributes"));
        }

        return entryAttributes;
    }

    /**
     * Set repository entry attributes.
     * @param path repository entry path.
     * @param attributes repository entry attributes.
     */
    public void setEntryAttributes(
        Object sessionId,
        String path,
        NdRepositoryEntryAttribute[] attributes)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "setEntryAttributes", path), true);

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        synchronized(theWrapper)
        {
            NdRepositoryEntry de = null;
            try
            {
                de = session.getRepository().lookupRepositoryEntry(path);
            }
            catch (NdRepositoryException rx)
            {
                throw rx;
            }

            boolean acquired = true;
            // The lock is checked on the entry itself, not its parent, since only that entry
            // changes; unlike the add and remove operations an empty path is reported as is.
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "setEntryAttributes"));
                throw new NdRmiRepositoryEntryLockException(path);
            }

            if (lockState == -1)
            {
                // The lock kind follows the entry type: a directory gets a directory lock and
                // anything else, including a null lookup result, an item lock.
                acquired = (de instanceof NdRepositoryDirectory) ? 
                            theWrapper.acquireDirectoryLock(session, path) : 
                            theWrapper.acquireItemLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                acquired = (de instanceof NdRepositoryDirectory) ? 
                            theWrapper.acquireDirectoryLock(session, path) : 
                            theWrapper.acquireItemLock(session, path);
                if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }

            if (acquired)
            {
                try
                {
                    session.getRepository().setRepositoryEntryAttributes(de, attributes);
                }
                finally
                {
                    // The temporary lock is released with the same kind it was taken with.
                    if (lockState == -1)
                    {
                        if (de instanceof NdRepositoryDirectory)
                        {
                            theWrapper.releaseDirectoryLock(session, path);
                        }
                        else
                        {
                            theWrapper.releaseItemLock(session, path);
                        }
                    }
                }
            }
        }
        logSessionMessage(sessionId, NdStrings.format("OpDone", "setEntryAttributes"));
    }

    /**
     * Lock a repository directory.
     * @param path repository entry path.
     */
    public boolean lockDirectory(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "lockDirectory", path), true);

        // Starts true so state 1 returns true without acquiring anything, since the session
        // already holds the lock.
        boolean lockAquired = true;
        RepositoryWrapper validateWrapper = session.getRepositoryWrapper();

        // Checked before taking the wrapper monitor; a missing entry or one that is not a
        // directory returns false instead of throwing.
        if (!(session.getRepository().lookupRepositoryEntry(path) instanceof NdRepositoryDirectory))
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "lockDirectory"));
            return false;
        }

        synchronized(validateWrapper)
        {
            int lockState = validateWrapper.getLockState(session, path);

            if (lockState == 4 || lockState == 2)
            {
                // lock has been acquired already by another session.
                logSessionMessage(sessionId, NdStrings.format("OpFail", "lockDirectory"));
                return false;
            }

            if (lockState == -1)
            {
                lockAquired = validateWrapper.acquireDirectoryLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = validateWrapper.getLockOwner(path);
                // Takeover succeeds only for a persistent session; in shared mode
                // acquireDirectoryLock refuses any existing lock and this returns false.
                lockAquired = validateWrapper.acquireDirectoryLock(session, path);
                if (lockAquired && !validateWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }
        }
        // if server state dumping needed.
        if (serverStateDumping)
        {
            // Dumps for every outcome that gets past the early returns, including a failed
            // takeover.
            dumpServerState();
        }

        if (lockAquired)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "lockDirectory"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "lockDirectory"));
        }

        return lockAquired;
    }

    /**
     * Returns true if directory is locked.
     * @param path repository entry path.
     *
     * @param hasSameSessionState
     *
     *      true to report a lock held by any session,
     *      false to report only a lock held by this session.
     */
    public boolean isDirectoryLocked(
        Object sessionId,
        String path,
        boolean hasSameSessionState)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "isDirectoryLocked", path), true);

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        // Example: with hasSameSessionState true, states 1 to 4 all report locked; with false only
        // state 1, a lock held by this session, does.
        int lockState = theWrapper.getLockState(session, path);

        boolean isLocked = false;
        synchronized(theWrapper)
        {
            if (hasSameSessionState)
            {
                isLocked = (lockState != -1);
            }
            else
            {
                isLocked = (lockState == 1);
            }
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "isDirectoryLocked"));
        return isLocked;
    }

    /**
     * Unlock a repository directory.
     * @param path repository entry path.
     */
    public void unlockDirectory(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "unlockDirectory", path), true);

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        // check if locked by same session.
        if (theWrapper.getLockState(session, path) != 1)
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "unlockDirectory"));
            return;
        }

        // Removes the lock entry from the wrapper so other sessions can acquire the path.
        theWrapper.unlockEntry(session, path, true);

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "unlockDirectory"));
    }

    /**
     * Lock a repository item.
     * @param path repository entry path.
     */
    public boolean lockItem(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "lockItem", path), true);

        boolean lockAquired = true;
        RepositoryWrapper validateWrapper = session.getRepositoryWrapper();

        // Requires the entry to be an NdRepositoryItem; directories and missing entries return
        // false.
        if (!(session.getRepository().lookupRepositoryEntry(path) instanceof NdRepositoryItem))
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "lockItem"));
            return false;
        }

        synchronized(validateWrapper)
        {
            int lockState = validateWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                // lock has been acquired already by another session.
                logSessionMessage(sessionId, NdStrings.format("OpFail", "lockItem"));
                return false;
            }

            if (lockState == -1)
            {
                // A fresh item lock records no directory flag, which is the only difference from a
                // directory lock.
                lockAquired = validateWrapper.acquireItemLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = validateWrapper.getLockOwner(path);
                lockAquired = validateWrapper.acquireItemLock(session, path);
                if (lockAquired && !validateWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }
        }

        // Unlike lockDirectory, the state dump runs only when the lock was acquired.
        if (lockAquired)
        {
            // if server state dumping needed.
            if (serverStateDumping)
            {
                dumpServerState();
            }

            logSessionMessage(sessionId, NdStrings.format("OpDone", "lockItem"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "lockItem"));
        }
        return lockAquired;
    }

    /**
     * Returns true if item is locked.
     * @param path repository entry path.
     * @param hasSameSessionState
     *
     *      true to report a lock held by any session,
     *      false to report only a lock held by this session.
     */
    public boolean isItemLocked(
        Object sessionId,
        String path,
        boolean hasSameSessionState)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "isItemLocked", path), true);

        boolean locked = false;

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();
        // The state codes are interpreted exactly as in isDirectoryLocked.
        int lockState = theWrapper.getLockState(session, path);

        synchronized(theWrapper)
        {
            if (hasSameSessionState)
            {
                locked = (lockState != -1);
            }
            else
            {
                locked = (lockState == 1);
            }
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "isItemLocked"));
        return locked;
    }

    /**
     * Unlock a repository item.
     * @param path repository entry path.
     */
    public void unlockItem(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "unlockItem", path), true);

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        // check if locked by same session.
        if (theWrapper.getLockState(session, path) != 1)
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "unlockItem"));
            return;
        }

        theWrapper.releaseItemLock(session, path);

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "unlockItem"));
    }

    /**
     * Returns repository entry at path.
     * @param sessionId
     * @param path
     * @param name
     */
    public NdRepositoryRemoteEntry lookupEntry(
        Object sessionId,
        String path,
        String name)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith2", "lookupEntry", path, name), true);
        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        NdRepositoryEntry de = null;
        Date lastModified = null;

        // The entry is looked up by its full path; only an item yields a lastModified value.
        String entryPath = joinEntryPath(path, name);

        synchronized(theWrapper)
        {
            de = session.getRepository().lookupRepositoryEntry(entryPath);
            if (de instanceof NdRepositoryItem)
            {
                lastModified = ((NdRepositoryItem)de).getLastModified();
            }
        }

        NdRepositoryRemoteEntry entry = null;

        if (de != null)
        {
            if (de instanceof NdRepositoryDirectory)
            {
                entry = new NdRmiRepositoryRemoteEntry(entryPath, true);
            }
            else
            {
                entry = new NdRmiRepositoryRemoteEntry(entryPath, false);
                // Records the item's lastModified as this session's baseline, which setItemContent
                // compares before writing.
                session.updateEntryTimestamp(entryPath, lastModified);
            }
        }

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        if (entry != null)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "lookupEntry"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "lookupEntry"));
        }

        return entry;
    }

    /**
     * Returns item content at path.
     * @param path repository entry path.
     */
    public NdRepositoryItemContent getItemContent(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "getItemContent", path), true);

        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        Date lastModified = null;
        NdRepositoryItemContent content = null;

        synchronized(theWrapper)
        {
            NdRepositoryEntry de = session.getRepository().lookupRepositoryEntry(path);
            if (de instanceof NdRepositoryItem)
            {
                NdRepositoryItem item = (NdRepositoryItem)de;
                lastModified = item.getLastModified();
                content = item.getContent();
            }
        }

        if (content != null)
        {
            // putEntryTimestamp replaces any earlier record, making this read the new baseline for
            // setItemContent; nothing is recorded unless content was returned.
            session.putEntryTimestamp(path, lastModified);
            logSessionMessage(sessionId, NdStrings.format("OpDone", "getItemContent"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "getItemContent"));
        }

        return content;
    }

    /**
     * Set repository item content.
     * @param path repository entry path.
     * @param content item content.
     */
    public void setItemContent(
        Object sessionId,
        String path,
        NdRepositoryItemContent content)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "setItemContent", path), true);

        boolean status = false;
        RepositoryWrapper theWrapper = session.getRepositoryWrapper();

        synchronized(theWrapper)
        {
            boolean acquired = true;
            // The lock state is read before the entry is looked up, so the lock is keyed on the
            // path alone.
            int lockState = theWrapper.getLockState(session, path);
            if (lockState == 4 || lockState == 2)
            {
                logSessionMessage(sessionId, NdStrings.format("OpFail", "setItemContent"));
                throw new NdRmiRepositoryEntryLockException(path);
            }

            if (lockState == -1)
            {
                acquired = theWrapper.acquireItemLock(session, path);
            }
            else if (lockState == 3)
            {
                // take over the lock from an inactive session of the same user.
                Object oldSessionId = theWrapper.getLockOwner(path);
                acquired = theWrapper.acquireItemLock(session, path);
                if (acquired && !theWrapper.hasLockForSession(oldSessionId))
                {
                    closeConnection(oldSessionId);
                }
            }

            if (acquired)
            {
                try
                {
                    NdRepositoryEntry de = session.getRepository().lookupRepositoryEntry(path);
                    if (!(de instanceof NdRepositoryItem))
                    {
                        throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindItem", path));
                    }

                    // The session's recorded timestamp must equal the item's current lastModified.
                    // With no record the comparison is against null and the write is refused, so a
                    // client must first read the item through getItemContent or lookupEntry.
                    // Example: a read at T1, another session writes so the item moves to T2, then
                    // this call compares T2 with T1 and throws EntryModified.
                    NdRepositoryItem item = (NdRepositoryItem)de;
                    // reject the write if the item changed since this session last read it.
                    if (!item.getLastModified().equals(session.getEntryTimestamp(path)))
                    {
                        if (lockState == -1)
                        {
                            theWrapper.releaseItemLock(session, path);
                        }
                        throw new NdRmiEntryRepositoryException(NdStrings.format("EntryModified", path));
                    }

                    item.setContent(content);
                    // Refreshing the baseline after the write lets the same session write again
                    // without reading first.
                    session.updateEntryTimestamp(path, item.getLastModified());
                    status = true;
                }
                finally
                {
                    if (lockState == -1)
                    {
                        theWrapper.releaseItemLock(session, path);
                    }
                }
            }
        }

        // if server state dumping needed.
        if (serverStateDumping)
        {
            dumpServerState();
        }

        if (status)
        {
            logSessionMessage(sessionId, NdStrings.format("OpDone", "setItemContent"));
        }
        else
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "setItemContent"));
        }
    }

    /**
     * Returns the lastModified date for the entry at path.
     * @param sessionId
     * @param path
     */
    public Date getLastModified(
        Object sessionId,
        String path)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }
        touchSessionAndLog(sessionId, NdStrings.format("OpWith1", "getLastModified", path), true);

        Date lastModified = null;
        // Synchronizes on the session object, not the wrapper used by the other read operations.
        synchronized(session)
        {
            NdRepositoryEntry de = session.getRepository().lookupRepositoryEntry(path);
            if (de instanceof NdRepositoryItem)
            {
                lastModified = ((NdRepositoryItem)de).getLastModified();
            }
        }
        logSessionMessage(sessionId, NdStrings.format("OpDone", "getLastModified"));
        return lastModified;
    }

    /**
     * Returns true.
     */
    public boolean isConnected(
        Object sessionId)
        throws RemoteException, NdRepositoryException
    {
        // Returns true for any ID, registered or not, without touching a session.
        return true;
    }

    /**
     * Returns true if the client repository has an authorization manager.
     * @param   sessionId
     */
    public boolean hasAuthorizationManager(
        Object sessionId)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
        }

        boolean hasAuthorizationManager = false;
        synchronized(session)
        {
            // True whenever the session repository's manager is anything other than an
            // NdRepositoryDefaultAuthorizationManager.
            hasAuthorizationManager = !(session.getRepository().getRepositoryAuthorizationManager() instanceof NdRepositoryDefaultAuthorizationManager);
        }
        return hasAuthorizationManager;
    }

    /**
     * Opens connection to client repository authorization manager.
     */
    public void openAuthorizationConnection(
        Object sessionId)
        throws RemoteException, NdRepositoryAuthorizationException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "openAuthorizationConnection"));
            throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
        }

        // Synchronizes on the session, so authorization calls of one session are serialized
        // without blocking other sessions of the same repository.
        synchronized(session)
        {
            NdRepository repository = session.getRepository();
            try
            {
                // Failures from the manager are rethrown as NdRepositoryAuthorizationException,
                // which with RemoteException is all this method declares.
                repository.getRepositoryAuthorizationManager().openConnection(repository);
            }
            catch (NdRepositoryException rx)
            {
                throw new NdRepositoryAuthorizationException(rx);
            }
        }
    }

    /**
     * Closes connection for client repository authorization manager.
     */
    public void closeAuthorizationConnection(
        Object sessionId)
        throws RemoteException, NdRepositoryAuthorizationException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            logSessionMessage(sessionId, NdStrings.format("OpFail", "closeAuthorizationConnection"));
            throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
        }

        synchronized(session)
        {
            NdRepository repository = session.getRepository();
            try
            {
                // Mirrors openAuthorizationConnection, closing the manager's connection for this
                // session's repository.
                repository.getRepositoryAuthorizationManager().closeConnection(repository);
            }
            catch (NdRepositoryException rx)
            {
                throw new NdRepositoryAuthorizationException(rx);
            }
        }
    }

    /**
     * Check client authorization request.
     */
    public void checkAuthorizationRequest(
        Object sessionId,
        String directoryPath,
        String entryName,
        Object parameter1,
        int authorizationRequestCode)
        throws RemoteException, NdRepositoryAuthorizationException
    {
        ClientSession session = getSession(sessionId);
        if (session == null)
        {
            throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
        }
        NdRepository repository = session.getRepository();

        NdRepositoryAuthorizationManager authorizationManager = null;
        try
        {
            // A manager lookup failure is wrapped, and a null manager is reported as
            // CouldNotFindAuthorizationManager.
            authorizationManager = repository.getRepositoryAuthorizationManager();
        }
        catch (NdRepositoryException rx)
        {
            throw new NdRepositoryAuthorizationException(rx);
        }

        if (authorizationManager == null)
        {
            throw new NdRepositoryAuthorizationException(NdStrings.get("CouldNotFindAuthorizationManager"));
        }

        NdRepositoryDirectory directory = null;
        NdRepositoryEntry entry = null;

        // Directory resolution: a non-empty path is looked up and cast, an empty path uses the
        // repository object itself as the directory, and a null path leaves directory null.
        if (directoryPath != null && directoryPath.length() > 0)
        {
            try
            {
                directory = (NdRepositoryDirectory)repository.lookupRepositoryEntry(directoryPath);
            }
            catch (NdRepositoryException rx)
            {
                throw new NdRepositoryAuthorizationException(rx.getMessage(), rx);
            }
        }
        else if (directoryPath != null && directoryPath.length() == 0)
        {
            directory = (NdRepositoryDirectory)repository;
        }

        // Entry resolution: a non-empty name inside a resolved directory is looked up; an empty
        // name, or any name with no resolved directory, uses the repository itself; a null name
        // leaves entry null.
        if (entryName != null)
        {
            if (entryName.length() != 0 && directory != null)
            {
                try
                {
                    entry = directory.lookupRepositoryEntry(entryName);
                }
                catch (NdRepositoryException rx)
                {
                    throw new NdRepositoryAuthorizationException(rx.getMessage(), rx);
                }
            }
            else
            {
                entry = (NdRepositoryEntry)repository;
            }
        }

        // From here empty names are replaced by the EntireRepository text for the log line;
        // request code 5 receives entryName after this replacement.
        if (directoryPath != null && directoryPath.length() == 0)
        {
            directoryPath = NdStrings.get("EntireRepository");
        }

        if (entryName != null && entryName.length() == 0)
        {
            entryName = NdStrings.get("EntireRepository");
        }

        touchSessionAndLog(sessionId, NdStrings.format("CheckAuthorizationRequest", entryName, directoryPath), true);

        // Requests are checked under the repository's monitor. Codes 1 to 11 each build one
        // request type, and parameter1 must match the code: an attribute array for 2 and 4, a name
        // array for 3 and item content for 11. Any other code checks nothing but still logs
        // OpDone.
        synchronized(repository)
        {
            if (authorizationRequestCode == 1) // directory entries list
            {
                NdRepositoryDirectoryEntriesListAuthorizationRequest request = new NdRepositoryDirectoryEntriesListAuthorizationRequest(repository, directory);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 2) // directory entry add
            {
                NdRepositoryEntryAttribute[] attributes = (NdRepositoryEntryAttribute[])parameter1;
                NdRepositoryDirectoryEntryAddAuthorizationRequest request = new NdRepositoryDirectoryEntryAddAuthorizationRequest(repository, directory, entry, attributes);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 3) // entry attributes read
            {
                String[] attributeNames = (String[])parameter1;
                NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest request = new NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest(repository, directory, entry, attributeNames);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 4) // entry attributes write
            {
                NdRepositoryEntryAttribute[] attributes = (NdRepositoryEntryAttribute[])parameter1;
                NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest request = new NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest(repository, directory, entry, attributes);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 5) // directory entry lookup
            {
                NdRepositoryDirectoryEntryLookupAuthorizationRequest request = new NdRepositoryDirectoryEntryLookupAuthorizationRequest(repository, directory, entryName);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 6) // directory entry remove
            {
                NdRepositoryDirectoryEntryRemoveAuthorizationRequest request = new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(repository, directory, entry);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 7) // directory entry version
            {
                NdRepositoryDirectoryEntryVersionAuthorizationRequest request = new NdRepositoryDirectoryEntryVersionAuthorizationRequest(repository, directory, entry);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 8) // entry lock
            {
                NdRepositoryEntryLockAuthorizationRequest request = new NdRepositoryEntryLockAuthorizationRequest(repository, entry);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 9) // entry unlock
            {
                NdRepositoryEntryUnlockAuthorizationRequest request = new NdRepositoryEntryUnlockAuthorizationRequest(repository, entry);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 10) // item content read
            {
                // Codes 10 and 11 cast the entry to an item, so the resolved entry must be an
                // NdRepositoryItem.
                NdRepositoryItemContentReadAuthorizationRequest request = new NdRepositoryItemContentReadAuthorizationRequest(repository, (NdRepositoryItem)entry);
                authorizationManager.checkAuthorizationRequest(request);
            }
            else if (authorizationRequestCode == 11) // item content write
            {
                NdRepositoryItemContent content = (NdRepositoryItemContent)parameter1;

                NdRepositoryItemContentWriteAuthorizationRequest request = new NdRepositoryItemContentWriteAuthorizationRequest(repository, (NdRepositoryItem)entry, content);
                authorizationManager.checkAuthorizationRequest(request);
            }
        }

        logSessionMessage(sessionId, NdStrings.format("OpDone", "checkAuthorizationRequest"));
    }

    /**
     * Returns the value passed to the constructor unchanged, or zero when the no-arg constructor
     * was used.
     */
    public int getLockConcurrencyModel()
        throws RemoteException
    {
        return lockConcurrencyModel;
    }

    /**
     * Returns joined segmented path.
     */
    static String joinPathSegments(
        String[] segments)
    {
        // Example: null or no segments give an empty string, one segment is returned as is, and a,
        // b and c give a/b/c.
        if (segments == null || segments.length == 0)
        {
            return "";
        }
        else if (segments.length == 1)
        {
            return segments[0];
        }

        StringBuffer path = new StringBuffer();
        for (int ic=0; ic<segments.length; ++ic)
        {
            if (ic != 0)
            {
                path.append("/");
            }
            path.append(segments[ic]);
        }
        return path.toString();
    }

    /**
     * Returns joined segmented entry path for parent path and entry name.
     */
    static String joinEntryPath(
        String path,
        String name)
    {
        // A null or empty parent gives the bare name, so root entries have no leading slash;
        // example docs and a.txt give docs/a.txt.
        return ((path == null || path.length() <= 0) ? name : path + "/" + name);
    }

    /**
     * Releases the locks held by the given user.
     */
    protected void releaseLocksByUserId(
        String userId)
        throws RemoteException
    {
        // For every session of this user, the user's locks in that session's wrapper are dropped,
        // so each repository the user has a session on is cleared of them; every session must have
        // a non-null user ID.
        Enumeration elements = getSessions().elements();
        while (elements.hasMoreElements())
        {
            ClientSession session = (ClientSession)elements.nextElement();
            if (session.getUserId().equals(userId))
            {
                session.getRepositoryWrapper().releaseLocksForUser(userId);
            }
        }
    }

    /**
     * Releases the locks held by the given session.
     */
    protected void releaseLocksBySessionId(
        String sessionId)
        throws RemoteException
    {
        // Finds the session with this ID and drops its locks in its wrapper; the session itself
        // stays registered.
        Enumeration elements = getSessions().elements();
        while (elements.hasMoreElements())
        {
            ClientSession session = (ClientSession)elements.nextElement();
            if (session.getSessionId().equals(sessionId))
            {
                session.getRepositoryWrapper().releaseLocksForSessionId(sessionId);
            }
        }
    }

    /**
     * Releases all locks on the repository with the given key.
     */
    protected void releaseLocksByRepositoryKey(
        String repositoryKey)
        throws RemoteException
    {
        ((RepositoryWrapper)repositories.get(repositoryKey)).clearAllLocks();
    }

    /**
     * Checks the server password.
     */
    protected boolean serverPasswordAuthentication(String password)
    {
        // Example: with no server password configured, null and empty passwords pass and any other
        // fails; with one configured, only an exact, case-sensitive match passes.
        if (serverPassword == null || serverPassword.length() == 0)
        {
            return (password == null || password.length() == 0);
        }

        return serverPassword.equals(password);
    }

    /**
     * Returns lock info for the entry at path.
     */
    public NdRepositoryEntryLockInfo getEntryLockInfo(
        Object sessionId,
        String entryPath)
        throws RemoteException, NdRepositoryException
    {
        ClientSession session = getSession(sessionId);
        // No registration check: the ID must belong to a registered session.
        return session.getRepositoryWrapper().getLockInfo(session, entryPath);
    }

    private void readObject(
        ObjectInputStream in)
        throws IOException, ClassNotFoundException
    {
        // Restores fields by default serialization only; the transient loggers stay null until
        // openLoggers runs.
        in.defaultReadObject();
    }

    /**
     * Returns an array of two elements containing the path and name, or null if the
     * entry name holds no separator after its first character.
     */
    synchronized String[] splitEntryPath(
        String parentPath,
        String entryName)
    {
        String[] ary = null;

        // lastIndexOf finds the last slash; no slash, or a slash only at index 0 as in /x, returns
        // null, and callers keep their path and name. The parent path must not be null.
        int index = entryName.lastIndexOf("/");
        if (index > 0)
        {
            String combinedPath = null;
            String entryGlobalName = null;

            // Example: parent docs with name a/b/c.txt gives docs/a/b and c.txt; with an empty
            // parent the result is a/b and c.txt.
            if (parentPath.length() == 0)
            {
                combinedPath = entryName.substring(0, index);
            }
            else
            {
                combinedPath = parentPath + "/" + entryName.substring(0, index);
            }

            entryGlobalName = entryName.substring(index+1);

            ary = new String[2];
            ary[0] = combinedPath; // path;
            ary[1] = entryGlobalName; // name;
        }

        return ary;
    }

    /**
     * Session reaper.
     */
    static class SessionReaper extends Thread
    {
        /**
         * The accessor whose sessions map this thread scans and edits.
         */
        NdRmiRepositoryAccessorImpl owner;

        SessionReaper(
            NdRmiRepositoryAccessorImpl owner)
        {
            this.owner = owner;
            // Daemon so this endless loop does not keep the JVM running.
            setDaemon(true);
        }

        public void run()
        {
            while (true)
            {
                try
                {
                    // Sleeps one full timeout between passes, so a session can stay registered up
                    // to about twice the timeout after its last activity. The product is int
                    // arithmetic, valid for timeouts up to 35791 minutes; any exception from
                    // sleep, including an interrupt, is ignored and the pass runs at once.
                    Thread.sleep(owner.getSessionTimeoutMinutes()*60000);
                }
                catch (Exception x)
                {
                }

                Date current = new Date();

                // check for expired session.
                Enumeration elems = owner.sessions.elements();
                while (elems.hasMoreElements())
                {
                    ClientSession session = (ClientSession)elems.nextElement();
                    // The timeout is re-read for each session, so setSessionTimeoutMinutes affects
                    // the next check.
                    if (session.isExpired(current, owner.getSessionTimeoutMinutes()))
                    {
                        owner.logMessage(NdStrings.format("TimeOutRemoveClient", session));
                        try
                        {
                            // disconnect closes the session repository and clears its locks before
                            // removal; if it throws, the session stays registered and is retried
                            // on the next pass.
                            session.disconnect();
                            owner.sessions.remove(session.getSessionId());
                        }
                        catch (NdRepositoryException rx)
                        {
                        }
                    }
                }
            }
        }
    }

    /* ----------------------------------------------Entry Structures--------------------------------------- */

    /**
     * Entry lock. 
     */
    static class EntryLock implements Serializable
    {
        /**
         * Full entry path; an empty name stands for the repository root.
         */
        private String entryName;
        private Date lockedAt;
        private boolean directoryEntry;
        /**
         * Owning session; user and session ID are read through it, so setSession moves ownership
         * of the lock to another session.
         */
        private ClientSession session;

        EntryLock(
            String path,
            ClientSession session,
            boolean directoryEntry,
            Date lockedAt)
        {
            this.entryName = path;
            this.session = session;
            this.directoryEntry = directoryEntry;
            this.lockedAt = lockedAt;
        }

        String getEntryName()
        {
            return entryName;
        }

        String getLockUser()
        {
            return session.getUserId();
        }

        Object getLockSessionId()
        {
            return session.getSessionId();
        }

        Date getLockedAt()
        {
            return lockedAt;
        }

        void setSession(
            ClientSession session)
        {
            this.session = session;
        }

        boolean isDirectoryEntry()
        {
            return directoryEntry;
        }

        boolean isSessionActive()
        {
            return session.isActive();
        }

        public String toString()
        {
            String sessionStatus = "Inactive";
            if (isSessionActive())
                sessionStatus = "Active";

            // A null or empty name is shown as The Root Repository, and that variant labels its
            // status line Lock Session Status.
            if (entryName == null || entryName.length() <= 0)
            {
                StringBuffer buf = new StringBuffer();
                buf.append("\tEntry Global Name\t: ").append("The Root Repository").append("\n");
                buf.append("\tDirectory Entry\t\t: ").append(directoryEntry).append("\n");
                buf.append("\tLock User\t\t: ").append(getLockUser()).append("\n");
                buf.append("\tLock Session\t\t: ").append(getLockSessionId()).append("\n");
                buf.append("\tLock Session Status\t: ").append(sessionStatus).append("\n");
                buf.append("\tLocked At\t\t: ").append(lockedAt).append("\n");
                return buf.toString();
            }
            else
            {
                StringBuffer buf = new StringBuffer();
                buf.append("\tEntry Global Name\t: ").append(entryName).append("\n");
                buf.append("\tDirectory Entry\t\t: ").append(directoryEntry).append("\n");
                buf.append("\tLock User\t\t: ").append(getLockUser()).append("\n");
                buf.append("\tLock Session\t\t: ").append(getLockSessionId()).append("\n");
                buf.append("\tSession Status\t\t: ").append(sessionStatus).append("\n");
                buf.append("\tLocked At\t\t: ").append(lockedAt).append("\n");
                return buf.toString();
            }
        }
    }

    /**
     * Entry timestamp. 
     */
    static class EntryTimestamp implements Serializable
    {
        private String entryName;
        /**
         * The item's lastModified as last seen by the owning session, used by setItemContent as
         * the baseline for its write check.
         */
        private Date timestamp;

        EntryTimestamp(
            String path,
            Date timestamp)
        {
            this.entryName = path;
            this.timestamp = timestamp;
        }

        String getEntryName()
        {
            return entryName;
        }

        Date getTimestamp()
        {
            return timestamp;
        }

        void setTimestamp(
            Date timestamp)
        {
            this.timestamp = timestamp;
        }
    }

    /* ---------------------------------------------------Session Structures------------------------------- */

    /**
     * Client session. 
     */
    static class ClientSession implements Serializable
    {
        private String clientHost;
        private String userId;
        private String password;
        private String clientInfo;
        private Object sessionId;
        private Date lastActivity;
        /**
         * Maps entry path to EntryTimestamp; set to null by disconnect.
         */
        private Hashtable entryTimestamps;
        private RepositoryWrapper repositoryWrapper;
        /**
         * Session-private copy of the wrapper's properties with this client's credentials added;
         * when present it also rebuilds the repository after deserialization.
         */
        private Hashtable repositoryProperties;
        private NdRepositoryConfig repositoryConfig;
        private boolean releaseOnClose = true;
        private boolean persistent = false;
        /**
         * Cleared by closeConnection in persistent mode while the session still holds locks; locks
         * of inactive sessions may be taken over by the same user.
         */
        private boolean active = true;

        /**
         * Per-session repository built by createRepository; transient and rebuilt in readObject.
         */
        private transient NdRepository repository;

        ClientSession(
            Object sessionId,
            String clientHost,
            String userId,
            String password,
            String clientInfo,
            RepositoryWrapper repositoryWrapper)
        {
            this.sessionId = sessionId;
            this.clientHost = clientHost;
            this.userId = userId;
            this.password = password;
            this.clientInfo = clientInfo;
            this.repositoryWrapper = repositoryWrapper;
            entryTimestamps = new Hashtable();
            // Setting lastActivity at construction gives a new session a full timeout before the
            // reaper can remove it.
            touch();
        }

        Object getSessionId()
        {
            return sessionId;
        }

        String getClientHost()
        {
            return clientHost;
        }

        RepositoryWrapper getRepositoryWrapper()
        {
            return repositoryWrapper;
        }

        synchronized void putEntryTimestamp(
            String path,
            Date timestamp)
        {
            // Replaces any record for the path with a new one.
            entryTimestamps.put(path, new EntryTimestamp(path, timestamp));
        }

        synchronized void updateEntryTimestamp(
            String path,
            Date timestamp)
        {
            // Updates an existing record in place and adds one otherwise, so the outcome equals
            // putEntryTimestamp.
            EntryTimestamp entryTimestamp = getEntryTimestampRecord(path);
            if (entryTimestamp != null)
            {
                entryTimestamp.setTimestamp(timestamp);
            }
            else 
            {
                putEntryTimestamp(path, timestamp);
            }
        }

        EntryTimestamp getEntryTimestampRecord(
            String path)
        {
            return (EntryTimestamp)entryTimestamps.get(path);
        }

        Date getEntryTimestamp(
            String path)
        {
            Date timeStamp = null;

            EntryTimestamp entryTimestamp = getEntryTimestampRecord(path);
            if (entryTimestamp != null)
            {
                timeStamp = entryTimestamp.getTimestamp();
            }
            return timeStamp;
        }

        void touch()
        {
            lastActivity = new Date();
        }

        boolean isExpired(
            Date current,
            int timeoutMinutes)
        {
            // Example: lastActivity 10:00 with a 30 minute timeout expires for any current time
            // after 10:30; exactly 10:30 is not yet expired.
            boolean isExpired = false;
            Calendar c1 = Calendar.getInstance();
            c1.setTime(lastActivity);
            c1.add(Calendar.MINUTE, timeoutMinutes);
            Calendar c2 = Calendar.getInstance();
            c2.setTime(current);

            // not expired if not after that specified minutes after lastActivity.
            if (c2.after(c1))
            {
                isExpired = true;
            }
            return isExpired;
        }

        void connect()
        throws NdRepositoryException
        {
            // Skipped when no session repository exists; the wrapper's client count still rises,
            // and disconnect lowers it again.
            if (repository != null)
            {
                repository.openConnection(1);
            }
            repositoryWrapper.incrementClientCount();
        }

        synchronized void disconnect()
        throws NdRepositoryException
        {
            if (repository != null)
            {
                repository.closeConnection();
            }
            repositoryWrapper.decrementClientCount();
            // Clearing this session's locks is what lets shared-mode close and reaper expiry free
            // the entries for other sessions.
            repositoryWrapper.clearSessionLocks(sessionId);

            // release timestamps.
            entryTimestamps.clear();
            // The timestamps table becomes null, so the session must not be used for reads or
            // writes after disconnect.
            entryTimestamps = null;
        }

        boolean isReleaseOnClose()
        {
            return releaseOnClose;
        }

        boolean isPersistent()
        {
            return persistent;
        }

        void setReleaseOnClose(
            boolean releaseOnClose)
        {
            this.releaseOnClose = releaseOnClose;
        }

        String getClientInfo()
        {
            return clientInfo;
        }

        String getUserId()
        {
            return userId;
        }

        NdRepository getRepository()
        {
            return repository;
        }

        String getPassword()
        {
            return password;
        }

        boolean isActive()
        {
            return active;
        }

        void setActive(
            boolean active)
        {
            this.active = active;
        }

        void setPersistent(
            boolean flag)
        {
            persistent = flag;
        }

        public String toString()
        {
            String sessionStatus = "Inactive";
            if (active)
            {
                sessionStatus = "Active";
            }

            StringBuffer buf = new StringBuffer();
            buf.append("....................\n\t");
            buf.append("Client User Id\t\t: ").append(userId).append("\n\t");
            buf.append("Client Host\t\t: ").append(clientHost).append("\n\t");
            buf.append("Client Info\t\t: ").append(clientInfo).append("\n\t");
            buf.append("Client Session Id\t: ").append(sessionId).append("\n\t");
            buf.append("Session Status\t\t: ").append(sessionStatus).append("\n\t");
            buf.append("Repository key\t\t: ").append(repositoryWrapper.getRepositoryKey()).append("\n");

            return buf.toString();
        }

        void createRepository() 
        throws NdRepositoryException
        {
            // create associated repository.
            NdRepository repository = repositoryWrapper.getRepository();

            // The wrapper supplies a configuration object and possibly a properties table;
            // properties take precedence when present.
            repositoryConfig = repositoryWrapper.getRepositoryConfig();
            if (repositoryWrapper.getConfigProperties() != null)
            {
                // Cloned so the credentials put below stay in this session's table and do not
                // reach the shared wrapper.
                repositoryProperties = (Hashtable)(repositoryWrapper.getConfigProperties().clone());
            }

            if (repositoryProperties != null)
            {
                // user id
                String uidPropKey = NdRepositorySupport.getRepositoryUsernameKey(repository);
                String pwdPropKey = NdRepositorySupport.getRepositoryPasswordKey(repository);

                // User ID and password go under the key names the repository type reports through
                // NdRepositorySupport, falling back to the RMI client keys when it reports none;
                // an empty user ID is not added, while an empty password is.
                if (userId != null && userId.length() > 0)
                {
                    if (uidPropKey != null && uidPropKey.length() > 0)
                    {
                        repositoryProperties.put(uidPropKey, userId);
                    }
                    else
                    {
                        repositoryProperties.put("RMI.client.user.id", userId);
                    }
                }

                // password
                if (password != null)
                {
                    if (pwdPropKey != null && pwdPropKey.length() > 0)
                    {
                        repositoryProperties.put(pwdPropKey, password);
                    }
                    else
                    {
                        repositoryProperties.put("RMI.client.user.password", password);
                    }
                }

                if (clientInfo != null && clientInfo.length() > 0)
                {
                    repositoryProperties.put("RMI.clientinfo", clientInfo);
                }

                // create repository.
                this.repository = NdRepositoryFactory.newRepository(repositoryProperties);
            }
            else
            {
                // Config-based path: no credentials are applied to the repository.
                this.repository = NdRepositoryFactory.newRepository(repositoryConfig);
            }
        }

        private void readObject(
            ObjectInputStream in)
            throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();

            try
            {
                // Rebuilds the transient repository from the saved properties; a creation failure
                // only prints a stack trace and leaves repository null.
                repository = NdRepositoryFactory.newRepository(repositoryProperties);
            }
            catch (NdRepositoryException rx)
            {
                rx.printStackTrace();
            }
        }
    }

    /**
     * Server repository. 
     */
    static class RepositoryWrapper implements Serializable
    {
        /**
         * Raised by connect and lowered by disconnect; shown in toString.
         */
        private int clientCount;
        private String repositoryKey;
        private String repositoryName;
        /**
         * Maps entry path to EntryLock, so each path holds at most one lock, for directories and
         * items alike.
         */
        private Hashtable entryLocks;
        private String repositoryClassName;
        private NdRepositoryConfig repositoryConfig;
        /**
         * Null when the wrapper was built from a configuration object; otherwise the
         * credential-free properties it was created from.
         */
        private Hashtable configProperties;

        private transient NdRepository repository;

        RepositoryWrapper(
            NdRepositoryConfig repositoryConfig,
            NdRepository repository)
        {
            this.repositoryConfig = repositoryConfig;
            this.repository = repository;
            entryLocks = new Hashtable();
            repositoryName = this.repositoryConfig.getRepositoryName();
            repositoryClassName = repositoryConfig.getRepositoryClassName();
        }

        RepositoryWrapper(
            Hashtable config,
            NdRepository repository)
            throws NdRepositoryException
        {
            this.repositoryConfig = createRepositoryConfig(config);
            this.configProperties = config;
            this.repository = repository;
            entryLocks = new Hashtable();
            repositoryName = this.repositoryConfig.getRepositoryName();
            // The class name is read from the raw properties rather than from the derived config.
            repositoryClassName = (String)configProperties.get("com.quarilix.repository.base.repositoryclass");
        }
    
        private void readObject(
            ObjectInputStream in)
            throws IOException, ClassNotFoundException
        {
            in.defaultReadObject();

            try
            {
                // Prefers the configuration object and falls back to the properties table; with
                // neither, repository stays null.
                if (repositoryConfig != null)
                {
                    repository = NdRepositoryFactory.newRepository(repositoryConfig);
                    return;
                }
                else if (configProperties == null)
                {
                    return;
                }

                repository = NdRepositoryFactory.newRepository(configProperties);
            }
            catch (NdRepositoryException rx)
            {
                rx.printStackTrace();
            }
        }

        NdRepository getRepository() 
        {
            return repository;
        }

        String getRepositoryName()
        {
            return repositoryName;
        }

        String getRepositoryKey()
        {
            return repositoryKey;
        }

        void setRepositoryKey(
            String key)
        {
            repositoryKey = key;
        }

        boolean hasLockForSession(
            Object sessionId)
        {
            boolean locked = false;

            // Linear scan over all locks; stops at the first lock belonging to the session.
            Enumeration elems = entryLocks.elements();
            while (elems.hasMoreElements())
            {
                EntryLock lock = (EntryLock)elems.nextElement();
                if (lock.getLockSessionId().equals(sessionId))
                {
                    locked = true;
                    break;
                }
            }
            return locked;
        }

        void clearAllLocks()
        {
            // Drops every lock regardless of owner or session state.
            entryLocks.clear();
        }

        void releaseLocksForUser(
            String userId)
        {
            EntryLock lock =  null;

            Enumeration elems = entryLocks.elements();
            while (elems.hasMoreElements())
            {
                lock = (EntryLock)elems.nextElement();
                if (lock.getLockUser().equals(userId))
                {
                    // Removes each lock whose owning session has this user ID, in any session.
                    entryLocks.remove(lock.getEntryName());
                }
            }
        }

        void releaseLocksForSessionId(
            String sessionId)
        {
            EntryLock lock =  null;

            Enumeration elems = entryLocks.elements();
            while (elems.hasMoreElements())
            {
                lock = (EntryLock)elems.nextElement();
                if (lock.getLockSessionId().equals(sessionId))
                {
                    entryLocks.remove(lock.getEntryName());
                }
            }
        }

        /**
         * Removes the lock on exactly this path regardless of owner; callers check ownership
         * first.
         */
        void releaseLock(String entryName)
        {
            Enumeration elems = entryLocks.elements();
            EntryLock lock = null;
            while (elems.hasMoreElements())
            {
                lock = (EntryLock)elems.nextElement();
                if (lock.getEntryName().equals(entryName))
                {
                    entryLocks.remove(lock.getEntryName());
                    break;
                }
            }
        }

        boolean releaseSubtreeLocks(
            ClientSession session,
            String entryName)
        {
            EntryLock lock =  null;
            // Two passes keep this all-or-nothing: the first only checks, and locks are removed
            // only if no blocking lock was found.
            boolean released = true;
            Object sessionId = session.getSessionId();
            String loggedUserId = session.getUserId();

            Enumeration elems = entryLocks.elements();
            while (elems.hasMoreElements())
            {
                lock = (EntryLock)elems.nextElement();
                // Example: for docs/old, locks on docs/old/a and docs/old/b/c are under it, while
                // docs/older and docs/old itself are not.
                if (isUnderPath(entryName, lock.getEntryName()))
                {
                    String lockUserId = lock.getLockUser();
                    if (!lockUserId.equals(loggedUserId))
                    {
                        released = false;
                        break;
                    }

                    Object lockSessionId = lock.getLockSessionId();
                    if (!(lockSessionId).equals(sessionId) && lock.isSessionActive())
                    {
                        released = false;
                        break;
                    }
                }
            }

            if (released)
            {
                elems = entryLocks.elements();
                while (elems.hasMoreElements())
                {
                    lock = (EntryLock)elems.nextElement();
                    if (isUnderPath(entryName, lock.getEntryName()))
                    {
                        Object lockSessionId = lock.getLockSessionId();
                        // The second pass removes this session's locks and same-user locks whose
                        // session is inactive; same-user locks of other active sessions were ruled
                        // out by the first pass.
                        if (lockSessionId.equals(sessionId))
                        {
                            entryLocks.remove(lock.getEntryName());
                        }
                        String lockUserId = lock.getLockUser();
                        if (lockUserId.equals(loggedUserId) && !lock.isSessionActive())
                        {
                            entryLocks.remove(lock.getEntryName());
                        }
                    }
                }
            }
            return released;
        }

        NdRepositoryConfig getRepositoryConfig()
        {
            return repositoryConfig;
        }

        Hashtable getConfigProperties()
        {
            return configProperties;
        }

        /**
         * Synchronized on the wrapper, so it waits for any operation holding the wrapper monitor
         * before clearing.
         */
        synchronized void clearSessionLocks(Object sessionId)
        {
            EntryLock lock =  null;

            Enumeration elems = entryLocks.elements();
            while (elems.hasMoreElements())
            {
                lock = (EntryLock)elems.nextElement();
                if (lock.getLockSessionId().equals(sessionId))
                {
                    entryLocks.remove(lock.getEntryName());
                }
            }
        }

        /**
         * Example: path a matches a/b but not ab or a itself, because the appended slash avoids
         * prefix matches on sibling names; an empty path matches every entry.
         */
        static boolean isUnderPath(
            String path,
            String directoryPath)
        {
            // An empty path matches every entry.
            if (path.equals("") ||
                (directoryPath.startsWith(new StringBuffer(path).append("/").toString())))
                return true;
            else
                return false;
        }

        synchronized Object[] takeOverLocksForUser(
            ClientSession session)
        {
            Vector acquiredSessions = new Vector();
            Object sessionId = session.getSessionId();
            EntryLock lock =  null;

            Enumeration elements = entryLocks.elements();

            String userId = session.getUserId();
            while (elements.hasMoreElements())
            {
                lock = (EntryLock)elements.nextElement();
                // A null user ID takes over nothing, so a session without a user ID inherits no
                // locks here.
                if (userId != null && userId.equals(lock.getLockUser()) && !lock.isSessionActive())
                {
                    // Each inactive session is listed once even when it held several locks.
                    if (!acquiredSessions.contains(lock.getLockSessionId()))
                    {
                        acquiredSessions.addElement(lock.getLockSessionId());
                    }
                    lock.setSession(session);
                }
            }

            Object[] invalidSessions = null;
            if (acquiredSessions.size() > 0)
            {
                invalidSessions = new Object[acquiredSessions.size()];
                for (int ic=0; ic<acquiredSessions.size(); ++ic)
                {
                    invalidSessions[ic] = acquiredSessions.elementAt(ic);
                }
            }
            return invalidSessions;
        }

        synchronized boolean isLockedBySession(
            ClientSession session,
            String path)
        {
            Object sessionId = session.getSessionId();
            boolean locked = false;

            // Exact-path lookup; locks on ancestors or descendants are not considered.
            EntryLock lock = (EntryLock)entryLocks.get(path);
            if (lock != null && lock.getLockSessionId().equals(sessionId))
            {
                locked = true;
            }
            return locked;
        }

        synchronized Object getLockOwner(String path)
        {
            Object sessionId = null;

            EntryLock lock = (EntryLock)entryLocks.get(path);
            if (lock != null)
            {
                sessionId = lock.getLockSessionId();
            }
            return sessionId;
        }

        /**
         * Returns the lock state of the entry at path for the session:
         * -1 not locked, 1 locked by this session, 2 locked by another active session of the same user,
         * 3 locked by an inactive session of the same user, 4 locked by another user.
         */
        synchronized int getLockState(
            ClientSession session,
            String path)
        {
            int cd = -1;

            Object sessionId = session.getSessionId();
            String loggedUserId = session.getUserId();
            EntryLock lock = (EntryLock)entryLocks.get(path);
            if (lock != null)
            {
                // Example: user u holds docs through session S1. For S1 the state is 1; for
                // another session S2 of u it is 2 while S1 is active and 3 once S1 is inactive;
                // for a session of user v it is 4; a path without a lock gives -1. A lock whose
                // user is null reports 4 to every other session.
                if (lock.getLockSessionId().equals(sessionId))
                {
                    cd = 1;
                }
                else if (lock.getLockUser() != null && lock.getLockUser().equals(loggedUserId))
                {
                    cd = lock.isSessionActive() ? 2 : 3;
                }
                else
                {
                    cd = 4;
                }
            }
            return cd;
        }

        synchronized NdRmiRepositoryEntryLockInfo getLockInfo(
            ClientSession session,
            String path)
        {
            // 0 shared, 1 persistent
            int mode = 0;
            // The mode reflects the asking session's persistence, not that of the lock owner.
            if (session.isPersistent())
            {
                mode = 1;
            }

            Date lockDate = null;
            int lockState = getLockState(session, path);
            String userWhoLock = null;

            EntryLock entryLock = (EntryLock)entryLocks.get(path);
            if (entryLock != null)
            {
                userWhoLock = entryLock.getLockUser();
                lockDate = entryLock.getLockedAt();
            }

            return new NdRmiRepositoryEntryLockInfo(mode, lockState, userWhoLock, lockDate);
        }

        synchronized boolean isEntryLocked(String path)
        {
            boolean lockFound = false;

            EntryLock lock = (EntryLock)entryLocks.get(path);
            if (lock != null)
            {
                lockFound = true;
            }
            return lockFound;
        }

        synchronized boolean acquireDirectoryLock(
            ClientSession session,
            String path)
        {
            // Idempotent for the owner: acquiring again from the same session returns true and
            // keeps the original timestamp.
            if (isLockedBySession(session, path))
            {
                return true;
            }

            Object sessionId = session.getSessionId();
            String userId = session.getUserId();

            EntryLock previousLock =  (EntryLock)entryLocks.get(path);
            if (previousLock != null)
            {
                // An existing lock is taken over only by a persistent session of the same user
                // whose previous session is inactive; every other existing lock refuses.
                if (session.isPersistent() && previousLock.getLockUser().equals(userId) && !previousLock.isSessionActive())
                {
                    previousLock.setSession(session);
                    return true;
                }
                else
                {
                    return false;
                }
            }

            Date current = new Date();
            // The new lock is stamped with the current time and flagged as a directory lock.
            entryLocks.put(path, new EntryLock(path, session, true, current));
            return true;
        }

        synchronized void releaseDirectoryLock(
            ClientSession session,
            String path)
            throws NdRmiRepositoryEntryUnlockException,
            NdRepositoryException
        {
            unlockEntry(session, path, false);
        }

        synchronized void unlockEntry(ClientSession session, String path, boolean specified) 
        throws NdRmiRepositoryEntryUnlockException, NdRepositoryException
        {
            Object sessionId = session.getSessionId();
            String userId = session.getUserId();

            EntryLock previousLock =  (EntryLock)entryLocks.get(path);
            if (previousLock != null)
            {
                // Removing a lock held by another session is refused with an unlock exception;
                // with no lock present this is a no-op.
                if (!isLockedBySession(session, path))
                {
                    throw new NdRmiRepositoryEntryUnlockException(path);
                }
                else
                {
                    entryLocks.remove(path);
                }
            }
        }

        synchronized boolean isItemLockedBySession(
            ClientSession session,
            String path)
        {
            Object sessionId = session.getSessionId();
            boolean isLocked = false;
            EntryLock lock =  null;

            lock = (EntryLock)entryLocks.get(path);
            if (lock != null && lock.getLockSessionId().equals(sessionId))
            {
                isLocked = true;
            }
            return isLocked;
        }

        synchronized boolean isLockHeld(String path)
        {
            boolean lockFound = false;

            EntryLock lock = (EntryLock)entryLocks.get(path);
            if (lock != null)
            {
                lockFound = true;
            }
            return lockFound;
        }

        synchronized boolean acquireItemLock(
            ClientSession session,
            String path)
        {
            // Same acquisition rules as acquireDirectoryLock, differing only in the directory flag
            // of a new lock.
            if (isItemLockedBySession(session, path))
            {
                return true;
            }

            Object sessionId = session.getSessionId();
            String userId = session.getUserId();

            EntryLock previousLock =  (EntryLock)entryLocks.get(path);
            if (previousLock != null)
            {
                if (session.isPersistent() && previousLock.getLockUser().equals(userId) && !previousLock.isSessionActive())
                {
                    previousLock.setSession(session);
                    return true;
                }
                else
                {
                    return false;
                }
            }

            Date current = new Date();
            entryLocks.put(path, new EntryLock(path, session, false, current));
            return true;
        }

        synchronized void releaseItemLock(
            ClientSession session,
            String path)
            throws NdRmiRepositoryEntryUnlockException,
            NdRepositoryException
        {
            Object sessionId = session.getSessionId();
            String userId = session.getUserId();

            EntryLock previousLock =  (EntryLock)entryLocks.get(path);
            if (previousLock != null)
            {
                // Same ownership rule as unlockEntry: another session's lock throws and a missing
                // lock is a no-op.
                if (!isItemLockedBySession(session, path))
                {
                    throw new NdRmiRepositoryEntryUnlockException(path);
                }
                else
                {
                    entryLocks.remove(path);
                }
            }
        }

        synchronized void incrementClientCount()
        {
            ++clientCount;
        }

        synchronized void decrementClientCount()
        {
            --clientCount;
        }

        int getClientCount()
        {
            // Unsynchronized read of the counter maintained by connect and disconnect.
            return clientCount;
        }

        boolean matchesConfig(
            Hashtable mapConfig)
            throws NdRepositoryException
        {
            // The properties are first turned into a config so both createServerRepository
            // overloads compare repositories the same way.
            NdRepositoryConfig config = createRepositoryConfig(mapConfig);
            return matchesRepositoryConfig(config);
        }

        boolean matchesRepositoryConfig(
            NdRepositoryConfig repConfig)
        {
            boolean matches = false;
            // Comparison uses the config classes' equals; under the equals contract a null
            // argument does not match.
            if (repositoryConfig.equals(repConfig))
            {
                matches = true;
            }

            return matches;
        }

        private NdRepositoryConfig createRepositoryConfig(
            Hashtable mapConfig)
            throws NdRepositoryException
        {
            NdRepositoryConfig config = null;
            String className = (String)mapConfig.get("com.quarilix.repository.base.repositoryclass");
            if (className == null)
            {
                throw new NdRepositoryException(NdStrings.get("RepositoryClassNotDefined"));
            }

            try
            {
                // The type is chosen by a substring of the class name that must appear after its
                // first character; example com.x.NdJdbcRepository selects the JDBC config, while a
                // name matching none of the four leaves config null.
                if (className.indexOf("FileRepository") > 0)
                {
                    config = new NdFileRepositoryConfig(mapConfig);
                }
                else if (className.indexOf("JdbcRepository") > 0)
                {
                    config = new NdJdbcRepositoryConfig(mapConfig);
                }
                else if (className.indexOf("LdapRepository") > 0)
                {
                    config = new NdLdapRepositoryConfig(mapConfig);
                }
                else if (className.indexOf("UrlRepository") > 0)
                {
                    config = new NdUrlRepositoryConfig(mapConfig);
                }
            }
            catch (Exception x)
            {
                // Any exception from the config constructors is wrapped in NdRepositoryException.
                throw new NdRepositoryException(x);
            }

            return config;
        }

        public String toString()
        {
            StringBuffer buf = new StringBuffer();
            Enumeration elems  = entryLocks.elements();

            while (elems.hasMoreElements())
            {
                EntryLock lock = (EntryLock)elems.nextElement();
                buf.append("\n").append(lock.toString());
            }
            String locks = buf.toString();
            // With no locks the section prints NONE, so the dump never shows an empty lock list.
            if (locks.length() == 0)
            {
                locks = "\n\tNONE.\n";
            }

            String connectionURL = "";

            StringBuffer sbuf = new StringBuffer();
            sbuf.append("....................\n");
            sbuf.append("\tRepository Name\t\t: ").append(repositoryName).append("\n");
            sbuf.append("\tRepository Key\t\t: ").append(repositoryKey).append("\n");
            sbuf.append("\tRepository Class\t: ").append(repositoryClassName).append("\n");
            // The client count is printed next to the lock list so a dump shows how many connected
            // sessions share this repository.
            sbuf.append("\tClient Counts\t\t: ").append(clientCount).append("\n\n");
            sbuf.append("  Repository Entry Lock Info -----").append(locks);
            return sbuf.toString();
        }

    }
}
