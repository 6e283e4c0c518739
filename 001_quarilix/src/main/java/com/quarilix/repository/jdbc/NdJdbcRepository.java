/*
 * Repository backed by a JDBC table, with all database work delegated to a pluggable
 * NdJdbcRepositoryAccessor. The constructor chooses the accessor class from the connection's
 * configured accessor name, or else from the driver name (Oracle or default). openConnection fills
 * in missing credentials, opens the accessor, reads the repository key and builds the item content
 * converter, and only then marks the repository connected. The config is loaded lazily and can be
 * written back as UTF-8 under the repository key. Instance methods that change connection state
 * lock on this; the config and converter fields are read and written without locking.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.repository.base.NdCredentialsProvider;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdOptimizedRepositoryConnectionTester;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.credentials.NdBaseCredentialsProviderUtil;
import com.quarilix.util.credentials.NdCredentialsException;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Constructor;
import java.sql.SQLException;

/**
 * JDBC repository implementation.
 */
public class NdJdbcRepository extends NdJdbcRepositoryDirectory implements NdRepository, NdOptimizedRepositoryConnectionTester {
    //config tags

    /**
     * Allows to specify JDBC driver.
     */
    public static final String JDBC_DRIVER = "JDBC.driver";

    /**
     * Allows to specify JDBC connection URL.
     */
    public static final String JDBC_DATABASE_URL = "JDBC.database.url";

    /**
     * Allows to specify JDBC connection username.
     */
    public static final String JDBC_USERNAME = "JDBC.username";

    /**
     * Allows to specify JDBC connection password.
     */
    public static final String JDBC_PASSWORD = "JDBC.password";

    /**
     * Specifies the name of JDBC repository table.
     */
    public static final String JDBC_REPOSITORY_TABLE = "JDBC.repository.table";


    /**
     * Allows to specify class used for JDBC stuff
     **/
    public static final String JDBC_ACCESSOR_CLASS = "JDBC.accessor.class";

    /** special accessor for Oracle **/
    private static final String oracleAccessorClassName  = "com.quarilix.repository.jdbc.NdOracleJdbcRepositoryAccessor";

    /** class for JDBC accessor */
    private NdJdbcRepositoryAccessor accessor = null;

    /** Mode of this repository **/
    private int repositoryMode;

    /** Entry location manager, manages locations of entries within repository. */
    private NdRepositoryEntryLocationManager entryLocationManager;

    /** NdRepositoryConfig **/
    private NdRepositoryConfig config = null;

    /**
     * Cast from the constructor argument, so a connection of any other type fails with
     * ClassCastException there.
     */
    private NdJdbcRepositoryConnection connection = null;

    /** Status of repository */
    private boolean connected;

    /**
     * ItemContentConverter specified explicitly, used in priority over one specified
     * in repository config file.
     */
    private NdRepositoryItemContentConverter itemContentConverter;

    /** Owner (currently logged in user). */
    private String user = "";

    /**
     * May be null, in which case credentials are never completed.
     */
    private NdCredentialsProvider credentialsProvider;

    /**
     * Creates instance of JDBC repository. When repository is opened, NdRepositoryConfig object
     * is obtained from the repository and is used as default config file for this repository.
     * @param connection JDBC repository connection
     * @throws NdRepositoryException NdRepositoryException will be thrown if JDBC repository accessor can not be instantiated
     */
    public NdJdbcRepository(NdRepositoryConnection connection) throws NdRepositoryException {
        // Passes null, so a connection without a user stays without one.
        this(connection, null);
    }

    /**
     * Creates instance of JDBC repository. When repository is opened, NdRepositoryConfig object
     * is obtained from the repository and is used as default config file for this repository.
     * @param connection JDBC repository connection.
     * @param credentialsProvider credentials completion provider (can be null)
     * @throws NdRepositoryException NdRepositoryException will be thrown if JDBC repository accessor can not be instantiated
     */
    public NdJdbcRepository(NdRepositoryConnection connection, NdCredentialsProvider credentialsProvider) throws NdRepositoryException {
        // The connection must be stored before createAccessor runs, because that method reads the
        // accessor name and driver from it.
        NdBaseObject.advAssertNonNull(connection);
        this.connection = (NdJdbcRepositoryConnection)connection;
        setName(this.connection.getRepositoryName());
        createAccessor();
        this.credentialsProvider = credentialsProvider;
        user = connection.getUser();
        connected = false;
    }

    /**
     * Finds a public constructor taking a single NdJdbcRepository argument.
     */
    private static Constructor findConstructor(Class c) {
        // Returns the first constructor, in the order getConstructors gives, that takes one
        // parameter accepted by NdBaseObject.isAssignableFrom against the NdJdbcRepository class,
        // or null if none does.
        Constructor res = null;
        Constructor[] ct = c.getConstructors();

        for(int i=0; i < ct.length; i++) {
            Class[] ca = ct[i].getParameterTypes();
            // Fills the shared jdbcRepositoryClass cache on first use.
            if(ca.length != 1 || !NdBaseObject.isAssignableFrom(
               ca[0],
               jdbcRepositoryClass==null?
                     jdbcRepositoryClass = classForName("com.quarilix.repository.jdbc.NdJdbcRepository"):
                     jdbcRepositoryClass
            ))
            continue;
            res = ct[i];
            break;
        }
        return res;
    }

