/*
 * Holds a whole repository server configuration as a serializable JavaBean: the server's identity,
 * port and timeout, logging and state flags, the Cnx objects for each log and state target,
 * connection settings, and four typed arrays of repository configs. Every field has a getter and
 * setter, and each array field also has indexed accessors that read or write one slot of an array
 * that must already be set. getRepositoryConfig merges the four repository arrays into one new
 * NdRepositoryConfig array. The loader reads the property named by
 * ALLOW_UNUSED_VALUES_PROPERTY_NAME from the model object before it creates this config.
 */
package com.quarilix.repository.server.config;

import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;
import com.quarilix.repository.url.NdUrlRepositoryConfig;

import java.io.Serializable;
import java.util.Vector;

/**
 * Class NdRepositoryServerConfig.
 */
public class NdRepositoryServerConfig implements Serializable
{
    /**
     * The loader looks up this property name on the model object before creating the config, and
     * it matches the AllowUnusedValues getter and setter pair.
     */
    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
    /**
     * Starts as true, while every other boolean field starts as false; only setAllowUnusedValues
     * changes it.
     */
    private boolean allowUnusedValues = true;
    private String serverName;
    private String serverPosterName;
    /**
     * Port and timeout are plain ints with no range check, and both are 0 until set.
     */
    private int serverPort;
    private int serverTimeout;
    private String concurrencyModel;
    private String serverAccessorFactory;
    private String serverAccessorPosterFactory;
    /**
     * Each flag starts false, and nothing in this class ties a flag to its matching Cnx field, so
     * a flag can be true while that object is null.
     */
    private boolean fileLog;
    private boolean windowLog;
    private NdRepServerFileLogCnx serverFileLogCnx;
    private NdRepServerWindowLogCnx serverWindowLogCnx;
    private boolean serverStateFile;
    private boolean serverStateDatabase;
    private boolean initialStateFile;
    private boolean initialStateDatabase;
    private NdRepServerStateFileCnx serverStateFileCnx;
    private NdRepServerStateDatabaseCnx serverStateDatabaseCnx;
    private NdRepInitialStateFileCnx initialStateFileCnx;
    private NdRepInitialStateDatabaseCnx initialStateDatabaseCnx;
    /**
     * The array fields start as null, and the indexed accessors index straight into them, so the
     * whole array has to be set first.
     */
    private NdRepConnectionCnx[] connectionCnxs;
    /**
     * Kept as a plain string and returned unchanged by getPassword; it is serialized along with
     * the rest of the object.
     */
    private String password;
    private NdFileRepositoryConfig[] fileRepositoryConfigs;
    private NdJdbcRepositoryConfig[] jdbcRepositoryConfigs;
    private NdUrlRepositoryConfig[] urlRepositoryConfigs;
    private NdLdapRepositoryConfig[] ldapRepositoryConfigs;
    private String lockingMode;
    private String authorizationManager;

    /**
     * Constructor for class NdRepositoryServerConfig.
     */
    public NdRepositoryServerConfig()
    {
        // Only the field initializers supply defaults; the constructor adds none.
        super();
    }

    /**
     * Method getPassword.
     *
     * @return
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * Method setPassword.
     *
     * @param password
     */
    public void setPassword(String password)
    {
        // Replaces the stored password, and null is accepted.
        this.password = password;
    }

    /**
     * Method getServerName.
     *
     * @return
     */
    public String getServerName()
    {
        return serverName;
    }

    /**
     * Method setServerName.
     *
     * @param serverName
     */
    public void setServerName(String serverName)
    {
        this.serverName = serverName;
    }

    /**
     * Method getServerPosterName.
     *
     * @return
     */
    public String getServerPosterName()
    {
        return serverPosterName;
    }

    /**
     * Method setServerPosterName.
     *
     * @param serverPosterName
     */
    public void setServerPosterName(String serverPosterName)
    {
        this.serverPosterName = serverPosterName;
    }

    /**
     * Method getServerPort.
     *
     * @return
     */
    public int getServerPort()
    {
        // Returned as stored; 0 means either that the setter never ran or that 0 was set.
        return serverPort;
    }

    /**
     * Method setServerPort.
     *
     * @param serverPort
     */
    public void setServerPort(int serverPort)
    {
        // Any int is stored, negative values included.
        this.serverPort = serverPort;
    }

