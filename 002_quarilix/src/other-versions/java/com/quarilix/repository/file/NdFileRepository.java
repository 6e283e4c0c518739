package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultImplicitLockManager;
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
import com.quarilix.repository.base.NdRepositoryVersionUserIdNotFoundException;
import com.quarilix.repository.base.NdRepositoryVersionWorkSpaceNotPopulatedException;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryCmVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryNativeVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The repository is itself the root directory entry, at the base location joined with the
 * repository name. Managers are created partly at construction and partly on demand;
 * closeConnection discards some of them and openConnection or the getters rebuild them.
 */
public class NdFileRepository extends NdFileRepositoryDirectory implements NdRepository {
	
	/**
	 * Tag name for config tag containing base location of file repository.
	 */
	public static final String REPOSITORY_BASE_LOCATION_TAG = "com.quarilix.repository.file.baselocation";

	/**
	 * Tag name for config tag containing flag indicating that repository workspace is to be populated if it does not exist in hierarchy tree (CVS only).
	 */
	public static final String POPULATE_REPOSITORY_TAG = "com.quarilix.repository.file.populate";
	
	/**
	 * Tag name for config tag that allows a login name to be overridden in the config properties file.
	 * This is used, for example, by beans that are trying to open a workspace and need to do so using
	 * a different login than is specified in config properties.
	 */
	public static final String FILE_REPOSITORY_USER_ID = "file.repository.user.id";

	/**
	 * Tag name for config tag that allows a password to be overridden in the config properties file.
	 * This is used, for example, by beans that are trying to open a workspace and need to do so using
	 * a different password than is specified in config properties.
	 */
	public static final String FILE_REPOSITORY_USER_PASSWORD = "file.repository.user.password";

	private Vector repositoryListeners;
	private Hashtable configProperties;
	private NdFileRepositoryEntryFactory entryFactory;
	private int mode;
	private NdFileRepositoryEntryNameManager entryNameManager;
	private NdRepositoryVersionManager versionManager;
	private NdFileRepositoryConfig repositoryConfig;
	private NdRepositoryImplicitLockManager implicitLockManager;
	private NdRepositoryExplicitLockManager explicitLockManager;
	private NdRepositoryAuthorizationManager authorizationManager;
	private boolean connected;
	
	/**
	* Class constructor specifying the config to use.
	*
	* @param repConfig the config to use.
	*
	* @exception NdRepositoryException an error occurs creating the class.
	*/
	public NdFileRepository(NdRepositoryConfig repConfig) throws NdRepositoryException  {
		// A config object of any other type fails here with ClassCastException. This constructor
		// never reads the config file or the bean class, so the bean-class checks in
		// initVersionManager are skipped.
		repositoryConfig = (NdFileRepositoryConfig)repConfig;
		setEntryName(getRepositoryEntryNameManager().createName(repositoryConfig.getBaseLocation() + File.separator + ((NdRepositoryConfig)repositoryConfig).getRepositoryName()));
		setFile(new File(repositoryConfig.getBaseLocation() + File.separator + ((NdRepositoryConfig)repositoryConfig).getRepositoryName()));
		// Must run before initVersionManager, which rejects an empty user id when versioning is
		// configured.
		userId = repositoryConfig.getUserId();
		initEntryFactory();
		initVersionManager();
		// Must follow initVersionManager, because the explicit lock manager is chosen by whether a
		// version manager exists.
		initExplicitLockManager();
		createAttributeSupport();
		connected = false;
	}
	
	/**
	* Class constructor specifying the config properties defining the repository.
	*
	* @param config the config to use.
	*
	* @exception NdRepositoryException an error occurs creating the class.
	*/
	public NdFileRepository(Hashtable config) throws NdRepositoryException  {
		// String concatenation turns a missing location or name key into the literal text "null"
		// in the path. For example, base "/data/reps" and name "rules" give "/data/reps/rules" on
		// Unix.
		setEntryName(getRepositoryEntryNameManager().createName((String)config.get(REPOSITORY_BASE_LOCATION_TAG) + File.separator + (String)config.get("com.quarilix.repository.base.repositoryname")));
		setFile(new File((String)config.get(REPOSITORY_BASE_LOCATION_TAG) + File.separator + (String)config.get("com.quarilix.repository.base.repositoryname")));
		// Must be set before initEntryFactory. With no config object, the factory class name is
		// read from these properties.
		configProperties = config;
		
		// An empty or absent override leaves userId at "", so versioning would then be refused.
		String useId = (String)configProperties.get(FILE_REPOSITORY_USER_ID);
		if (useId != null && useId.length()>0)
			userId = useId;
		
		initEntryFactory();
		// Read before loadConfiguration, because both version-manager setup and workspace
		// population test the bean class.
		repositoryBeanClass = (String)configProperties.get("com.quarilix.repository.base.repositorybeanclass");
		loadConfiguration();
		
		// A CVS or BVS bean that ends up with no version manager means the loaded config defines
		// no versioning, so the connection is refused.
		if (repositoryBeanClass != null && versionManager==null) {
			if (repositoryBeanClass.equals("com.quarilix.repository.file.NdFileRepositoryCVSProperties") ||
				repositoryBeanClass.equals("com.quarilix.repository.file.NdFileRepositoryBVSProperties"))
				throw new NdRepositoryException(NdStrings.lookup("FileNonVersionConnectionNeeded"));
			}
		createAttributeSupport();
		connected = false;
	}

