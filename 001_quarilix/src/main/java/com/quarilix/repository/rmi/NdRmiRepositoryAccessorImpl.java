/*
 * Serves repositories to remote RMI clients. Each client call carries a session id that maps to a
 * ClientSession, which holds its own workspace and belongs to a ManagedRepository shared by every
 * session attached to the same repository. Repositories are registered at construction from
 * connection tables, config objects and prepared connections, or are created on demand by
 * createServerRepository, each under a string key. Write operations run under the
 * ManagedRepository monitor and check its table of EntryLock records; a lock left by an idle
 * session of the same user is taken over, and that session is closed afterwards. Versioning calls
 * go through to the session workspace's version manager, and a daemon TimeoutThread closes
 * sessions that stay idle too long.
 */
package com.quarilix.repository.rmi;

import com.quarilix.objects.java.NdCalendar;
import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryConnection;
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
import com.quarilix.repository.base.NdRepositoryEntryAttributeProvider;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryServerStateDumper;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigSupport;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.repository.server.NdRepositoryRemoteEntry;
import com.quarilix.repository.server.config.NdBaseRepositoryConnection;
import com.quarilix.repository.server.config.NdRepConnectionCnx;
import com.quarilix.repository.server.config.NdRepConnectionElement;
import com.quarilix.repository.url.NdUrlRepositoryConfig;
import com.quarilix.system.NdLogger;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdSessionIdGenerator;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.rmi.RemoteException;
import java.rmi.server.ServerNotActiveException;
import java.rmi.server.UnicastRemoteObject;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Objects;
import java.util.Vector;