    /**
     * Method getServerTimeout.
     *
     * @return
     */
    public int getServerTimeout()
    {
        return serverTimeout;
    }

    /**
     * Method setServerTimeout.
     *
     * @param serverTimeout
     */
    public void setServerTimeout(int serverTimeout)
    {
        this.serverTimeout = serverTimeout;
    }

    /**
     * Method getServerAccessorFactory.
     *
     * @return
     */
    public String getServerAccessorFactory()
    {
        return serverAccessorFactory;
    }

    /**
     * Method setServerAccessorFactory.
     *
     * @param serverAccessorFactory
     */
    public void setServerAccessorFactory(String serverAccessorFactory)
    {
        this.serverAccessorFactory = serverAccessorFactory;
    }

    /**
     * Method getServerAccessorPosterFactory.
     *
     * @return
     */
    public String getServerAccessorPosterFactory()
    {
        return serverAccessorPosterFactory;
    }

    /**
     * Method setServerAccessorPosterFactory.
     *
     * @param serverAccessorPosterFactory
     */
    public void setServerAccessorPosterFactory(
            String serverAccessorPosterFactory)
    {
        this.serverAccessorPosterFactory = serverAccessorPosterFactory;
    }

    /**
     * Method getFileLog.
     *
     * @return
     */
    public boolean getFileLog()
    {
        // fileLog and windowLog are independent flags, so both can be true at once.
        return fileLog;
    }

    /**
     * Method setFileLog.
     *
     * @param fileLog
     */
    public void setFileLog(boolean fileLog)
    {
        this.fileLog = fileLog;
    }

    /**
     * Method getWindowLog.
     *
     * @return
     */
    public boolean getWindowLog()
    {
        return windowLog;
    }

    /**
     * Method setWindowLog.
     *
     * @param windowLog
     */
    public void setWindowLog(boolean windowLog)
    {
        this.windowLog = windowLog;
    }

    /**
     * Method getServerFileLogCnx.
     *
     * @return
     */
    public NdRepServerFileLogCnx getServerFileLogCnx()
    {
        // Returns the stored object itself, or null if none was set, so callers reading its fields
        // need a null check.
        return serverFileLogCnx;
    }

    /**
     * Method setServerFileLogCnx.
     *
     * @param serverFileLogCnx
     */
    public void setServerFileLogCnx(NdRepServerFileLogCnx serverFileLogCnx)
    {
        this.serverFileLogCnx = serverFileLogCnx;
    }

    /**
     * Method getServerWindowLogCnx.
     *
     * @return
     */
    public NdRepServerWindowLogCnx getServerWindowLogCnx()
    {
        return serverWindowLogCnx;
    }

    /**
     * Method setServerWindowLogCnx.
     *
     * @param serverWindowLogCnx
     */
    public void setServerWindowLogCnx(
            NdRepServerWindowLogCnx serverWindowLogCnx)
    {
        this.serverWindowLogCnx = serverWindowLogCnx;
    }

    /**
     * Method getServerStateFile.
     *
     * @return
     */
    public boolean getServerStateFile()
    {
        // The two server-state flags and the two initial-state flags are each read and written on
        // their own; nothing here makes file and database exclusive of each other.
        return serverStateFile;
    }

    /**
     * Method setServerStateFile.
     *
     * @param serverStateFile
     */
    public void setServerStateFile(boolean serverStateFile)
    {
        this.serverStateFile = serverStateFile;
    }

    /**
     * Method getServerStateDatabase.
     *
     * @return
     */
    public boolean getServerStateDatabase()
    {
        return serverStateDatabase;
    }

    /**
     * Method setServerStateDatabase.
     *
     * @param serverStateDatabase
     */
    public void setServerStateDatabase(boolean serverStateDatabase)
    {
        this.serverStateDatabase = serverStateDatabase;
    }

    /**
     * Method getServerStateFileCnx.
     *
     * @return
     */
    public NdRepServerStateFileCnx getServerStateFileCnx()
    {
        return serverStateFileCnx;
    }

    /**
     * Method setServerStateFileCnx.
     *
     * @param serverStateFileCnx
     */
    public void setServerStateFileCnx(
            NdRepServerStateFileCnx serverStateFileCnx)
    {
        this.serverStateFileCnx = serverStateFileCnx;
    }

