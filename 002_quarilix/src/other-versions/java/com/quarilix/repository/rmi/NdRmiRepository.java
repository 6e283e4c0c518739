package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryEvent;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryListener;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.util.NdBaseObject;

import java.net.MalformedURLException;
import java.rmi.Naming;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.util.Hashtable;
import java.util.Vector;

/** NdRmiRepository class is a Java implementation of the NdRepository interface, used in RMI access mode.

 */
public class NdRmiRepository extends NdRmiRepositoryDirectory implements NdRepository {

  /** Key of the RMI server host name; localhost is used when it is not set. */
  public static final String RMI_SERVER_HOST = "RMI.serverhost";

  /** Key of the RMI server port. */
  public static final String RMI_SERVER_PORT = "RMI.serverport";

  /** Key of the name under which the repository server is bound in the RMI registry. */
  public static final String RMI_SERVER_NAME = "RMI.servername";

  /** Key of the repository key, required when no repository name is given. */
  public static final String RMI_REPOSITORY_KEY = "RMI.repository.key";

  /** Name of the user on whose behalf the client is trying to access a respective repository. */
  public static final String RMI_CLIENT_USER_ID = "RMI.client.user.id";

  /** User password required to log in the target repository. */
  public static final String RMI_CLIENT_USER_PASSWORD = "RMI.client.user.password";

  /** Optional RMI_CLIENT_INFORMATION parameter.
       The information, passed through this parameter, can be of any kind.
   */
  public static final String RMI_CLIENT_INFORMATION = "RMI.clientinfo";

  /** Specifies that the repository is connected. */
  public static final int RMI_REPOSITORY_CONNTECTED = 1;

  /** Specifies that the repository is not connected. */
  public static final int RMI_REPOSITORY_UNCONNTECTED = 0;

  NdRmiRepository getRepository() {
    return this;
  }
  /**
   * Requires either a repository name or an RMI repository key. Steps, in order: resolve the RMI
   * URL, look up the remote accessor, open a server session, then set up the version and explicit
   * lock managers.
   */
  public NdRmiRepository(NdRepositoryConfig params) throws NdRepositoryException {
    // Throws ClassCastException unless params is an NdRmiRepositoryConfig.
    this.repositoryConfig = (NdRmiRepositoryConfig) params;

    String repositoryName = ((NdRepositoryConfig)repositoryConfig).getRepositoryName();

    // The name is set before the check below, so exceptions built from this repository carry it.
    if (repositoryName != null) {
      setName(repositoryName);
    }

    if (repositoryName == null && repositoryConfig.getRmiRepositoryKey() == null) {
      throw new NdRmiEntryRepositoryException(NdStrings.format("ParameterNotSet", "REPOSITORY_NAME_TAG"),
                                                    this);
    }

    url = repositoryConfig.getRmiConnectionUrl();

    if (url == null) {
      String servername = repositoryConfig.getRmiServerName();
      String serverhost = repositoryConfig.getRmiServerHost();
      String serverport = repositoryConfig.getRmiServerPort();

      StringBuffer sb = new StringBuffer("rmi://");
      if (serverhost != null) {
        sb.append(serverhost);
      }
      else {
        sb.append("localhost");
      }
      if (serverport != null) {
        sb.append(":").append(serverport);
      }
      sb.append("/").append(servername);
      url = sb.toString();
    }

    try {
      accessor = (NdRepositoryAccessor) Naming.lookup(url);
      // createServerRepository opens a server session. Its id is passed on every later accessor
      // call. When no name was configured, the server supplies it.
      sessionId = accessor.createServerRepository(repositoryConfig);
      if (repositoryName == null) {
        setName(accessor.getRepositoryName(sessionId));
      }
    }
    catch (RemoteException rmex) {
      rmex.printStackTrace();
      throw new NdRmiEntryRepositoryException(rmex.getMessage(), this);
    }
    catch (NotBoundException ntex) {
      ntex.printStackTrace();
      throw new NdRmiEntryRepositoryException(ntex.getMessage(), this);
    }
    catch (MalformedURLException urex) {
      urex.printStackTrace();
      throw new NdRmiEntryRepositoryException(urex.getMessage(), this);
    }

    try {
      // Must run before createExplicitLockManager, which picks its kind of lock manager by whether
      // a version manager exists.
      initVersionManager();
      createExplicitLockManager();
    }
    catch (RemoteException remex) {
      throw new NdRmiEntryRepositoryException(remex.getMessage(), this);
    }
  }
  public NdRmiRepository(Hashtable params) throws NdRepositoryException {
    // Works on a clone, so the keys removed below do not change the caller's table.
    this.config = (Hashtable) params.clone();

    String repositoryName = (String) config.get("com.quarilix.repository.base.repositoryname");

    if (repositoryName != null) {
      setName(repositoryName);
    }

    if (repositoryName == null && (String) config.get(RMI_REPOSITORY_KEY) == null) {
      throw new NdRmiEntryRepositoryException(NdStrings.format("ParameterNotSet", "REPOSITORY_NAME_TAG"),
                                                  this);
    }

    url = (String) config.get("com.quarilix.repository.connection.url");

    if (url == null) {
      String servername = (String) config.get(RMI_SERVER_NAME);
      String serverhost = (String) config.get(RMI_SERVER_HOST);
      String serverport = (String) config.get(RMI_SERVER_PORT);

      StringBuffer sb = new StringBuffer("rmi://");
      if (serverhost != null) {
        sb.append(serverhost);
      }
      else {
        sb.append("localhost");
      }
      if (serverport != null) {
        sb.append(":").append(serverport);
      }
      sb.append("/").append(servername);
      url = sb.toString();

      // The keys used to build the URL are removed, so they are not sent to createServerRepository
      // along with the other settings.
      config.remove(RMI_SERVER_HOST);
      config.remove(RMI_SERVER_PORT);
      config.remove(RMI_SERVER_NAME);
    }
    else {
      config.remove("com.quarilix.repository.connection.url");
    }

    try {
      accessor = (NdRepositoryAccessor) Naming.lookup(url);
      sessionId = accessor.createServerRepository(config);
      if (repositoryName == null) {
        setName(accessor.getRepositoryName(sessionId));
      }
    }
    catch (RemoteException rmex) {
      rmex.printStackTrace();
      throw new NdRmiEntryRepositoryException(rmex.getMessage(), this);
    }
    catch (NotBoundException ntex) {
      ntex.printStackTrace();
      throw new NdRmiEntryRepositoryException(ntex.getMessage(), this);
    }
    catch (MalformedURLException urex) {
      urex.printStackTrace();
      throw new NdRmiEntryRepositoryException(urex.getMessage(), this);
    }

    // versionManager is still null here, so createExplicitLockManager builds a standalone lock
    // manager.
    try {
      createExplicitLockManager();
    }
    catch (RemoteException remex) {
      throw new NdRmiEntryRepositoryException(remex.getMessage(), this);
    }
  }
  /**
   * Sets nothing. The accessor, session id, config and URL must be supplied through the setters
   * below before use.
   */
  public NdRmiRepository() throws NdRepositoryException {
  }

