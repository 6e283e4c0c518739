package com.quarilix.repository.rmi;

import com.quarilix.proxy.NdNamingException;
import com.quarilix.proxy.NdRmiNamingContext;
import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryAuthorizationManagerCreator;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryListener;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.repository.server.NdRepositoryAccessor;
import com.quarilix.util.NdWrappedException;
import com.quarilix.util.NdWrappedRuntimeException;

import java.rmi.RemoteException;
import java.util.Hashtable;

/**
* This class is a client version of a NdRepository repository accessed as a RMI server.
*
*/
public class NdRmiRepository extends NdRmiRepositoryDirectory
    implements NdRepository, NdRepositoryAuthorizationManagerCreator
{

  /**
  * Repository state: not connected to the repository server.
  */
  public final static int RMI_REPOSITORY_UNCONNTECTED=0;
  
  /**
  * Repository state: connected to the repository server.
  */
  public final static int RMI_REPOSITORY_CONNTECTED=1;
  
  /**
  * The repository configuration table.
  */
  private Hashtable repositoryConfigTable;

  
  /**
  * An Hastable that contains the naming environment used to look up the RMI repository accessor.
  */
  private Hashtable environment;

  /** 
  * The remote object that is used access the associated server repository
  */
  private NdRepositoryAccessor accessor = null;
  
  /**
  * The RMI server URL.
  */
  private String rmiUrl = null;
  
  /** 
  * The name of the RMI server that is looked up.
  *
  */
  private String rmiServer;
  
  /**
  * The session identifier that is used with the repository accessor
  */
  private Object sessionId;
  /**
   * Stays 0 until openConnection succeeds.
   */
  private int repositoryMode;
  
  /**
  * The entry location manager of the current repository
  */
  private NdRepositoryEntryLocationManager entryLocationManager;
  
  private NdRepositoryConfig repositoryConfig;
  
  /**
  * The item content converter obtained from the server repository when the connection is opened.
  *
  */
  private NdRepositoryItemContentConverter itemContentConverter = null;
  
  /**
   * Null until openConnection fetches it from the server.
   */
  private NdRepositoryItemContentConverter serializationConverter;
  
  /**
  * back pointer to the connection that have created the current repository 
  */
  private NdRmiRepositoryConnection rmiConnection;

  /**
  * Constructor
  *
  * @param nestedConnection the RMI repository connection used to create the server repository
  */
  public NdRmiRepository(NdRepositoryConnection nestedConnection)
       throws com.quarilix.repository.base.NdRepositoryException
  {
    super();
    // The connection must be an NdRmiRepositoryConnection; any other kind throws
    // ClassCastException here.
    rmiConnection = ((NdRmiRepositoryConnection) nestedConnection);
    String rmiRepositoryName = ((NdAbstractRepositoryConnection) rmiConnection).getRepositoryName();
    // A name given by the connection wins. Otherwise the name is fetched from the server once the
    // session exists.
    if(rmiRepositoryName != null){
      setName(rmiRepositoryName);
    }
    
    // Gathers informations about the current rmiRepository context to create the RMI accessor object  
    rmiUrl = rmiConnection.getRmiUrl();
    String initialContext=rmiConnection.getInitialContextFactory();
    rmiServer = rmiConnection.getRmiServer();
    environment = new Hashtable();
    // These are the standard JNDI keys for the provider URL and the initial context factory used
    // by the lookup below.
    environment.put( "java.naming.provider.url", rmiUrl);
    environment.put( "java.naming.factory.initial",initialContext);
      
    // Gets the RMI accessor object using the previous all informations
    try{
      accessor = (NdRepositoryAccessor) new NdRmiNamingContext(environment).lookup(rmiServer);
      // The server-side repository is created during construction. openConnection reuses this
      // session unless closeConnection has cleared it.
      sessionId = accessor.createServerRepository(rmiConnection);
      // set repository name if not set already
      if(rmiRepositoryName == null){
        rmiRepositoryName = accessor.getRepositoryName(sessionId);
        setName(rmiRepositoryName);
        // The name is written back to the connection so it also carries the server-assigned name.
        nestedConnection.setRepositoryName(rmiRepositoryName);
      }
    }catch( RemoteException e){
      e.printStackTrace();
      // Only the message survives; the RemoteException itself is printed, not chained.
      throw new NdRmiEntryRepositoryException(e.getMessage(), this);
    } catch (NdNamingException e) {
      ((NdWrappedException) e).printStackTrace();
      throw new NdRmiEntryRepositoryException(((NdWrappedException) e).getMessage(), this);
    } 
  }
  
  /**
  * Constructor
  */
  public NdRmiRepository()
  {
    // accessor, sessionId and rmiConnection stay null here.
    // setRepositoryConfig(NdRmiRepositoryConfig) and setRmiRepositoryAccessor must supply them
    // before use.
    super();
  }
  
  /**
  * Returns the repository connection used to create current repository.
  */  
  public NdRepositoryConnection getRepositoryConnection()
  {
    return rmiConnection;
  }

  /*
  * Returns the entry location manager, creating a default one on first use
  */
  public synchronized NdRepositoryEntryLocationManager getRepositoryEntryLocationManager()
  {
    // synchronized so concurrent first callers share a single instance.
    if( entryLocationManager == null){
      entryLocationManager = new NdDefaultRepositoryEntryLocationManager();
    }
    return entryLocationManager;
  }
  
  /**
   * The server is asked on every call, and each call returns a new manager.
   */
  public NdRepositoryAuthorizationManager createAuthorizationManager() throws NdRepositoryException
  {
    boolean hasAuthorizationManager;
    try {
      hasAuthorizationManager = accessor.hasAuthorizationManager(sessionId);
    } catch (RemoteException e) {
      throw new NdRmiEntryRepositoryException(e.getMessage(), this);
    }
    if(hasAuthorizationManager) {
      return new NdRmiRepositoryAuthorizationManager(this, accessor);
    }
    else
      return new NdRepositoryDefaultAuthorizationManager();
  }
  
  protected void setSessionId(Object id)
  {
    sessionId = id ;
  }
  
  protected void setRepositoryConfig(Hashtable rhConfigTable)
  {
    repositoryConfigTable = rhConfigTable;
  }
  
  protected void setRepositoryConfig(NdRmiRepositoryConfig rmiconfig)
  {
    repositoryConfig = rmiconfig;
  }

  protected void setUrl(String url)
  {
    rmiUrl = url;
  }
  
  protected NdRepositoryAccessor getRmiRepositoryAccessor()
  {
    return accessor;
  }
  
  String getRmiServerName()
  {
    return rmiServer;
  }
  
  /**
   * Call setRepositoryConfig(NdRmiRepositoryConfig) first, because that config is what the server
   * repository is created from.
   */
  protected void setRmiRepositoryAccessor(NdRepositoryAccessor rra)
  {
    accessor = rra;
    try{
      // On NdRepositoryException the error is only printed and sessionId keeps its previous value.
      sessionId = accessor.createServerRepository(repositoryConfig);
    }catch(RemoteException e){
      // The checked RemoteException is rethrown unchecked because this setter declares none.
      throw new NdWrappedRuntimeException(e);
	}  catch(NdRepositoryException e){
      ((NdWrappedException) e).printStackTrace();
	}
  }
  
  NdRmiRepository getRmiRepository()
  {
    return this;
  }
  
  Object getSessionId()
  {
    return sessionId;
  }
  
  String getRmiUrl()
  {
    return rmiUrl;
  }

  /**
  * Opens the connection with the server repository in the given mode, creating the server repository
  * first if no session exists yet.
  */
  public void openConnection(int mode) 
      throws com.quarilix.repository.base.NdRepositoryException
  {
    checkConnection();
    try {
      // closeConnection nulls the session, so reopening creates a fresh server repository.
      if (sessionId == null) { 
        // No server repository yet, must instantiate it in the server side
        sessionId = accessor.createServerRepository(rmiConnection);
      }
      accessor.openConnection(sessionId,mode);
      // This replaces any converter set through setRepositoryItemContentConverter.
      itemContentConverter = accessor.getItemContentConverter(sessionId);
      if (itemContentConverter != null) {
        itemContentConverter.openConnection(this);
      }
      serializationConverter = accessor.getSerializationConverter();
    } catch (RemoteException e) {
      throw new NdRmiEntryRepositoryException(e.getMessage(), this);
    }
    // The mode is recorded only after every remote call succeeds; on failure the previous mode
    // remains.
    repositoryMode = mode;
  }
  
  /**
  * Closes the connection with the server repository
  */
  public void closeConnection() 
    throws com.quarilix.repository.base.NdRepositoryException
  {
    checkConnection();
    try {
      accessor.closeConnection(sessionId);
    } catch (RemoteException e) {
      throw new NdRmiEntryRepositoryException(e.getMessage(), this);
    }
    // The session is cleared only after the server closed it. On RemoteException it is kept, so
    // the close can be retried.
    sessionId = null;
  }
  
  public int getRepositoryMode()
  {
    return repositoryMode;
  }
    
  /**
  * Repository listeners are not supported; this method does nothing.
  *
  * @param rl the <code>RepositoryListener</code> to be added.
  */
  public void addRepositoryListener(NdRepositoryListener rl)
  {
  }
  
  /**
  * Repository listeners are not supported; this method does nothing.
  *
  * @param rl the <code>RepositoryListener</code> to be removed.
  */
  public void removeRepositoryListener(NdRepositoryListener rl)
  {
  }
  
  /**
  * Returns the item content converter (serializer) object used by the current repository.
  *
  * The method returns <code>null</code> if the current repository does not use any item content converter.
  */  
  public NdRepositoryItemContentConverter getRepositoryItemContentConverter()
  {
    return itemContentConverter;
  }
  
  public void setRepositoryItemContentConverter( NdRepositoryItemContentConverter converter)
  {
    this.itemContentConverter = converter;
  }
  
  /*
  * Note that this interface builds a repository configuration object on first call, it does not
  * allow to redefine client side a new configuration for the server repository.
  */
  public NdRepositoryConfig getRepositoryConfig()
  {
    // The config is built once and cached without locking. It is assigned before the remote calls,
    // so if they throw, later calls return it without version manager settings.
    if(repositoryConfig == null) {
      repositoryConfig = new NdRepositoryConfig();
      // entries are locked on the server, in this session
      repositoryConfig.setRepositoryExplicitLockManagerFactory(new NdRepositoryExplicitLockManagerFactory(
              "com.quarilix.repository.rmi.NdRmiRepositoryExplicitLockManager", new Object[] { accessor, sessionId }));
      try {
        if(accessor.hasVersionManager(sessionId)) {
          NdRepositoryVersionManagerConfig versionManagerConfig = new NdRepositoryVersionManagerConfig();
          // The class is named by a string, so renaming NdRmiRepositoryVersionManager breaks this
          // only at run time.
          versionManagerConfig.setRepositoryVersionManagerFactory(
                  new NdRepositoryVersionManagerFactory( "com.quarilix.repository.rmi.NdRmiRepositoryVersionManager"));
          // feature 1: private workspace
          versionManagerConfig.setPrivateWorkspaceSupported( accessor.isFeatureSupported( sessionId, 1));
          // create a new rmi repository connection using informations from the current repository connection
          NdRmiVersioningRepositoryConnection rmiVersioningRepositoryConnection =
                  new NdRmiVersioningRepositoryConnection();
          ((NdAbstractRepositoryConnection) rmiVersioningRepositoryConnection).setUser(
                  ((NdAbstractRepositoryConnection) rmiConnection).getUser());
          // The versioning connection inherits only the user from the current connection.
          versionManagerConfig.setVersioningRepositoryConnection( rmiVersioningRepositoryConnection);
          repositoryConfig.setRepositoryVersionManagerConfig( versionManagerConfig);
        }
      } catch (Exception e) {
		// Wrapped unchecked because this getter declares no checked exceptions.
		throw new NdRepositoryRuntimeException( e);
      }
    }
    
    return repositoryConfig;
  }
  
  public NdRepositoryItemContentConverter getSerializationConverter()
  {
    return serializationConverter;
  }

  /**
  * This interface does not allow to redefine client side a new configuration for the server repository.
  */
  public void setRepositoryConfig(NdRepositoryConfig rhConfig) throws NdRepositoryException
  {
    // Always throws. The configuration can only be set through the protected NdRmiRepositoryConfig
    // overload.
    throw new NdRepositoryException( NdStrings.get( "CouldNotSetConfigurationInRmiRepository"));
  }

}