    /**
     * Method getServerStateDatabaseCnx.
     *
     * @return
     */
    public NdRepServerStateDatabaseCnx getServerStateDatabaseCnx()
    {
        // Returns null until a database Cnx is set, whatever getServerStateDatabase reports.
        return serverStateDatabaseCnx;
    }

    /**
     * Method setServerStateDatabaseCnx.
     *
     * @param serverStateDatabaseCnx
     */
    public void setServerStateDatabaseCnx(
            NdRepServerStateDatabaseCnx serverStateDatabaseCnx)
    {
        this.serverStateDatabaseCnx = serverStateDatabaseCnx;
    }

    /**
     * Method getInitialStateFile.
     *
     * @return
     */
    public boolean getInitialStateFile()
    {
        return initialStateFile;
    }

    /**
     * Method setInitialStateFile.
     *
     * @param initialStateFile
     */
    public void setInitialStateFile(boolean initialStateFile)
    {
        this.initialStateFile = initialStateFile;
    }

    /**
     * Method getInitialStateDatabase.
     *
     * @return
     */
    public boolean getInitialStateDatabase()
    {
        return initialStateDatabase;
    }

    /**
     * Method setInitialStateDatabase.
     *
     * @param initialStateDatabase
     */
    public void setInitialStateDatabase(boolean initialStateDatabase)
    {
        this.initialStateDatabase = initialStateDatabase;
    }

    /**
     * Method getInitialStateFileCnx.
     *
     * @return
     */
    public NdRepInitialStateFileCnx getInitialStateFileCnx()
    {
        return initialStateFileCnx;
    }

    /**
     * Method setInitialStateFileCnx.
     *
     * @param initialStateFileCnx
     */
    public void setInitialStateFileCnx(
            NdRepInitialStateFileCnx initialStateFileCnx)
    {
        this.initialStateFileCnx = initialStateFileCnx;
    }

    /**
     * Method getInitialStateDatabaseCnx.
     *
     * @return
     */
    public NdRepInitialStateDatabaseCnx getInitialStateDatabaseCnx()
    {
        // This can be null even when getInitialStateDatabase returns true, because the two are set
        // separately.
        return initialStateDatabaseCnx;
    }

    /**
     * Method setInitialStateDatabaseCnx.
     *
     * @param initialStateDatabaseCnx
     */
    public void setInitialStateDatabaseCnx(
            NdRepInitialStateDatabaseCnx initialStateDatabaseCnx)
    {
        this.initialStateDatabaseCnx = initialStateDatabaseCnx;
    }

    /**
     * Method getConnectionCnx.
     *
     * @param index
     * @return
     */
    public NdRepConnectionCnx getConnectionCnx(int index)
    {
        // Reads one slot straight from the stored array. A NullPointerException follows if the
        // array was never set, and an ArrayIndexOutOfBoundsException follows if index lies outside
        // 0 to length minus 1.
        return this.connectionCnxs[index];
    }

    /**
     * Method setConnectionCnx.
     *
     * @param index
     * @param cnx
     */
    public void setConnectionCnx(int index, NdRepConnectionCnx cnx)
    {
        // Writes into the existing array without growing it, so the array must first be set with
        // room for index. For example, after an array of length 2 is set, index 2 throws
        // ArrayIndexOutOfBoundsException.
        this.connectionCnxs[index] = cnx;
    }

    /**
     * Method getConnectionCnx.
     *
     * @return
     */
    public NdRepConnectionCnx[] getConnectionCnx()
    {
        // Returns the stored array itself, so changes a caller makes to its slots show up in this
        // config.
        return connectionCnxs;
    }

    /**
     * Method setConnectionCnx.
     *
     * @param connectionCnxs
     */
    public void setConnectionCnx(NdRepConnectionCnx[] connectionCnxs)
    {
        // Keeps the caller's array reference, so later changes the caller makes to that array are
        // visible here.
        this.connectionCnxs = connectionCnxs;
    }

    /**
     * Method getFileRepositoryConfig.
     *
     * @param index
     * @return
     */
    public NdFileRepositoryConfig getFileRepositoryConfig(int index)
    {
        // The same rules apply as for the connection accessor: the array must be set and index
        // must be within its bounds.
        return this.fileRepositoryConfigs[index];
    }

