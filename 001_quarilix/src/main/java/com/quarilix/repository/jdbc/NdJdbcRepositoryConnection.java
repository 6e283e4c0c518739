/*
 * Describes a repository reached over JDBC as a workspace connection, reading its settings from a
 * Hashtable with underscore keys or taking them through setters. It can turn those settings into
 * two cached tables: getConnectionArgs uses the same underscore keys the Hashtable constructor
 * reads, plus the connection class name, while getLegacyArgs uses the dotted keys that
 * NdJdbcRepositoryConfig loads. Both tables are built on first call and kept, so setters called
 * later do not change them. A native java.sql.Connection can be attached but appears in neither
 * table. isSameWorkspace and equals compare the URL, table and repository name, and equals also
 * compares the driver.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdAbstractWorkspaceConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;

import java.sql.Connection;
import java.util.Hashtable;
import java.util.Objects;

/**
 * <p>Implementación del interfaz NdRepositoryConnection para repositorios a través de conectores JDBC.</p>
 *
 */
public class NdJdbcRepositoryConnection extends NdAbstractWorkspaceConnection implements NdWorkspaceConnection {

    /**
     * Keys read by the Hashtable constructor and written by getConnectionArgs.
     */
    public static final String REPOSITORY_JDBC_CONNECTION_DRIVER_TAG = "com_quarilix_repository_jdbc_driver";

    public static final String REPOSITORY_JDBC_CONNECTION_TABLE_TAG = "com_quarilix_repository_jdbc_table";

    public static final String REPOSITORY_CONNECTION_JDBC_URL_TAG = "com_quarilix_repository_jdbc_url";

    public static final String REPOSITORY_JDBC_CONNECTION_ACCESSOR_TAG = "com_quarilix_repository_jdbc_accessor";

    public static final String REPOSITORY_JDBC_NATIVE_CONNECTION_TAG = "com_quarilix_repository_jdbc_native_connection";

    private String jdbcDriver;
    private String jdbcTable;
    private String jdbcAccessor;
    private String jdbcUrl;

    private String systemDescription;
    /**
     * Dotted-key table built lazily by getLegacyArgs.
     */
    private Hashtable legacyArgs;
    /**
     * The caller's table when the Hashtable constructor was used, otherwise built lazily by
     * getConnectionArgs.
     */
    private Hashtable connectionArgs;

    /**
     * Set only from the constructor table or setNativeConnection and never copied into either args
     * table.
     */
    private Connection nativeConnection;

    /**
     * Static, so one factory is shared by all instances of this class.
     */
    private static NdRepositoryAdminFactory repositoryAdminFactory =
            new NdRepositoryAdminFactory("com.quarilix.repository.jdbc.NdJdbcRepositoryAdmin");


    public NdJdbcRepositoryConnection() {
        // Default accessor class, also used when the Hashtable constructor finds no accessor key.
        jdbcAccessor = "com.quarilix.repository.jdbc.NdDefaultJdbcRepositoryAccessor";

    }