	/**
	 * The config object, when present, takes precedence over the properties table. With no class
	 * name, the default factory is used. A named class needs a public no-argument constructor.
	 */
	private void initEntryFactory ()  throws NdRepositoryException {
		String entFactName = null;
		if (repositoryConfig!=null)
			entFactName = ((NdRepositoryConfig)repositoryConfig).getEntryFactoryClassName();
		else
			entFactName = (String)configProperties.get("com.quarilix.repository.base.entryfactoryclass");
		
		Class factClass = null;
		if (entFactName != null) {
			try {
				factClass = Class.forName(entFactName);
				}
			catch (Exception e) {
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotFindClass", entFactName), this, e);
				}
			}
		if (factClass != null) {
			try {
				entryFactory = (NdFileRepositoryEntryFactory)factClass.newInstance();
				}
			catch (Exception e) {
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotInstantiateClass", entFactName), this, e);
				}
			}
		else
			entryFactory = new NdFileRepositoryDefEntryFactory();
		}	
			
	/**
	 * Callers reach this only with repositoryConfig set. The bean class must match the versioning
	 * kind, and a null bean class skips that check.
	 */
	private void initVersionManager () throws NdRepositoryException{
		NdRepositoryVersionManagerConfig versionMgrConfig = ((NdRepositoryConfig)repositoryConfig).getRepositoryVersionManagerConfig();
		if (versionMgrConfig != null) {
			// if no userId is specified in the config, we can't do versioning.
			// therefore, don't do this unless the user id is set.
			if (userId.length()==0) 
				throw new NdRepositoryVersionUserIdNotFoundException(NdStrings.lookup("CouldNotFindValidUserIdForVersioning"));
			
			// If bean class is not the one needed by CVS or BVS, throw exception
			if (versionMgrConfig instanceof NdRepositoryCmVersionManagerConfig) {
				if(repositoryBeanClass != null && !repositoryBeanClass.equals("com.quarilix.repository.file.NdFileRepositoryCVSProperties"))
					throw new NdRepositoryException(NdStrings.lookup("FileCvsConnectionNeeded"));
			} else if(versionMgrConfig instanceof NdRepositoryNativeVersionManagerConfig) {
				if(repositoryBeanClass != null && !repositoryBeanClass.equals("com.quarilix.repository.file.NdFileRepositoryBVSProperties"))
					throw new NdRepositoryException(NdStrings.lookup("FileBvsConnectionNeeded"));
				// Only the native (BVS) manager is given the user and a default serializer. A
				// serializer named in the config is kept.
				versionMgrConfig.setRepositoryUser(userId);
				if (versionMgrConfig.getVersionInfoSerializerClassName() == null)
					versionMgrConfig.setVersionInfoSerializerClassName("com.quarilix.repository.file.NdFileVersionInfoSerializer"); // Set default serializer
			}
			NdRepositoryVersionManagerFactory versionMgrFact = versionMgrConfig.getRepositoryVersionManagerFactory();
			if (versionMgrFact != null) {
				versionManager = (NdRepositoryVersionManager)versionMgrFact.newRepositoryVersionManager(this, versionMgrConfig);
				if (versionManager != null) 
					if (versionManager instanceof NdFileCMRepositoryVersionManager) {
						// For the CM manager, the repository config file entry is updated through
						// the version manager as soon as the manager is created.
						versionManager.update(lookupRepositoryEntry("com_quarilix_repository_config.cfg"), false);
					}
				}
		}
	}
		