  protected NdRepositoryAccessor getRmiRepositoryAccessor() {
    return accessor;
  }
  protected void setRmiRepositoryAccessor(NdRepositoryAccessor accessor) {
    this.accessor = accessor;
  }
  /** Establishes connection to the repository server with the specified access mode.

      @param mode is an access mode for this connection. Following modes are supported:
        <ul>
             <li>{@link com.quarilix.repository.base.NdRepository#NDE_REPOSITORY_READONLY NDE_REPOSITORY_READONLY}</li>
        <li>{@link com.quarilix.repository.base.NdRepository#NDE_REPOSITORY_READWRITE NDE_REPOSITORY_READWRITE}</li>
        </ul>
      @exception NdRepositoryException  if there is an error interacting with the repository.
   */
  public void openConnection(int mode) throws NdRepositoryException {
    try {
      // A session ended by closeConnection is recreated from the config this repository was built
      // with. The mode is stored only after the server accepts the open.
      if (sessionId == null) {
        if (config == null && repositoryConfig != null) {
          sessionId = accessor.createServerRepository(repositoryConfig);
        }
        else {
          sessionId = accessor.createServerRepository(config);
        }
        if (explicitLockManager instanceof NdRmiRepositoryExplicitLockManager) {
          ((NdRmiRepositoryExplicitLockManager) explicitLockManager).setSessionId(sessionId);
        }
      }
      accessor.openConnection(sessionId, mode);
    }
    catch (RemoteException remex) {
      throw new NdRmiEntryRepositoryException(remex.getMessage(), this);
    }
    this.mode = mode;
  }

  /** Closes the current repository server connection.
      @exception NdRepositoryException  if there is an error interacting with the repository.
   */
  public void closeConnection() throws NdRepositoryException {
    checkConnection();
    try {
      accessor.closeConnection(sessionId);
    }
    catch (RemoteException remex) {
      throw new NdRmiEntryRepositoryException(remex.getMessage(), this);
    }
    // A null session id makes the next openConnection create a new server session.
    sessionId = null;
  }

