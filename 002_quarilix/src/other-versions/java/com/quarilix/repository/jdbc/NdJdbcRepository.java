package com.quarilix.repository.jdbc;

import com.quarilix.objects.dotnet.DotNetSupport;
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
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryExplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryImplicitLockManagerFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;
import com.quarilix.util.NdBaseObject;

import java.lang.reflect.Constructor;
import java.util.Hashtable;
import java.util.Vector;

/** 
 * NdJdbcRepository class
 * An NdJdbcRepository is an item-based repository backed up by a JDBC database.
 */
public class NdJdbcRepository extends NdJdbcRepositoryDirectory 
    implements NdRepository
{
    
    // Parameters for constructing repository through config table

    public static final String JDBC_DRIVER              = "JDBC.driver";
    public static final String JDBC_DATABASE_URL        = "JDBC.database.url";
    public static final String JDBC_USERNAME            = "JDBC.username";
    public static final String JDBC_PASSWORD            = "JDBC.password";
    public static final String JDBC_REPOSITORY_TABLE    = "JDBC.repository.table";
    /**
     * The value is an accessor class name; a name without a dot that is not found as given is also
     * tried in com.quarilix.repository.jdbc.
     */
    public static final String JDBC_ACCESSOR_CLASS      = "JDBC.accessor.class";
    
    /**
     * Loaded by name only when no accessor class is configured, the driver name starts with
     * "oracle" and the code is not running on .NET.
     */
    private static final String ORACLE_ACCESSOR_CLASS   =
	    "com.quarilix.repository.jdbc.NdOracleJdbcRepositoryAccessor";
    

    // PRIVATE instance variables

    private Vector listeners;
    private Hashtable configTable;
    private NdJdbcRepositoryAccessor accessor;
    private int repositoryMode;
    private NdJdbcRepositoryEntryNameManager entryNameManager;
    private NdJdbcRepositoryConfig jdbcConfig;
    private NdRepositoryVersionManager versionManager;
    private NdRepositoryAuthorizationManager authorizationManager;
    private boolean connected;

    private NdRepositoryImplicitLockManager implicitLockManager;
    private NdRepositoryExplicitLockManager explicitLockManager;

    
    /** 
     * NdJdbcRepository constructor
     * Initializes a new instance of the NdJdbcRepository class.
     * A JDBC url must be set in the configuration.
     * 
     * @param config the database connection configuration
     * @exception NdRepositoryException (a JDBC url was not set)
     */
    public NdJdbcRepository(NdRepositoryConfig config) throws NdRepositoryException
    {
        // The cast requires an NdJdbcRepositoryConfig; any other NdRepositoryConfig fails here
        // with a ClassCastException.
        jdbcConfig = (NdJdbcRepositoryConfig)config;
        if (jdbcConfig.getJdbcUrl() == null)
            throw new NdJdbcEntryRepositoryException(
                NdStrings.formatWithOne("ParameterNotSet", "JDBC_DATABASE_URL"), this);
        // This is the first use of the entry name manager, which is created on demand.
        setName(getRepositoryEntryNameManager().createName(
            ((NdRepositoryConfig)jdbcConfig).getRepositoryName()));
        // jdbcConfig is already set, so the accessor and driver names come from the config object,
        // not from a table.
        initAccessor();
        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = ((NdRepositoryConfig)jdbcConfig).
            getRepositoryVersionManagerConfig();
        String userId = jdbcConfig.getJdbcUserName();
        // initVersionManager sets the user again and rejects a missing or empty one whenever a
        // version manager config is present.
        if (repositoryVersionManagerConfig != null && userId != null)
            repositoryVersionManagerConfig.setRepositoryUser(userId);

        // the version manager must be set before the explicit lock manager
        // is initialized
        initVersionManager();
        initExplicitLockManager();

        // mark as not connected
        connected = false;
    }


    /** 
     * NdJdbcRepository constructor
     * Initializes a new instance of the NdJdbcRepository class.
     * A JDBC url must be set in the configuration table; the remaining
     * configuration is looked up through the repository accessor.
     * 
     * @param config the database connection configuration
     * @exception NdRepositoryException (JDBC parameters are
     *     missing or incorrect)
     */
    public NdJdbcRepository(Hashtable config) throws NdRepositoryException
    {
        if ((String)config.get(JDBC_DATABASE_URL) == null)
            throw new NdJdbcEntryRepositoryException(
                NdStrings.formatWithOne("ParameterNotSet", "JDBC_DATABASE_URL"), this);
        setName(getRepositoryEntryNameManager().createName(
            (String)config.get("com.quarilix.repository.base.repositoryname")));
        configTable = config;
        // The accessor must exist before initFromConfigTable, which looks up the config through
        // it. jdbcConfig is still null here, so the accessor and driver names are read from the
        // table.
        initAccessor();
        initFromConfigTable();
        // mark as not connected
        connected = false;
    }
    
    
    /**
     * Returns the first public one-argument constructor whose parameter type passes
     * NdBaseObject.isAssignableFrom against NdJdbcRepository, or null when none does.
     */
    private static Constructor findRepositoryConstructor(Class cls)
    {
        Constructor ctor = null;
        Constructor[] ctors = cls.getConstructors();
        for (int i = 0; i < ctors.length; i++)
        {
            Class[] params = ctors[i].getParameterTypes();
            if (params.length == 1 && NdBaseObject.isAssignableFrom(params[0], 
                NdJdbcRepository.class))
            {
                ctor = ctors[i];
                break;
            }
        }
        return (ctor);
    }
    
    
    /**
     * Chooses the accessor in this order: a configured accessor class, then the Oracle accessor
     * when the driver name starts with "oracle" outside .NET, then
     * NdDefaultJdbcRepositoryAccessor. The config object is used when present, otherwise the
     * config table.
     */
    private void initAccessor() throws NdRepositoryException
    {
        String accessorName = null;
        Class cls = null;
        if (jdbcConfig != null)
            accessorName = jdbcConfig.getJdbcAccessorClassName();
        else
            accessorName = (String)configTable.get(JDBC_ACCESSOR_CLASS);
        if (accessorName != null)
        {
            try
            {
                cls = Class.forName(accessorName);
            }
            catch (ClassNotFoundException ex)
            {
                boolean found = false;
                // Only unqualified names get a second try, e.g. "NdOracleJdbcRepositoryAccessor"
                // becomes "com.quarilix.repository.jdbc.NdOracleJdbcRepositoryAccessor". A
                // qualified name that is not found fails at once, and the first
                // ClassNotFoundException is the nested one reported.
                if (accessorName.indexOf('.') == -1)
                {
                    try
                    {
                        cls = Class.forName("com.quarilix.repository.jdbc." + accessorName);
                        found = true;
                    }
                    catch (ClassNotFoundException cnfe)
                    {
                    }
                }
                if (!found)
                    throw new com.quarilix.repository.jdbc.
                        NdJdbcEntryRepositoryException(
                        NdStrings.formatWithOne("CouldNotFindClass", accessorName), this, ex);
            }
            if (cls != null)
            {
                Constructor ctor = findRepositoryConstructor(cls);
                if (ctor == null)
                    throw new com.quarilix.repository.jdbc.
                        NdJdbcEntryRepositoryException(
                        NdStrings.formatWithOne("CouldNotFindConstructor", accessorName));
                try
	            {
                    accessor = (NdJdbcRepositoryAccessor)ctor.newInstance(new Object[] {this});
                    // Returning here skips the driver-based choice below.
                    return;
                }
                catch (Exception e)
	            {
                    throw new com.quarilix.repository.jdbc.
                        NdJdbcEntryRepositoryException(
                        NdStrings.formatWithOne("CouldNotInstantiateClass", accessorName), this, e);
                }
            }
        }
        String driver = null;
        if (jdbcConfig != null)
            driver = jdbcConfig.getJdbcDriverClassName();
        else
            driver = (String)configTable.get(JDBC_DRIVER);
        // The prefix test is case-sensitive, so "oracle.jdbc.OracleDriver" matches but a name
        // starting with "Oracle" does not.
        if (   driver.startsWith("oracle")
            && !DotNetSupport.isDotNet())
        {
            try
            {
                cls = Class.forName(ORACLE_ACCESSOR_CLASS);
            }
            catch (ClassNotFoundException ex)
            {
                throw new NdJdbcEntryRepositoryException(
                    NdStrings.formatWithOne("CouldNotFindClass", ORACLE_ACCESSOR_CLASS), this, ex);
            }
            Constructor ctor = null;
            try
            {
                // Unlike a configured accessor, the Oracle accessor needs a public constructor
                // taking exactly NdJdbcRepository.
                ctor = cls.getConstructor(new Class []{NdJdbcRepository.class});
            }
            catch (NoSuchMethodException nsme)
            {
                throw new NdJdbcEntryRepositoryException(
                    NdStrings.formatWithOne("CouldNotFindConstructor", ORACLE_ACCESSOR_CLASS),
                        nsme);
            }
            catch (java.lang.SecurityException se)
            {
                throw new NdJdbcEntryRepositoryException(
                    NdStrings.formatWithOne("CouldNotFindConstructor", ORACLE_ACCESSOR_CLASS),
                        se);
            }
            try
            {
                accessor = (NdJdbcRepositoryAccessor)ctor.newInstance(
                    new Object[] {this});
            }
            catch (Exception e)
            {
                throw new NdJdbcEntryRepositoryException(
                    NdStrings.formatWithOne("CouldNotInstantiateClass", ORACLE_ACCESSOR_CLASS),
                    this, e);
            }
        }
        else
        {
            accessor = new NdDefaultJdbcRepositoryAccessor(this);
        }
    }


    /**
     * Creates a version manager only when the config carries a version manager config with a
     * factory; otherwise versionManager stays null. A null or empty JDBC user name is rejected as
     * soon as versioning is configured.
     */
    private void initVersionManager() throws NdRepositoryException
    {
        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = ((NdRepositoryConfig)jdbcConfig).
            getRepositoryVersionManagerConfig();
        if (repositoryVersionManagerConfig != null)
        {
            String userId = jdbcConfig.getJdbcUserName();
            if (userId == null || userId.length() == 0)
                throw new NdRepositoryVersionUserIdNotFoundException(
                    NdStrings.getString("CouldNotFindValidUserIdForVersioning"));
            repositoryVersionManagerConfig.setRepositoryUser(jdbcConfig.getJdbcUserName());
            String versionInfoSerializerClassName = repositoryVersionManagerConfig.
                getVersionInfoSerializerClassName();
            // Without an explicit serializer, NdJdbcVersionInfoSerializer is stored in the version
            // config before the factory sees it.
            if (versionInfoSerializerClassName == null)
                repositoryVersionManagerConfig.setVersionInfoSerializerClassName(
                    "com.quarilix.repository.jdbc.NdJdbcVersionInfoSerializer");
            NdRepositoryVersionManagerFactory factory = repositoryVersionManagerConfig.
                getRepositoryVersionManagerFactory();
            if (factory != null)
                versionManager = (NdRepositoryVersionManager)factory.
                    newRepositoryVersionManager(this, repositoryVersionManagerConfig);
        }
    }
    
    
    /**
     * Replaces jdbcConfig with the one the accessor finds for the table. If none is found,
     * jdbcConfig stays null and later steps read the table instead.
     */
    private void initFromConfigTable() throws NdRepositoryException
    {
        jdbcConfig = getJdbcRepositoryAccessor().lookupJdbcRepConfig(configTable);

        // we should have a config here
        if (jdbcConfig != null)
        {
            // a username in the config table overrides the one in the
            // looked-up config
            String userId = (String)configTable.get(JDBC_USERNAME);
            if (userId != null)
                jdbcConfig.setJdbcUserName(userId);
            // The table user name has been applied first, so versioning checks and records that
            // user.
            initVersionManager();
            // The authorization manager is created and opened here, before the connection fields
            // below are copied, so openConnection later keeps it instead of creating another.
            initAuthorizationManager();
            // copy the connection parameters from the config table
            ((NdRepositoryConfig)jdbcConfig).setRepositoryName(
                (String)configTable.get("com.quarilix.repository.base.repositoryname"));
            // Table values overwrite the looked-up ones; a key missing from the table sets the
            // field to null.
            jdbcConfig.setJdbcDriverClassName((String)configTable.get(JDBC_DRIVER));
            jdbcConfig.setJdbcUrl((String)configTable.get(JDBC_DATABASE_URL));
            jdbcConfig.setJdbcUserPassword((String)configTable.get(JDBC_PASSWORD));
            jdbcConfig.setJdbcTable((String)configTable.get(JDBC_REPOSITORY_TABLE));
        }
    }
    
    
    NdJdbcRepository getRepository()
    {
        return this;
    }


    /**
     * Get the accessor for this repository. Accessor can be implemented
     * to work with various SQL versions and servers.
     * @return the repository accessor
     */
    public NdJdbcRepositoryAccessor getJdbcRepositoryAccessor() throws NdRepositoryException
    {
        NdJdbcRepositoryAccessor result;
        // Locked so concurrent callers create at most one accessor; it is recreated here after
        // closeConnection has dropped it.
        synchronized(this)
        {
            if (accessor == null)
                initAccessor();
            result = accessor;
        }
        return result;
    }
    

    /**
     * Picks a factory from the config object, else a class named in the config table, else
     * NdRepositoryDefaultImplicitLockManager. A named class needs a public no-argument
     * constructor.
     */
    private void initImplicitLockManager() throws NdRepositoryException
    {
        String name = null;
        Class cls = null;
        NdRepositoryImplicitLockManagerFactory factory = null;
        if (jdbcConfig != null)
            factory = ((NdRepositoryConfig)jdbcConfig).getRepositoryImplicitLockManagerFactory();
        else
            name = (String)configTable.get(
                "com.quarilix.repository.base.lockmanagerclass");
        if (factory != null)
        {
            implicitLockManager = (NdRepositoryImplicitLockManager)factory.
                newRepositoryImplicitLockManager();
        }
        else
        {
            if (name != null)
            {
                try
                {
                    cls = Class.forName(name);
                }
                catch (Exception ex)
                {
                    throw new NdJdbcEntryRepositoryException(
                        NdStrings.formatWithOne("CouldNotFindClass", name), this, ex);
                }
                if (cls != null)
                {
                    try 
                    {
                        implicitLockManager = (NdRepositoryImplicitLockManager)cls.newInstance();
                    }
                    catch (Exception ex)
                    {
                        throw new NdJdbcEntryRepositoryException(
                            NdStrings.formatWithOne("CouldNotInstantiateClass", name), this, ex);
                    }
                }
            }
            else
                implicitLockManager = new NdRepositoryDefaultImplicitLockManager();
        }
    }
    

    /**
     * Leaves explicitLockManager null unless a factory or class name is configured. When a version
     * manager exists, the configured factory or class is not used; it only switches locking on,
     * and locks become check-out and check-in.
     */
    private void initExplicitLockManager() throws NdRepositoryException
    {
        String name = null;
        Class cls = null;
        NdRepositoryExplicitLockManagerFactory factory = null;
        if (jdbcConfig != null)
            factory = ((NdRepositoryConfig)jdbcConfig).getRepositoryExplicitLockManagerFactory();
        else
            name = (String)configTable.get(
                "com.quarilix.repository.base.lockmanagerclass");
        if (factory != null || name != null)
        {
            if (versionManager == null)
            {
                if (factory != null)
                {
                    explicitLockManager = (NdRepositoryExplicitLockManager)factory.
                        newRepositoryExplicitLockManager();
                }
                else
                {
                    if (name != null)
                    {
                        try
                        {
                            cls = Class.forName(name);
                        }
                        catch (Exception ex)
                        {
                            throw new NdJdbcEntryRepositoryException(
                                NdStrings.formatWithOne("CouldNotFindClass", name),
                                this, ex);
                        }
                        if (cls != null)
                        {
                            try 
                            {
                                explicitLockManager = (NdRepositoryExplicitLockManager)
                                    cls.newInstance();
                            }
                            catch (Exception ex)
                            {
                                throw new NdJdbcEntryRepositoryException(
                                    NdStrings.formatWithOne("CouldNotInstantiateClass", name),
                                    this, ex);
                            }
                        }
                    }
                }
            }
            else
            {
                // with a version manager, explicit locks map to check-out and check-in
                explicitLockManager = new NdRepositoryExplicitLockManager()
                {
                
                    // Only items can be locked; a lock is a check-out through the version manager,
                    // and the entry must also be an NdJdbcRepositoryEntry.
                    public void lockEntry(NdRepositoryEntry entry)
                        throws NdRepositoryException
                    {
                        // The lockEntry method can only be called on an item
                        if (!(entry instanceof NdRepositoryItem))
                            throw new NdRepositoryException(
                                NdStrings.getString("CouldNotLockDirectoryEntry"));
                        NdRepositoryItem item = (NdRepositoryItem)entry;
                        ((NdJdbcRepositoryEntry)entry).getDirectory();
                        getRepositoryVersionManager().checkOut(item);
                    }
                
                    // Unlocking checks the item in with a null second argument; non-items are
                    // refused with an exception that has no message.
                    public void unlockEntry(NdRepositoryEntry entry)
                        throws NdRepositoryException
                    {
                        // The unlockEntry method can only be called on an item
                        if (!(entry instanceof NdRepositoryItem))
                            throw new NdRepositoryException();
                        NdRepositoryItem item = (NdRepositoryItem)entry;
                        ((NdJdbcRepositoryEntry)entry).getDirectory();
                        getRepositoryVersionManager().checkIn(item, null);
                    }
                
                    public NdRepositoryEntryLockInfo getEntryLockInfo(NdRepositoryEntry entry)
                        throws NdRepositoryException
                    {
                        ((NdJdbcRepositoryEntry)entry).getDirectory();
                        // Lock state is read from the version manager's information for the entry.
                        return getRepositoryVersionManager().getEntryLockInfo(entry).getLockInfo();
                    }
                };
            }
        }
        else
            explicitLockManager = null;
    }
    

    /**
     * Picks a factory from the config object, else a class named in the config table, else
     * NdRepositoryDefaultAuthorizationManager, then opens it against this repository.
     */
    private void initAuthorizationManager() throws NdRepositoryException
    {
        String name = null;
        Class cls = null;
        NdRepositoryAuthorizationManagerFactory factory = null;
        if (jdbcConfig != null)
            factory = ((NdRepositoryConfig)jdbcConfig).getRepositoryAuthorizationManagerFactory();
        else
            name = (String)configTable.get(
                "com.quarilix.repository.base.authorizationmanagerclass");
        if (factory != null)
        {
            authorizationManager = (NdRepositoryAuthorizationManager)factory.
                newRepositoryAuthorizationManager();
        }
        else
        {
            if (name != null)
            {
                try
                {
                    cls = Class.forName(name);
                }
                catch (Exception ex)
                {
                    throw new NdJdbcEntryRepositoryException(
                        NdStrings.formatWithOne("CouldNotFindClass", name), this, ex);
                }
                if (cls != null)
                {
                    try 
                    {
                        authorizationManager = (NdRepositoryAuthorizationManager)cls.newInstance();
                    }
                    catch (Exception ex)
                    {
                        throw new NdJdbcEntryRepositoryException(
                            NdStrings.formatWithOne("CouldNotInstantiateClass", name), this, ex);
                    }
                }
            }
            else
                authorizationManager = new NdRepositoryDefaultAuthorizationManager();
        }
        // Every manager built here is opened against this repository; closeConnection closes and
        // drops it, so the next open builds a new one.
        authorizationManager.openConnection(this);
    }
    

    /**
	 * This method is called to open a connection to the repository using
	 * the parameters specified in the constructor. If open fails, an
	 * exception is thrown.
	 *
     * @param repMode the mode for opening the database connection
     *
	 * @exception NdRepositoryException (opening the repository failed for any reason)
	 */
    public void openConnection(int repMode)
    	throws NdRepositoryException
    {
        // Locked like closeConnection and the lazy getters, so two opens, or an open and a close,
        // do not interleave.
        synchronized(this)
        {
            repositoryMode = repMode;

            if (accessor == null)
                initAccessor();
    
            // if the config object was not specified, then we will
            // use the config table.
            String table = null;
            if (jdbcConfig != null)
            {
                accessor.openConnection(jdbcConfig);
                table = jdbcConfig.getJdbcTable();
            }
            else
            {
                accessor.openConnection(configTable);
                table = (String)configTable.get(JDBC_REPOSITORY_TABLE);
            }
            // A repository table must be configured, either in the config object or under
            // JDBC.repository.table.
            if (table == null)
                throw new NdJdbcEntryRepositoryException(
                    NdStrings.formatWithOne("ParameterNotSet", "JDBC_REPOSITORY_TABLE"), this);
            // set the repository key, which is unique to this repository
            setKey(accessor.getRepositoryKey());
            // Managers kept from an earlier open, or created by initFromConfigTable, are reused.
            if (implicitLockManager == null)
                initImplicitLockManager();

            // create the authorization manager unless it already exists
            if (authorizationManager == null)
                initAuthorizationManager();

            // Set only after every step succeeded; closeConnection does nothing unless it is true.
            connected = true;
        }
    }
    

	/**
	 * This method is called to close a connection to the repository.  If
	 * close fails, an exception is thrown.
	 *
	 * @exception NdRepositoryException (closing the repository failed for any
	 * 		unknown or miscellaneous reason)
	 */
    public void closeConnection()
    	throws NdRepositoryException
    {
        synchronized(this)
        {
            // Closing twice, or without a successful open, does nothing.
            if (connected)
            {
                if (authorizationManager != null)
                {
                    authorizationManager.closeConnection(this);
                    authorizationManager = null;
                }
        	    // The implicit lock manager and accessor are dropped so the next openConnection
        	    // rebuilds them; the version and explicit lock managers are kept.
        	    implicitLockManager = null;
                accessor.closeConnection();
                accessor = null;
                connected = false;
            }
        }
    }


    /** 
     * getRepositoryMode method
     * 
     * @return repository mode
     */
    public int getRepositoryMode()
    {
        return repositoryMode;
    }


    /** 
     * addRepositoryListener method
     * 
     * @param listener the listener object
     */
    public void addRepositoryListener(NdRepositoryListener listener)
    {
        // The list is created on first use. Adding the same listener twice makes it receive each
        // event twice, and one removal drops only the first copy.
        synchronized(this)
        {
            if (listeners == null)
                listeners = new Vector();
            listeners.addElement(listener);
        }
    }


    /** 
     * removeRepositoryListener method
     * 
     * @param listener the listener object
     */
    public void removeRepositoryListener(NdRepositoryListener listener)
    {
        synchronized(this)
        {
            if (listeners != null)
                listeners.removeElement(listener);
        }
    }


    /**
     * This method notifies all registered listeners of an event that 
     * occured on an entry in this repository.
     * 
     */
    void fireRepositoryEvent(NdRepositoryEvent event)
    {
        // Array is used as a copy to preserve rentrancy when removing a listener.
        NdRepositoryListener[] a = null;
        // Listeners are copied under the lock and called outside it, so a listener may add or
        // remove listeners without affecting this delivery. An exception from a listener stops
        // delivery to the ones after it.
        synchronized(this)
        {
            if (listeners != null)
            {
                a = new NdRepositoryListener[listeners.size()];
                listeners.copyInto(a);
            }
        }
        if (a != null)
        {
            for (int i = 0; i < a.length; i++)
            {
                a[i].onRepositoryEvent(event);
            }
        }
    }


    /**
	 * getRepositoryImplicitLockManager.
	 *
	 * Returns the implicit lock manager used for object-based (items and
	 * directories) locking in the repository. Implicit locks are protections
	 * of a repository entry that happen transparently as other operations
	 * are invoked on the entry. For example, whenever a transaction starts
	 * on an entry, it also starts an implicit lock on the entry as well,
	 * and ends the implicit lock when the transaction commits.  Getting at
	 * this repository's implicit lock manager allows an application to
	 * override the default locking used by the repository.
	 *
	 * @return the NdRepositoryImplicitLockManager used by entries in this
	 * 		repository
	 */
    public NdRepositoryImplicitLockManager getRepositoryImplicitLockManager()
        throws NdRepositoryException
    {
        synchronized(this)
        {
            // Created on first request, also after closeConnection has dropped it.
            if (implicitLockManager == null)
                initImplicitLockManager();
        }
        return implicitLockManager;
    }


    /**
	 * getRepositoryExplicitLockManager.
	 *
	 * Returns the explicit lock manager used for object-based (items and
	 * directories) locking in the repository. Explicit locks are protections
     * of a repository entry that are acquired through lock API calls to the
     * repository.
	 *
	 * @return the NdRepositoryExplicitLockManager used by entries in this
	 * 		repository
	 */
    public NdRepositoryExplicitLockManager getRepositoryExplicitLockManager()
        throws NdRepositoryException
    {
        // Never created lazily: null for repositories built from a config table, and null when no
        // explicit lock factory or class is configured.
        return explicitLockManager;
    }


    /**
     * getRepositoryAuthorizationManager.
     * 
     * Returns the authorization manager used for object-based (items and
     * directories) security in the repository. Implicit authorizations happen 
     * transparently as other operations are invoked on an entry. For example,
     * whenever a user attempts to modify a txn, it checks if the user is 
     * authorized to modify the object. This repository's authorization manager 
     * allows an application to override the default locking used by the
     * repository.
     * 
     * 
     * @return the NdRepositoryAuthorizationManager used by entries in this
     *         repository.
     */
    public NdRepositoryAuthorizationManager getRepositoryAuthorizationManager()
        throws NdRepositoryException
    {
        synchronized(this)
        {
            if (authorizationManager == null)
                initAuthorizationManager();
        }
        return authorizationManager;
    }


	/**
	 * getRepositoryEntryNameManager.
	 *
	 * Returns the NdRepositoryEntryNameManager object for this repository.
	 *
	 * @return NdRepositoryEntryNameManager
	 */
    public NdRepositoryEntryNameManager getRepositoryEntryNameManager()
    {
        synchronized(this)
        {
            // Created on first use; both constructors reach this before any other field is set.
            if (entryNameManager == null)
                entryNameManager = new NdJdbcRepositoryEntryNameManager();
        }
        return entryNameManager;
    }


	/**
	 * Returns the version manager associated with this repository.
	 *
	 * @return NdRepositoryVersionManager or null if not used for this
     * repository
	 */
    public NdRepositoryVersionManager getRepositoryVersionManager()
    {
        // Null when no version manager config or factory is configured, and when the config-table
        // lookup found no config.
        return versionManager;
    }


	/*
	 * Returns the configuration table, if one was given, otherwise the
     * configuration object for this repository.
     * 
     * @return the configuration 
	 */
    public Object getRepositoryConfig()
    {
        // A repository built from a table may hold both, and then the table is returned.
        if (configTable != null)
            return configTable;
        return jdbcConfig;
    }

}
