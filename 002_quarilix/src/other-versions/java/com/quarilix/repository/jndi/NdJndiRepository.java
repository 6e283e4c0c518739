/*
 * Connects to a JNDI directory tree used as a repository, and holds its context, entry factory,
 * listeners and version, lock and authorization managers. One constructor takes a ready
 * configuration. The other takes raw JNDI arguments and reads a configuration stored as an entry
 * inside the repository itself. openConnection then builds the context and entry factory, plus any
 * implicit lock or authorization manager that is still missing. closeConnection drops those again
 * but keeps the version and explicit lock managers, so a later open reuses them. Subclasses supply
 * the name manager used for every lookup, and shared state changes under the object's monitor.
 */
package com.quarilix.repository.jndi;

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
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;

import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.naming.directory.Attributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;

/**
 * An {@link NdJndiRepository} is the entry point for a connection to a
 * JNDI-based repository. It implements the {@link NdRepository} interface and
 * extends {@link NdJndiRepositoryDirectory}. It holds the JNDI context of the
 * repository together with its entry factory and its version, lock and
 * authorization managers.
 *
 * @see NdRepository
 * @see NdRepositoryEntryNameManager
 * @see NdRepositoryVersionManager
 */
public abstract class NdJndiRepository extends NdJndiRepositoryDirectory implements NdRepository, NdJndiRepositoryConstants {
    /**
     * JNDI environment passed to every InitialDirContext and read for the class-name keys.
     * closeConnection never clears it, so a reopen uses the same settings.
     */
    private Hashtable jndiArgs;
    /**
     * Null until openConnection succeeds and again after closeConnection. Otherwise it holds
     * either the initial context itself or the named subcontext found under it.
     */
    private Context repDirContext;
    private String repositoryType;
    /**
     * -1 marks a repository that is not open. openConnection stores the caller's mode here.
     */
    private int repositoryMode;
    /**
     * Created on each openConnection, from the configured class or the bindings default, and
     * cleared on close.
     */
    private NdJndiRepositoryEntryFactory entryFactory;

    /**
     * Created on the first addRepositoryListener; null until then.
     */
    private Vector repositoryListeners;
    /**
     * Set only during construction and never cleared. It is null when no version manager factory
     * is configured, and whether it is null decides which explicit lock manager is built.
     */
    private NdRepositoryVersionManager versionManager;
    private NdRepositoryImplicitLockManager implicitLockManager;
    private NdRepositoryExplicitLockManager explicitLockManager;
    private NdRepositoryAuthorizationManager authorizationManager;
    private NdJndiRepositoryConfig repositoryConfig;
    /**
     * Guards closeConnection, so a second close or a close before open does nothing.
     */
    private boolean connected;

    /**
     * Construct a new NdJndiRepository object from a repository configuration.
     * The JNDI arguments are taken from the configuration, and the version
     * manager and explicit lock manager are created from it.
     *
     * @param config the configuration of this repository, an {@link NdJndiRepositoryConfig}
     */
    public NdJndiRepository(NdRepositoryConfig config) throws NdRepositoryException {
        super(null, null);
        // The cast requires an NdJndiRepositoryConfig; any other configuration type fails here
        // with a ClassCastException.
        repositoryConfig = (NdJndiRepositoryConfig) config;
        repDirContext = null;
        entryFactory = null;
        repositoryMode = -1;
        jndiArgs = ((NdJndiRepositoryConfig) config).getJndiArgs();
        // The version manager must exist before the explicit lock manager is built, because
        // initExplicitLockManager branches on it. Implicit lock and authorization managers wait
        // for openConnection or their getters.
        initVersionManager();
        initExplicitLockManager();
        // Without the type argument the repository falls back to ATTRIBUTE_REPOSITORY,
        // "attribute-based".
        repositoryType =
                (String) jndiArgs.get(NdJndiRepository.REPOSITORY_TYPE_TAG);
        if (repositoryType == null)
            repositoryType = NdJndiRepository.ATTRIBUTE_REPOSITORY;
        connected = false;
        // Only this constructor sets the flag, so getRepositoryConfig returns the configuration
        // object here and the JNDI Hashtable for the other constructor.
        useConfig = true;
    }