public class NdRmiRepositoryAccessorImpl
  extends UnicastRemoteObject
  implements NdRepositoryAccessor
{
  /**
   * Fallback values that configure applies when a logging setting is missing or empty; they matter
   * only when the matching logger is enabled.
   */
  private static final String defaultWinLogClass = "NdFrameLog";
  private static String defaultWinLogDescription = "RMI Repository Server Log";
  private static String defaultFileLogClass = "NdFileLog";
  private static String defaultFileLogName = "RMI_Repository_Server_Log.txt";
  private static final String OP_CHECK_IN = "checkIn";
  private static final String OP_CHECK_OUT = "checkOut";
  private static final String OP_DELETE = "delete";
  private static final String OP_CANCEL_DELETE = "cancelDelete";
  private static final String OP_DELETE_LABEL = "deleteLabel";
  private static final String OP_DIFFERENCE = "difference";
  private static final String OP_GET_ENTRY_BY_VERSION = "getEntryByVersion";
  private static final String OP_GET_VERSIONED_ENTRY_LOCK_INFO = "getVersionedEntryLockInfo";
  private static final String OP_GET_HISTORY = "getHistory";
  private static final String OP_GET_LABEL = "getLabel";
  private static final String OP_GET_STATUS_INFO = "getStatusInfo";
  private static final String OP_GET_STATUS_INFOS = "getStatusInfos";
  private static final String OP_CANCEL_CHECK_OUT = "cancelCheckOut";
  private static final String OP_SET_LABEL = "setLabel";
  private static final String OP_UPDATE = "update";
  /**
   * Shared empty result returned by the two-argument getEntryAttributes when the entry cannot be
   * found, so that method never returns null for a missing entry.
   */
  private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES = new NdRepositoryEntryAttribute[0];
  /**
   * Maps each session id to its ClientSession. Entries are added by the createServerRepository
   * variants and removed on close, on a failed open, when isFeatureSupported cannot open the
   * workspace, and by the timeout thread.
   */
  private Hashtable sessions;
  /**
   * Maps each repository key to its ManagedRepository. It is filled by configure and by
   * createServerRepository when no registered repository matches; nothing in this class removes an
   * entry once it is added.
   */
  private Hashtable repositories;
  /**
   * Counter appended to generated repository keys. It is pre-incremented, so the first generated
   * key of a server ends in 1, the next in 2, whichever generator produced it.
   */
  private int repositoryKeySeq;
  /**
   * Only handed back to clients by getLockConcurrencyModel; the locking code in this class does
   * not branch on it.
   */
  private int lockConcurrencyModel;
  /**
   * In the constructor, 0 selects session locking and 1 selects persistent locking; any other
   * value keeps the field defaults, which are session locking without persistent locks.
   */
  private int lockMode;
  private boolean winLogEnabled;
  private boolean fileLogEnabled;
  /**
   * dumpEnabled is switched on by configure when either dump flag is set; after that, session
   * creation, open, close, lock and unlock calls, lookups and content writes all dump the server
   * state.
   */
  private boolean dumpEnabled = false;
  private boolean dumpOnClose = false;
  private boolean dumpOnCreate = false;
  /**
   * Copied into every new session: sessionLocking becomes its release-on-close flag and
   * persistentLocking its persistent-lock flag, and closeConnection uses them to decide whether to
   * drop the session or keep it inactive.
   */
  private boolean sessionLocking = true;
  private boolean persistentLocking = false;
  /**
   * The three start-up sources of repositories; configure turns each element into one registered
   * ManagedRepository.
   */
  private NdRepConnectionCnx[] connectionConfigs;
  private NdBaseRepositoryConnection[] connections;
  private NdRepositoryConfig[] repositoryConfigs;
  /**
   * Taken from the settings only when a dump flag is set; configure fails construction if it is
   * missing then.
   */
  private NdRepositoryServerStateDumper stateDumper = null;
  /**
   * Attached to every item content before getItemContent returns it, and handed out unchanged by
   * getSerializationConverter.
   */
  private NdRepositoryItemContentConverter serializationConverter;
  private String winLogClass;
  private String winLogDescription;
  private String fileLogClass;
  private String fileLogName;
  /**
   * Compared by serverPasswordAuthentication. It is read from the settings and can be replaced
   * through setServerPassword.
   */
  private String serverPassword;
  /**
   * Used twice: as the sleep period of the timeout thread and as the idle limit after which a
   * session is closed.
   */
  private int timeoutMinutes;
  /**
   * Left null when logging is off or when opening the logger threw; log checks for null before
   * every write.
   */
  private transient NdLogger winLogger;
  private transient NdLogger fileLogger;
  /**
   * Workspace class looked up once through class$ by setRepositoryEntryFactory and then reused
   * from this static field.
   */
  static Class workspaceClass;
  
  /**
   * Creates only the two empty registries. No logging, repositories or timeout thread are set up
   * here; the full constructor calls this first and then does those steps.
   */
  public NdRmiRepositoryAccessorImpl()
    throws RemoteException
  {
    // Both registries are Hashtables, whose single calls are synchronized; the register-and-put
    // sequences additionally run inside synchronized methods of this accessor.
    this.sessions = new Hashtable();
    this.repositories = new Hashtable();
  }
  
  /**
   * Stores the options, registers every configured repository through configure, and only then
   * starts the timeout thread. If configure throws, construction fails before any timeout thread
   * exists.
   */
  public NdRmiRepositoryAccessorImpl(int lockConcurrencyModel, int lockMode, boolean winLogEnabled, boolean fileLogEnabled, boolean dumpOnCreate, boolean dumpOnClose, int timeoutMinutes, Hashtable settings, NdRepConnectionCnx[] connectionConfigs, NdBaseRepositoryConnection[] connections, NdRepositoryConfig[] repositoryConfigs, NdRepositoryItemContentConverter serializationConverter)
    throws NdRepositoryException, RemoteException
  {
    this();
    
    this.lockMode = lockMode;
    if (lockMode == 0)
    {
      this.sessionLocking = true;
      this.persistentLocking = false;
    }
    else if (lockMode == 1)
    {
      this.sessionLocking = false;
      this.persistentLocking = true;
    }
    this.lockConcurrencyModel = lockConcurrencyModel;
    this.winLogEnabled = winLogEnabled;
    this.fileLogEnabled = fileLogEnabled;
    this.timeoutMinutes = timeoutMinutes;
    this.dumpOnCreate = dumpOnCreate;
    this.dumpOnClose = dumpOnClose;
    // The password setting may be absent and leave null here; serverPasswordAuthentication treats
    // null like an empty server password.
    this.serverPassword = ((String)settings.get("RMI.server.password"));
    
    this.connectionConfigs = connectionConfigs;
    this.repositoryConfigs = repositoryConfigs;
    this.serializationConverter = serializationConverter;
    this.connections = connections;
    
    // configure needs the fields assigned above, the logging flags and the three config arrays, so
    // it must run after them.
    configure(settings);
    startTimeoutThread();
  }
  
  /**
   * Resolves logging settings and opens loggers, then builds a ManagedRepository for each
   * connection table, config object and prepared connection, in that order. Each is registered
   * under its own key or a generated one; a later source with the same key replaces an earlier one
   * in the table. Finally it dumps the initial state if dumping is requested.
   */
  private void configure(Hashtable settings)
    throws NdRepositoryException
  {
    if (this.winLogEnabled)
    {
      this.winLogClass = ((String)settings.get("RMI.server.winlog.class"));
      // An empty setting counts as missing, so the built-in default class name applies.
      if ((this.winLogClass == null) || (this.winLogClass.length() == 0)) {
        this.winLogClass = "NdFrameLog";
      }
      this.winLogDescription = ((String)settings.get("RMI.server.winlog.desp"));
      if ((this.winLogDescription == null) || (this.winLogDescription.length() == 0)) {
        this.winLogDescription = defaultWinLogDescription;
      }
    }
    if (this.fileLogEnabled)
    {
      this.fileLogClass = ((String)settings.get("RMI.server.filelog.class"));
      if ((this.fileLogClass == null) || (this.fileLogClass.length() == 0)) {
        this.fileLogClass = defaultFileLogClass;
      }
      this.fileLogName = ((String)settings.get("RMI.server.filelog.name"));
      if ((this.fileLogName == null) || (this.fileLogName.length() == 0)) {
        this.fileLogName = defaultFileLogName;
      }
    }
    // Loggers are opened only after their class, description and file name have been resolved
    // above.
    if ((this.winLogEnabled) || (this.fileLogEnabled)) {
      openLoggers();
    }
    if ((this.connectionConfigs != null) && (this.connectionConfigs.length > 0)) {
      for (int i = 0; i < this.connectionConfigs.length; i++)
      {
        // Each connection config gets its own fresh table built from its key/value elements, so
        // entries never leak between repositories.
        Hashtable configSettings = new Hashtable();
        NdRepConnectionCnx cnx = this.connectionConfigs[i];
        String tableRepKey = cnx.getRepositoryKey();
        
        NdRepConnectionElement[] tableEntries = cnx.getConnectionElement();
        if ((tableEntries != null) && (tableEntries.length > 0)) {
          for (int j = 0; j < tableEntries.length; j++) {
            try
            {
              // Hashtable rejects a null key or value with NullPointerException; the loop turns
              // that into a repository error carrying the same message.
              configSettings.put(tableEntries[j].getConnectionElementKey(), tableEntries[j].getConnectionElementValue());
            }
            catch (NullPointerException npe)
            {
              throw new NdRepositoryException(npe.getMessage());
            }
          }
        }
        // The workspace is built before the key is resolved, because a generated key needs the
        // repository name and class entries of the same table.
        NdWorkspace workspace = (NdWorkspace)NdRepositoryFactory.newRepository(configSettings);
        ManagedRepository managed = new ManagedRepository(configSettings, workspace);
        // A blank key is replaced by name$class$prefix plus counter. A table naming repository
        // Docs would give a key of the form Docs$<class>$<prefix>1 if it is the first generated
        // key.
        if ((tableRepKey == null) || (tableRepKey.length() == 0)) {
          tableRepKey = generateKeyFromTable(configSettings);
        }
        managed.setRepositoryKey(tableRepKey);
        this.repositories.put(tableRepKey, managed);
      }
    }
    // Config objects carry their own identity key, which is used when it is not empty.
    if ((this.repositoryConfigs != null) && (this.repositoryConfigs.length > 0)) {
      for (int i = 0; i < this.repositoryConfigs.length; i++)
      {
        NdRepositoryConfig config = this.repositoryConfigs[i];
        String configRepKey = config.getRepositoryIdentityKey();
        NdWorkspace workspace = (NdWorkspace)NdRepositoryFactory.newRepository(config);
        ManagedRepository managed = new ManagedRepository(config, workspace);
        if ((configRepKey == null) || (configRepKey.length() == 0)) {
          configRepKey = generateKeyFromConfig(config);
        }
        managed.setRepositoryKey(configRepKey);
        this.repositories.put(configRepKey, managed);
      }
    }
    if ((this.connections != null) && (this.connections.length > 0)) {
      for (int i = 0; i < this.connections.length; i++)
      {
        // Each prepared connection is passed to the factory twice: once only to read its config,
        // and once for the workspace that the ManagedRepository keeps.
        NdWorkspaceConnection connection = (NdWorkspaceConnection)this.connections[i].getConnection();
        String connRepKey = this.connections[i].getRepositoryKey();
        
        NdRepositoryConfig config = NdRepositoryFactory.newRepository(connection).getRepositoryConfig();
        // A connection whose repository has no config gets an empty one, so the ManagedRepository
        // and key generation have an object to read.
        if (config == null) {
          config = new NdRepositoryConfig();
        }
        NdWorkspace workspace = (NdWorkspace)NdRepositoryFactory.newRepository(connection);
        ManagedRepository managed = new ManagedRepository(config, workspace);
        if ((connRepKey == null) || (connRepKey.length() == 0)) {
          connRepKey = generateKeyFromConfig(config);
        }
        managed.setRepositoryKey(connRepKey);
        this.repositories.put(connRepKey, managed);
      }
    }
    // Either dump flag turns dumping on for the server's whole lifetime, and the state is dumped
    // once at once; without a dumper in the settings, construction fails.
    if ((this.dumpOnCreate) || (this.dumpOnClose))
    {
      this.stateDumper = ((NdRepositoryServerStateDumper)settings.get("RMI.serverstate.dumper"));
      this.dumpEnabled = true;
      if (this.stateDumper != null) {
        dumpState();
      } else {
        throw new NdRepositoryException(NdStrings.get("NoServerStateDumperFound"));
      }
    }
  }
  
  /**
   * Resolves each location in order; whatever lookupEntry yields for locations[i] lands at index
   * i, so the result always has the input's length.
   */
  private NdRepositoryEntry[] lookupEntries(NdWorkspace workspace, NdLocation[] locations)
    throws NdRepositoryException
  {
    NdRepositoryEntry[] entries = new NdRepositoryEntry[locations.length];
    for (int i = 0; i < entries.length; i++) {
      entries[i] = NdRepositorySupport.lookupEntry(workspace, locations[i]);
    }
    return entries;
  }
  
  /**
   * Builds short log text: the first location, with "; ..." appended when there are more. For
   * locations a and b the result is a's text followed by "; ...", and a null array gives the empty
   * string.
   */
  private String describeLocations(NdLocation[] locations)
  {
    if (locations != null) {
      if ((locations.length > 1) && (locations[0] != null)) {
        return locations[0].toString() + "; ...";
      }
      if (locations[0] != null) {
        return locations[0].toString();
      }
    }
    return "";
  }
  
  private void dumpState()
    throws NdRepositoryException
  {
    this.stateDumper.dumpRepositoryServerState(this);
  }
  
  /**
   * The thread is a daemon, so it does not keep the JVM running, and nothing here stops it.
   */
  void startTimeoutThread()
  {
    new TimeoutThread(this).start();
  }
  
  /**
   * A logger whose setup throws a RuntimeException is set back to null, so start-up continues
   * without it and log skips it.
   */
  void openLoggers()
  {
    if (this.winLogEnabled) {
      try
      {
        this.winLogger = new NdLogger();
        this.winLogger.setLogClass(this.winLogClass);
        this.winLogger.setLogClassArg(this.winLogDescription);
        this.winLogger.setInitiallySilent(false);
        this.winLogger.open();
      }
      catch (RuntimeException rex)
      {
        this.winLogger = null;
      }
    }
    if (this.fileLogEnabled) {
      try
      {
        this.fileLogger = new NdLogger();
        this.fileLogger.setLogClass(this.fileLogClass);
        this.fileLogger.setLogFile(this.fileLogName);
        this.fileLogger.setInitiallySilent(false);
        this.fileLogger.open();
      }
      catch (RuntimeException rex2)
      {
        this.fileLogger = null;
      }
    }
  }
  
  void setServerPassword(String pw)
  {
    this.serverPassword = pw;
  }
  
  String getServerPassword()
  {
    return this.serverPassword;
  }
  
  void setTimeoutMinutes(int timeout)
  {
    this.timeoutMinutes = timeout;
  }
  
  int getTimeoutMinutes()
  {
    return this.timeoutMinutes;
  }
  
  /**
   * Prefixes each entry with the current date and writes it to every open logger; with both
   * loggers off or failed it does nothing.
   */
  void log(String entry)
  {
    if ((this.winLogEnabled) && (this.winLogger != null)) {
      this.winLogger.writeln(new Date() + " " + entry);
    }
    if ((this.fileLogEnabled) && (this.fileLogger != null)) {
      this.fileLogger.writeln(new Date() + " " + entry);
    }
  }
  
  void logSession(Object sessionId, String entry)
  {
    log("sessionId: " + sessionId + "  " + entry);
  }
  
  /**
   * With activeFlag set, it refreshes the session's last-access time, which is what keeps the
   * timeout thread from closing a busy session. In that case the session must be registered.
   */
  void logSessionOperation(Object sessionId, String logString, boolean activeFlag)
  {
    if (activeFlag) {
      getSession(sessionId).touch();
    }
    logSession(sessionId, logString);
  }
  
  /**
   * Creates ids one at a time under this accessor's monitor; a new generator object is made for
   * each call.
   */
  private synchronized Object newSessionId()
  {
    return new NdSessionIdGenerator(null).getSessionId(NdSessionIdGenerator.SESSION_ID_FORMAT);
  }
  
  /**
   * All three key generators share one counter under the accessor's monitor, so generated keys
   * from tables, configs and connections never repeat a suffix within one accessor.
   */
  private synchronized String generateKeyFromConnection(NdWorkspaceConnection connection)
  {
    return ((NdRepositoryConnection)connection).getRepositoryName() + "$" + connection.getRepositoryClassName() + "$" + NdStrings.get("RepKeyPrefix") + String.valueOf(++this.repositoryKeySeq);
  }
  
  private synchronized String generateKeyFromTable(Hashtable connectionTable)
  {
    return connectionTable.get("com.quarilix.repository.base.repositoryname") + "$" + connectionTable.get("com.quarilix.repository.base.repositoryclass") + "$" + NdStrings.get("RepKeyPrefix") + String.valueOf(++this.repositoryKeySeq);
  }
  
  private synchronized String generateKeyFromConfig(NdRepositoryConfig config)
  {
    return config.getRepositoryName() + "$" + config.getRepositoryClassName() + "$" + NdStrings.get("RepKeyPrefix") + String.valueOf(++this.repositoryKeySeq);
  }
  
  /**
   * Returns the live table, not a copy; the release methods below enumerate it directly.
   */
  Hashtable getSessions()
  {
    return this.sessions;
  }
  
  Hashtable getRepositories()
  {
    return this.repositories;
  }
  
  ManagedRepository getRepository(String repositoryKey)
  {
    return (ManagedRepository)this.repositories.get(repositoryKey);
  }
  
  ClientSession getSession(Object sessionId)
  {
    return (ClientSession)this.sessions.get(sessionId);
  }
  
  /**
   * The session must be registered; no null check is made here.
   */
  ManagedRepository getRepositoryOfSession(Object sessionId)
  {
    ClientSession session = (ClientSession)this.sessions.get(sessionId);
    return session.getRepository();
  }
  
  /**
   * Finds or creates the ManagedRepository for a client's connection table, then creates, connects
   * and registers a new session and returns its id. The client-only keys for user id, password and
   * client info are removed from the passed table first, so they are not part of the table that is
   * matched or stored as a repository config.
   */
  public synchronized Object createServerRepository(Hashtable connectionTable)
    throws RemoteException, NdRepositoryException
  {
    ManagedRepository repository = null;
    String userId = (String)connectionTable.get("RMI.client.user.id");
    connectionTable.remove("RMI.client.user.id");
    // Persistent locks are matched to their owner by user id, so persistent-locking mode refuses a
    // client without one.
    if ((this.persistentLocking) && ((userId == null) || (userId.length() <= 0))) {
      throw new NdRepositoryException(NdStrings.get("NoneClientIdForPersistentLocking"));
    }
    String userPassword = (String)connectionTable.get("RMI.client.user.password");
    connectionTable.remove("RMI.client.user.password");
    
    String clientInfo = (String)connectionTable.get("RMI.clientinfo");
    connectionTable.remove("RMI.clientinfo");
    
    // Without a key, the table must at least name a repository class, and the first registered
    // repository whose config equals one built from this table is reused. If several match,
    // Hashtable enumeration order decides which one.
    String repositoryKey = (String)connectionTable.get("RMI.repository.key");
    if ((repositoryKey == null) || (repositoryKey.length() <= 0))
    {
      String repositoryClass = (String)connectionTable.get("com.quarilix.repository.base.repositoryclass");
      if ((repositoryClass == null) || (repositoryClass.length() <= 0)) {
        throw new NdRepositoryException(NdStrings.get("NoneConnectionInfo"));
      }
      Enumeration e = this.repositories.elements();
      while (e.hasMoreElements())
      {
        ManagedRepository managed = (ManagedRepository)e.nextElement();
        if (managed.matchesTable(connectionTable))
        {
          repository = managed;
          break;
        }
      }
    }
    else
    {
      // With a key, the keyed repository is reused. A key that is not registered falls through to
      // creating a new repository stored under that same key.
      repository = (ManagedRepository)this.repositories.get(repositoryKey);
      if (repository != null)
      {
        // A table without a repository name skips the consistency check; one naming a different
        // repository than the keyed one is rejected.
        String tableRepName = (String)connectionTable.get("com.quarilix.repository.base.repositoryname");
        if ((tableRepName != null) && (!repository.getRepositoryName().equals(tableRepName))) {
          throw new NdRepositoryException(NdStrings.format("NoneConsistentRepName", repositoryKey, repository.getRepositoryName(), tableRepName));
        }
      }
    }
    // Nothing matched, so a repository is built now. Tables that name a connection class go
    // through a connection object; others build the workspace straight from the table.
    if (repository == null)
    {
      NdWorkspace workspace = null;
      if ((String)connectionTable.get("com_quarilix_repository_connectionclass") == null)
      {
        workspace = (NdWorkspace)NdRepositoryFactory.newRepository(connectionTable);
      }
      else
      {
        NdWorkspaceConnection connection = (NdWorkspaceConnection)NdRepositoryFactory.newRepositoryConnection(connectionTable);
        workspace = (NdWorkspace)NdRepositoryFactory.newRepository(connection);
      }
      // The new repository keeps this table, which later becomes the template for every session's
      // own connection properties.
      repository = new ManagedRepository(connectionTable, workspace);
      if ((repositoryKey == null) || (repositoryKey.length() == 0)) {
        repositoryKey = generateKeyFromTable(connectionTable);
      }
      repository.setRepositoryKey(repositoryKey);
      this.repositories.put(repositoryKey, repository);
    }
    // The client host stays null when this runs outside an RMI dispatch, where getClientHost
    // throws ServerNotActiveException.
    String clientHost = null;
    try
    {
      clientHost = UnicastRemoteObject.getClientHost();
    }
    catch (ServerNotActiveException snax) {}
    Object sessionId = newSessionId();
    ClientSession clientSession = new ClientSession(sessionId, clientHost, userId, userPassword, clientInfo, repository);
    
    // connectRepository builds the session's own workspace. If it throws, the session is never
    // registered and no id is returned.
    clientSession.connectRepository();
    clientSession.setReleaseOnClose(this.sessionLocking);
    clientSession.setPersistentLock(this.persistentLocking);
    // The session becomes visible to other calls and to the timeout thread only here, after its
    // flags are set.
    this.sessions.put(sessionId, clientSession);
    if (this.dumpEnabled) {
      dumpState();
    }
    logSessionOperation(sessionId, NdStrings.format("CreateServerRepository", clientSession), true);
    
    return sessionId;
  }
  
  /**
   * Unlike the table variant, this only attaches to a repository already registered under the
   * config's RMI key and never creates one. A null key or an unregistered key fails.
   */
  public synchronized Object createServerRepository(NdRepositoryConfig config)
    throws RemoteException, NdRepositoryException
  {
    // The config must be an NdRmiRepositoryConfig; any other type fails this cast.
    NdRmiRepositoryConfig rmiConfig = (NdRmiRepositoryConfig)config;
    String userId = rmiConfig.getRmiClientId();
    if ((this.persistentLocking) && ((userId == null) || (userId.length() <= 0))) {
      throw new NdRepositoryException(NdStrings.get("NoneClientIdForPersistentLocking"));
    }
    String userPassword = rmiConfig.getRmiClientPassword();
    
    String clientInfo = rmiConfig.getRmiClientInfo();
    
    String repositoryKey = rmiConfig.getRmiRepositoryKey();
    if (repositoryKey == null) {
      throw new NdRepositoryException(NdStrings.get("CouldNotFindRepositoryKeyInRepConfiguration"));
    }
    ManagedRepository repository = (ManagedRepository)this.repositories.get(repositoryKey);
    if (repository == null) {
      throw new NdRepositoryException(NdStrings.get("CouldNotConnectRepository"));
    }
    String clientHost = null;
    try
    {
      clientHost = UnicastRemoteObject.getClientHost();
    }
    catch (ServerNotActiveException snax) {}
    Object sessionId = newSessionId();
    
    ClientSession clientSession = new ClientSession(sessionId, clientHost, userId, userPassword, clientInfo, repository);
    
    clientSession.connectRepository();
    clientSession.setReleaseOnClose(this.sessionLocking);
    clientSession.setPersistentLock(this.persistentLocking);
    this.sessions.put(sessionId, clientSession);
    if (this.dumpEnabled) {
      dumpState();
    }
    logSessionOperation(sessionId, NdStrings.format("CreateServerRepository", clientSession), true);
    
    return sessionId;
  }
  
  /**
   * Mirrors the table variant for an NdRmiRepositoryConnection. Without a key it compares the
   * wrapped workspace connection with each repository's stored connection, and a newly created
   * repository keeps that connection for later matching.
   */
  public synchronized Object createServerRepository(NdWorkspaceConnection connection)
    throws RemoteException, NdRepositoryException
  {
    ManagedRepository repository = null;
    NdRmiRepositoryConnection rmiConnection = (NdRmiRepositoryConnection)connection;
    
    // The wrapped workspace connection identifies the repository; user, password and description
    // come from the RMI wrapper itself.
    NdWorkspaceConnection workspaceConnection = rmiConnection.getWorkspaceConnection();
    String userId = ((NdAbstractRepositoryConnection)rmiConnection).getUser();
    if ((this.persistentLocking) && ((userId == null) || (userId.length() <= 0))) {
      throw new NdRepositoryException(NdStrings.get("NoneClientIdForPersistentLocking"));
    }
    String userPassword = ((NdAbstractRepositoryConnection)rmiConnection).getPassword();
    String userInfo = rmiConnection.getClientDesp();
    
    String repKey = rmiConnection.getRmiRepositoryKey();
    if ((repKey == null) || (repKey.length() <= 0))
    {
      String repositoryClass = workspaceConnection.getRepositoryClassName();
      if ((repositoryClass == null) || (repositoryClass.length() <= 0)) {
        throw new NdRepositoryException(NdStrings.get("NoneConnectionInfo"));
      }
      Enumeration e = this.repositories.elements();
      while (e.hasMoreElements())
      {
        ManagedRepository managed = (ManagedRepository)e.nextElement();
        if (managed.matchesConnection(workspaceConnection))
        {
          repository = managed;
          break;
        }
      }
    }
    else
    {
      repository = (ManagedRepository)this.repositories.get(repKey);
      // The name check needs both a keyed repository and a wrapped connection; a connection
      // without a repository name skips it.
      if ((repository != null) && (workspaceConnection != null))
      {
        String connectionRepName = ((NdRepositoryConnection)workspaceConnection).getRepositoryName();
        if ((connectionRepName != null) && (!repository.getRepositoryName().equals(connectionRepName))) {
          throw new NdRepositoryException(NdStrings.format("NoneConsistentRepName", repKey, repository.getRepositoryName(), connectionRepName));
        }
      }
    }
    // A new repository built from a connection has no config, so it can later be matched by
    // connection only, never by table.
    if (repository == null)
    {
      NdWorkspace workspace = (NdWorkspace)NdRepositoryFactory.newRepository(workspaceConnection);
      
      repository = new ManagedRepository(workspaceConnection, workspace);
      if ((repKey == null) || (repKey.length() == 0)) {
        repKey = generateKeyFromConnection(workspaceConnection);
      }
      repository.setRepositoryKey(repKey);
      this.repositories.put(repKey, repository);
    }
    String clientHost = null;
    try
    {
      clientHost = UnicastRemoteObject.getClientHost();
    }
    catch (ServerNotActiveException snax) {}
    Object sessionId = newSessionId();
    ClientSession clientSession = new ClientSession(sessionId, clientHost, userId, userPassword, userInfo, repository);
    
    clientSession.connectRepository();
    clientSession.setReleaseOnClose(this.sessionLocking);
    clientSession.setPersistentLock(this.persistentLocking);
    this.sessions.put(sessionId, clientSession);
    if (this.dumpEnabled) {
      dumpState();
    }
    logSessionOperation(sessionId, NdStrings.format("CreateServerRepository", clientSession), true);
    
    return sessionId;
  }
  
  /**
   * Gives the new session every lock its user left in inactive sessions, then closes those
   * sessions. Returns true only if at least one such session existed. Example: user u closes
   * persistent-lock session s1 while holding locks; when u opens s2, those locks move to s2 and s1
   * is closed, and because s1 no longer owns them, closing it does not remove them.
   */
  protected boolean acquireLocks(ManagedRepository repository, ClientSession clientSession)
    throws RemoteException, NdRepositoryException
  {
    Object sessionId = clientSession.getSessionId();
    logSessionOperation(sessionId, "AcquireLocks", true);
    // collectLockOwners already moves the locks to clientSession before any old session is closed.
    Object[] lockOwners = repository.collectLockOwners(clientSession);
    boolean acquired = false;
    if ((lockOwners != null) && (lockOwners.length > 0))
    {
      // Each old session now holds no locks, so closeConnection closes and unregisters it even in
      // persistent-lock mode.
      for (int i = 0; i < lockOwners.length; i++) {
        closeConnection(lockOwners[i]);
      }
      acquired = true;
      logSession(sessionId, "AcquiredLocks completed");
    }
    else
    {
      logSession(sessionId, "None locks acquired");
    }
    return acquired;
  }
  
  /**
   * Opens the session's workspace and counts it as a client of its repository, then takes over
   * idle locks of the same user.
   */
  public void openConnection(Object sessionId, int userCount)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, "openConnection", true);
    try
    {
      clientSession.openConnection();
    }
    catch (NdRepositoryException rmiex)
    {
      // A failed open unregisters the session without closing it, so the client has to create a
      // new session.
      this.sessions.remove(sessionId);
      logSession(sessionId, NdStrings.format("OpFail", "openConnection"));
      throw rmiex;
    }
    // Lock takeover runs only after the workspace opened.
    acquireLocks(clientSession.getRepository(), clientSession);
    if (this.dumpEnabled) {
      dumpState();
    }
    logSession(sessionId, NdStrings.format("OpDone", "openConnection"));
  }
  
  public String getRepositoryName(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    return getSession(sessionId).getRepository().getRepositoryName();
  }
  
  /**
   * Release-on-close sessions are closed and dropped at once, which also frees their locks. A
   * persistent-lock session that still owns locks is only marked inactive, keeping them for the
   * same user's next session; one without locks is closed and dropped like the others.
   */
  public synchronized void closeConnection(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, "closeConnection", true);
    ManagedRepository managedRep = clientSession.getRepository();
    if (clientSession.isReleaseOnClose())
    {
      clientSession.close();
      this.sessions.remove(sessionId);
    }
    else if (clientSession.isPersistentLock())
    {
      // Inactive sessions stay registered and so are still subject to the timeout thread.
      if (managedRep.hasLocksFor(sessionId))
      {
        clientSession.setActive(false);
      }
      else
      {
        clientSession.close();
        this.sessions.remove(sessionId);
      }
    }
    // The state is dumped after the session table has been updated, so a closed session no longer
    // shows.
    if (this.dumpEnabled) {
      dumpState();
    }
    logSession(sessionId, NdStrings.format("OpDone", "closeConnection"));
  }
  
  /**
   * Closes the sessions whose locks were taken over. Called after the repository lock is released,
   * because closing a session takes this object's lock, which is taken before the repository lock
   * elsewhere.
   */
  private void closeConnections(Vector sessionIds)
    throws RemoteException, NdRepositoryException
  {
    for (int i = 0; i < sessionIds.size(); i++) {
      closeConnection(sessionIds.elementAt(i));
    }
  }
  
  /**
   * Lists a directory's children as name plus directory flag. The lookup runs under the repository
   * monitor, and the remote entries are built after it is released. Returns null when the path is
   * not a directory or the directory yields no listing.
   */
  public NdRepositoryRemoteEntry[] getEntries(Object sessionId, String parentPath)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getEntries", parentPath), true);
    ManagedRepository managed = clientSession.getRepository();
    NdRmiRepositoryRemoteEntry[] entries = null;
    NdRepositoryEntry[] containerEntries = null;
    // The repository monitor orders this read against writers on the same repository, even though
    // each session has its own workspace.
    synchronized (managed)
    {
      NdRepositoryEntry repositoryEntry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
      if ((repositoryEntry != null) && ((repositoryEntry instanceof NdRepositoryDirectory))) {
        containerEntries = ((NdRepositoryDirectory)repositoryEntry).getRepositoryEntries();
      }
    }
    // Entries keep the order returned by getRepositoryEntries; each carries the child's short
    // name, not its full path.
    if (containerEntries != null)
    {
      entries = new NdRmiRepositoryRemoteEntry[containerEntries.length];
      for (int i = 0; i < containerEntries.length; i++)
      {
        NdRepositoryEntry entry = containerEntries[i];
        if ((entry instanceof NdRepositoryDirectory)) {
          entries[i] = new NdRmiRepositoryRemoteEntry(entry.getName(), true);
        } else {
          entries[i] = new NdRmiRepositoryRemoteEntry(entry.getName(), false);
        }
      }
    }
    if (containerEntries != null) {
      logSession(sessionId, NdStrings.format("OpDone", "getEntries"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "getEntries"));
    }
    return entries;
  }
  
  /**
   * Creates a directory under parentPath while holding a lock on the parent. A free parent is
   * locked just for this call and unlocked in finally. A parent held by an idle session of the
   * same user is taken over and kept, and that session is closed afterwards if it owns no other
   * lock. A parent held by another user or by another active session of this user fails the call.
   */
  public void addDirectory(Object sessionId, String parentPath, String directoryName, NdRepositoryEntryAttribute[] directoryAttributes)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith2", "addDirectory", parentPath, directoryName), true);
    // A name containing slashes is folded into the parent: parent a and name b/c become parent a/b
    // and name c.
    String[] newElements = splitPath(parentPath, directoryName);
    if (newElements != null)
    {
      parentPath = newElements[0];
      directoryName = newElements[1];
    }
    ManagedRepository managed = clientSession.getRepository();
    Vector closeSessions = new Vector();
    // Holding the repository monitor makes the lock check, the lock change and the write one step
    // for all sessions of this repository.
    synchronized (managed)
    {
      NdRepositoryEntry parentEntry = null;
      boolean lockSuccess = true;
      try
      {
        parentEntry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
      }
      catch (NdRepositoryException rex)
      {
        throw rex;
      }
      if ((parentEntry == null) || (!(parentEntry instanceof NdRepositoryDirectory))) {
        throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", parentPath));
      }
      // The lock state is read for the parent path, not for the new directory.
      int lockOwner = managed.getLockState(clientSession, parentPath);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "addDirectory"));
        // An empty parent path is the root, so the lock error names the entire repository instead
        // of an empty string.
        if (parentPath.length() == 0) {
          parentPath = NdStrings.get("EntireRepository");
        }
        throw new NdRmiRepositoryEntryLockException(parentPath);
      }
      // State 2, a lock this session already holds, needs no action and the write goes ahead.
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
      }
      else if (lockOwner == 4)
      {
        // The previous holder is read before lockDirectory moves the lock, because afterwards the
        // lock reports this session's id.
        Object otherSession = managed.getLockOwner(parentPath);
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
        // The idle session is closed only if no other lock it held remains; otherwise it stays
        // inactive with its other locks.
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
      // The directory is created only when the lock was obtained or was already held.
      if (lockSuccess) {
        try
        {
          NdRepositoryDirectory parentDirectory = (NdRepositoryDirectory)parentEntry;
          NdRepositoryDirectory subDirectory = parentDirectory.createRepositoryDirectory(directoryName);
          
          parentDirectory.addRepositoryDirectory(subDirectory, directoryAttributes);
        }
        finally
        {
          // Only a lock taken by this call is released; a lock the session already held, or one
          // taken over from an idle session, stays with the session.
          if (lockOwner == 1) {
            managed.unlockDirectory(clientSession, parentPath);
          }
        }
      }
    }
    closeConnections(closeSessions);
    logSession(sessionId, NdStrings.format("OpDone", "addDirectory"));
  }
  
  /**
   * Removes a child directory after locking its parent and clearing every lock inside it. Locks
   * below the directory must belong to this user and to this session or an inactive one; otherwise
   * the whole removal is refused before anything is unlocked.
   */
  public void removeDirectory(Object sessionId, String parentPath, String directoryName)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith2", "removeDirectory", parentPath, directoryName), true);
    String[] newElements = splitPath(parentPath, directoryName);
    if (newElements != null)
    {
      parentPath = newElements[0];
      directoryName = newElements[1];
    }
    ManagedRepository managed = clientSession.getRepository();
    
    // Full path of the directory: parent a and name b give a/b, and an empty parent gives just b.
    String fullName = qualifiedPath(parentPath, directoryName);
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      NdRepositoryEntry parentEntry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
      NdRepositoryDirectory parentDirectory = (NdRepositoryDirectory)parentEntry;
      NdRepositoryEntry containedEntry = parentDirectory.lookupRepositoryEntry(directoryName);
      if ((containedEntry == null) || (!(containedEntry instanceof NdRepositoryDirectory))) {
        throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", fullName));
      }
      boolean lockSuccess = true;
      // The parent's lock is checked first; the directory's own lock and those below it are
      // handled after the parent lock is secured.
      int lockOwner = managed.getLockState(clientSession, parentPath);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "removeDirectory"));
        if (parentPath.length() == 0) {
          parentPath = NdStrings.get("EntireRepository");
        }
        throw new NdRmiRepositoryEntryLockException(parentPath);
      }
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
        // Unlike addDirectory, a refused lock on a free parent raises an error here.
        if (!lockSuccess)
        {
          logSession(sessionId, NdStrings.format("OpFail", "removeDirectory"));
          if (parentPath.length() == 0) {
            parentPath = NdStrings.get("EntireRepository");
          }
          throw new NdRmiRepositoryEntryLockException(parentPath);
        }
      }
      else if (lockOwner == 4)
      {
        Object otherSession = managed.getLockOwner(parentPath);
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
      if (lockSuccess) {
        try
        {
          // isWithin matches only paths strictly below fullName, so the directory's own lock is
          // not covered here and is checked on its own next.
          if (!managed.releaseLocksUnder(clientSession, fullName))
          {
            logSession(sessionId, NdStrings.format("OpFail", "removeDirectory"));
            throw new NdRepositoryException(NdStrings.format("FailedReleaseSubEntryLocks", fullName));
          }
          // The directory's own lock may still be held by another user or an active session even
          // after the locks below it were cleared.
          int entryLockOwner = managed.getLockState(clientSession, fullName);
          if ((entryLockOwner == 5) || (entryLockOwner == 3))
          {
            logSession(sessionId, NdStrings.format("OpFail", "removeDirectory"));
            throw new NdRmiRepositoryEntryLockException(fullName);
          }
          // A lock on the directory itself is removed whether it belongs to this session or to an
          // idle session of this user; the idle session is queued for closing if it then owns no
          // locks.
          if (entryLockOwner == 4)
          {
            Object otherSession = managed.getLockOwner(fullName);
            managed.unlockEntry(fullName);
            if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
              closeSessions.addElement(otherSession);
            }
          }
          else if (entryLockOwner == 2)
          {
            managed.unlockEntry(fullName);
          }
          // Removal happens only after all affected locks are gone, so no lock is left naming a
          // deleted path.
          parentDirectory.removeRepositoryDirectory((NdRepositoryDirectory)containedEntry);
        }
        finally
        {
          if (lockOwner == 1) {
            managed.unlockDirectory(clientSession, parentPath);
          }
        }
      }
    }
    closeConnections(closeSessions);
    logSession(sessionId, NdStrings.format("OpDone", "removeDirectory"));
  }
  
  /**
   * Follows the same parent-lock steps as addDirectory. After adding, the item's modification time
   * is recorded as this session's baseline for later setItemContent checks, unless the session
   * already has a baseline for that path.
   */
  public void addItem(Object sessionId, String parentPath, String itemName, NdRepositoryItemContent itemContent, NdRepositoryEntryAttribute[] itemAttributes)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith2", "addItem", parentPath, itemName), true);
    String[] newElements = splitPath(parentPath, itemName);
    if (newElements != null)
    {
      parentPath = newElements[0];
      itemName = newElements[1];
    }
    ManagedRepository managed = clientSession.getRepository();
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      NdRepositoryEntry parentEntry;
      try
      {
        parentEntry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
      }
      catch (NdRepositoryException rex)
      {
        throw rex;
      }
      if ((parentEntry == null) || (!(parentEntry instanceof NdRepositoryDirectory))) {
        throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindDirectory", parentPath));
      }
      boolean lockSuccess = true;
      int lockOwner = managed.getLockState(clientSession, parentPath);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "addItem"));
        if (parentPath.length() == 0) {
          parentPath = NdStrings.get("EntireRepository");
        }
        throw new NdRmiRepositoryEntryLockException(parentPath);
      }
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
      }
      else if (lockOwner == 4)
      {
        Object otherSession = managed.getLockOwner(parentPath);
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
      if (lockSuccess) {
        try
        {
          NdRepositoryDirectory parentDirectory = (NdRepositoryDirectory)parentEntry;
          NdRepositoryItem afterItem = parentDirectory.createRepositoryItem(itemName);
          
          parentDirectory.addRepositoryItem(afterItem, itemContent, itemAttributes);
          // Recording here lets the session that created the item write to it without reading it
          // first.
          clientSession.recordItemTimestamp(qualifiedPath(parentPath, itemName), afterItem.getLastModified());
        }
        finally
        {
          if (lockOwner == 1) {
            managed.unlockDirectory(clientSession, parentPath);
          }
        }
      }
    }
    closeConnections(closeSessions);
    logSession(sessionId, NdStrings.format("OpDone", "addItem"));
  }
  
  /**
   * Locks the parent, drops any lock on the item held by this session or by an idle session of
   * this user, removes the item and forgets the session's baseline for it. A refused parent lock,
   * or a lock on the item by someone else, raises an entry lock error.
   */
  public void removeItem(Object sessionId, String parentPath, String itemName)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith2", "removeItem", parentPath, itemName), true);
    String[] newElements = splitPath(parentPath, itemName);
    if (newElements != null)
    {
      parentPath = newElements[0];
      itemName = newElements[1];
    }
    ManagedRepository managed = clientSession.getRepository();
    String fullName = qualifiedPath(parentPath, itemName);
    boolean isRemoved = false;
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      NdRepositoryDirectory parentDirectory = null;
      NdRepositoryItem item = null;
      try
      {
        // Only repository errors from these two lookups are logged before being rethrown.
        parentDirectory = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
        item = (NdRepositoryItem)parentDirectory.lookupRepositoryEntry(itemName);
      }
      catch (NdRepositoryException rex)
      {
        logSession(sessionId, NdStrings.format("CouldNotFindItem", itemName));
        throw rex;
      }
      boolean lockSuccess = true;
      int lockOwner = managed.getLockState(clientSession, parentPath);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "removeItem"));
        if (parentPath.length() == 0) {
          parentPath = NdStrings.get("EntireRepository");
        }
        throw new NdRmiRepositoryEntryLockException(parentPath);
      }
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
      }
      else if (lockOwner == 4)
      {
        Object otherSession = managed.getLockOwner(parentPath);
        lockSuccess = managed.lockDirectory(clientSession, parentPath);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
      // Unlike addItem, a refused parent lock raises an error instead of silently skipping the
      // removal.
      if (!lockSuccess)
      {
        logSession(sessionId, NdStrings.format("OpFail", "removeItem"));
        if (parentPath.length() == 0) {
          parentPath = NdStrings.get("EntireRepository");
        }
        throw new NdRmiRepositoryEntryLockException(parentPath);
      }
      try
      {
        // The item's own lock is examined only after the parent lock is secured, under the same
        // repository monitor.
        int entryLockOwner = managed.getLockState(clientSession, fullName);
        if ((entryLockOwner == 5) || (entryLockOwner == 3))
        {
          logSession(sessionId, NdStrings.format("OpFail", "removeItem"));
          throw new NdRmiRepositoryEntryLockException(fullName);
        }
        if (entryLockOwner == 4)
        {
          Object otherSession = managed.getLockOwner(fullName);
          managed.unlockEntry(fullName);
          if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
            closeSessions.addElement(otherSession);
          }
        }
        else if (entryLockOwner == 2)
        {
          managed.unlockEntry(fullName);
        }
        parentDirectory.removeRepositoryItem(item);
        isRemoved = true;
      }
      finally
      {
        if (lockOwner == 1) {
          managed.unlockDirectory(clientSession, parentPath);
        }
      }
    }
    closeConnections(closeSessions);
    if (isRemoved)
    {
      // Dropping the baseline lets a later addItem of the same path record the new item's time,
      // because recordItemTimestamp never overwrites an existing entry.
      clientSession.removeItemTimestamp(fullName);
      logSession(sessionId, NdStrings.format("OpDone", "removeItem"));
    }
    else
    {
      logSession(sessionId, NdStrings.format("OpFail", "removeItem"));
    }
  }
  
  /**
   * Returns only the requested attributes, as NdRepositorySupport filters them, or null when the
   * entry is not found.
   */
  public NdRepositoryEntryAttribute[] getEntryAttributes(Object sessionId, String entryLocation, String[] requestedAttributes)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getEntryAttributes", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    NdRepositoryEntryAttribute[] filteredEntryAttributes = null;
    synchronized (managed)
    {
      NdRepositoryEntry rep = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
      if (rep != null) {
        filteredEntryAttributes = NdRepositorySupport.getRepositoryEntryAttributes(rep, requestedAttributes);
      }
    }
    if (filteredEntryAttributes != null) {
      logSession(sessionId, NdStrings.format("OpDone", "getEntryAttributes"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "getEntryAttributes"));
    }
    return filteredEntryAttributes;
  }
  
  /**
   * Returns all attributes as held by the entry's container directory. A missing entry yields the
   * shared empty array instead of null.
   */
  public NdRepositoryEntryAttribute[] getEntryAttributes(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getEntryAttributes", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    NdRepositoryEntryAttribute[] entryAttributes = EMPTY_ATTRIBUTES;
    synchronized (managed)
    {
      NdRepositoryEntry rep = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
      if (rep != null) {
        entryAttributes = rep.getContainerDirectory().getRepositoryEntryAttributes(rep);
      }
    }
    if (entryAttributes != null) {
      logSession(sessionId, NdStrings.format("OpDone", "getEntryAttributes"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "getEntryAttributes"));
    }
    return entryAttributes;
  }
  
  /**
   * Locks the entry itself, as a directory or item depending on its type, then writes the
   * attributes through its container; a lock taken only for this call is released afterwards.
   * Unlike the add and remove methods, the lock is checked on the entry's own path, not on its
   * parent.
   */
  public void setEntryAttributes(Object sessionId, String entryLocation, NdRepositoryEntryAttribute[] entryAttributes)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "setEntryAttributes", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      NdRepositoryEntry entry = null;
      boolean lockSuccess = true;
      try
      {
        entry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
      }
      catch (NdRepositoryException rex)
      {
        throw rex;
      }
      // States 3 and 5 mean another active session of this user or another user holds the entry,
      // so the write is refused.
      int lockOwner = managed.getLockState(clientSession, entryLocation);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "setEntryAttributes"));
        throw new NdRmiRepositoryEntryLockException(entryLocation);
      }
      // The lock kind follows the entry type, so the matching unlock call in finally must follow
      // it too.
      if (lockOwner == 1)
      {
        if ((entry instanceof NdRepositoryDirectory)) {
          lockSuccess = managed.lockDirectory(clientSession, entryLocation);
        } else {
          lockSuccess = managed.lockItem(clientSession, entryLocation);
        }
      }
      else if (lockOwner == 4) {
        if ((entry instanceof NdRepositoryDirectory))
        {
          Object otherSession = managed.getLockOwner(entryLocation);
          lockSuccess = managed.lockDirectory(clientSession, entryLocation);
          if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
            closeSessions.addElement(otherSession);
          }
        }
        else
        {
          Object otherSession = managed.getLockOwner(entryLocation);
          lockSuccess = managed.lockItem(clientSession, entryLocation);
          if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
            closeSessions.addElement(otherSession);
          }
        }
      }
      if (lockSuccess) {
        try
        {
          entry.getContainerDirectory().setRepositoryEntryAttributes(entry, entryAttributes);
        }
        finally
        {
          // Only a lock this call took is released; a taken-over lock stays with this session.
          if (lockOwner == 1) {
            if ((entry instanceof NdRepositoryDirectory)) {
              managed.unlockDirectory(clientSession, entryLocation);
            } else {
              managed.unlockItem(clientSession, entryLocation);
            }
          }
        }
      }
    }
    closeConnections(closeSessions);
    logSession(sessionId, NdStrings.format("OpDone", "setEntryAttributes"));
  }
  
  /**
   * Returns false instead of throwing when the path is not a directory, or when it is held by
   * another user or by another active session of this user. A lock this session already holds
   * counts as success.
   */
  public boolean lockDirectory(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "lockDirectory", entryLocation), true);
    boolean lockSuccess = true;
    ManagedRepository managed = clientSession.getRepository();
    
    // The entry is resolved before the repository monitor is taken; only the lock check and change
    // run under it.
    NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
    if ((entry == null) || (!(entry instanceof NdRepositoryDirectory)))
    {
      logSession(sessionId, NdStrings.format("OpFail", "lockDirectory"));
      return false;
    }
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      // The lock is kept after this call, unlike the temporary locks taken by the write methods.
      int lockOwner = managed.getLockState(clientSession, entryLocation);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "lockDirectory"));
        return false;
      }
      // A free directory gets a fresh lock; an idle same-user lock is moved to this session.
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockDirectory(clientSession, entryLocation);
      }
      else if ((lockSuccess) && (lockOwner == 4))
      {
        Object otherSession = managed.getLockOwner(entryLocation);
        lockSuccess = managed.lockDirectory(clientSession, entryLocation);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
    }
    closeConnections(closeSessions);
    if (this.dumpEnabled) {
      dumpState();
    }
    if (lockSuccess) {
      logSession(sessionId, NdStrings.format("OpDone", "lockDirectory"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "lockDirectory"));
    }
    return lockSuccess;
  }
  
  /**
   * With isGlobal, any lock on the path counts, including one held by another user; otherwise only
   * a lock held by this session counts.
   */
  public boolean isDirectoryLocked(Object sessionId, String entryLocation, boolean isGlobal)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "isDirectoryLocked", entryLocation), true);
    
    ManagedRepository managed = clientSession.getRepository();
    
    int lockOwner = managed.getLockState(clientSession, entryLocation);
    boolean locked = false;
    synchronized (managed)
    {
      if (isGlobal) {
        if (lockOwner != 1) {
          locked = true;
        }
      }
      else if (lockOwner == 2) {
        locked = true;
      }
    }
    logSession(sessionId, NdStrings.format("OpDone", "isDirectoryLocked"));
    
    return locked;
  }
  
  /**
   * Only the session's own lock is removed. In any other state the call just logs a failure and
   * returns normally, so clients cannot tell from the call alone.
   */
  public void unlockDirectory(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "unlockDirectory", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    int lockOwner = managed.getLockState(clientSession, entryLocation);
    // State 2 means this session holds the lock, so unlockEntry's owner check passes.
    if (lockOwner == 2)
    {
      managed.unlockEntry(clientSession, entryLocation, true);
      if (this.dumpEnabled) {
        dumpState();
      }
      logSession(sessionId, NdStrings.format("OpDone", "unlockDirectory"));
    }
    else
    {
      logSession(sessionId, NdStrings.format("OpFail", "unlockDirectory"));
    }
  }
  
  /**
   * Same rules as lockDirectory, but the path must resolve to an item and the new lock is recorded
   * as an item lock.
   */
  public boolean lockItem(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "lockItem", entryLocation), true);
    boolean lockSuccess = true;
    ManagedRepository managed = clientSession.getRepository();
    
    NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
    // A path that is missing or names a directory returns false without touching the lock table.
    if ((entry == null) || (!(entry instanceof NdRepositoryItem)))
    {
      logSession(sessionId, NdStrings.format("OpFail", "lockItem"));
      return false;
    }
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      int lockOwner = managed.getLockState(clientSession, entryLocation);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "lockItem"));
        return false;
      }
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockItem(clientSession, entryLocation);
      }
      else if (lockOwner == 4)
      {
        Object otherSession = managed.getLockOwner(entryLocation);
        lockSuccess = managed.lockItem(clientSession, entryLocation);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
    }
    closeConnections(closeSessions);
    if (lockSuccess)
    {
      if (this.dumpEnabled) {
        dumpState();
      }
      logSession(sessionId, NdStrings.format("OpDone", "lockItem"));
    }
    else
    {
      logSession(sessionId, NdStrings.format("OpFail", "lockItem"));
    }
    return lockSuccess;
  }
  
  /**
   * Same test as isDirectoryLocked; the lock table does not separate item and directory locks by
   * key.
   */
  public boolean isItemLocked(Object sessionId, String entryLocation, boolean isGlobal)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "isItemLocked", entryLocation), true);
    
    ManagedRepository managed = clientSession.getRepository();
    
    int lockOwner = managed.getLockState(clientSession, entryLocation);
    boolean locked = false;
    synchronized (managed)
    {
      if (isGlobal) {
        if (lockOwner != 1) {
          locked = true;
        }
      }
      else if (lockOwner == 2) {
        locked = true;
      }
    }
    logSession(sessionId, NdStrings.format("OpDone", "isItemLocked"));
    
    return locked;
  }
  
  /**
   * Removes the session's own item lock only; other states are logged as a failure without an
   * exception.
   */
  public void unlockItem(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "unlockItem", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    int lockOwner = managed.getLockState(clientSession, entryLocation);
    if (lockOwner == 2)
    {
      managed.unlockItem(clientSession, entryLocation);
      if (this.dumpEnabled) {
        dumpState();
      }
      logSession(sessionId, NdStrings.format("OpDone", "unlockItem"));
    }
    else
    {
      logSession(sessionId, NdStrings.format("OpFail", "unlockItem"));
    }
  }
  
  /**
   * Returns a remote entry named by the full path, unlike getEntries, which uses short names. For
   * items it also records the modification time as this session's baseline if none exists yet.
   * Returns null when the child is missing.
   */
  public NdRepositoryRemoteEntry lookupEntry(Object sessionId, String parentPath, String name)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith2", "lookupEntry", parentPath, name), true);
    ManagedRepository managed = clientSession.getRepository();
    // Full path used both for the remote entry's name and as the key of the session's timestamp
    // table.
    String entryName = qualifiedPath(parentPath, name);
    NdRepositoryEntry location = null;
    Date entryTimestamp = null;
    synchronized (managed)
    {
      NdRepositoryDirectory parentDirectory = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), parentPath);
      
      location = parentDirectory.lookupRepositoryEntry(name);
      if ((location instanceof NdRepositoryItem)) {
        entryTimestamp = ((NdRepositoryItem)location).getLastModified();
      }
    }
    NdRmiRepositoryRemoteEntry remoteEntry = null;
    if (location != null) {
      if ((location instanceof NdRepositoryDirectory))
      {
        remoteEntry = new NdRmiRepositoryRemoteEntry(entryName, true);
      }
      else
      {
        remoteEntry = new NdRmiRepositoryRemoteEntry(entryName, false);
        // Only items get a baseline; directory entries are not tracked for concurrent edits.
        clientSession.recordItemTimestamp(entryName, entryTimestamp);
      }
    }
    if (this.dumpEnabled) {
      dumpState();
    }
    if (remoteEntry != null) {
      logSession(sessionId, NdStrings.format("OpDone", "lookupEntry"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "lookupEntry"));
    }
    return remoteEntry;
  }
  
  /**
   * Reads content and modification time under the repository monitor, attaches the server's
   * serialization converter and overwrites the session's baseline, so a later setItemContent
   * compares against the version this client last read. Returns null when the path is not an item.
   */
  public NdRepositoryItemContent getItemContent(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getItemContent", entryLocation), true);
    ManagedRepository managed = clientSession.getRepository();
    NdRepositoryItemContent content = null;
    Date lastModifiedDate = null;
    synchronized (managed)
    {
      NdLocation repLocation = NdLocationFactory.createLocation(entryLocation, true, false, false);
      NdRepositoryEntry rep = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), repLocation);
      if ((rep instanceof NdRepositoryItem))
      {
        NdRepositoryItem item = (NdRepositoryItem)rep;
        lastModifiedDate = item.getLastModified();
        content = item.getContent();
      }
    }
    // The converter and the baseline are applied after the repository monitor is released, and
    // only when content was found.
    if (content != null)
    {
      content.setSerializationConverter(this.serializationConverter);
      // alwaysUpdate true replaces an older baseline, unlike lookupEntry and addItem, which keep
      // an existing one.
      clientSession.updateItemTimestamp(entryLocation, lastModifiedDate, true);
      logSession(sessionId, NdStrings.format("OpDone", "getItemContent"));
    }
    else
    {
      logSession(sessionId, NdStrings.format("OpFail", "getItemContent"));
    }
    return content;
  }
  
  /**
   * Returns the session workspace's own converter; getSerializationConverter returns the
   * server-wide one instead.
   */
  public NdRepositoryItemContentConverter getItemContentConverter(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    NdRepositoryItemContentConverter converter = null;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      converter = workspace.getRepositoryItemContentConverter();
    }
    return converter;
  }
  
  /**
   * Needs no session because the converter is shared by the whole server.
   */
  public NdRepositoryItemContentConverter getSerializationConverter()
    throws RemoteException, NdRepositoryException
  {
    return this.serializationConverter;
  }
  
  /**
   * Writes content only if the item is unchanged since this session last read, added or looked it
   * up: the stored baseline must equal the item's current modification time. Example: a client
   * reads at time T, another session then writes at T2, and this client's write is refused with
   * EntryModified because T2 does not equal T. A path the session never saw has no baseline, and
   * equals(null) is false, so that write is refused too.
   */
  public void setItemContent(Object sessionId, String entryLocation, NdRepositoryItemContent newContent)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "setItemContent", entryLocation), true);
    boolean contentChanged = false;
    ManagedRepository managed = clientSession.getRepository();
    Vector closeSessions = new Vector();
    synchronized (managed)
    {
      boolean lockSuccess = true;
      // The item is locked before it is resolved, so the timestamp comparison and the write happen
      // under one lock.
      int lockOwner = managed.getLockState(clientSession, entryLocation);
      if ((lockOwner == 5) || (lockOwner == 3))
      {
        logSession(sessionId, NdStrings.format("OpFail", "setItemContent"));
        throw new NdRmiRepositoryEntryLockException(entryLocation);
      }
      if (lockOwner == 1)
      {
        lockSuccess = managed.lockItem(clientSession, entryLocation);
      }
      else if (lockOwner == 4)
      {
        Object otherSession = managed.getLockOwner(entryLocation);
        lockSuccess = managed.lockItem(clientSession, entryLocation);
        if ((lockSuccess) && (!managed.hasLocksFor(otherSession))) {
          closeSessions.addElement(otherSession);
        }
      }
      if (lockSuccess) {
        try
        {
          // The lookup is inside the try, so a lock taken for this call is released even when the
          // path is not an item.
          NdRepositoryEntry location = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), entryLocation);
          if (!(location instanceof NdRepositoryItem)) {
            throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindItem", entryLocation));
          }
          NdRepositoryItem item = (NdRepositoryItem)location;
          // Comparing full Date values means any change to the modification time, even one by this
          // same session through another path, invalidates the baseline.
          if (!item.getLastModified().equals(clientSession.getItemTimestamp(entryLocation)))
          {
            if (lockOwner == 3) {
              managed.unlockItem(clientSession, entryLocation);
            }
            throw new NdRmiEntryRepositoryException(NdStrings.format("EntryModified", entryLocation));
          }
          item.setContent(newContent);
          // On success the baseline becomes the new modification time, so the same client can
          // write again without reading first.
          clientSession.updateItemTimestamp(entryLocation, item.getLastModified(), true);
          
          contentChanged = true;
        }
        finally
        {
          // Only a lock taken for this single write is released; a lock the session already held
          // stays.
          if (lockOwner == 1) {
            managed.unlockItem(clientSession, entryLocation);
          }
        }
      }
    }
    closeConnections(closeSessions);
    if (this.dumpEnabled) {
      dumpState();
    }
    if (contentChanged) {
      logSession(sessionId, NdStrings.format("OpDone", "setItemContent"));
    } else {
      logSession(sessionId, NdStrings.format("OpFail", "setItemContent"));
    }
  }
  
  /**
   * Reads the live modification time without changing the session's baseline; returns null for a
   * path that is not an item.
   */
  public Date getLastModified(Object sessionId, String itemPath)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getLastModified", itemPath), true);
    Date modifiedDate = null;
    synchronized (clientSession)
    {
      NdRepositoryEntry rep = NdRepositorySupport.lookupEntry(clientSession.getWorkspace(), itemPath);
      if ((rep instanceof NdRepositoryItem)) {
        modifiedDate = ((NdRepositoryItem)rep).getLastModified();
      }
    }
    logSession(sessionId, NdStrings.format("OpDone", "getLastModified"));
    return modifiedDate;
  }
  
  public boolean isConnected(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    return true;
  }
  
  /**
   * Any manager other than the default implementation counts as a configured authorization
   * manager.
   */
  public boolean hasAuthorizationManager(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean hasManager = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdRepositoryAuthorizationManager manager = workspace.getRepositoryAuthorizationManager();
      if (!(manager instanceof NdRepositoryDefaultAuthorizationManager)) {
        hasManager = true;
      }
    }
    return hasManager;
  }
  
  /**
   * Repository errors are rewrapped as authorization exceptions, the only checked type this method
   * declares besides RemoteException.
   */
  public void openAuthorizationConnection(Object sessionId)
    throws RemoteException, NdRepositoryAuthorizationException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null)
    {
      logSession(sessionId, NdStrings.format("OpFail", "openAuthorizationConnection"));
      throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      try
      {
        NdRepositoryAuthorizationManager manager = workspace.getRepositoryAuthorizationManager();
        manager.openConnection(workspace);
      }
      catch (NdRepositoryException rex)
      {
        throw new NdRepositoryAuthorizationException(rex);
      }
    }
  }
  
  public void closeAuthorizationConnection(Object sessionId)
    throws RemoteException, NdRepositoryAuthorizationException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null)
    {
      logSession(sessionId, NdStrings.format("OpFail", "closeAuthorizationConnection"));
      throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      try
      {
        NdRepositoryAuthorizationManager manager = workspace.getRepositoryAuthorizationManager();
        manager.closeConnection(workspace);
      }
      catch (NdRepositoryException rex)
      {
        throw new NdRepositoryAuthorizationException(rex);
      }
    }
  }
  
  /**
   * Resolves the parent and element in the session workspace, builds the request object matching
   * requestType and passes it to the manager. Types map in order: 1 list, 2 add, 3 read
   * attributes, 4 write attributes, 5 lookup by name, 6 remove, 7 version, 8 lock, 9 unlock, 10
   * read content, 11 write content. requestData must have the type that request needs.
   */
  public void checkAuthorizationRequest(Object sessionId, String parentLocation, String elementLocation, Object requestData, int requestType)
    throws RemoteException, NdRepositoryAuthorizationException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryAuthorizationException(NdStrings.get("ClientSessionNotRegistered"));
    }
    NdWorkspace workspace = clientSession.getWorkspace();
    NdRepositoryAuthorizationManager manager = null;
    try
    {
      manager = workspace.getRepositoryAuthorizationManager();
    }
    catch (NdRepositoryException rex)
    {
      throw new NdRepositoryAuthorizationException(rex);
    }
    if (manager == null) {
      throw new NdRepositoryAuthorizationException(NdStrings.get("CouldNotFindAuthorizationManager"));
    }
    NdRepositoryDirectory parent = null;
    NdRepositoryEntry entry = null;
    // An empty parent path means the workspace root; a null parent path leaves parent null.
    if ((parentLocation != null) && (parentLocation.length() > 0)) {
      try
      {
        parent = (NdRepositoryDirectory)NdRepositorySupport.lookupEntry(workspace, parentLocation);
      }
      catch (NdRepositoryException rex2)
      {
        throw new NdRepositoryAuthorizationException(rex2.getMessage(), rex2);
      }
    } else if ((parentLocation != null) && (parentLocation.length() == 0)) {
      parent = workspace;
    }
    // An empty element, or any element while parent is null, resolves to the workspace itself; a
    // null element leaves entry null.
    if (elementLocation != null) {
      if ((elementLocation.length() != 0) && (parent != null))
      {
        try
        {
          entry = parent.lookupRepositoryEntry(elementLocation);
        }
        catch (NdRepositoryException rex1)
        {
          throw new NdRepositoryAuthorizationException(rex1.getMessage(), rex1);
        }
      }
      else
      {
        entry = workspace;
      }
    }
    // Empty paths are relabelled only after they were resolved above, so the lookups still saw the
    // empty string.
    if ((parentLocation != null) && (parentLocation.length() == 0)) {
      parentLocation = NdStrings.get("EntireRepository");
    }
    if ((elementLocation != null) && (elementLocation.length() == 0)) {
      elementLocation = NdStrings.get("EntireRepository");
    }
    logSessionOperation(sessionId, NdStrings.format("CheckAuthorizationRequest", elementLocation, parentLocation), true);
    synchronized (workspace)
    {
      // Each branch builds one request object; the check result comes only from whether the
      // manager throws.
      if (requestType == 1) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntriesListAuthorizationRequest(workspace, parent));
      } else if (requestType == 2) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryAddAuthorizationRequest(workspace, parent, entry, (NdRepositoryEntryAttribute[])requestData));
      } else if (requestType == 3) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest(workspace, parent, entry, (String[])requestData));
      } else if (requestType == 4) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest(workspace, parent, entry, (NdRepositoryEntryAttribute[])requestData));
      } else if (requestType == 5) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryLookupAuthorizationRequest(workspace, parent, elementLocation));
      } else if (requestType == 6) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(workspace, parent, entry));
      } else if (requestType == 7) {
        manager.checkAuthorizationRequest(new NdRepositoryDirectoryEntryVersionAuthorizationRequest(workspace, parent, entry));
      } else if (requestType == 8) {
        manager.checkAuthorizationRequest(new NdRepositoryEntryLockAuthorizationRequest(workspace, entry));
      } else if (requestType == 9) {
        manager.checkAuthorizationRequest(new NdRepositoryEntryUnlockAuthorizationRequest(workspace, entry));
      } else if (requestType == 10) {
        manager.checkAuthorizationRequest(new NdRepositoryItemContentReadAuthorizationRequest(workspace, (NdRepositoryItem)entry));
      } else if (requestType == 11) {
        manager.checkAuthorizationRequest(new NdRepositoryItemContentWriteAuthorizationRequest(workspace, (NdRepositoryItem)entry, (NdRepositoryItemContent)requestData));
      }
    }
    logSession(sessionId, NdStrings.format("OpDone", "checkAuthorizationRequest"));
  }
  
  public int getLockConcurrencyModel()
    throws RemoteException
  {
    return this.lockConcurrencyModel;
  }
  
  /**
   * Reports whether the session's workspace is versioned.
   */
  public boolean hasVersionManager(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean hasManager = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      hasManager = workspace.isVersioned();
    }
    return hasManager;
  }
  
  /**
   * The versioning calls from here on share one pattern: check the session, log a short
   * description of the locations, then, under the session's monitor, resolve the locations in this
   * session's workspace and pass the entries to its version manager. They do not consult the
   * repository lock table.
   */
  public void cancelCheckOut(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "cancelCheckOut", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.cancelCheckOut(lookupEntries(workspace, locations));
    }
  }
  
  public void checkIn(Object sessionId, NdLocation[] locations, String checkInComment)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "checkIn", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.checkIn(lookupEntries(workspace, locations), checkInComment);
    }
  }
  
  public void checkOut(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "checkOut", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.checkOut(lookupEntries(workspace, locations));
    }
  }
  
  /**
   * Creates a versioning repository from the given config through the workspace's system admin;
   * unlike its neighbours this call is not logged.
   */
  public void create(Object sessionId, NdRepositoryConfig config)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdRepositoryVersionSystemAdmin systemAdmin = workspace.getRepositoryVersionSystemAdmin();
      systemAdmin.createVersioningRepository(config);
    }
  }
  
  public void delete(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "delete", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.delete(lookupEntries(workspace, locations));
    }
  }
  
  public void cancelDelete(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "cancelDelete", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.cancelDelete(lookupEntries(workspace, locations));
    }
  }
  
  public void deleteLabel(Object sessionId, NdLocation[] locations, String label)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "deleteLabel", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.deleteLabel(lookupEntries(workspace, locations), label);
    }
  }
  
  /**
   * Returns null when the location is not a workspace item.
   */
  public String difference(Object sessionId, NdLocation location, String version1, String version2)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "difference", location), true);
    String difference = null;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceEntry entry = (NdWorkspaceEntry)NdRepositorySupport.lookupEntry(workspace, location);
      if ((entry instanceof NdWorkspaceItem))
      {
        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        difference = versionManager.difference((NdWorkspaceItem)entry, version1, version2);
      }
    }
    return difference;
  }
  
  /**
   * Returns a detached item holding the base item's name, the versioned item's attributes and its
   * content data, or null when the location is not a workspace item.
   */
  public NdRepositoryRemoteEntry getItemByVersion(Object sessionId, NdLocation location, String version)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getEntryByVersion", location), true);
    NdRmiRepositoryVirtualItem remoteItem = null;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceEntry entry = (NdWorkspaceEntry)NdRepositorySupport.lookupEntry(workspace, location);
      if ((entry instanceof NdWorkspaceItem))
      {
        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        // The first query turns the workspace item into the base item for that version; a missing
        // version is reported here.
        NdRepositoryItem baseItem = workspace.getWorkspaceVersionManager().getItemByVersion((NdWorkspaceItem)entry, version);
        if (baseItem == null) {
          throw new NdRepositoryException(NdStrings.format("VersionedEntryNotExisted", location, version));
        }
        // The second query asks for the same version again, starting from the base item.
        NdRepositoryItem versionedItem = versionManager.getItemByVersion(baseItem, version);
        NdRepositoryEntryAttribute[] attributes;
        // Attributes come from the item itself when it provides them, otherwise from its container
        // directory.
        if ((versionedItem instanceof NdRepositoryEntryAttributeProvider))
        {
          attributes = ((NdRepositoryEntryAttributeProvider)versionedItem).getRepositoryEntryAttributes(null);
        }
        else
        {
          NdRepositoryDirectory containerDirectory = versionedItem.getContainerDirectory();
          attributes = containerDirectory.getRepositoryEntryAttributes(versionedItem);
        }
        // Only the raw content data is copied, so the client gets no live repository item.
        remoteItem = new NdRmiRepositoryVirtualItem(baseItem.getName(), attributes, versionedItem.getContent().getData());
      }
    }
    return remoteItem;
  }
  
  /**
   * Returns one lock info per location, as the version manager reports it.
   */
  public NdRepositoryEntryLockInfo[] getVersionedEntryLockInfos(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getVersionedEntryLockInfo", describeLocations(locations)), true);
    NdRepositoryEntryLockInfo[] lockInfos;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      lockInfos = versionManager.getEntryLockInfos(lookupEntries(workspace, locations));
    }
    return lockInfos;
  }
  
  public NdRepositoryVersionHistory[][] getHistories(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getHistory", describeLocations(locations)), true);
    NdRepositoryVersionHistory[][] histories;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      histories = versionManager.getHistories(lookupEntries(workspace, locations));
    }
    return histories;
  }
  
  public NdRepositoryVersionLabel[][] getLabels(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getLabel", describeLocations(locations)), true);
    NdRepositoryVersionLabel[][] labels;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      labels = versionManager.getLabels(lookupEntries(workspace, locations));
    }
    return labels;
  }
  
  public NdRepositoryVersionResultSet[] getStatusInfos(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "getStatusInfos", describeLocations(locations)), true);
    NdRepositoryVersionResultSet[] resultSets;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      resultSets = versionManager.getStatusInfos(lookupEntries(workspace, locations));
    }
    return resultSets;
  }
  
  /**
   * Returns whether the session workspace's version manager supports the feature, opening the
   * workspace first when it has no version manager yet; failures reach the client as
   * RemoteException.
   */
  public boolean isFeatureSupported(Object sessionId, int feature)
    throws RemoteException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean supported = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      // A client asks while building its workspace, before its openConnection; the session's
      // workspace makes its version manager when it opens.
      if (workspace.getWorkspaceVersionManager() == null) {
        try
        {
          workspace.openConnection(1);
        }
        catch (NdRepositoryException rex)
        {
          // as openConnection does, a session that cannot open is dropped
          this.sessions.remove(sessionId);
          throw new RemoteException(((NdWrappedException)rex).getMessage());
        }
      }
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      supported = versionManager.isFeatureSupported(feature);
    }
    return supported;
  }
  
  /**
   * Reports the version manager's own server connection.
   */
  public boolean isServerConnected(Object sessionId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean connected = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      connected = versionManager.isServerConnected();
    }
    return connected;
  }
  
  /**
   * An unknown session is reported as RemoteException here, as in isFeatureSupported, while most
   * calls use NdRepositoryException.
   */
  public boolean isVersioned(Object sessionId, NdLocation location, boolean recursive)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean versioned = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versioned = versionManager.isVersioned(location, recursive);
    }
    return versioned;
  }
  
  public void populateWorkspace(Object sessionId, NdWorkspaceConnection connection, String workspacePath)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      workspace.update(true);
    }
  }
  
  public NdRepositoryEntryLockInfo[] releaseCheckedOutItems(Object sessionId, String wsLocationname, String userId)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "releaseCheckedOutItems", wsLocationname), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdRepositoryEntry rep = NdRepositorySupport.lookupEntry(workspace, wsLocationname);
      NdLocation location = NdRepositorySupport.getLocation(rep);
      workspace.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(location, true, userId, null);
    }
    return null;
  }
  
  public void setLabel(Object sessionId, NdLocation[] locations, String label)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "setLabel", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.setLabel(lookupEntries(workspace, locations), label);
    }
  }
  
  public void update(Object sessionId, NdLocation[] locations)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "update", describeLocations(locations)), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.update(lookupEntries(workspace, locations));
    }
  }
  
  /**
   * Loads the named class, requires it to implement NdRepositoryEntryFactory, builds it through a
   * public one-argument constructor that accepts a workspace and installs it on the version
   * manager. Any failure, including a class of the wrong type or no matching constructor, reaches
   * the client as RemoteException.
   */
  public void setRepositoryEntryFactory(Object sessionId, String filterClassName)
    throws RemoteException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      try
      {
        // Passing false loads the class without initializing it; static initializers run later,
        // when the constructor is invoked.
        Class entryFactoryClass = Class.forName(filterClassName, false, NdRmiRepositoryAccessorImpl.class.getClassLoader());
        if (!NdRepositoryEntryFactory.class.isAssignableFrom(entryFactoryClass)) {
          throw new ClassCastException(filterClassName);
        }
        // The workspace class is looked up only once and cached in the static field.
        Constructor constructor = findConstructor(entryFactoryClass, workspaceClass == null ? (workspaceClass = NdRmiRepositoryAccessorImpl.class$("com.quarilix.repository.base.NdWorkspace")) : workspaceClass);
        Object[] constructorArgs = new Object[1];
        constructorArgs[0] = workspace;
        // The new factory receives this session's workspace, so factories are not shared between
        // sessions.
        NdRepositoryEntryFactory repositoryEntryFactory = (NdRepositoryEntryFactory)constructor.newInstance(constructorArgs);
        versionManager.setRepositoryEntryFactory(repositoryEntryFactory);
      }
      catch (Exception ex)
      {
        throw new RemoteException(ex.getMessage(), ex);
      }
    }
  }
  
  /**
   * Returns the first public constructor with exactly one parameter that
   * NdBaseObject.isAssignableFrom accepts for argClass, or null when none does. Which constructor
   * wins among several follows getConstructors, whose order is unspecified.
   */
  private static Constructor findConstructor(Class instanceClass, Class argClass)
  {
    Constructor selectedConstructor = null;
    Constructor[] constructors = instanceClass.getConstructors();
    for (int j = 0; j < constructors.length; j++)
    {
      Class[] types = constructors[j].getParameterTypes();
      if ((types.length == 1) && (NdBaseObject.isAssignableFrom(types[0], argClass)))
      {
        selectedConstructor = constructors[j];
        break;
      }
    }
    return selectedConstructor;
  }
  
  /**
   * Returns the class name of the version manager's entry filter, or null when none is set.
   */
  public String getEntryFilterClass(Object sessionId)
    throws RemoteException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      NdRepositoryEntryFilter filter = versionManager.getEntryFilter();
      if (filter != null) {
        return filter.getClass().getName();
      }
    }
    return null;
  }
  
  /**
   * Independent of this server's persistentLocking mode; it only toggles the setting of the
   * session's version manager.
   */
  public void enablePersistentConnection(Object sessionId, boolean enable)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.enablePersistentConnection(enable);
    }
  }
  
  public boolean isPersistentConnectionEnabled(Object sessionId)
    throws RemoteException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new RemoteException(NdStrings.get("ClientSessionNotRegistered"));
    }
    boolean enabled = false;
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      enabled = versionManager.isPersistentConnectionEnabled();
    }
    return enabled;
  }
  
  public void update(Object sessionId, NdLocation location, boolean recursive)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    if (clientSession == null) {
      throw new NdRepositoryException(NdStrings.get("ClientSessionNotRegistered"));
    }
    logSessionOperation(sessionId, NdStrings.format("OpWith1", "update", location), true);
    synchronized (clientSession)
    {
      NdWorkspace workspace = clientSession.getWorkspace();
      NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
      versionManager.update(location, recursive);
    }
  }
  
  /**
   * Joins the pieces with "/": {a, b, c} gives a/b/c, a single piece is returned as is, and null
   * or empty gives the empty string.
   */
  static String joinPaths(String[] pieces)
  {
    if ((pieces == null) || (pieces.length == 0)) {
      return "";
    }
    if (pieces.length == 1) {
      return pieces[0];
    }
    StringBuffer pieced = new StringBuffer();
    for (int i = 0; i < pieces.length; i++)
    {
      if (i != 0) {
        pieced.append("/");
      }
      pieced.append(pieces[i]);
    }
    return pieced.toString();
  }
  
  /**
   * An empty or null parent means the root: parent a and entry b give a/b, while an empty parent
   * and b give b.
   */
  static String qualifiedPath(String parentLocation, String entryLocation)
  {
    if ((parentLocation != null) && (parentLocation.length() > 0)) {
      return parentLocation + "/" + entryLocation;
    }
    return entryLocation;
  }
  
  /**
   * Releases the user's locks in every repository that has a registered session of that user.
   * Repositories without such a session keep that user's locks.
   */
  protected void releaseLocksByUserId(String userId)
    throws RemoteException
  {
    Hashtable sessionTable = getSessions();
    Enumeration e = sessionTable.elements();
    while (e.hasMoreElements())
    {
      ClientSession clientSession = (ClientSession)e.nextElement();
      if (userId.equals(clientSession.getUserId()))
      {
        ManagedRepository managed = clientSession.getRepository();
        managed.releaseLocksByUser(userId);
      }
    }
  }
  
  /**
   * Same as above, limited to the repository with the given key.
   */
  protected void releaseLocksByUserId(String repKey, String userId)
    throws RemoteException
  {
    Hashtable sessionTable = getSessions();
    Enumeration e = sessionTable.elements();
    while (e.hasMoreElements())
    {
      ClientSession clientSession = (ClientSession)e.nextElement();
      if ((userId.equals(clientSession.getUserId())) && (clientSession.getRepository().getRepositoryKey().equals(repKey)))
      {
        ManagedRepository managed = clientSession.getRepository();
        managed.releaseLocksByUser(userId);
      }
    }
  }
  
  /**
   * Drops the locks of the session whose id equals this string, in that session's repository; the
   * session itself stays registered.
   */
  protected void releaseLocksBySessionId(String sessionId)
    throws RemoteException
  {
    Hashtable sessionTable = getSessions();
    Enumeration e = sessionTable.elements();
    while (e.hasMoreElements())
    {
      ClientSession clientSession = (ClientSession)e.nextElement();
      if (clientSession.getSessionId().equals(sessionId))
      {
        ManagedRepository managed = clientSession.getRepository();
        managed.releaseLocksBySession(sessionId);
      }
    }
  }
  
  /**
   * Drops every lock in the keyed repository regardless of owner; the key must be registered.
   */
  protected void releaseLocksByRepositoryKey(String repKey)
    throws RemoteException
  {
    ManagedRepository managed = (ManagedRepository)this.repositories.get(repKey);
    managed.clearLocks();
  }
  
  /**
   * Removes the lock on one path whoever holds it, without the owner check of unlockItem.
   */
  protected void releaseLockedEntry(String repKey, String entryLocation)
    throws RemoteException
  {
    ManagedRepository managed = (ManagedRepository)this.repositories.get(repKey);
    managed.unlockEntry(entryLocation);
  }
  
  /**
   * Releases every check-out in the keyed repository, with repository errors turned into
   * RemoteException.
   */
  protected void releaseCheckedOutEntries(String repKey)
    throws RemoteException
  {
    ManagedRepository managed = (ManagedRepository)this.repositories.get(repKey);
    try
    {
      managed.releaseAllCheckedOut();
    }
    catch (NdRepositoryException rex)
    {
      throw new RemoteException(((NdWrappedException)rex).getMessage());
    }
  }
  
  protected void releaseCheckedOutEntries(String repKey, String entryLocation)
    throws RemoteException
  {
    ManagedRepository managed = (ManagedRepository)this.repositories.get(repKey);
    try
    {
      managed.releaseCheckedOutEntry(entryLocation);
    }
    catch (NdRepositoryException rex)
    {
      throw new RemoteException(((NdWrappedException)rex).getMessage());
    }
  }
  
  protected void releaseCheckedOutEntriesByUser(String repKey, String userId)
    throws RemoteException
  {
    ManagedRepository managed = (ManagedRepository)this.repositories.get(repKey);
    try
    {
      managed.releaseCheckedOutEntriesByUser(userId);
    }
    catch (NdRepositoryException rex)
    {
      throw new RemoteException(((NdWrappedException)rex).getMessage());
    }
  }
  
  /**
   * With a server password set, the given password must equal it. With none set, null or empty,
   * only a null or empty password passes; for example an empty server password with a client
   * sending x fails.
   */
  protected boolean serverPasswordAuthentication(String pw)
  {
    if ((this.serverPassword != null) && (this.serverPassword.length() != 0)) {
      return this.serverPassword.equals(pw);
    }
    return (pw == null) || (pw.length() == 0);
  }
  
  protected void closeLoggers()
  {
    if (this.winLogger != null) {
      this.winLogger.close();
    }
    if (this.fileLogger != null) {
      this.fileLogger.close();
    }
  }
  
  /**
   * Reports a path's lock state as seen from this session, without logging or refreshing the
   * session.
   */
  public NdRepositoryEntryLockInfo getEntryLockInfo(Object sessionId, String entryLocation)
    throws RemoteException, NdRepositoryException
  {
    ClientSession clientSession = getSession(sessionId);
    ManagedRepository managed = clientSession.getRepository();
    return managed.getLockInfo(clientSession, entryLocation);
  }
  
  private void readObject(ObjectInputStream s)
    throws IOException, ClassNotFoundException
  {
    s.defaultReadObject();
  }
  
  /**
   * Returns null when relPath has no slash after its first character, leaving the caller's values
   * as they are. Otherwise the last slash splits off the entry name and the rest is appended to
   * the parent: an empty parent and a/b/c give parent a/b and name c.
   */
  synchronized String[] splitPath(String parentPath, String relPath)
  {
    int sepIndex = relPath.lastIndexOf("/");
    if (sepIndex > 0)
    {
      String extendedParentPath;
      if (parentPath.length() == 0) {
        extendedParentPath = relPath.substring(0, sepIndex);
      } else {
        extendedParentPath = parentPath + "/" + relPath.substring(0, sepIndex);
      }
      String newEntryName = relPath.substring(sepIndex + 1);
      return new String[] { extendedParentPath, newEntryName };
    }
    return null;
  }
  
  /**
   * A missing class becomes NoClassDefFoundError.
   */
  static Class class$(String className)
  {
    try
    {
      return Class.forName(className);
    }
    catch (ClassNotFoundException ex)
    {
      throw new NoClassDefFoundError(ex.getMessage());
    }
  }
  
  /**
   * Wakes every timeoutMinutes and closes and unregisters each session idle longer than that.
   * Closing here removes the session's locks even in persistent-lock mode. A session whose close
   * throws stays registered and is tried again on the next pass.
   */
  static class TimeoutThread
    extends Thread
  {
    NdRmiRepositoryAccessorImpl accessor;
    
    TimeoutThread(NdRmiRepositoryAccessorImpl accessor)
    {
      this.accessor = accessor;
      // As a daemon thread it does not keep the JVM alive.
      setDaemon(true);
    }
    
    public void run()
    {
      while (true)
      {
        try
        {
          // The interval is read again on each pass, so setTimeoutMinutes takes effect after the
          // current sleep; an interrupt only shortens the wait.
          Thread.sleep(this.accessor.getTimeoutMinutes() * 60 * 1000);
        }
        catch (Exception x) {}
        // One timestamp is used for the whole pass, so every session is judged against the same
        // instant.
        Date tick = new Date();
        Hashtable sessions = this.accessor.sessions;
        Enumeration e = sessions.elements();
        while (e.hasMoreElements())
        {
          NdRmiRepositoryAccessorImpl.ClientSession clientSession = (NdRmiRepositoryAccessorImpl.ClientSession)e.nextElement();
          // Inactive persistent-lock sessions are checked like active ones, because their last
          // access stops moving once they close.
          if (clientSession.isTimedOut(tick, this.accessor.getTimeoutMinutes()))
          {
            this.accessor.log(NdStrings.format("TimeOutRemoveClient", clientSession));
            try
            {
              // The session is removed only after close returns, so a failed close leaves it
              // registered.
              clientSession.close();
              this.accessor.sessions.remove(clientSession.getSessionId());
            }
            catch (NdRepositoryException rex) {}
          }
        }
      }
    }
  }
  
  /**
   * Mutable pair of path and modification time held per session; setDate lets the baseline move
   * without replacing the entry.
   */
  static class ItemTimestamp
    implements Serializable
  {
    private String name;
    private Date date;
    
    ItemTimestamp(String name, Date date)
    {
      this.name = name;
      this.date = date;
    }
    
    String getName()
    {
      return this.name;
    }
    
    Date getDate()
    {
      return this.date;
    }
    
    void setDate(Date val)
    {
      this.date = val;
    }
  }
  
  /**
   * State for one registered repository: the base workspace, the config or connection used to
   * match new clients, a client counter, and the lock table mapping entry path to EntryLock. The
   * lock lookups and lock changes are synchronized on this object, which the accessor also holds
   * around its multi-step write operations.
   */
  static class ManagedRepository
    implements Serializable
  {
    /**
     * Lock states returned by getLockState; the accessor compares against the same literal
     * numbers.
     */
    private static final int OWNED_BY_NONE = 1;
    private static final int OWNED_BY_SESSION = 2;
    private static final int OWNED_BY_USER_ACTIVE = 3;
    private static final int OWNED_BY_USER_IDLE = 4;
    private static final int OWNED_BY_OTHER = 5;
    /**
     * Set only by the table constructor; each session clones it to build its own connection
     * properties.
     */
    private Hashtable configTable;
    private String repositoryName;
    private int clientCount;
    /**
     * Entry path to EntryLock, so each path has at most one lock; the root is the empty path.
     */
    private Hashtable entryLocks;
    private String repositoryKey;
    private NdRepositoryConfig config;
    private String repositoryClass;
    private boolean versioned = false;
    /**
     * Set only by the connection constructor and compared by matchesConnection.
     */
    private NdWorkspaceConnection connection;
    /**
     * Transient, so readObject rebuilds it after deserialization.
     */
    private transient NdWorkspace workspace;
    
    ManagedRepository(NdWorkspaceConnection connection, NdWorkspace workspace)
    {
      this.connection = connection;
      this.workspace = workspace;
      this.entryLocks = new Hashtable();
      
      this.repositoryName = ((NdRepositoryConnection)connection).getRepositoryName();
      this.repositoryClass = connection.getRepositoryClassName();
      this.versioned = this.workspace.isVersioned();
    }
    
    /**
     * Takes the repository name from the workspace's connection, not from the config.
     */
    ManagedRepository(NdRepositoryConfig config, NdWorkspace workspace)
    {
      this.config = config;
      this.workspace = workspace;
      this.entryLocks = new Hashtable();
      
      // The workspace must already have a connection when this constructor runs.
      this.repositoryName = this.workspace.getRepositoryConnection().getRepositoryName();
      this.repositoryClass = config.getRepositoryClassName();
      this.versioned = this.workspace.isVersioned();
    }
    
    /**
     * Builds the config from the table first, so an unsupported repository class fails before
     * anything is stored.
     */
    ManagedRepository(Hashtable configTable, NdWorkspace workspace)
      throws NdRepositoryException
    {
      this.config = buildConfig(configTable);
      this.configTable = configTable;
      this.workspace = workspace;
      this.entryLocks = new Hashtable();
      
      this.repositoryName = this.config.getRepositoryName();
      this.repositoryClass = ((String)this.configTable.get("com.quarilix.repository.base.repositoryclass"));
    }
    
    /**
     * Rebuilds the workspace from the config first, else from the table. A build failure is
     * printed and leaves the workspace null.
     */
    private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
      s.defaultReadObject();
      try
      {
        if (this.config != null)
        {
          this.workspace = ((NdWorkspace)NdRepositoryFactory.newRepository(this.config));
        }
        else if (this.configTable != null)
        {
          this.workspace = ((NdWorkspace)NdRepositoryFactory.newRepository(this.configTable));
        }
      }
      catch (NdRepositoryException rex)
      {
        ((NdWrappedException)rex).printStackTrace();
      }
    }
    
    NdWorkspace getWorkspace()
    {
      return this.workspace;
    }
    
    String getRepositoryName()
    {
      return this.repositoryName;
    }
    
    String getRepositoryClass()
    {
      return this.repositoryClass;
    }
    
    String getRepositoryKey()
    {
      return this.repositoryKey;
    }
    
    void setRepositoryKey(String repositoryKey)
    {
      this.repositoryKey = repositoryKey;
    }
    
    /**
     * Linear scan that is true when any lock's current session has this id; locks moved by
     * setSession report their new owner.
     */
    boolean hasLocksFor(Object sessionId)
    {
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (entryLock.getSessionId().equals(sessionId)) {
          return true;
        }
      }
      return false;
    }
    
    boolean isVersioned()
    {
      return this.versioned;
    }
    
    void clearLocks()
    {
      this.entryLocks.clear();
    }
    
    /**
     * Opens the base workspace, then asks its system admin to release every check-out from the
     * workspace root; without a system admin nothing happens.
     */
    void releaseAllCheckedOut()
      throws NdRepositoryException
    {
      this.workspace.openConnection(1);
      NdRepositoryVersionSystemAdmin systemAdmin = this.workspace.getRepositoryVersionSystemAdmin();
      if (systemAdmin != null)
      {
        systemAdmin.releaseCheckedOutEntries(NdRepositorySupport.getLocation(this.workspace), true, null, this.workspace.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection());
      }
    }
    
    /**
     * Releases the check-out of one entry. A path that cannot be found raises
     * CouldNotFindEntryInReleaseCheckOut; without a system admin nothing happens.
     */
    void releaseCheckedOutEntry(String entryLocation)
      throws NdRepositoryException
    {
      this.workspace.openConnection(1);
      this.workspace.resetEntries();
      NdRepositoryVersionSystemAdmin systemAdmin = this.workspace.getRepositoryVersionSystemAdmin();
      if (systemAdmin != null)
      {
        NdRepositoryEntry entry = NdRepositorySupport.lookupEntry(this.workspace, entryLocation);
        if (entry == null) {
          throw new NdRepositoryException(NdStrings.format("CouldNotFindEntryInReleaseCheckOut", entryLocation));
        }
        NdLocation ndl = NdRepositorySupport.getLocation(entry);
        NdVersioningRepositoryConnection versioningConnection = this.workspace.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();
        systemAdmin.releaseCheckedOutEntries(new NdLocation[] { ndl }, null, versioningConnection);
      }
    }
    
    /**
     * Like releaseAllCheckedOut, but limited to check-outs of one user.
     */
    void releaseCheckedOutEntriesByUser(String userId)
      throws NdRepositoryException
    {
      this.workspace.openConnection(1);
      NdRepositoryVersionSystemAdmin systemAdmin = this.workspace.getRepositoryVersionSystemAdmin();
      if (systemAdmin != null)
      {
        systemAdmin.releaseCheckedOutEntries(NdRepositorySupport.getLocation(this.workspace), true, userId, this.workspace.getRepositoryConfig().getRepositoryVersionManagerConfig().getVersioningRepositoryConnection());
      }
    }
    
    /**
     * Removes every lock whose current owner session has this user id.
     */
    void releaseLocksByUser(String userId)
    {
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (userId.equals(entryLock.getUserId())) {
          this.entryLocks.remove(entryLock.getEntryName());
        }
      }
    }
    
    void releaseLocksBySession(String sessionId)
    {
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (entryLock.getSessionId().equals(sessionId)) {
          this.entryLocks.remove(entryLock.getEntryName());
        }
      }
    }
    
    /**
     * Removes the lock on exactly this path without checking who holds it; at most one lock goes,
     * since paths are the table keys.
     */
    void unlockEntry(String entryName)
    {
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (entryLock.getEntryName().equals(entryName))
        {
          this.entryLocks.remove(entryLock.getEntryName());
          return;
        }
      }
    }
    
    /**
     * Two passes. The first refuses, returning false and removing nothing, if any lock strictly
     * below entryName belongs to another user or to another active session of this user. The
     * second removes the locks below it held by this session or by inactive sessions of this user.
     * With an empty entryName every lock in the table is in scope.
     */
    boolean releaseLocksUnder(ClientSession clientSession, String entryName)
    {
      Object sessionId = clientSession.getSessionId();
      String userId = clientSession.getUserId();
      
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (isWithin(entryName, entryLock.getEntryName()))
        {
          // Objects.equals makes two sessions without a user id count as the same user here.
          if (!Objects.equals(entryLock.getUserId(), userId)) {
            return false;
          }
          if ((!entryLock.getSessionId().equals(sessionId)) && (entryLock.isActive())) {
            return false;
          }
        }
      }
      // The second pass runs only after the first found no conflict, so a refusal leaves the table
      // unchanged.
      e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (isWithin(entryName, entryLock.getEntryName()))
        {
          if (entryLock.getSessionId().equals(sessionId)) {
            this.entryLocks.remove(entryLock.getEntryName());
          }
          // A lock of this user's inactive session is removed as well, so that session no longer
          // blocks the removal.
          if ((Objects.equals(entryLock.getUserId(), userId)) && (!entryLock.isActive())) {
            this.entryLocks.remove(entryLock.getEntryName());
          }
        }
      }
      return true;
    }
    
    NdRepositoryConfig getConfig()
    {
      return this.config;
    }
    
    Hashtable getConfigTable()
    {
      return this.configTable;
    }
    
    Hashtable getEntryLocks()
    {
      return this.entryLocks;
    }
    
    /**
     * Called when a session closes. Locks already moved to another session no longer report this
     * id and therefore survive.
     */
    synchronized void removeSessionLocks(Object sessionId)
    {
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if (entryLock.getSessionId().equals(sessionId)) {
          this.entryLocks.remove(entryLock.getEntryName());
        }
      }
    }
    
    /**
     * True for any path when the parent is the root; otherwise only for paths below parent plus
     * "/", so a/b is within a, while a itself and ab are not.
     */
    static boolean isWithin(String parentLocation, String entryLocation)
    {
      if ((!parentLocation.equals("")) && 
        (!entryLocation.startsWith(parentLocation + "/"))) {
        return false;
      }
      return true;
    }
    
    /**
     * Moves every lock held by an inactive session of this session's user to this session and
     * returns the distinct previous session ids. Returns null when there were none or when the
     * session has no user id.
     */
    synchronized Object[] collectLockOwners(ClientSession clientSession)
    {
      Vector sessionIds = new Vector();
      Enumeration e = this.entryLocks.elements();
      String userId = clientSession.getUserId();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        if ((userId != null) && (userId.equals(entryLock.getUserId())) && (!entryLock.isActive()))
        {
          // The id is read before setSession; afterwards the lock would report the new session's
          // id.
          if (!sessionIds.contains(entryLock.getSessionId())) {
            sessionIds.addElement(entryLock.getSessionId());
          }
          // The lock keeps its original time and only changes owner.
          entryLock.setSession(clientSession);
        }
      }
      if (sessionIds.size() > 0)
      {
        Object[] ownerIds = new Object[sessionIds.size()];
        for (int i = 0; i < sessionIds.size(); i++) {
          ownerIds[i] = sessionIds.elementAt(i);
        }
        return ownerIds;
      }
      return null;
    }
    
    synchronized boolean isLockedBy(ClientSession clientSession, String entryName)
    {
      Object sessionId = clientSession.getSessionId();
      boolean isLocked = false;
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if ((entryLock != null) && (entryLock.getSessionId().equals(sessionId))) {
        isLocked = true;
      }
      return isLocked;
    }
    
    /**
     * Returns the id of the session currently holding the path, or null when it is free.
     */
    synchronized Object getLockOwner(String entryName)
    {
      Object sessionId = null;
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null) {
        sessionId = entryLock.getSessionId();
      }
      return sessionId;
    }
    
    // 1: not locked, 2: locked by this session, 3/4: locked by the same user
    // in another active/inactive session, 5: locked by another user
    synchronized int getLockState(ClientSession clientSession, String entryName)
    {
      // A lock whose owner has no user id never counts as the same user, so it reads as state 5
      // even for a session that also has no user id.
      int lockState = 1;
      Object sessionId = clientSession.getSessionId();
      String userId = clientSession.getUserId();
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null) {
        if (entryLock.getSessionId().equals(sessionId))
        {
          lockState = 2;
        }
        else if ((entryLock.getUserId() != null) && (entryLock.getUserId().equals(userId)))
        {
          if (entryLock.isActive()) {
            lockState = 3;
          } else {
            lockState = 4;
          }
        }
        else
        {
          lockState = 5;
        }
      }
      return lockState;
    }
    
    /**
     * Combines the session's lock mode (1 for persistent locks, else 0), this session's view of
     * the lock state, and the holder's user and lock time, which stay null when the path is
     * unlocked.
     */
    synchronized NdRmiRepositoryEntryLockInfo getLockInfo(ClientSession clientSession, String entryName)
    {
      int sessionType = 0;
      if (clientSession.isPersistentLock()) {
        sessionType = 1;
      }
      Date lockedAt = null;
      int lockState = getLockState(clientSession, entryName);
      String userId = null;
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null)
      {
        userId = entryLock.getUserId();
        lockedAt = entryLock.getLockedAt();
      }
      return new NdRmiRepositoryEntryLockInfo(sessionType, lockState, userId, lockedAt);
    }
    
    /**
     * True when any session holds a lock on exactly this path.
     */
    synchronized boolean hasEntryLock(String entryName)
    {
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null) {
        return true;
      }
      return false;
    }
    
    /**
     * Succeeds when this session already holds the lock, or when the path is free, or, for a
     * persistent-lock session, when the holder is an idle session of the same user; in that last
     * case the lock moves to this session and keeps its original time. Any other holder makes it
     * return false.
     */
    synchronized boolean lockDirectory(ClientSession clientSession, String entryName)
    {
      if (isLockedBy(clientSession, entryName)) {
        return true;
      }
      String userId = clientSession.getUserId();
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock == null)
      {
        // A new lock is marked as a directory lock and dated now.
        this.entryLocks.put(entryName, new NdRmiRepositoryAccessorImpl.EntryLock(entryName, clientSession, true, new Date()));
        return true;
      }
      // Takeover requires persistent-lock mode; a session-locking session cannot claim an idle
      // lock through this path.
      if ((clientSession.isPersistentLock()) && (entryLock.getUserId().equals(userId)) && (!entryLock.isActive()))
      {
        entryLock.setSession(clientSession);
        return true;
      }
      return false;
    }
    
    synchronized void unlockDirectory(ClientSession clientSession, String entryName)
      throws NdRmiRepositoryEntryUnlockException, NdRepositoryException
    {
      unlockEntry(clientSession, entryName, false);
    }
    
    /**
     * Removes the lock only when this session holds it. A lock held by anyone else throws
     * NdRmiRepositoryEntryUnlockException, and a free path is a no-op.
     */
    synchronized void unlockEntry(ClientSession clientSession, String entryName, boolean isDirectory)
      throws NdRmiRepositoryEntryUnlockException, NdRepositoryException
    {
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null)
      {
        if (!isLockedBy(clientSession, entryName)) {
          throw new NdRmiRepositoryEntryUnlockException(entryName);
        }
        this.entryLocks.remove(entryName);
      }
    }
    
    /**
     * Same test as isLockedBy; item and directory locks share one table.
     */
    synchronized boolean isItemLockedBy(ClientSession clientSession, String entryName)
    {
      Object sessionId = clientSession.getSessionId();
      boolean isLocked = false;
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if ((entryLock != null) && (entryLock.getSessionId().equals(sessionId))) {
        return true;
      }
      return isLocked;
    }
    
    synchronized boolean isItemLocked(String entryName)
    {
      boolean isLocked = false;
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null) {
        return true;
      }
      return isLocked;
    }
    
    /**
     * Same rules as lockDirectory, but a new lock is recorded as an item lock.
     */
    synchronized boolean lockItem(ClientSession clientSession, String entryName)
    {
      if (isItemLockedBy(clientSession, entryName)) {
        return true;
      }
      String userId = clientSession.getUserId();
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock == null)
      {
        this.entryLocks.put(entryName, new NdRmiRepositoryAccessorImpl.EntryLock(entryName, clientSession, false, new Date()));
        return true;
      }
      if ((clientSession.isPersistentLock()) && (entryLock.getUserId().equals(userId)) && (!entryLock.isActive()))
      {
        entryLock.setSession(clientSession);
        return true;
      }
      return false;
    }
    
    synchronized void unlockItem(ClientSession clientSession, String entryName)
      throws NdRmiRepositoryEntryUnlockException, NdRepositoryException
    {
      NdRmiRepositoryAccessorImpl.EntryLock entryLock = (NdRmiRepositoryAccessorImpl.EntryLock)this.entryLocks.get(entryName);
      if (entryLock != null)
      {
        if (!isItemLockedBy(clientSession, entryName)) {
          throw new NdRmiRepositoryEntryUnlockException(entryName);
        }
        this.entryLocks.remove(entryName);
      }
    }
    
    /**
     * Counts opened sessions: ClientSession.openConnection increments and close decrements it.
     */
    synchronized void incrementClients()
    {
      this.clientCount += 1;
    }
    
    synchronized void decrementClients()
    {
      this.clientCount -= 1;
    }
    
    int getClientCount()
    {
      return this.clientCount;
    }
    
    /**
     * Builds a config from the candidate table and compares it with this repository's config by
     * equals. Repositories built from a connection have no config and never match this way.
     */
    boolean matchesTable(Hashtable connectionTable)
      throws NdRepositoryException
    {
      return matchesConfig(buildConfig(connectionTable));
    }
    
    /**
     * Compares by equals with the stored connection, which only repositories built from a
     * connection have.
     */
    boolean matchesConnection(NdWorkspaceConnection connection)
      throws NdRepositoryException
    {
      return ((NdRepositoryConnection)connection).equals(this.connection);
    }
    
    boolean matchesConfig(NdRepositoryConfig config)
    {
      if ((this.config != null) && (this.config.equals(config))) {
        return true;
      }
      return false;
    }
    
    /**
     * Chooses the legacy config type by searching the class name for FileRepository,
     * JdbcRepository, LdapRepository and UrlRepository, in that order. A class name with none of
     * them gives null, and construction errors are wrapped in a repository exception.
     */
    private NdRepositoryConfig buildConfig(Hashtable configTable)
      throws NdRepositoryException
    {
      NdRepositoryConfig config = null;
      String repositoryClassName = (String)configTable.get("com.quarilix.repository.base.repositoryclass");
      if (repositoryClassName == null) {
        throw new NdRepositoryException(NdStrings.get("RepositoryClassNotDefined"));
      }
      try
      {
        // indexOf must be above 0, so the marker has to follow a prefix: a name ending in
        // .NdFileRepository matches, while one starting with FileRepository does not.
        if (repositoryClassName.indexOf("FileRepository") > 0) {
          config = NdRepositoryConfigSupport.convertLegacyConfig(null, new NdFileRepositoryConfig(configTable));
        } else if (repositoryClassName.indexOf("JdbcRepository") > 0) {
          config = NdRepositoryConfigSupport.convertLegacyConfig(null, new NdJdbcRepositoryConfig(configTable));
        } else if (repositoryClassName.indexOf("LdapRepository") > 0) {
          config = NdRepositoryConfigSupport.convertLegacyConfig(null, new NdLdapRepositoryConfig(configTable));
        } else if (repositoryClassName.indexOf("UrlRepository") > 0) {
          config = new NdUrlRepositoryConfig(configTable);
        }
      }
      catch (Exception ex)
      {
        throw new NdRepositoryException(ex);
      }
      return config;
    }
    
    /**
     * Multi-line description: header lines with name, key, class and client count, then each
     * lock's description, or NONE when the table is empty.
     */
    public String toString()
    {
      StringBuffer sb = new StringBuffer();
      Enumeration e = this.entryLocks.elements();
      while (e.hasMoreElements())
      {
        NdRmiRepositoryAccessorImpl.EntryLock lock = (NdRmiRepositoryAccessorImpl.EntryLock)e.nextElement();
        sb.append("\n");
        sb.append(lock.toString());
      }
      String locks = sb.toString();
      if (locks.length() == 0) {
        locks = "\n\tNONE.\n";
      }
      StringBuffer mrSb = new StringBuffer();
      mrSb.append("....................\n");
      mrSb.append("\tRepository Name\t\t: ").append(this.repositoryName).append("\n");
      mrSb.append("\tRepository Key\t\t: ").append(this.repositoryKey).append("\n");
      mrSb.append("\tRepository Class\t: ").append(this.repositoryClass).append("\n");
      mrSb.append("\tClient Counts\t\t: ").append(this.clientCount).append("\n");
      mrSb.append("\n");
      mrSb.append("  Repository Entry Lock Info");
      mrSb.append(" -----");
      mrSb.append(locks);
      return mrSb.toString();
    }
  }
  
  /**
   * One lock on one path. It refers to its session object instead of copying ids, so user id,
   * session id and active flag always reflect the current owner, and setSession moves the lock to
   * another session.
   */
  static class EntryLock
    implements Serializable
  {
    private String entryName;
    private NdRmiRepositoryAccessorImpl.ClientSession session;
    /**
     * Read by isDirectory and toString only; the locking methods here do not consult it.
     */
    private boolean directory;
    /**
     * Creation time of the lock; it is kept when the lock moves to another session.
     */
    private Date lockedAt;
    
    EntryLock(String entryName, NdRmiRepositoryAccessorImpl.ClientSession clientSession, boolean isDirectory, Date lockedAt)
    {
      this.entryName = entryName;
      this.session = clientSession;
      this.directory = isDirectory;
      this.lockedAt = lockedAt;
    }
    
    String getEntryName()
    {
      return this.entryName;
    }
    
    /**
     * Delegates to the owner session, so the lock needs a non-null session.
     */
    String getUserId()
    {
      return this.session.getUserId();
    }
    
    Object getSessionId()
    {
      return this.session.getSessionId();
    }
    
    Date getLockedAt()
    {
      return this.lockedAt;
    }
    
    void setSession(NdRmiRepositoryAccessorImpl.ClientSession clientSession)
    {
      this.session = clientSession;
    }
    
    boolean isDirectory()
    {
      return this.directory;
    }
    
    boolean isActive()
    {
      return this.session.isActive();
    }
    
    /**
     * Root locks, which have an empty path, get a fixed label instead of a name.
     */
    public String toString()
    {
      String sessionStatus = "Inactive";
      if (isActive()) {
        sessionStatus = "Active";
      }
      if ((this.entryName != null) && (this.entryName.length() > 0))
      {
        StringBuffer notRootSb = new StringBuffer();
        notRootSb.append("\tEntry Global Name\t: ").append(this.entryName).append("\n");
        notRootSb.append("\tDirectory Entry\t\t: ").append(this.directory).append("\n");
        notRootSb.append("\tLock User\t\t: ").append(getUserId()).append("\n");
        notRootSb.append("\tLock Session\t\t: ").append(getSessionId()).append("\n");
        notRootSb.append("\tSession Status\t\t: ").append(sessionStatus).append("\n");
        notRootSb.append("\tLocked At\t\t: ").append(this.lockedAt).append("\n");
        return notRootSb.toString();
      }
      StringBuffer rootSb = new StringBuffer();
      rootSb.append("\tEntry Global Name\t: The Root Repository\n");
      rootSb.append("\tDirectory Entry\t\t: ").append(this.directory).append("\n");
      rootSb.append("\tLock User\t\t: ").append(getUserId()).append("\n");
      rootSb.append("\tLock Session\t\t: ").append(getSessionId()).append("\n");
      rootSb.append("\tLock Session Status\t: ").append(sessionStatus).append("\n");
      rootSb.append("\tLocked At\t\t: ").append(this.lockedAt).append("\n");
      return rootSb.toString();
    }
  }
  
  /**
   * Per-client state: identity, a private workspace built from the repository settings plus the
   * client's credentials, per-path timestamps used to detect concurrent edits, the last access
   * time for timeouts, and the active and lock-mode flags read by closeConnection and the lock
   * table.
   */
  static class ClientSession
    implements Serializable
  {
    private Object sessionId;
    private String clientHost;
    private String userId;
    private String userPassword;
    private String clientInfo;
    private NdRmiRepositoryAccessorImpl.ManagedRepository repository;
    /**
     * Path to ItemTimestamp. close clears it and sets it to null, so the session must not be used
     * after closing.
     */
    private Hashtable itemTimestamps;
    /**
     * Set by touch at creation and on every logged operation with activeFlag; isTimedOut compares
     * it.
     */
    private Date lastAccess;
    /**
     * Set false when a persistent-lock session closes while still holding locks; locks of inactive
     * sessions can be taken over by the same user.
     */
    private boolean active = true;
    private transient NdWorkspace workspace = null;
    /**
     * Clone of the repository table with this client's credentials added; readObject rebuilds the
     * workspace from it.
     */
    private Hashtable connectionProperties;
    /**
     * Both flags are overwritten from the server mode right after construction.
     */
    private boolean releaseOnClose = true;
    private boolean persistentLock = false;
    /**
     * Copied from the repository's config by connectRepository.
     */
    private NdRepositoryConfig repositoryConfig;
    
    ClientSession(Object sessionId, String clientHost, String userId, String userPassword, String clientInfo, NdRmiRepositoryAccessorImpl.ManagedRepository repository)
    {
      this.sessionId = sessionId;
      this.clientHost = clientHost;
      this.userId = userId;
      this.userPassword = userPassword;
      this.clientInfo = clientInfo;
      this.repository = repository;
      
      this.itemTimestamps = new Hashtable();
      touch();
    }
    
    Object getSessionId()
    {
      return this.sessionId;
    }
    
    String getClientHost()
    {
      return this.clientHost;
    }
    
    String getUserId()
    {
      return this.userId;
    }
    
    /**
     * Builds this session's own workspace. For repositories created from a table, the table is
     * cloned and the client's user id, password and info are added under the keys the base
     * repository reports, or under the RMI keys when it reports none. Otherwise the base
     * repository's connection is given the client credentials and a workspace is made from it. A
     * repository with neither leaves the workspace null.
     */
    void connectRepository()
      throws NdRepositoryException
    {
      NdRepository baseRepository = this.repository.getWorkspace();
      this.repositoryConfig = this.repository.getConfig();
      if (this.repository.getConfigTable() != null) {
        // Cloning keeps the client's credentials out of the shared repository table.
        this.connectionProperties = ((Hashtable)this.repository.getConfigTable().clone());
      }
      if (this.connectionProperties != null)
      {
        String usernameKey = NdRepositorySupport.getRepositoryUsernameKey(baseRepository);
        
        String passwordKey = NdRepositorySupport.getRepositoryPasswordKey(baseRepository);
        // The user id is added only when non-empty, and under the repository's own username key
        // when one exists.
        if ((this.userId != null) && (this.userId.length() > 0)) {
          if ((usernameKey != null) && (usernameKey.length() > 0)) {
            this.connectionProperties.put(usernameKey, this.userId);
          } else {
            this.connectionProperties.put("RMI.client.user.id", this.userId);
          }
        }
        // The password is added even when empty, unlike the user id and client info, which must be
        // non-empty.
        if (this.userPassword != null) {
          if ((passwordKey != null) && (passwordKey.length() > 0)) {
            this.connectionProperties.put(passwordKey, this.userPassword);
          } else {
            this.connectionProperties.put("RMI.client.user.password", this.userPassword);
          }
        }
        if ((this.clientInfo != null) && (this.clientInfo.length() > 0)) {
          this.connectionProperties.put("RMI.clientinfo", this.clientInfo);
        }
        this.workspace = (NdWorkspace)NdRepositoryFactory.newRepository(this.connectionProperties);
      }
      else if (baseRepository.getRepositoryConnection() != null)
      {
        // The client's credentials are set on the base repository's connection before the
        // workspace is made from it.
        NdRepositoryConnection connection = baseRepository.getRepositoryConnection();
        connection.setUser(this.userId);
        connection.setPassword(this.userPassword);
        this.workspace = (NdWorkspace)NdRepositoryFactory.newRepository((NdWorkspaceConnection)connection);
      }
    }
    
    NdWorkspace getWorkspace()
    {
      return this.workspace;
    }
    
    /**
     * Rebuilds the workspace from the stored properties; a failure is printed and leaves the
     * workspace null.
     */
    private void readObject(ObjectInputStream s)
      throws IOException, ClassNotFoundException
    {
      s.defaultReadObject();
      try
      {
        this.workspace = ((NdWorkspace)NdRepositoryFactory.newRepository(this.connectionProperties));
      }
      catch (NdRepositoryException rex)
      {
        ((NdWrappedException)rex).printStackTrace();
      }
    }
    
    String getUserPassword()
    {
      return this.userPassword;
    }
    
    boolean isActive()
    {
      return this.active;
    }
    
    void setActive(boolean active)
    {
      this.active = active;
    }
    
    String getClientInfo()
    {
      return this.clientInfo;
    }
    
    NdRmiRepositoryAccessorImpl.ManagedRepository getRepository()
    {
      return this.repository;
    }
    
    String getRepositoryKey()
    {
      return this.repository.getRepositoryKey();
    }
    
    synchronized void putItemTimestamp(String entryName, Date dateValue)
    {
      this.itemTimestamps.put(entryName, new NdRmiRepositoryAccessorImpl.ItemTimestamp(entryName, dateValue));
    }
    
    /**
     * Records a baseline only for a path that has none yet; updateItemTimestamp with alwaysUpdate
     * true overwrites an existing one.
     */
    synchronized void recordItemTimestamp(String entryName, Date dateValue)
    {
      updateItemTimestamp(entryName, dateValue, false);
    }
    
    /**
     * A missing entry is always created, whatever alwaysUpdate says; the flag only decides whether
     * an existing date is replaced.
     */
    synchronized void updateItemTimestamp(String entryName, Date dateValue, boolean alwaysUpdate)
    {
      NdRmiRepositoryAccessorImpl.ItemTimestamp itemTimestamp = getItemTimestampEntry(entryName);
      if (itemTimestamp == null) {
        putItemTimestamp(entryName, dateValue);
      } else if (alwaysUpdate) {
        itemTimestamp.setDate(dateValue);
      }
    }
    
    NdRmiRepositoryAccessorImpl.ItemTimestamp getItemTimestampEntry(String entryName)
    {
      return (NdRmiRepositoryAccessorImpl.ItemTimestamp)this.itemTimestamps.get(entryName);
    }
    
    void removeItemTimestamp(String entryName)
    {
      this.itemTimestamps.remove(entryName);
    }
    
    /**
     * Returns null when the session has no baseline for the path, which setItemContent treats as a
     * mismatch.
     */
    Date getItemTimestamp(String entryName)
    {
      Date dateValue = null;
      NdRmiRepositoryAccessorImpl.ItemTimestamp itemTimestamp = getItemTimestampEntry(entryName);
      if (itemTimestamp != null) {
        dateValue = itemTimestamp.getDate();
      }
      return dateValue;
    }
    
    /**
     * Refreshing this is what keeps the timeout thread from closing the session.
     */
    void touch()
    {
      this.lastAccess = new Date();
    }
    
    /**
     * Adds the limit in minutes (Calendar field 12 is MINUTE) to the last access and checks
     * whether the given time is strictly later. With a 30-minute limit and last access at 10:00, a
     * check at 10:30 is not timed out, but one at 10:31 is.
     */
    boolean isTimedOut(Date forDate, int minutes)
    {
      boolean timedOut = false;
      Calendar clientCalendar = NdCalendar.safeCalendarGetInstance();
      clientCalendar.setTime(this.lastAccess);
      clientCalendar.add(12, minutes);
      Calendar serverCalendar = NdCalendar.safeCalendarGetInstance();
      serverCalendar.setTime(forDate);
      if (serverCalendar.after(clientCalendar)) {
        timedOut = true;
      }
      return timedOut;
    }
    
    /**
     * Counts the session as a client even when it has no workspace to open.
     */
    void openConnection()
      throws NdRepositoryException
    {
      if (this.workspace != null) {
        this.workspace.openConnection(1);
      }
      this.repository.incrementClients();
    }
    
    /**
     * Closes the workspace, decrements the repository's client count, removes locks still owned by
     * this session and discards the timestamps. Locks already moved to another session are kept.
     */
    synchronized void close()
      throws NdRepositoryException
    {
      if (this.workspace != null) {
        this.workspace.closeConnection();
      }
      this.repository.decrementClients();
      this.repository.removeSessionLocks(this.sessionId);
      this.itemTimestamps.clear();
      // After this, timestamp calls on the session fail, so the session must not be used again.
      this.itemTimestamps = null;
    }
    
    boolean isReleaseOnClose()
    {
      return this.releaseOnClose;
    }
    
    boolean isPersistentLock()
    {
      return this.persistentLock;
    }
    
    void setReleaseOnClose(boolean releaseOnClose)
    {
      this.releaseOnClose = releaseOnClose;
    }
    
    void setPersistentLock(boolean persistentLock)
    {
      this.persistentLock = persistentLock;
    }
    
    /**
     * Describes the session for logs without the password: user, host, client info, session id,
     * status and repository key.
     */
    public String toString()
    {
      String statusActive = "Inactive";
      if (this.active) {
        statusActive = "Active";
      }
      String str = "....................\n" + "\tClient User Id\t\t: " + this.userId + "\n" + "\tClient Host\t\t: " + this.clientHost + "\n" + "\tClient Info\t\t: " + this.clientInfo + "\n" + "\tClient Session Id\t: " + this.sessionId + "\n" + "\tSession Status\t\t: " + statusActive + "\n" + "\tRepository key\t\t: " + this.repository.getRepositoryKey() + "\n";
      
      return str;
    }
  }
}