	/**
	 * If the config file is absent, repositoryConfig stays null and neither the authorization nor
	 * the version manager is set up here.
	 */
	private void loadConfiguration() throws NdRepositoryException {
		try {
			File thisRep = getFile();
			if (thisRep.exists()) {
								
				if (repositoryConfig == null) {
										
                    File repConFile = new File (thisRep, "com_quarilix_repository_config.cfg");
					if (repConFile.exists() && repConFile.isFile()) {
						configFilePath = repConFile.getCanonicalPath();
						NdBaseRepositoryConfig repConfig = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(configFilePath);
						if (repConfig==null)
							throw new NdRepositoryException(NdStrings.formatOne("CouldNotLoadBaseRepositoryConfiguration", configFilePath));
						repositoryConfig = (NdFileRepositoryConfig)repConfig.getRepositoryConfig();
						}
					}
				if (repositoryConfig != null) {
					initAuthorizationManager();
					initVersionManager();
					}
				}
			else {
				// If bean class is CVSProperties then populate
				if(repositoryBeanClass != null && repositoryBeanClass.equals("com.quarilix.repository.file.NdFileRepositoryCVSProperties")) {
					String pop = (String)configProperties.get(POPULATE_REPOSITORY_TAG);
					// Any value other than "false", in any case, enables population. An absent
					// property makes a missing workspace an error.
					if (pop!=null && !pop.equalsIgnoreCase("false"))
						populateWorkspace();
					else
						throw new NdRepositoryVersionWorkSpaceNotPopulatedException(NdStrings.formatOne("WorkspaceNotPopulated", getName()));
				}
				else {
					String dirName = thisRep.getCanonicalPath();
					throw new NdFileEntryDoesNotExistRepositoryException(dirName, this);
				}      
			}
			}
		catch (IOException ioe) {
			throw new NdRepositoryException(ioe);
			}
		}
	
	// Populate the workspace, then load its configuration
	private void populateWorkspace() throws NdRepositoryException {
		String baseDir = (String)configProperties.get(REPOSITORY_BASE_LOCATION_TAG);
		File base = new File(baseDir);
		if (base.exists() && base.isDirectory()) {
			NdFileCVSRepositoryVersionManager verifier = new NdFileCVSRepositoryVersionManager();
			verifier.populateRepository(configProperties);
		} else {
			throw new NdRepositoryException(NdStrings.formatOne("RepositoryBaseDirectoryNotExist", baseDir));
		}
		File thisRep = getFile();
		if (thisRep.exists() && thisRep.isDirectory())
			loadConfiguration();
		else {
			throw new NdRepositoryException(NdStrings.formatTwo("FailedToPopulateRepository", configProperties.get("com.quarilix.repository.base.repositoryname"), baseDir));
		}
	}
	
	/**
	 * With no factory and no class name, the default implicit lock manager is used.
	 */
	private void initImplicitLockManager () throws NdRepositoryException {
		NdRepositoryImplicitLockManagerFactory implicitLockFact = null;
		String lockManagerClassName = null;
		
		if (repositoryConfig != null)
			implicitLockFact = ((NdRepositoryConfig)repositoryConfig).getRepositoryImplicitLockManagerFactory();
		else
			lockManagerClassName = (String)configProperties.get("com.quarilix.repository.base.lockmanagerclass");
		
		if (implicitLockFact != null)
			implicitLockManager = (NdRepositoryImplicitLockManager)implicitLockFact.newRepositoryImplicitLockManager();
		else if (lockManagerClassName != null) {
			Class lockClass = null;
			try {
				lockClass = Class.forName(lockManagerClassName);
				}
			catch (Exception e) {
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotFindClass", lockManagerClassName), this, e);
				} 
			if (lockClass != null) {
				try {
					implicitLockManager = (NdRepositoryImplicitLockManager)lockClass.newInstance();
					}
				catch (Exception e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotInstantiateClass", lockManagerClassName), this, e);
					}
				}
			}
		else
			implicitLockManager = new NdRepositoryDefaultImplicitLockManager();
			
		}
	