    /**
     * Construct a new NdJndiRepository object from JNDI arguments. The
     * repository configuration, if any, is read from the repository itself.
     *
     * @param jndiArgs the {@link Hashtable} containing the name/value pair
     * arguments for accessing the JNDI-based repository system
     */
    public NdJndiRepository(Hashtable jndiArgs)
            throws NdRepositoryException {
        super(null, null);
        this.repDirContext = null;
        this.entryFactory = null;
        this.repositoryMode = -1;
        this.jndiArgs = jndiArgs;

        repositoryType =
                (String) jndiArgs.get(NdJndiRepository.REPOSITORY_TYPE_TAG);
        if (repositoryType == null)
            repositoryType = NdJndiRepository.ATTRIBUTE_REPOSITORY;
        connected = false;

        // Loading the stored configuration first lets initExplicitLockManager see the
        // repositoryConfig and versionManager it may set. If nothing is found, the lock manager
        // falls back on the JNDI arguments. This runs during the superclass constructor call of
        // any subclass.
        loadConfigFromRepository();
        initExplicitLockManager();
    }

    NdJndiRepository getRepository() {
        return this;
    }

    protected Context getRepDirContext() {
        return repDirContext;
    }

    /**
     * Returns the repository's JNDI context, which is null while the repository is not open.
     */
    public Object getRepEntry() {
        return repDirContext;
    }

    public int getRepositoryMode() {
        return repositoryMode;
    }

    public String getRepositoryType() {
        return repositoryType;
    }


    public NdJndiRepositoryEntryFactory getRepositoryEntryFactory() {
        return entryFactory;
    }

    /**
     * Resolution order: a factory from the configuration, else a class named by the
     * lockmanagerclass JNDI argument, else the default manager. When a configuration exists the
     * argument is never read, so a configuration without a factory yields the default.
     */
    private void initImplicitLockManager() throws NdRepositoryException {
        String lockManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryImplicitLockManagerFactory lockManagerFactory = null;
        if (repositoryConfig != null)
            lockManagerFactory =
                    ((NdRepositoryConfig)
                            repositoryConfig).getRepositoryImplicitLockManagerFactory();
        else
            lockManagerClassName =
                    (String)
                            jndiArgs.get("com.quarilix.repository.base.lockmanagerclass");
        if (lockManagerFactory != null) {
            implicitLockManager =
                    (NdRepositoryImplicitLockManager)
                            lockManagerFactory.newRepositoryImplicitLockManager();
            return;
        }
        if (lockManagerClassName != null) {
            try {
                lockManagerClass = Class.forName(lockManagerClassName);
            } catch (Exception e) {
                // A missing class is wrapped with the CouldNotFindClass message naming it, keeping
                // the cause.
                throw new NdJndiEntryRepositoryException(
                        NdStrings.format("CouldNotFindClass", lockManagerClassName),
                        (NdJndiRepository) this,
                        e);
            }
        }
        if (lockManagerClass != null)
            try {
                implicitLockManager =
                        (NdRepositoryImplicitLockManager) lockManagerClass.newInstance();
                return;
            } catch (Exception e) {
                // This also catches a ClassCastException from an instantiated class that is not an
                // implicit lock manager.
                throw new NdJndiEntryRepositoryException(
                        NdStrings.format("CouldNotInstantiateClass", lockManagerClassName),
                        (NdJndiRepository) this,
                        e);
            }
        // Reached only when neither a factory nor a class name was found.
        implicitLockManager = new NdRepositoryDefaultImplicitLockManager();
    }