    /**
     * A configured class name wins. A name without a dot is retried in this package, e.g.
     * "NdDataSourceRepositoryAccessor" becomes
     * com.quarilix.repository.jdbc.NdDataSourceRepositoryAccessor.
     */
    private void createAccessor() throws NdRepositoryException {
        //get class for accessor
        String accessorClassName = connection.getJdbcAccessor();
        // accessorClass stays null when no name is configured, which selects the driver-based
        // branch below.
        Class accessorClass = null;
        Constructor constr = null;

        // A fully qualified name is tried first.
        if (accessorClassName != null) try {
            accessorClass = Class.forName(accessorClassName);
        } catch (ClassNotFoundException e) {
            // a name without a package is looked up in this package
            if(accessorClassName.indexOf('.')==-1) try {
                // Example: "NdDataSourceRepositoryAccessor" has no dot, so it is retried as
                // com.quarilix.repository.jdbc.NdDataSourceRepositoryAccessor.
                accessorClass = Class.forName("com.quarilix.repository.jdbc."+accessorClassName);
            } catch(ClassNotFoundException e1){
                // Class not found
            }

            // Reached for a dotted name that was not found, or a bare name missing from both
            // places; the first lookup error is kept as the cause.
            if(accessorClass==null) throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotFindClass", accessorClassName),this,e);
        }

        if (accessorClass != null) {
            if ((constr = findConstructor(accessorClass)) == null) throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotFindConstructor", accessorClassName));

            try {
                // The repository is passed as the single constructor argument.
                Object[] a = new Object[1]; a[0] = this;
                accessor = (NdJdbcRepositoryAccessor)constr.newInstance(a);
            } catch(Exception e) {
                throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotInstantiateClass", accessorClassName), this, e);
            }
        } else {

            // With no accessor configured, the driver name decides between the Oracle and the
            // default accessor.
            String driverClassName = connection.getJdbcDriver();
            if (driverClassName == null) {
                if (connection.getNativeConnection() != null) {
                    try {
                        // With no driver configured, the name reported by the native connection's
                        // metadata is used.
                        driverClassName = connection.getNativeConnection().getMetaData().getDriverName();
                    } catch (SQLException se) {
                        throw new NdJdbcEntryRepositoryException(se);
                    }
                } else throw new NdRepositoryException(NdStrings.getString("DriverNotSpecified"));
            }
            // The test is case-sensitive: "oracle.jdbc.OracleDriver" selects the Oracle accessor,
            // "org.postgresql.Driver" the default one. With .NET support enabled, the default
            // accessor is used even for Oracle.
            if (driverClassName.startsWith("oracle") && ! NdDotNETLib.isDotNETSupportEnabled()) {
                try {
                    accessorClass = Class.forName(oracleAccessorClassName);
                } catch (ClassNotFoundException e) {
                    throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotFindClass",oracleAccessorClassName),this,e);
                }

                try {
                    // Unlike findConstructor, this requires a constructor declared with exactly
                    // the NdJdbcRepository parameter type.
                    constr = accessorClass.getConstructor(jdbcRepositoryClass==null?
                                jdbcRepositoryClass = classForName("com.quarilix.repository.jdbc.NdJdbcRepository"):
                                jdbcRepositoryClass);
                } catch (NoSuchMethodException e) {
                    throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotFindConstructor", oracleAccessorClassName), e);
                } catch (SecurityException e) {
                    throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotFindConstructor", oracleAccessorClassName), e);
                }

                try {
                    // The cast to Object makes this a single varargs argument.
                    accessor = (NdJdbcRepositoryAccessor) constr.newInstance((Object) this);
                } catch(Exception e) {
                    throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotInstantiateClass",oracleAccessorClassName),this,e);
                }
            } else {
                accessor = new NdDefaultJdbcRepositoryAccessor(this);
            }
        }
    }

    /**
     * Opens in mode 0 if needed, so a config read can open the repository as a side effect.
     */
    private void loadConfig() throws NdRepositoryException {
        if (!connected) openConnection(0);
        config = accessor.loadRepositoryConfig(connection);
        // A converter set through setRepositoryItemContentConverter is kept instead of rebuilt
        // from the config.
        if (itemContentConverter == null) initItemContentConverter();
    }

    boolean isConnected() {
        return connected;
    }

    /**
     * Without a config or a factory the converter is null; a built converter is opened against
     * this repository.
     */
    private void initItemContentConverter() throws NdRepositoryException {
        NdRepositoryItemContentConverterFactory factory = null;
        if(config != null) factory = config.getRepositoryItemContentConverterFactory();

        if (factory != null) {
            itemContentConverter = (NdRepositoryItemContentConverter)factory.newRepositoryItemContentConverter();
        } else itemContentConverter = null;
        if (itemContentConverter != null) itemContentConverter.openConnection(this);
    }

