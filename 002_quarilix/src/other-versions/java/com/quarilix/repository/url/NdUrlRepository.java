package com.quarilix.repository.url;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryEvent;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryExplicitLockManager;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryListener;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * This class implements the URL repository. Its location is the
 * repository name appended to a base URL.
 * 
 *  INHERITANCE: NdRepository
 */
public class NdUrlRepository extends NdUrlRepositoryDirectory implements NdRepository {

    /*
     **********************************
     ***     Static Constants       ***
     ***    (public and private)    ***
     **********************************
     */
    /** 
     * The following tag gives the base location of the repository.
     * The repository name is appended to the base location.
     * For example, for com.quarilix.repository.file.baselocation="C:/foo",
     * and Repository.Name="bif", the location of the URL repository
     * is "C:/foo/bif".
     * 
     *  @see #getRepositoryConfig()
     */
    public final static String REPOSITORY_BASE_LOCATION_TAG = "com.quarilix.repository.file.baselocation";

    /*
     ************************************
     ***    Instance Attributes       ***
     ***    (public and private)      ***
     ************************************
     */
    /** 
     * The base location of the url repository.
     */
    private String baseLocation;

    /** 
     * The name of the repository.
     */
    private String repositoryName;

    /** 
     * Contains the list of listeners for the repository.
     */
    private Vector listeners;

    /** 
     * Contains the list of repository configuration properties.
     * The key is the name of the configuration property.
     * If <code>config</code> is set, then this attribute will be null.
     */
    private Hashtable configTable;

    /** 
     * Contains the factory for creating repository entries.
     */
    private NdUrlRepositoryEntryFactory entryFactory;

    /** 
     * Contains the current repository mode
     */
    private int mode;

    /** 
     * Contains the repository entry name manager.
     */
    private NdUrlRepositoryEntryNameManager entryNameManager;

    /** 
     * The URL of the repository, built on first use.
     */
    private URL url2;

    private URL rootUrl;

    /** 
     * Contains the repository configuration object.
     * If <code>configTable</code> is set, then this attribute will be null.
     */
    private NdUrlRepositoryConfig config;

    /** 
     * Contains the repository implicit lock manager.
     */
    private NdRepositoryImplicitLockManager implicitLockManager;

    /** 
     * Contains the repository explicit lock manager.
     */
    private NdRepositoryExplicitLockManager explicitLockManager;

    /** 
     * Contains the repository authorization manager.
     */
    private NdRepositoryAuthorizationManager authorizationManager;

    /** 
     * Contains the repository version manager.
     */
    private NdRepositoryVersionManager versionManager;

    /** 
     * True if the connection is open.
     */
    private boolean connected;

    /*
     **************************
     ***    Constructors    ***
     **************************
     */
    /** 
     * This constructor constructs the Repository with the given
     * configuration object.
     *  
     * @param configObj the repository configuration object
     * @exception NdRepositoryException
     *  root repository exception
     */
    public NdUrlRepository(NdRepositoryConfig configObj) throws NdRepositoryException {
        // Throws ClassCastException for any other configuration type. Exactly one of config and
        // configTable is set per instance, and this constructor leaves configTable null.
        config = (NdUrlRepositoryConfig)configObj;

        baseLocation = config.getBaseLocation();
        repositoryName = config.getRepositoryName();

        // The name joins base location and repository name, for example "C:/foo" and "bif" give
        // "C:/foo/bif". The name manager is created lazily, so it is already usable this early.
        setName(getRepositoryEntryNameManager().createName(baseLocation +
                "/" + repositoryName));

        // These run after the configuration fields are set because they read config or
        // configTable. The implicit lock manager and authorization manager are not created here,
        // only on first use or by openConnection.
        createEntryFactory();
        createExplicitLockManager();
        createAttributeSupport();
    }