    /**
     * Leaves explicitLockManager null when neither a factory nor a class name is configured, even
     * if a version manager exists. When both a version manager and some setting are present, the
     * setting only selects this path and the delegating manager below is used instead.
     */
    private void initExplicitLockManager() throws NdRepositoryException {
        String lockManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryExplicitLockManagerFactory lockManagerFactory = null;
        if (repositoryConfig != null)
            lockManagerFactory =
                    ((NdRepositoryConfig) repositoryConfig).getRepositoryExplicitLockManagerFactory();
        else
            lockManagerClassName =
                    (String)
                            jndiArgs.get("com.quarilix.repository.base.lockmanagerclass");

        if (lockManagerFactory == null && lockManagerClassName == null) {
            explicitLockManager = null;
            return;
        }

        // Without version control, the configured factory or class supplies the explicit lock
        // manager, tried in that order.
        if (versionManager == null) {
            if (lockManagerFactory != null) {
                explicitLockManager =
                        (NdRepositoryExplicitLockManager)
                                lockManagerFactory.newRepositoryExplicitLockManager();
                return;
            }
            if (lockManagerClassName != null) {
                try {
                    lockManagerClass = Class.forName(lockManagerClassName);
                } catch (Exception e) {
                    throw new NdJndiEntryRepositoryException(
                            NdStrings.format("CouldNotFindClass", lockManagerClassName),
                            (NdJndiRepository) this,
                            e);
                }
            }
            if (lockManagerClass != null)
                try {
                    explicitLockManager =
                            (NdRepositoryExplicitLockManager) lockManagerClass.newInstance();
                    return;
                } catch (Exception e) {
                    throw new NdJndiEntryRepositoryException(
                            NdStrings.format("CouldNotInstantiateClass", lockManagerClassName),
                            (NdJndiRepository) this,
                            e);
                }
        } else {
            // Lock manager that delegates locking of items to the version manager
            explicitLockManager =
                    new NdRepositoryExplicitLockManager() {
                        // Only items can be locked: locking checks the item out through the
                        // version manager, and directory entries are refused with
                        // CouldNotLockDirectoryEntry. The cast requires a JNDI entry.
                        public void lockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
                            if (entry instanceof NdRepositoryItem) {
                                NdJndiRepositoryEntry jndiEntry =
                                        (NdJndiRepositoryEntry) entry;
                                jndiEntry.getDirectory();
                                // The version manager is read through the getter at call time, not
                                // captured when this object was built.
                                getRepositoryVersionManager().checkOut((NdRepositoryItem) entry);
                            } else {
                                throw new NdRepositoryException(NdStrings.getString("CouldNotLockDirectoryEntry"));
                            }
                        }

                        public void unlockEntry(NdRepositoryEntry entry) throws NdRepositoryException {
                            if (entry instanceof NdRepositoryItem) {
                                NdJndiRepositoryEntry jndiEntry =
                                        (NdJndiRepositoryEntry) entry;
                                jndiEntry.getDirectory();
                                // Unlocking checks the item back in, passing null as the second
                                // argument.
                                getRepositoryVersionManager().checkIn((NdRepositoryItem) entry, null);
                            } else {
                                // Unlike lockEntry, this refusal carries no message.
                                throw new NdRepositoryException();
                            }
                        }

                        // No item check here, so lock info for directory entries is also asked of
                        // the version manager.
                        public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry) throws NdRepositoryException {
                            NdJndiRepositoryEntry jndiEntry =
                                    (NdJndiRepositoryEntry) entry;
                            jndiEntry.getDirectory();
                            return getRepositoryVersionManager().getEntryLockInfo(entry).getLockInfo();
                        }
                    };
        }
    }

    /**
     * Every successful path ends by opening the chosen manager on this repository. When called
     * from loadConfigFromRepository, that happens during construction, before openConnection runs.
     */
    private void initAuthorizationManager() throws NdRepositoryException {
        // Without a config, the class named by the authorizationmanagerclass argument is
        // instantiated. A class that is not an authorization manager is reported as
        // CouldNotInstantiateClass.
        String lockManagerClassName = null;
        Class lockManagerClass = null;
        NdRepositoryAuthorizationManagerFactory authorizationManagerFactory = null;
        if (repositoryConfig != null)
            authorizationManagerFactory =
                    ((NdRepositoryConfig) repositoryConfig).getRepositoryAuthorizationManagerFactory();
        else
            lockManagerClassName =
                    (String)
                            jndiArgs.get("com.quarilix.repository.base.authorizationmanagerclass");
        if (authorizationManagerFactory != null) {
            authorizationManager =
                    (NdRepositoryAuthorizationManager)
                            authorizationManagerFactory.newRepositoryAuthorizationManager();
        } else {
            if (lockManagerClassName != null) {
                try {
                    lockManagerClass = Class.forName(lockManagerClassName);
                } catch (Exception e) {
                    throw new NdJndiEntryRepositoryException(
                            NdStrings.format("CouldNotFindClass", lockManagerClassName),
                            (NdJndiRepository) this,
                            e);
                }
            }
            if (lockManagerClass != null)
                try {
                    authorizationManager =
                            (NdRepositoryAuthorizationManager) lockManagerClass.newInstance();
                } catch (Exception e) {
                    throw new NdJndiEntryRepositoryException(
                            NdStrings.format("CouldNotInstantiateClass", lockManagerClassName),
                            (NdJndiRepository) this,
                            e);
                }
            else
                authorizationManager = new NdRepositoryDefaultAuthorizationManager();
        }
        // openConnection and the getter only call this while the field is null, so a manager
        // opened during construction is not opened a second time.
        authorizationManager.openConnection(this);
    }

    /**
     * Steps run in order: context, optional named subcontext, entry factory, mode and type, then
     * any missing implicit lock and authorization managers. The monitor keeps concurrent opens,
     * closes and lazy getters from interleaving.
     */
    public void openConnection(int repositoryMode) throws NdRepositoryException {
        synchronized (this) {
            try {
                // A fresh initial context is made on each open from the unchanged JNDI arguments.
                InitialContext ctx = new InitialDirContext(jndiArgs);
                String repName =
                        (String) jndiArgs.get("com.quarilix.repository.base.repositoryname");
                // With a repository name, the name is built and converted by the subclass name
                // manager and looked up under the initial context. Without one, the initial
                // context is the repository root.
                if (repName != null) {
                    Object resObj =
                            ctx.lookup(
                                    getRepositoryEntryNameManager()
                                            .convertName(
                                                    getRepositoryEntryNameManager().createName(repName)));
                    // A lookup that resolves to anything but a Context is rejected with
                    // EntryIsNotRepository.
                    if (!(resObj instanceof Context))
                        throw new NdJndiEntryRepositoryException(
                                NdStrings.format("EntryIsNotRepository", repName), this);
                    repDirContext = (Context) resObj;
                } else
                    repDirContext = ctx;
                String factoryClassName =
                        (String) jndiArgs.get("com.quarilix.repository.base.entryfactoryclass");
                if (factoryClassName != null) {
                    Object factoryObj = null;
                    Class factoryClass = null;
                    try {
                        factoryClass = Class.forName(factoryClassName);
                    } catch (Exception e) {
                        throw new NdJndiEntryRepositoryException(
                                NdStrings.format("CouldNotFindClass", factoryClassName), this, e);
                    }
                    try {
                        // A loaded class that is not an NdJndiRepositoryEntryFactory fails this
                        // cast and is reported as CouldNotInstantiateClass.
                        entryFactory = (NdJndiRepositoryEntryFactory) factoryClass.newInstance();
                    } catch (Exception e) {
                        throw new NdJndiEntryRepositoryException(
                                NdStrings.format("CouldNotInstantiateClass", factoryClassName),
                                this,
                                e);
                    }
                } else {
                    entryFactory = new NdJndiRepositoryBindingsEntryFactory();
                }
                this.repositoryMode = repositoryMode;
                // Recomputed on each open because closeConnection sets repositoryType to null.
                repositoryType =
                        (String) jndiArgs.get(NdJndiRepository.REPOSITORY_TYPE_TAG);
                if (repositoryType == null)
                    repositoryType = NdJndiRepository.ATTRIBUTE_REPOSITORY;
                if (implicitLockManager == null) {
                    initImplicitLockManager();
                }
                if (authorizationManager == null) {
                    initAuthorizationManager();
                }
                // Set only after every step has succeeded, so a failed open leaves the repository
                // marked closed.
                connected = true;
            } catch (NdRepositoryException re) {
                // Repository exceptions are rethrown as they are, so their own messages are not
                // wrapped again.
                throw re;
            } catch (Exception e) {
                // Other failures, such as NamingException from the context or the lookup, become
                // CouldNotOpenRepository with the cause attached.
                throw new NdJndiEntryRepositoryException(
                        NdStrings.getString("CouldNotOpenRepository"),
                        this,
                        e);
            }
        }
    }

    public void closeConnection() throws NdRepositoryException {
        synchronized (this) {
            if (connected) {
                // The authorization manager is closed on this repository before the field is
                // dropped. The next open therefore creates and opens a new one.
                if (authorizationManager != null)
                    authorizationManager.closeConnection(this);
                authorizationManager = null;
                implicitLockManager = null;
                entryFactory = null;
                repDirContext = null;
                repositoryType = null;
                repositoryMode = -1;
                connected = false;
            }
        }
    }


    /**
     * Duplicates are not checked: a listener added twice is notified twice per event.
     */
    public void addRepositoryListener(NdRepositoryListener listener) {
        synchronized (this) {
            if (repositoryListeners == null)
                repositoryListeners = new Vector();
            repositoryListeners.addElement(listener);
        }
    }


    /**
     * Vector.removeElement drops only the first occurrence, and an unknown listener is ignored.
     */
    public void removeRepositoryListener(NdRepositoryListener listener) {
        synchronized (this) {
            if (repositoryListeners != null)
                repositoryListeners.removeElement(listener);
        }
        return;
    }


    /**
     * The listeners are copied into an array under the monitor and then called outside it. A
     * listener may therefore add or remove listeners without changing the current round, and no
     * lock is held during callbacks.
     */
    void fireRepositoryEvent(NdRepositoryEvent event) {
        NdRepositoryListener[] repListeners = null;
        synchronized (this) {
            if (repositoryListeners != null) {
                repListeners =
                        new NdRepositoryListener[repositoryListeners.size()];
                repositoryListeners.copyInto(repListeners);
            }
        }
        if (repListeners != null) {
            // An exception thrown by a listener ends the loop, so later listeners miss that event.
            for (int x = 0; x < repListeners.length; ++x)
                repListeners[x].onRepositoryEvent(event);
        }
        return;
    }

    /**
     * Precondition: repositoryConfig is non-null. The raw-arguments constructor only calls this
     * after a configuration was loaded. If no version manager factory is configured,
     * versionManager stays null.
     */
    private void initVersionManager() throws NdRepositoryException {
        NdRepositoryVersionManagerFactory versionManagerFactory;
        NdRepositoryVersionManagerConfig versionManagerConfig;

        versionManagerConfig =
                ((NdRepositoryConfig) repositoryConfig).getRepositoryVersionManagerConfig();
        if (versionManagerConfig != null) {
            // set principal
            versionManagerConfig.setRepositoryUser((String) jndiArgs.get(REPOSITORY_USER_TAG));
            // A configuration that names no version-info serializer gets the LDAP serializer
            // class.
            if (versionManagerConfig.getVersionInfoSerializerClassName() ==
                    null)
                versionManagerConfig.setVersionInfoSerializerClassName("com.quarilix.repository.jndi.NdLdapVersionInfoSerializer");
            versionManagerFactory =
                    versionManagerConfig.getRepositoryVersionManagerFactory();
            if (versionManagerFactory != null)
                versionManager =
                        (NdRepositoryVersionManager)
                                versionManagerFactory.newRepositoryVersionManager(this, versionManagerConfig);
        }

    }

    /**
     * Reads an XML-free text configuration stored in the innovatorItemContent attribute of a fixed
     * config entry in the repository. If one is parsed, the version and authorization managers are
     * built from it.
     */
    private void loadConfigFromRepository() throws NdRepositoryException {
        String repName =
                (String) jndiArgs.get("com.quarilix.repository.base.repositoryname");
        try {
            // This context and subcontext serve only to read the configuration and are not kept;
            // openConnection looks them up again.
            InitialContext ctx = new InitialDirContext(jndiArgs);
            Context repCtx;
            if (repName != null) {
                Object resObj =
                        ctx.lookup(
                                getRepositoryEntryNameManager()
                                        .convertName(
                                                getRepositoryEntryNameManager().createName(repName)));
                if (!(resObj instanceof Context))
                    throw new NdJndiEntryRepositoryException(
                            NdStrings.format("EntryIsNotRepository", repName), this);
                repCtx = (Context) resObj;
            } else
                repCtx = ctx;
            // look up the configuration object in the repository.
            String[] attribIds = {"innovatorItemContent"};
            // The config entry name goes through the same subclass name manager as the repository
            // name.
            String configEntryName =
                    getRepositoryEntryNameManager()
                            .convertName(
                                    getRepositoryEntryNameManager().createName(
                                            ".com_quarilix_repository_config_object"));
            Attributes resObj =
                    ((DirContext) repCtx).getAttributes(configEntryName, attribIds);
            NdBaseRepositoryConfig baseConfig = null;
            if (resObj != null) {
                String content = (String) resObj.get("innovatorItemContent").get();
                // A null or empty attribute value leaves baseConfig null, so no configuration is
                // used.
                if (content != null && content.length() > 0) {
                    StringBuffer stringBuffer = new StringBuffer(content);
                    baseConfig =
                            NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(stringBuffer);
                }
            }
            // repositoryConfig changes only when a stored configuration was actually parsed.
            if (baseConfig != null)
                repositoryConfig =
                        (NdJndiRepositoryConfig)
                                baseConfig.getRepositoryConfig();
        } catch (NamingException e) {
            // Do nothing, config doesnt have to be present.
        }
        // The managers are built only from a configuration. Without one, openConnection or the
        // getters build them later from the JNDI arguments.
        if (repositoryConfig != null) {
            initVersionManager();
            initAuthorizationManager();
        }

    }


    /**
     * The implicit lock manager is created on first request under the monitor, so two threads
     * cannot both build it.
     */
    public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager() throws NdRepositoryException {
        synchronized (this) {
            if (implicitLockManager == null) {
                initImplicitLockManager();
            }
        }
        return implicitLockManager;
    }

    /**
     * Not created lazily: returns whatever construction produced, which may be null.
     */
    public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager() throws NdRepositoryException {
        return explicitLockManager;
    }

    /**
     * The authorization manager is created and opened on first request under the monitor,
     * including after a close cleared it.
     */
    public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager() throws NdRepositoryException {
        synchronized (this) {
            if (authorizationManager == null) {
                initAuthorizationManager();
            }
        }
        return authorizationManager;
    }

    public NdRepositoryVersionManager getRepositoryVersionManager() {
        return versionManager;
    }

    /**
     * Callers get either an NdJndiRepositoryConfig or the JNDI Hashtable, depending on which
     * constructor ran, and must check the type.
     */
    public Object getRepositoryConfig() {
        if (useConfig)
            return repositoryConfig;
        return jndiArgs;
    }

    /**
     * Called from the raw-arguments constructor before any subclass constructor body has run.
     * Implementations must therefore not rely on subclass instance fields being initialized.
     */
    public abstract NdRepositoryEntryNameManager getRepositoryEntryNameManager();

    /**
     * Field initializers run before the constructor body, so the true set by the config-based
     * constructor is not overwritten.
     */
    private boolean useConfig = false;
}