    public NdJdbcRepositoryConnection(Hashtable hashtable) {
        jdbcAccessor = "com.quarilix.repository.jdbc.NdDefaultJdbcRepositoryAccessor";

        // Keeping the caller's table makes getConnectionArgs return it as-is, including entries
        // this class does not read.
        connectionArgs = hashtable;

        setUser((String) hashtable.get("com_quarilix_repository_username"));
        setPassword((String) hashtable.get("com_quarilix_repository_password"));
        setRepositoryName((String) hashtable.get("com_quarilix_repository_repositoryname"));

        jdbcUrl = (String) hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG);
        jdbcDriver = (String) hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_DRIVER_TAG);
        jdbcTable = (String) hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_TABLE_TAG);
        // The table's accessor replaces the default assigned above; without the key the default
        // stays.
        if (hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_ACCESSOR_TAG) != null) {
            jdbcAccessor = (String) hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_ACCESSOR_TAG);
        }

        // Any value stored under this key must be a java.sql.Connection, or the cast throws
        // ClassCastException.
        nativeConnection = (Connection) hashtable.get(NdJdbcRepositoryConnection.REPOSITORY_JDBC_NATIVE_CONNECTION_TAG);
    }


    /**
     * Builds the arguments in the key format used by the repository configuration.
     */
    Hashtable getLegacyArgs() {
        // Built only on the first call; the keys match those read by NdJdbcRepositoryConfig's
        // Hashtable constructor, so the result can feed it directly.
        if (legacyArgs == null) {
            legacyArgs = new Hashtable();

            if (jdbcDriver != null) {
                legacyArgs.put("JDBC.driver", jdbcDriver);
            }

            if (jdbcUrl != null) {
                legacyArgs.put("JDBC.database.url", jdbcUrl);
            }

            if (jdbcTable != null) {
                legacyArgs.put("JDBC.repository.table", jdbcTable);
            }

            if (jdbcAccessor != null) {
                legacyArgs.put("JDBC.accessor.class", jdbcAccessor);
            }

            if (getRepositoryName() != null) {
                legacyArgs.put("com.quarilix.repository.base.repositoryname", getRepositoryName());
            }

            // Username and password go under the JDBC keys that NdJdbcRepositoryConfig stores as
            // its JDBC user name and password.
            if (getUser() != null) {
                legacyArgs.put("JDBC.username", getUser());
            }

            if (getPassword() != null) {
                legacyArgs.put("JDBC.password", getPassword());
            }

            // Added without a null check because getRepositoryClassName in this class returns a
            // constant.
            legacyArgs.put("com.quarilix.repository.base.repositoryclass", getRepositoryClassName());
        }

        return legacyArgs;
    }


    public String getSystemDescription() {
        // Formatted once: the "JdbcRepository" message is filled with the repository name, and if
        // a URL exists the result and the URL fill the "At" message. Setting null through
        // setSystemDescription makes the next call rebuild it.
        if (systemDescription == null) {
            systemDescription = NdStrings.formatWithOne("JdbcRepository", getRepositoryName());

            if (jdbcUrl != null) {
                systemDescription = NdStrings.formatWithTwo("At", systemDescription, jdbcUrl);
            }
        }

        return systemDescription;
    }


    public void setSystemDescription(String description) {
        systemDescription = description;
    }


    public String getJdbcDriver() {
        return jdbcDriver;
    }


    public void setJdbcDriver(String driver) {
        jdbcDriver = driver;
    }


    public String getJdbcTable() {
        return jdbcTable;
    }


    public void setJdbcTable(String table) {
        jdbcTable = table;
    }


    public String getJdbcUrl() {
        return jdbcUrl;
    }


    public void setJdbcUrl(String url) {
        jdbcUrl = url;
    }


    public String getJdbcAccessor() {
        return jdbcAccessor;
    }


    public void setJdbcAccessor(String accessor) {
        jdbcAccessor = accessor;
    }


    public Hashtable getConnectionArgs() {
        // Values are added only when non-null because Hashtable rejects null values.
        if (connectionArgs == null) {
            connectionArgs = new Hashtable();

            if (getUser() != null) {
                connectionArgs.put("com_quarilix_repository_username", getUser());
            }

            if (getPassword() != null) {
                connectionArgs.put("com_quarilix_repository_password", getPassword());
            }

            if (getRepositoryName() != null) {
                connectionArgs.put("com_quarilix_repository_repositoryname", getRepositoryName());
            }

            if (jdbcDriver != null) {
                connectionArgs.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_DRIVER_TAG, jdbcDriver);
            }

            if (jdbcTable != null) {
                connectionArgs.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_TABLE_TAG, jdbcTable);
            }

            if (jdbcUrl != null) {
                connectionArgs.put(NdJdbcRepositoryConnection.REPOSITORY_CONNECTION_JDBC_URL_TAG, jdbcUrl);
            }

            if (jdbcAccessor != null) {
                connectionArgs.put(NdJdbcRepositoryConnection.REPOSITORY_JDBC_CONNECTION_ACCESSOR_TAG, jdbcAccessor);
            }

            // The runtime class is recorded, so a subclass instance stores its own class name.
            connectionArgs.put("com_quarilix_repository_connectionclass", this.getClass().getName());
        }

        return connectionArgs;
    }


    public NdRepositoryAdminFactory getRepositoryAdminFactory() {
        return repositoryAdminFactory;
    }


    public String getRepositoryClassName() {
        return "com.quarilix.repository.jdbc.NdJdbcRepository";
    }


    public Connection getNativeConnection() {
        return nativeConnection;
    }


    public void setNativeConnection(Connection connection) {
        nativeConnection = connection;
    }


    public boolean isSameWorkspace(NdWorkspaceConnection connection) {
        // Only when the superclass comparison fails and the other side is also JDBC does the check
        // fall back to comparing URL, table and repository name with null-safe equality; driver
        // and accessor are ignored here.
        boolean retVal = super.isSameWorkspace(connection);

        if (!retVal && (connection instanceof NdJdbcRepositoryConnection)) {
            NdJdbcRepositoryConnection jdbcConnection = (NdJdbcRepositoryConnection) connection;

            retVal = Objects.equals(jdbcUrl, jdbcConnection.getJdbcUrl()) && Objects.equals(jdbcTable, jdbcConnection.getJdbcTable()) &&
                    Objects.equals(getRepositoryName(), jdbcConnection.getRepositoryName());
        }

        return retVal;
    }


    /**
     * Takes NdRepositoryConnection rather than Object, so this overloads Object.equals instead of
     * overriding it.
     */
    public boolean equals(NdRepositoryConnection connection) {
        if (!(connection instanceof NdJdbcRepositoryConnection)) {
            return false;
        }

        if (!super.equals(connection)) {
            return false;
        }

        NdJdbcRepositoryConnection jdbcConnection = (NdJdbcRepositoryConnection) connection;

        // For driver, table and URL, a null matches only a null; otherwise String.equals decides.
        if (jdbcDriver != null) {
            if (!jdbcDriver.equals(jdbcConnection.getJdbcDriver())) {
                return false;
            }
        } else {
            if (jdbcConnection.getJdbcDriver() != null) {
                return false;
            }
        }

        if (jdbcTable != null) {
            if (!jdbcTable.equals(jdbcConnection.getJdbcTable())) {
                return false;
            }
        } else {
            if (jdbcConnection.getJdbcTable() != null) {
                return false;
            }
        }

        if (jdbcUrl != null) {
            if (!jdbcUrl.equals(jdbcConnection.getJdbcUrl())) {
                return false;
            }
        } else {
            if (jdbcConnection.getJdbcUrl() != null) {
                return false;
            }
        }

        if (getRepositoryName() != null) {
            if (!getRepositoryName().equals(jdbcConnection.getRepositoryName())) {
                return false;
            }
        }

        return true;
    }
}