    NdJdbcRepository getJdbcRepository() {
        return this;
    }

    /**
     * Returns current user.
     * @return current user
     */
    String getUser() {
        return user;
    }

    /**
     * Throws unless connected; the accessor is rebuilt if it has been cleared.
     */
    public NdJdbcRepositoryAccessor getJdbcRepositoryAccessor() throws NdRepositoryException {
        synchronized (this) {
            if (!connected) throw new NdRepositoryException(NdStrings.getString("JDBCRepositoryConnectionIsNotOpened"));
            if (accessor == null) createAccessor();
            return accessor;
        }
    }

    /** Repository implementation **/

    public void openConnection(int mode) throws NdRepositoryException {
        // Locked so that the mode, credentials and accessor are set up together.
        synchronized (this) {
            repositoryMode = mode;
            // Credentials are completed only when the user is null or empty and a provider exists.
            if ((connection.getUser() == null || connection.getUser().length() == 0) && credentialsProvider != null)
                try {
                    NdBaseCredentialsProviderUtil.performCredentialsCompletion(connection, credentialsProvider);
                } catch (NdCredentialsException e) {
                        throw new NdRepositoryException(e);
                }

            // Needed after closeConnection, which clears the accessor.
            if (accessor == null) createAccessor();
            //connect accessor

            String table = connection.getJdbcTable();
            // Read again after completion, which may have supplied the user.
            user = connection.getUser();

            // The accessor is opened before the table check, so a missing table name is reported
            // only after this call succeeds.
            accessor.openConnection(connection);

            // connected is still false here, so a failed open leaves the repository closed.
            if (table == null) throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("ParameterNotSet", "JDBC_REPOSITORY_TABLE"), this);

            //get repository key
            setKey(accessor.getRepositoryKey());
            //create item content converter, if possible.
            if(itemContentConverter == null) initItemContentConverter();
            // Set last, so that any exception above leaves the repository marked unconnected.
            connected = true;
        }
    }

    public void closeConnection() throws NdRepositoryException {
        synchronized (this) {
            if (connected) {
                // Closing twice does nothing, because the second call sees connected as false.
                accessor.closeConnection();
                // Cleared so the next openConnection builds a fresh accessor.
                accessor = null;
                connected = false;
            }
        }
    }

    /**
     * Holds the mode of the last openConnection call, 0 until one is made.
     */
    public int getRepositoryMode() {
        return repositoryMode;
    }

    /**
     * Created lazily under the lock, so all callers share one manager.
     */
    public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager() {
        synchronized (this) {
            if (entryLocationManager == null) entryLocationManager = new NdDefaultRepositoryEntryLocationManager();
            return entryLocationManager;
        }
    }

    /**
     * May be null when neither a setter call nor a config factory supplied one.
     */
    public NdRepositoryItemContentConverter getRepositoryItemContentConverter() {
        return itemContentConverter;
    }

    /**
     * A converter set here replaces the one from config, since initialization runs only while the
     * field is null.
     */
    public void setRepositoryItemContentConverter(NdRepositoryItemContentConverter repositoryItemContentConverter) {
        this.itemContentConverter = repositoryItemContentConverter;
    }

    /**
     * Returns the connection given to the constructor.
     */
    public NdRepositoryConnection getRepositoryConnection() {
        return connection;
    }

    /**
     * Lazy and unlocked; a load failure is rethrown unchecked because this method declares no
     * checked exception.
     */
    public NdRepositoryConfig getRepositoryConfig() {
        if(config == null) try {
            loadConfig();
        } catch(NdRepositoryException e) {
            throw new NdRepositoryRuntimeException(e);
        }
        return config;
    }

    public void setRepositoryConfig(NdRepositoryConfig repositoryConfig) throws NdRepositoryException {
        try {
            // The config is serialized to text and stored as UTF-8 bytes.
            String configString = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(repositoryConfig);
            byte[] configData = configString.getBytes("UTF8");

            // The return value is unused; the call fills the accessor field and throws if the
            // repository is not connected.
            if(accessor == null) getJdbcRepositoryAccessor();
            // Reopens the accessor on the stored connection before each write.
            if(connection != null) accessor.openConnection(connection);

            // The config is stored as the content of the repository key item.
            Object key = accessor.getRepositoryKey();
            accessor.setKeyItemContent(key, configData);
            // The cached config changes only after the write has succeeded.
            config = repositoryConfig;
        } catch(UnsupportedEncodingException e) {
            throw new NdRepositoryException(e);
        }
    }

    public void testConnection() throws NdRepositoryException {
        // The probe is a lookup of the config entry by name, and any exception from that lookup
        // reaches the caller.
        lookupRepositoryEntry("com_quarilix_repository_config.cfg");
    }

    /**
     * Lazily filled, without locking, by findConstructor and createAccessor.
     */
    static Class jdbcRepositoryClass;

    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Turned into an Error so the call can be used inside expressions without a checked
            // exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