  /** Returns the repository access mode.
      @see com.quarilix.repository.base.NdRepository#openConnection NdRepository.openConnection()
   */
  public int getRepositoryMode() {
    return mode;
  }

  /** Adds a repository event listener to the repository. */
  public void addRepositoryListener(NdRepositoryListener listener) {
    synchronized (this) {
      if (listeners == null) {
        listeners = new Vector();
      }
      listeners.addElement(listener);
    }
  }

  /** Removes a repository event listener from the repository. */
  public void removeRepositoryListener(NdRepositoryListener listener) {
    synchronized (this) {
      if (listeners != null) {
        listeners.removeElement(listener);
      }
    }
  }

  /**
   * Listeners are copied under the lock and notified outside it. This lets a listener add or
   * remove listeners without changing who receives this event, and no lock is held while listeners
   * run.
   */
  void fireRepositoryEvent(NdRepositoryEvent e) {
    NdRepositoryListener targets[] = null;

    synchronized (this) {
      if (listeners != null) {
        targets = new NdRepositoryListener[listeners.size()];
        listeners.copyInto(targets);
      }
    }

    if (targets != null) {
      for (int i = 0; i < targets.length; i++) {
        targets[i].onRepositoryEvent(e);
      }
    }
  }

  /** Method is used to provide the name manager for RepositoryDirectory members.
      It will be used to make sure that there is only one instance of the NdRepositoryEntryNameManager for this repository.
      It is important since there is a possibility that several threads may be building a new entries
      in one directory. Having one and only one NdRepositoryEntryNameManager provides the strict uniqueness solution.
   
      @return instance of NdRepositoryEntryNameManager
    */
  public NdRepositoryEntryNameManager getRepositoryEntryNameManager()  {
    synchronized (this) {
      if (entryNameManager == null) {
        entryNameManager = new NdRmiRepositoryEntryNameManager();
      }
    }
    return entryNameManager;
  }

  /** Get implicit lock manager for this repository. This implementation has no implicit
      lock manager and always returns null.
      
      @exception NdRepositoryException  if there is an error interacting with the repository.

      @see NdRepositoryImplicitLockManager
      @see NdRepositoryExplicitLockManager
      @return null
   */
  public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager() throws NdRepositoryException {
    return null;
  }

  /** Get explicit lock manager for this repository. Returned lock manager
   can be used to lock/unlock the entry in an explicit manner.
   
   @see NdRepositoryEntry
   @see NdRepositoryEntryLockInfo
   @see NdRepositoryImplicitLockManager
   @see NdRepositoryExplicitLockManager
   @return instance of NdRepositoryExplicitLockManager
  */
  public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager() {
    return explicitLockManager;
  }

  /** Gets the authorization manager for this repository.
      NdRepositoryAuthorizationManager object provides methods used to determine user access rights to
      a repository directory.
      If the server has an authorization manager, a remote authorization manager is returned;
      otherwise a default authorization manager is returned.
      
      @exception NdRepositoryException  if there is an error interacting with the repository.

      @see NdRepositoryEntry
      @see com.quarilix.repository.base.NdRepositoryAuthorizationManager NdRepositoryAuthorizationManager
      @return implementation of NdRepositoryAuthorizationManager interface.

   */
  public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException
  {
    // Created on the first call and cached. Whether the server enforces authorization is therefore
    // asked only once.
    if (authorizationManager != null) {
      return authorizationManager;
    }

    initAuthorizationManager();
    return authorizationManager;
  }

  public NdRepositoryVersionManager getRepositoryVersionManager() {
    return versionManager;
  }