    /**
     * Method setFileRepositoryConfig.
     *
     * @param index
     * @param config
     */
    public void setFileRepositoryConfig(int index, NdFileRepositoryConfig config)
    {
        // Replaces one slot in place without changing the array length. The change shows in arrays
        // returned earlier by getFileRepositoryConfig, but not in arrays already built by
        // getRepositoryConfig, which copies references into a new array.
        this.fileRepositoryConfigs[index] = config;
    }

    /**
     * Method getFileRepositoryConfig.
     *
     * @return
     */
    public NdFileRepositoryConfig[] getFileRepositoryConfig()
    {
        return fileRepositoryConfigs;
    }

    /**
     * Method setFileRepositoryConfig.
     *
     * @param fileRepositoryConfigs
     */
    public void setFileRepositoryConfig(
            NdFileRepositoryConfig[] fileRepositoryConfigs)
    {
        // Stores the reference it is given. Null is accepted, and getRepositoryConfig then skips
        // file configs.
        this.fileRepositoryConfigs = fileRepositoryConfigs;
    }

    /**
     * Method getJdbcRepositoryConfig.
     *
     * @param index
     * @return
     */
    public NdJdbcRepositoryConfig getJdbcRepositoryConfig(int index)
    {
        // Needs jdbcRepositoryConfigs to be set first, and an index outside its bounds throws
        // ArrayIndexOutOfBoundsException.
        return this.jdbcRepositoryConfigs[index];
    }

    /**
     * Method setJdbcRepositoryConfig.
     *
     * @param index
     * @param config
     */
    public void setJdbcRepositoryConfig(int index, NdJdbcRepositoryConfig config)
    {
        this.jdbcRepositoryConfigs[index] = config;
    }

    /**
     * Method getJdbcRepositoryConfig.
     *
     * @return
     */
    public NdJdbcRepositoryConfig[] getJdbcRepositoryConfig()
    {
        return jdbcRepositoryConfigs;
    }

    /**
     * Method setJdbcRepositoryConfig.
     *
     * @param jdbcRepositoryConfigs
     */
    public void setJdbcRepositoryConfig(
            NdJdbcRepositoryConfig[] jdbcRepositoryConfigs)
    {
        // A null or empty array leaves JDBC entries out of getRepositoryConfig.
        this.jdbcRepositoryConfigs = jdbcRepositoryConfigs;
    }

    /**
     * Method getUrlRepositoryConfig.
     *
     * @param index
     * @return
     */
    public NdUrlRepositoryConfig getUrlRepositoryConfig(int index)
    {
        // Indexes the URL array directly and fails on a null array or a bad index, like the other
        // indexed getters.
        return this.urlRepositoryConfigs[index];
    }

    /**
     * Method setUrlRepositoryConfig.
     *
     * @param index
     * @param config
     */
    public void setUrlRepositoryConfig(int index, NdUrlRepositoryConfig config)
    {
        this.urlRepositoryConfigs[index] = config;
    }

    /**
     * Method getUrlRepositoryConfig.
     *
     * @return
     */
    public NdUrlRepositoryConfig[] getUrlRepositoryConfig()
    {
        return urlRepositoryConfigs;
    }

    /**
     * Method setUrlRepositoryConfig.
     *
     * @param urlRepositoryConfigs
     */
    public void setUrlRepositoryConfig(
            NdUrlRepositoryConfig[] urlRepositoryConfigs)
    {
        // Stored as given; a null array is skipped when the repository configs are combined.
        this.urlRepositoryConfigs = urlRepositoryConfigs;
    }

    /**
     * Method getLdapRepositoryConfig.
     *
     * @param index
     * @return
     */
    public NdLdapRepositoryConfig getLdapRepositoryConfig(int index)
    {
        // Indexes the LDAP array directly and fails if the array is null or index is out of
        // bounds.
        return this.ldapRepositoryConfigs[index];
    }

    /**
     * Method setLdapRepositoryConfig.
     *
     * @param index
     * @param config
     */
    public void setLdapRepositoryConfig(int index, NdLdapRepositoryConfig config)
    {
        this.ldapRepositoryConfigs[index] = config;
    }

    /**
     * Method getLdapRepositoryConfig.
     *
     * @return
     */
    public NdLdapRepositoryConfig[] getLdapRepositoryConfig()
    {
        return ldapRepositoryConfigs;
    }