    /** 
     * This constructor constructs the object with the given configuration,
     * containing token/value pairs.
     *  
     * @param config the repository configuration table
     * @exception NdRepositoryException
     *  root repository exception
     */
    public NdUrlRepository(Hashtable config) throws NdRepositoryException {
        // This constructor leaves config null, so every create method falls back to the table
        // keys.
        baseLocation = (String)config.get(REPOSITORY_BASE_LOCATION_TAG);
        repositoryName = (String)config.get("com.quarilix.repository.base.repositoryname");
        this.configTable = config;
        setName(getRepositoryEntryNameManager().createName(baseLocation +
                "/" + repositoryName));

        createEntryFactory();
        createExplicitLockManager();
        createAttributeSupport();
    }

    /** 
     * Creates the repository entry factory.
     *  
     * @exception NdRepositoryException
     *  root repository exception
     */
    private void createEntryFactory() throws NdRepositoryException {
        String factoryClassName = null;
        Class entryFactoryClass = null;

        if (config != null) {
            factoryClassName = config.getEntryFactoryClassName();
        } else {
            factoryClassName = (String)configTable.get("com.quarilix.repository.base.entryfactoryclass");
        }

        // No configured class name means the default factory.
        if (factoryClassName != null) {
            try {
                // The class is loaded by name and must have a public no-argument constructor.
                // Failures are reported with this repository as the entry.
                entryFactoryClass = Class.forName(factoryClassName);
            } catch (Exception e) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString(
                        "CouldNotFindClass",
                        factoryClassName),
                    this,
                    e);
            }
        }

        if (entryFactoryClass != null) {
            try {
                entryFactory = (NdUrlRepositoryEntryFactory)entryFactoryClass.newInstance();
            } catch (Exception e) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotInstantiateClass",
                        factoryClassName),
                    this,
                    e);
            }
        } else {
            entryFactory = new NdUrlRepositoryDefEntryFactory();
        }
    }

    /** 
     * Creates the repository implicit lock manager.
     *  
     * @exception NdRepositoryException
     *  root repository exception
     */
    private void createImplicitLockManager() throws NdRepositoryException {
        String implicitLockManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryImplicitLockManagerFactory implicitLockManagerFactory = null;

        // With a configuration object only its factory is consulted, and with a table only the
        // class name key. If neither yields anything, the default implicit lock manager is used.
        if (config != null) {
            implicitLockManagerFactory = config.getRepositoryImplicitLockManagerFactory();
        } else {
            implicitLockManagerClassName = (String)configTable.get("com.quarilix.repository.base.lockmanagerclass");
        }

        if (implicitLockManagerFactory != null) {
            implicitLockManager = (NdRepositoryImplicitLockManager)implicitLockManagerFactory.newRepositoryImplicitLockManager();
        } else if (implicitLockManagerClassName != null) {
            try {
                lockManagerClass = Class.forName(implicitLockManagerClassName);
            } catch (Exception e) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotFindClass",
                        implicitLockManagerClassName),
                    this,
                    e);
            }

            if (lockManagerClass != null) {
                try {
                    implicitLockManager = (NdRepositoryImplicitLockManager)lockManagerClass.newInstance();
                } catch (Exception e) {
                    throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotInstantiateClass",
                            implicitLockManagerClassName),
                        this,
                        e);
                }
            }
        } else {
            implicitLockManager = new NdRepositoryDefaultImplicitLockManager();
        }
    }

    /** 
     * Creates the repository explicit lock manager.
     *  
     * @exception NdRepositoryException
     *  root repository exception
     */
    private void createExplicitLockManager() throws NdRepositoryException {
        String explicitLockManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryExplicitLockManagerFactory explicitLockManagerFactory = null;

        // Same lookup as for the implicit lock manager, except that when nothing is configured the
        // explicit lock manager stays null. getRepositoryExplicitLockManager then returns null.
        if (config != null) {
            explicitLockManagerFactory = config.getRepositoryExplicitLockManagerFactory();
        } else {
            explicitLockManagerClassName = (String)configTable.get("com.quarilix.repository.base.lockmanagerclass");
        }

        if (explicitLockManagerFactory != null) {
            explicitLockManager = (NdRepositoryExplicitLockManager)explicitLockManagerFactory.newRepositoryExplicitLockManager();
        } else if (explicitLockManagerClassName != null) {
            try {
                lockManagerClass = Class.forName(explicitLockManagerClassName);
            } catch (Exception e) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotFindClass",
                        explicitLockManagerClassName),
                    this,
                    e);
            }

            if (lockManagerClass != null) {
                try {
                    explicitLockManager = (NdRepositoryExplicitLockManager)lockManagerClass.newInstance();
                } catch (Exception e) {
                    throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotInstantiateClass",
                            explicitLockManagerClassName),
                        this,
                        e);
                }
            }
        } else {
            explicitLockManager = null;
        }
    }

    /** 
     * Creates the repository authorization manager and opens its connection.
     *  
     * @exception NdRepositoryException
     *  root repository exception
     */
    private void createAuthorizationManager() throws NdRepositoryException {
        String authorizationManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryAuthorizationManagerFactory authorizationManagerFactory = null;

        if (config != null) {
            authorizationManagerFactory = config.getRepositoryAuthorizationManagerFactory();
        } else {
            authorizationManagerClassName = (String)configTable.get("com.quarilix.repository.base.authorizationmanagerclass");
        }

        if (authorizationManagerFactory != null) {
            authorizationManager = (NdRepositoryAuthorizationManager)authorizationManagerFactory.newRepositoryAuthorizationManager();
        } else if (authorizationManagerClassName != null) {
            try {
                lockManagerClass = Class.forName(authorizationManagerClassName);
            } catch (Exception e) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotFindClass",
                        authorizationManagerClassName),
                    this,
                    e);
            }

            if (lockManagerClass != null) {
                try {
                    authorizationManager = (NdRepositoryAuthorizationManager)lockManagerClass.newInstance();
                } catch (Exception e) {
                    throw new NdUrlEntryRepositoryException(NdStrings.formatString("CouldNotInstantiateClass",
                            authorizationManagerClassName),
                        this,
                        e);
                }
            }
        } else {
            authorizationManager = new NdRepositoryDefaultAuthorizationManager();
        }

        // Every path ends here, so any authorization manager this method installs has its
        // connection opened against this repository. closeConnection is what closes it.
        authorizationManager.openConnection(this);
    }

    /*
     ************************************
     ***    NdRepository Methods      ***
     ************************************
     */
    /** 
     * Returns the local repository entry object.
     *  
     * @return the repository object.
     */
    NdUrlRepository getRepository() {
        return this;
    }

    /** 
     * Gets the repository entry factory.
     *  
     * @return the entry factory for the repository
     */
    public NdUrlRepositoryEntryFactory getRepositoryEntryFactory() {
        return entryFactory;
    }

    /** 
     * Opens the repository connection in the given mode.
     *  
     * @param flags the connection mode; only 0 is supported
     * @exception NdRepositoryException
     *  root repository exception
     */
    public void openConnection(int flags) throws NdRepositoryException {
        synchronized(this) {
            // Only mode 0 is accepted. Any other value throws before any state changes.
            if (flags != 0) {
                throw new NdUrlEntryRepositoryException(NdStrings.formatString("UnsupportedConnectionMode",
                        String.valueOf(flags)),
                    this);
            }

            mode = flags;

            // The entry factory is null after closeConnection, so reopening recreates it.
            if (entryFactory == null) {
                createEntryFactory();
            }

            // An existing implicit lock manager or authorization manager is replaced by a new one.
            // Absent ones stay absent until their getters create them.
            if (implicitLockManager != null) {
                createImplicitLockManager();
            }

            if (authorizationManager != null) {
                createAuthorizationManager();
            }

            connected = true;
        }
    }

    /** 
     * Closes the repository connection.
     *  
     * @exception NdRepositoryException
     *  root repository exception
     */
    public void closeConnection() throws NdRepositoryException {
        synchronized(this) {
            // Closing when not connected does nothing. The explicit lock manager and entry name
            // manager survive a close.
            if (connected) {
                if (authorizationManager != null) {
                    authorizationManager.closeConnection(this);
                    authorizationManager = null;
                }
                implicitLockManager = null;
                entryFactory = null;
                connected = false;
            }
        }
    }

    /** 
     * Returns the current repository mode.
     *  
     * @return the repository mode
     */
    public int getRepositoryMode() {
        return mode;
    }

    /** 
     * Adds a repository listener to the repository.
     *  
     * @param listener the listener to be added
     */
    public void addRepositoryListener(NdRepositoryListener listener) {
        synchronized(this) {
            // The list is created on first add. Duplicates are kept, so a listener added twice is
            // notified twice.
            if (listeners == null) {
                listeners = new Vector();
            }

            listeners.addElement(listener);
        }
    }

    /** 
     * Removes the repository listener from the repository.
     *  
     * @param listener the listener to be removed
     */
    public void removeRepositoryListener(NdRepositoryListener listener) {
        synchronized(this) {
            listeners.removeElement(listener);
        }
    }

    /** 
     * Fire the event to the repository listeners.
     *  
     * @param event the repository event to be fired
     */
    void fireRepositoryEvent(NdRepositoryEvent event) {
        NdRepositoryListener[] lst = null;

        // The listeners are copied under the lock and called outside it. A listener may therefore
        // add or remove listeners during the callback, and other threads are not blocked while it
        // runs.
        synchronized(this) {
            if (listeners != null) {
                lst = new NdRepositoryListener[listeners.size()];
                listeners.copyInto(lst);
            }
        }
        if (lst != null) {
            for (int i = 0; i < lst.length; i++) {
                lst[i].onRepositoryEvent(event);
            }
        }
    }

    /** 
     * Gets the repository's implicit lock manager, creating it if needed.
     *  
     * @return the entry implicit lock manager
     * @exception NdRepositoryException
     *  root repository exception
     */
    public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager() throws NdRepositoryException {
        synchronized(this) {
            // Created lazily, under the same lock as openConnection and closeConnection.
            if (implicitLockManager == null) {
                createImplicitLockManager();
            }
        }
        return implicitLockManager;
    }

    /** 
     * Gets the repository's explicit lock manager.
     *  
     * @return the entry explicit lock manager
     * @exception NdRepositoryException
     *  root repository exception
     */
    public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager() throws NdRepositoryException {
        return explicitLockManager;
    }

    /** 
     * Gets the repository's authorization manager, creating it if needed.
     *  
     * @return the entry authorization manager.
     * @exception NdRepositoryException
     *  root repository exception
     */
    public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException {
        synchronized(this) {
            if (authorizationManager == null) {
                createAuthorizationManager();
            }
        }
        return authorizationManager;
    }

    /** 
     * Gets the repository entry name manager, creating it if needed.
     *  
     * @return the entry name manager
     */
    public NdRepositoryEntryNameManager getRepositoryEntryNameManager() {
        synchronized(this) {
            if (entryNameManager == null) {
                entryNameManager = new NdUrlRepositoryEntryNameManager();
            }
        }

        return entryNameManager;
    }

    /** 
     * Gets the URL for the repository.
     *  
     * @return the repository URL
     * @exception MalformedURLException
     *  the URL was incorrectly formed
     * @exception NdRepositoryException
     *  root repository exception
     */
    protected URL getURL() throws MalformedURLException, NdRepositoryException {
        // Built once and then cached. A base such as "file:/C:/foo" with name "bif" gives
        // "file:/C:/foo/bif", while a base without a protocol the URL class knows makes the
        // constructor throw MalformedURLException.
        if (url2 == null) {
            url2 = new URL(baseLocation + "/" + repositoryName);
        }

        return url2;
    }

    /** 
     * Returns the repository configuration object, or the configuration
     * table of token/value pairs if no configuration object was given.
     *  
     * @return the repository initialization properties
     */
    public Object getRepositoryConfig() {
        // The returned type depends on which constructor was used, either an NdUrlRepositoryConfig
        // or a Hashtable, so callers must check which.
        if (config != null) {
            return config;
        }

        return configTable;
    }

    /** 
     * Gets the repository version manager.
     *  
     * @return the version manager
     */
    public NdRepositoryVersionManager getRepositoryVersionManager() {
        return versionManager;
    }

}