  /** Sets up the explicit lock manager. With a version manager, locking is done
      through check-out and check-in of the entry. */
  protected void createExplicitLockManager() throws NdRepositoryException, RemoteException {
    // Only lock concurrency model 0 gets an explicit lock manager. For any other value this method
    // does not set one.
    if (accessor.getLockConcurrencyModel() == 0) {
      if (versionManager == null) {
        String  explicitLockManagerClass = null;
        Class  lockManagerClass = null;
        NdRepositoryExplicitLockManagerFactory explicitLockManagerFactory = null;

        if (repositoryConfig != null) {
          explicitLockManagerFactory = ((NdRepositoryConfig)repositoryConfig).getRepositoryExplicitLockManagerFactory();
        }
        else {
          explicitLockManagerClass = (String) config.get("com.quarilix.repository.base.explicitlockmanagerclass");
        }

        // Precedence is a configured factory, then a class name from the Hashtable config, then
        // the default RMI lock manager. The result must be an NdRmiRepositoryExplicitLockManager,
        // because it is then cast to receive the accessor and session id.
        if (explicitLockManagerFactory != null) {
          explicitLockManager = (NdRepositoryExplicitLockManager) explicitLockManagerFactory.newRepositoryExplicitLockManager();
        }
        else if (explicitLockManagerClass != null && explicitLockManagerClass.length() > 0) {
          try {
            lockManagerClass = Class.forName(explicitLockManagerClass);
          }
          catch (Exception ex) {
            throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotFindClass", explicitLockManagerClass), this, ex);
          }

          if (lockManagerClass != null) {
            try {
              // newInstance needs an accessible no-argument constructor.
              explicitLockManager = (NdRepositoryExplicitLockManager)lockManagerClass.newInstance();
            }
            catch (Exception ex) {
              throw new NdRmiEntryRepositoryException(NdStrings.format("CouldNotInstantiateClass", explicitLockManagerClass), this, ex);
            }
          }
        }
        else {
          explicitLockManager = new NdRmiRepositoryExplicitLockManager();
        }
        NdBaseObject.assert_(explicitLockManager instanceof NdRmiRepositoryExplicitLockManager);
        ((NdRmiRepositoryExplicitLockManager) explicitLockManager).setServerAccessor(accessor);
        ((NdRmiRepositoryExplicitLockManager) explicitLockManager).setSessionId(sessionId);
      }
      else {
        // With a version manager, locking maps to check-out and unlocking to check-in with null as
        // the second argument. Only items can be locked; directory entries throw. Entries must be
        // NdRmiRepositoryEntry instances, or the cast throws ClassCastException.
        explicitLockManager = new NdRepositoryExplicitLockManager() {
          public void lockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
            if (entry instanceof NdRepositoryItem) {
              ((NdRmiRepositoryEntry)entry).getDirectory();
              // The version manager is fetched on each call rather than captured, so the current
              // field value is used.
              NdRepositoryVersionManager versionManager = getRepositoryVersionManager();
              versionManager.checkOut((NdRepositoryItem)entry);
            }
            else {
              throw new NdRepositoryException(NdStrings.get("CouldNotLockDirectoryEntry"));
            }
          }
          public void unlockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
            if (entry instanceof NdRepositoryItem) {
              ((NdRmiRepositoryEntry)entry).getDirectory();
              NdRepositoryVersionManager versionManager = getRepositoryVersionManager();
              versionManager.checkIn((NdRepositoryItem)entry, null);
            }
            else {
              throw new NdRepositoryException();
            }
          }
          public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry) throws NdRepositoryException {
            ((NdRmiRepositoryEntry)entry).getDirectory();
            NdRepositoryVersionManager versionManager = getRepositoryVersionManager();
            return versionManager.getEntryLockInfo(entry).getLockInfo();
          }
        };
      }
    }
  }

  /**
   * Uses a remote authorization manager when the server reports one for this session; otherwise
   * uses the default one.
   */
  private void initAuthorizationManager() throws NdRepositoryException {
    boolean secured = false;

    try {
      secured = accessor.hasAuthorizationManager(sessionId);

    }
    catch (RemoteException remex) {
      throw new NdRmiEntryRepositoryException(remex.getMessage(), this);
    }

    if (secured) {
      authorizationManager = new NdRmiRepositoryAuthorizationManager(this, accessor);
    }
    else {
      authorizationManager = new NdRepositoryDefaultAuthorizationManager();
    }
  }

  /** The RMI repository provides no version manager. */
  private void initVersionManager() throws NdRepositoryException {
    versionManager = null;
  }

  protected void setSessionId(Object cookie) {
    sessionId = cookie;
  }
  Object getSessionId() {
    return sessionId;
  }
  String getConnectionUrl() {
    return url;
  }
  public Object getRepositoryConfig() {
    return config;
  }
  protected void setRepositoryConfig(Hashtable cfg) {
    this.config = cfg;
  }
  protected void setRepositoryConfig(NdRmiRepositoryConfig cfg) {
    this.repositoryConfig = cfg;
  }
  protected void setUrl(String url) {
    this.url = url;
  }

  private Vector listeners;
  private Hashtable config;
  private NdRepositoryAccessor accessor;
  private String url;
  private Object sessionId;
  private int mode;
  private NdRmiRepositoryEntryNameManager entryNameManager;
  private NdRepositoryAuthorizationManager defaultAuthorizationManager = new NdRepositoryDefaultAuthorizationManager();
  private NdRepositoryAuthorizationManager authorizationManager;
  private NdRepositoryVersionManager versionManager;
  private NdRmiRepositoryConfig repositoryConfig;
  private NdRepositoryExplicitLockManager explicitLockManager;
}