    /**
     * Method setLdapRepositoryConfig.
     *
     * @param ldapRepositoryConfigs
     */
    public void setLdapRepositoryConfig(
            NdLdapRepositoryConfig[] ldapRepositoryConfigs)
    {
        // Stored as given; in getRepositoryConfig, LDAP entries come after JDBC ones and before
        // URL ones.
        this.ldapRepositoryConfigs = ldapRepositoryConfigs;
    }

    /**
     * Method getRepositoryConfig.
     * Collects the file, JDBC, LDAP and URL repository configurations, in that order.
     *
     * @return
     */
    public NdRepositoryConfig[] getRepositoryConfig()
    {
        // The Vector keeps references in the order they are added, and its size later fixes the
        // length of the returned array.
        Vector repositoryConfigs = new Vector();

        // The null check prevents a NullPointerException on .length for an unset array, while the
        // length test only skips an empty loop. Each group below follows the same pattern.
        if ((fileRepositoryConfigs != null) &&
                (fileRepositoryConfigs.length > 0))
        {
            for (int i = 0; i < fileRepositoryConfigs.length; i++)
            {
                // Null slots inside an array are not filtered out; they are copied into the result
                // as null.
                repositoryConfigs.addElement(fileRepositoryConfigs[i]);
            }
        }

        if ((jdbcRepositoryConfigs != null) &&
                (jdbcRepositoryConfigs.length > 0))
        {
            for (int i = 0; i < jdbcRepositoryConfigs.length; i++)
            {
                repositoryConfigs.addElement(jdbcRepositoryConfigs[i]);
            }
        }

        if ((ldapRepositoryConfigs != null) &&
                (ldapRepositoryConfigs.length > 0))
        {
            for (int i = 0; i < ldapRepositoryConfigs.length; i++)
            {
                repositoryConfigs.addElement(ldapRepositoryConfigs[i]);
            }
        }

        // For example, two file configs, no JDBC array, an empty LDAP array and one URL config
        // give a result of length 3, holding file 0, file 1 and URL 0 in that order.
        if ((urlRepositoryConfigs != null) &&
                (urlRepositoryConfigs.length > 0))
        {
            for (int i = 0; i < urlRepositoryConfigs.length; i++)
            {
                repositoryConfigs.addElement(urlRepositoryConfigs[i]);
            }
        }

        // The array is sized to the collected count, so when nothing is set the method returns an
        // empty array, never null.
        NdRepositoryConfig[] outs = new NdRepositoryConfig[repositoryConfigs
                .size()];
        // copyInto copies references only, so the config objects are shared with the stored
        // arrays. The returned array is new on every call, so changing its slots does not touch
        // the stored arrays.
        repositoryConfigs.copyInto(outs);

        return outs;
    }

    /**
     * Method getAllowUnusedValues.
     *
     * @return
     */
    public boolean getAllowUnusedValues()
    {
        // Returns true unless setAllowUnusedValues has changed it.
        return allowUnusedValues;
    }

    /**
     * Method setAllowUnusedValues.
     *
     * @param allowUnusedValues
     */
    public void setAllowUnusedValues(boolean allowUnusedValues)
    {
        // This value is separate from the flag the loader keeps on itself while building, and this
        // setter changes only this object.
        this.allowUnusedValues = allowUnusedValues;
    }

    /**
     * Method getLockingMode.
     *
     * @return
     */
    public String getLockingMode()
    {
        // Locking mode, concurrency model and authorization manager are free-form strings, with no
        // checks here.
        return lockingMode;
    }

    /**
     * Method setLockingMode.
     *
     * @param lockingMode
     */
    public void setLockingMode(String lockingMode)
    {
        this.lockingMode = lockingMode;
    }

    /**
     * Method getConcurrencyModel.
     *
     * @return
     */
    public String getConcurrencyModel()
    {
        return concurrencyModel;
    }

    /**
     * Method setConcurrencyModel.
     *
     * @param concurrencyModel
     */
    public void setConcurrencyModel(String concurrencyModel)
    {
        this.concurrencyModel = concurrencyModel;
    }

    /**
     * Method getAuthorizationManager.
     *
     * @return
     */
    public String getAuthorizationManager()
    {
        return authorizationManager;
    }

    /**
     * Method setAuthorizationManager.
     *
     * @param authorizationManager
     */
    public void setAuthorizationManager(String authorizationManager)
    {
        // Stored unchanged; null is accepted.
        this.authorizationManager = authorizationManager;
    }
}