	private void initExplicitLockManager () throws NdRepositoryException {

		NdRepositoryExplicitLockManagerFactory explicitLockFact = null;
		String lockManagerClassName = null;
		
		if (repositoryConfig != null)
			explicitLockFact = ((NdRepositoryConfig)repositoryConfig).getRepositoryExplicitLockManagerFactory();
		else
			lockManagerClassName = (String)configProperties.get("com.quarilix.repository.base.lockmanagerclass");

		// Neither source configured means no explicit locking, and the getter returns null. Only
		// the config-object constructor calls this method, so the properties-table constructor
		// leaves the manager null.
		if (explicitLockFact == null && lockManagerClassName == null)
			explicitLockManager = null;
		else if (versionManager == null) {
			if (explicitLockFact != null)
				explicitLockManager = (NdRepositoryExplicitLockManager)explicitLockFact.newRepositoryExplicitLockManager();
			else if (lockManagerClassName != null) {
				Class lockClass = null;
				try {
					lockClass = Class.forName(lockManagerClassName);
					}
				catch (Exception e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotFindClass", lockManagerClassName), this, e);
					} 
				if (lockClass != null) {
					try {
						explicitLockManager = (NdRepositoryExplicitLockManager)lockClass.newInstance();
						}
					catch (Exception e) {
						throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotInstantiateClass", lockManagerClassName), this, e);
						}
					}
				}
			}
		else
			explicitLockManager = new NdRepositoryExplicitLockManager (){
				public void lockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
					if (entry instanceof NdRepositoryItem) {
						((NdFileRepositoryEntry)entry).getParentDirectory();
						getRepositoryVersionManager().checkOut((NdRepositoryItem)entry);
						}
					else
						throw new NdRepositoryException (NdStrings.lookup("CouldNotLockDirectoryEntry"));
					}
				public void unlockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
					if (entry instanceof NdRepositoryItem) {
						((NdFileRepositoryEntry)entry).getParentDirectory();
						getRepositoryVersionManager().checkIn((NdRepositoryItem)entry, null);
						}
					else
						throw new NdRepositoryException ();
					}
				public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry) throws NdRepositoryException {
					((NdFileRepositoryEntry)entry).getParentDirectory();
					return getRepositoryVersionManager().getEntryLockInfo(entry).getLockInfo();
					}
				};
			
		}

	private void initAuthorizationManager () throws NdRepositoryException {
		NdRepositoryAuthorizationManagerFactory authFact = null;
		String authMgrClassName= null;
		Class authClass = null;
		
			
		if (repositoryConfig != null)
			authFact = ((NdRepositoryConfig)repositoryConfig).getRepositoryAuthorizationManagerFactory();
		else
			authMgrClassName = (String)configProperties.get("com.quarilix.repository.base.authorizationmanagerclass");
		
		if (authFact != null)
			authorizationManager = (NdRepositoryAuthorizationManager)authFact.newRepositoryAuthorizationManager();
		else if (authMgrClassName != null) {
			try {
				authClass = Class.forName(authMgrClassName);
				}
			catch (Exception e) {
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotFindClass", authMgrClassName), this, e);
				} 
			if (authClass != null) {
				try {
					authorizationManager = (NdRepositoryAuthorizationManager)authClass.newInstance();
					}
				catch (Exception e) {
					throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotInstantiateClass", authMgrClassName), this, e);
					}
				}
			}
		else
			authorizationManager = new NdRepositoryDefaultAuthorizationManager();
			
		// The manager is opened against this repository here and closed in closeConnection. This
		// applies whichever source created it.
		authorizationManager.openConnection(this);
		}
	
	/**
	* Get Repository (i.e. file or directory) associated with this repository.
	* 
	* @return this repository object;
	*/
	NdFileRepository getRepository() {
		return this;
		}
	
	/**
	* Get Entry Factory associated with this repository.
	* 
	* @return repository entry factory.
	*/
	public NdFileRepositoryEntryFactory getRepositoryEntryFactory () {
		return entryFactory;
		}
	
	/**
	* Open the repository, checking that its directory exists and is readable.
	* 
	* @param openMode the open mode of the repository.
	* @exception NdRepositoryException an error occurs opening the repository.
	*/
	public void openConnection (int openMode) throws NdRepositoryException {
		// The mode is recorded even when the checks below then throw.
		mode = openMode;
		File entryFile = getFile();
		if (!entryFile.exists() || !entryFile.isDirectory() || !entryFile.canRead()) {
			String dirName = entryFile.getAbsolutePath();
			try {
				// The canonical path is only for the message. If it cannot be resolved, the
				// absolute path is used instead.
				dirName = entryFile.getCanonicalPath();
				}
			catch (IOException ioe) {
				}
			// The checks run from most to least basic, so the exception names the first failing
			// condition.
			if (!entryFile.exists())
				throw new NdFileEntryDoesNotExistRepositoryException(dirName, this);
			else if (!entryFile.isDirectory())
				throw new NdFileEntryNotDirRepositoryException(dirName, this);
			else if (!entryFile.canRead())
				throw new NdFileEntryRepositoryException(NdStrings.formatOne("CouldNotRead", dirName), this);
			}	
		// Rebuilds whatever closeConnection discarded, so a closed repository can be opened again.
		synchronized (this) {
			if (entryFactory==null)
				initEntryFactory();
			if(authorizationManager==null)
				initAuthorizationManager();
			if(implicitLockManager==null)
				initImplicitLockManager();
			connected = true;
			}
		}
	
	/**
	 * Disassociate this connection to the repository.
	 * 
	 * @exception NdRepositoryException an error occurs closing the connection.
	 */
	 public void closeConnection() throws NdRepositoryException {
		// The version manager and explicit lock manager survive closing. Calling this when not
		// connected does nothing except clear the flag.
		synchronized (this) {
			if (connected) {
				if (authorizationManager != null) {
					authorizationManager.closeConnection(this);
					authorizationManager = null;
					}
				implicitLockManager = null;
				entryFactory = null;
				}
			connected = false;
			}
		}
		
	/**
	* Get the mode this repository was opened in.
	* 
	* @return the repository open mode.
	* @see com.quarilix.repository.base.NdRepository#openConnection
	*/
	public int getRepositoryMode() {
		return mode;
		}
	
	/**
	* Add repository listener to this repository.
	* 
	* @param listener listener to add.
	*/
	public void addRepositoryListener (NdRepositoryListener listener) {
		synchronized(this) {
			if (repositoryListeners == null)
				repositoryListeners = new Vector ();
			repositoryListeners.addElement(listener);
			}
		}
	
	/**
	* Remove repository listener from this repository.
	* 
	* @param listener listener to remove.
	*/
	public void removeRepositoryListener (NdRepositoryListener listener) {
		synchronized(this) {
			if (repositoryListeners != null)
				repositoryListeners.removeElement(listener);
			}
		}
	
	/**
	 * Notify all listeners for repository transaction event.
	 * 
	 * @param evt the event to be sent.
	 */
	void fireRepositoryEvent(NdRepositoryEvent evt) {
		// The list is copied under the lock and the listeners are called outside it. A listener
		// can then add or remove listeners without ConcurrentModificationException. A listener
		// removed during dispatch still gets the current event. An exception from one listener
		// skips the rest.
		NdRepositoryListener listeners[] = null;
		synchronized (this) {
			if (repositoryListeners != null) {
				listeners = new NdRepositoryListener[repositoryListeners.size()];
				repositoryListeners.copyInto(listeners);
				}
			}
		if (listeners != null)
			for (int i=0; i<listeners.length; i++)
				listeners[i].onRepositoryEvent(evt);
		}
	
	/**
	* Get the repository implicit lock manager for this repository.
	* 
	* @return the implicit lock manager or null if one is not available.
	* @exception NdRepositoryException an error occurs getting the lock manager.
	*/
	public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager() throws NdRepositoryException{
		synchronized(this) {
			if (implicitLockManager == null)
				initImplicitLockManager();
			}
		return implicitLockManager;
		}
	
	/**
	* Get the repository explicit lock manager for this repository.
	* 
	* @return the explicit lock manager or null if one is not available.
	* @exception NdRepositoryException an error occurs getting the lock manager.
	* @see com.quarilix.repository.base.NdRepositoryExplicitLockManager
	*/
	public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager() throws NdRepositoryException{
		return explicitLockManager;
		}
	/**
	* Get the repository authorization manager for this repository.
	* 
	* @return the authorization manager or null if one is not available.
	* @exception NdRepositoryException an error occurs getting the authorization manager.
	* @see com.quarilix.repository.base.NdRepositoryAuthorizationManager
	*/
	 public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException{
		synchronized(this) {
			if (authorizationManager == null)
				initAuthorizationManager();
			}
		return authorizationManager;
		}
	
	/**
	 * Can be optionally overridden to get the repository entry name manager for this repository.
	 * The default entry manager always assumes the file system as the hierarchical entry system.
	 * 
	 * @return the name manager.
	 */
	public NdRepositoryEntryNameManager getRepositoryEntryNameManager() {
		synchronized(this) {
			if (entryNameManager==null)
				entryNameManager = new NdFileRepositoryEntryNameManager();
			}
		return entryNameManager;
		}
	
	/**
	 * Can be optionally overridden to get the repository version manager for this repository.
	 * 
	 * @return the version manager or <i>null</i> if not needed.
	 */
	public NdRepositoryVersionManager getRepositoryVersionManager() {
		return versionManager;
		}
	
	
	/**
	* Get an object that contains the properties that were used to connect to the repository.
	*
	* @return connection properties.
	*/
	public Object getRepositoryConfig() {
		// When built from a properties table, the table is returned even if a config object was
		// also loaded from the config file.
		if (configProperties != null)
			return configProperties;
		return repositoryConfig;
		}
	
	/**
	 * Field initializers run before each constructor body, so these defaults hold before the
	 * constructors read them.
	 */
	private String userId = "";
	private String configFilePath = ""; 
	private String repositoryBeanClass;
}
