/*
 * Creates and maintains repositories that live in one relational table reached through JDBC, both
 * from the command line and through the repository factory utility methods. On the command line,
 * main passes the arguments to processCommand, parseArguments fills the connection fields, and
 * runCreateTableCommand then connects, creates the table and optional indexes, and disconnects. In
 * code, createRepository and createWorkspace turn a connection into a property table;
 * createJdbcRepositoryEntry then connects, creates the table unless creatingRepository is set,
 * inserts the root "Repository" row, disconnects, and reopens the repository through the factory
 * to store its configuration. The steps share their settings and the open JDBC connection through
 * instance fields, so connect must run before createTable or insertRepositoryEntry, and disconnect
 * after them. The remaining methods read, change or export a stored configuration, list or cancel
 * checkouts, and delete a workspace's rows.
 */
package com.quarilix.repository.tools;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.ClassLoadingSupport;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfigWriter;
import com.quarilix.repository.jdbc.NdJdbcRepository;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.NdClassLoadingContext;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionCipherException;
import com.quarilix.util.crypto.NdEncryptionCipherUtil;
import com.quarilix.util.crypto.NdEncryptionManager;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class NdJdbcRepositoryUtil extends NdRepositoryUtilBase implements NdRepositoryFactoryUtil {
    /**
     * parseArguments matches this option case-insensitively and stores the constant itself in
     * command, which lets processCommand compare with equals.
     */
    private static final String createTableOption = "-createTable";

    /**
     * printUsage shows dotNetCommand when .NET support is enabled and this command line otherwise.
     */
    private static final String javaCommand = "java com.quarilix.repository.tools.NdJdbcRepositoryUtil";
    private static final String dotNetCommand = "NdRomAdminUtil";

    /**
     * When set, connect loads the driver class through this context instead of Class.forName. It
     * is set by createRepository and createWorkspace.
     */
    private NdClassLoadingContext classLoadingContext;
    /**
     * Set only by createWorkspace. When non-null, repositories are opened with
     * newWorkspace(sourceConnection) rather than newRepository(properties), and connect takes the
     * encryption manager from its credentials to decrypt the password.
     */
    private NdJdbcRepositoryConnection sourceConnection;

    private String command = null;

    /**
     * Opened by connect and closed by disconnect. createTable, createIndexes and
     * insertRepositoryEntry use it in between and expect it to be open.
     */
    private Connection jdbcConnection = null;
    /**
     * Comes from -vendor or a createJdbcRepositoryEntry argument. A null value makes
     * buildCreateTableSql guess the vendor from url and driver and keep that guess for later
     * calls.
     */
    private String vendor = null;
    private String driver = null;
    private String url = null;
    private String user = null;
    private String password = null;
    private String tableName = null;
    private String repositoryName = null;
    /**
     * The six column names here must line up with the six placeholders in insertValues and with
     * the parameter order that insertRepositoryEntry binds.
     */
    private String insertColumns = " (id, dirId, isItem, name, shortDesc, itemType)";
    private String insertValues = " VALUES (?, ?, ?, ?, ?, ?)";

    /**
     * Joined in order after "CREATE TABLE <name>". Each vendor-specific type token sits alone at
     * index 3, 9, 11 or 13 so buildCreateTableSql can swap it. Unchanged, this gives isItem BIT,
     * lastModified TIMESTAMP, contentLength INTEGER and itemContent LONGBINARY, each followed by
     * NULL.
     */
    String[] columnDefinitions = {
            " (id VARCHAR(40) NOT NULL PRIMARY KEY, ",
            "dirId VARCHAR(40) NOT NULL, ",
            "isItem ",
            "BIT",
            " NULL, name VARCHAR(255) NOT NULL, ",
            "shortDesc VARCHAR(255) NULL, ",
            "itemType VARCHAR(255) NULL, ",
            "templateRef VARCHAR(255) NULL, itemDeletedFlag VARCHAR(255) NULL, itemCreationId VARCHAR(255) NULL,",
            "lastModified ",
            "TIMESTAMP",
            " NULL, contentLength ",
            "INTEGER",
            " NULL, itemContent ",
            "LONGBINARY",
            ")"
    };

    /**
     * Has the same layout and token positions as columnDefinitions but leaves out the explicit
     * NULL keywords. It is used for the ibm and db2 vendors, so its indexes must stay in step with
     * the index fields below.
     */
    String[] db2ColumnDefinitions = {
            " (id VARCHAR(40) NOT NULL PRIMARY KEY, ",
            "dirId VARCHAR(40) NOT NULL, ",
            "isItem ",
            "BIT",
            ", name VARCHAR(255) NOT NULL, ",
            "shortDesc VARCHAR(255), ",
            "itemType VARCHAR(255), ",
            "templateRef VARCHAR(255), itemDeletedFlag VARCHAR(255), itemCreationId VARCHAR(255),",
            "lastModified ",
            "TIMESTAMP",
            ", contentLength ",
            "INTEGER",
            ", itemContent ",
            "LONGBINARY",
            ")"
    };

    /**
     * Filled by insertRepositoryEntry and returned by createJdbcRepositoryEntry.
     */
    private String repositoryId = null;
    /**
     * createRepository and createWorkspace set this to true so that createJdbcRepositoryEntry
     * skips createTable and only inserts the root row. createRepository sets it back to false when
     * it finishes.
     */
    private boolean creatingRepository = false;
    /**
     * Set by -f. runCreateTableCommand passes it to createTable as overwrite, which drops any
     * table of the same name before creating the new one.
     */
    private boolean forceCreate = false;
    private boolean createIndices = false;

    /**
     * Positions of the replaceable type tokens in both column arrays. Inserting or removing an
     * array element means updating these indexes.
     */
    int bitColumnIndex = 3;
    int timestampColumnIndex =9;
    int integerColumnIndex =11;
    int binaryColumnIndex = 13;

    /**
     * Copies each non-null setting of the connection into the property keys that
     * createJdbcRepositoryEntry and the factory read. The null checks are needed because
     * Hashtable.put throws NullPointerException on a null value.
     */
    private Hashtable buildConnectionProperties(NdJdbcRepositoryConnection jdbcConnection) {
        Hashtable props = new Hashtable();

        if (jdbcConnection.getJdbcDriver() != null)
            props.put("JDBC.driver", jdbcConnection.getJdbcDriver());

        if (jdbcConnection.getJdbcUrl() != null)
            props.put("JDBC.database.url", jdbcConnection.getJdbcUrl());

        if (jdbcConnection.getJdbcTable() != null)
            props.put("JDBC.repository.table", jdbcConnection.getJdbcTable());

        if (jdbcConnection.getJdbcDriver() != null)
            props.put("JDBC.driver", jdbcConnection.getJdbcDriver());

        if (jdbcConnection.getUser() != null)
            props.put("JDBC.username", jdbcConnection.getUser());

        if (jdbcConnection.getPassword() != null)
            props.put("JDBC.password", jdbcConnection.getPassword());

        if (jdbcConnection.getRepositoryName() != null)
            props.put("com.quarilix.repository.base.repositoryname", jdbcConnection.getRepositoryName());

        if (jdbcConnection.getJdbcAccessor() != null)
            props.put("JDBC.accessor.class", jdbcConnection.getJdbcAccessor());

        return props;
    }

    /**
     * Passes overwriteTable as false, so the root entry is always inserted after the table step.
     */
    protected String createJdbcRepositoryEntry(String vendor, Hashtable properties, boolean overwriteExisting) throws NdRepositoryException {
        return createJdbcRepositoryEntry(vendor, properties, overwriteExisting, false);
    }

    /**
     * The properties must hold a driver, url, table and repository name, or the method throws
     * before anything else happens; user and password may be missing. An optional config path is
     * loaded and checked before the database is touched. On success it returns the new root row
     * id, or "" when overwriteTable is set.
     */
    protected String createJdbcRepositoryEntry(String vendor, Hashtable properties, boolean overwriteExisting, boolean overwriteTable) throws NdRepositoryException {
        // A null vendor keeps whatever the field already holds, such as a -vendor value or an
        // earlier guess.
        if (vendor != null)
            this.vendor = vendor;

        url = null;
        user = null;
        password = null;
        repositoryName = null;

        driver = (String) properties.get("JDBC.driver");
        url = (String) properties.get("JDBC.database.url");
        user = (String) properties.get("JDBC.username");
        password = (String) properties.get("JDBC.password");
        tableName = (String) properties.get("JDBC.repository.table");
        repositoryName = (String) properties.get("com.quarilix.repository.base.repositoryname");

        if (driver == null || url == null || tableName == null || repositoryName == null)
            throw new NdRepositoryException(NdStrings.get("FailedToCreateJDBCRepositoryParameterMissing"));

        NdRepositoryConfig repositoryConfig = null;

        String path = (String) properties.get("com.quarilix.repository.config.path");

        // Loading the config first means a bad path or an unsupported versioning setup fails
        // before any table or row is created.
        if (path != null && path.length() > 0) {
            repositoryConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(path);
            if (repositoryConfig == null)
                throw new NdRepositoryException(NdStrings.format("CouldNotLoadRepositoryConfigurationAt", path));
            //do not allow None-BVS versioning to be put into JdbcRepository
            
            if (hasNoneBlazeVersioning(repositoryConfig.getRepositoryVersionManagerConfig())) {
            	repositoryConfig.setRepositoryVersionManagerConfig(null);
            	throw new NdRepositoryException(NdStrings.get("JdbcRepositoryRequiresBVSVersioning"));
            }
        }

        try {
            // Uses the driver, url, user and password fields that were just read from the
            // properties.
            connect();

            // During createRepository or createWorkspace the table is expected to exist already,
            // so only the root row is added.
            if (!creatingRepository) {
                createTable(overwriteExisting);

                // With overwriteTable set, the method returns "" straight after the table step,
                // without inserting a root row or storing a configuration.
                if (overwriteTable)
                    return "";
            }

            insertRepositoryEntry();
            disconnect();
        } catch (Exception e) {
            // Wraps every failure, including a duplicate repository name, a missing driver class
            // or an SQL error, in NdRepositoryException.
            throw new NdRepositoryException(e);
        }

        // Defaults the repository class so that the factory builds an NdJdbcRepository from these
        // properties.
        if ((String) properties.get("com.quarilix.repository.base.repositoryclass") == null)
            properties.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");

        NdRepository repository = (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) :NdRepositoryFactory.newWorkspace(sourceConnection));
        repository.openConnection(1);

        // A configuration is written only when a config path was given and loaded above.
        if (repositoryConfig!=null)
            repository.setRepositoryConfig(repositoryConfig);
        repository.closeConnection();

        return repositoryId;
    }

    /**
     * Loads the new configuration from the path, checks it against the open workspace (force is
     * passed through), switches the item content converter when that setting changed, and writes
     * the config. It then reopens the workspace to compare the versioned state before and after
     * the write. Without a path, it only defaults the repository class and returns.
     */
    protected void changeJdbcRepositoryConfig(Hashtable properties, boolean force) throws NdRepositoryException {
        NdRepositoryConfig updatedConfig;

        String path = (String) properties.get("com.quarilix.repository.config.path");

        if ((String) properties.get("com.quarilix.repository.base.repositoryclass") == null)
            properties.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");

        if (path == null || path.length() <= 0)
            return;


        updatedConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(path);
        if (updatedConfig == null)
            throw new NdRepositoryException(NdStrings.format("CouldNotLoadJdbcRepositoryConfigurationAt", path));

        // The cast requires the factory to return a workspace for these properties.
        NdWorkspace workspace = (NdWorkspace) (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
        workspace.openConnection(1);

        validateConfigChanges(workspace, updatedConfig, force);
        if (isItemContentConverterChanged())
            changeItemContentConverter(workspace);

        // Read before the new config is written, because the comparison below needs the old state.
        boolean versioned = workspace.isVersioned();

        workspace.setRepositoryConfig(updatedConfig);


        workspace.closeConnection();

        // A fresh connection makes isVersioned reflect the configuration that was just stored.
        workspace = (NdWorkspace) (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
        workspace.openConnection(1);
        boolean versionedAfterChange = workspace.isVersioned();
        workspace.closeConnection();

        // When a repository goes from unversioned to versioned, the itemDeletedFlag and
        // itemCreationId columns are added to the table before versioning is initialised on a new
        // connection.
        if((!versioned)&&(versionedAfterChange)){
            addMissingColumns(properties);
            workspace = (NdWorkspace) (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
            workspace.openConnection(1);
            initializeVersioning(workspace);
            workspace.closeConnection();
        }


        // Applies only when the repository was versioned before the change; isDropVersionHistory
        // decides whether cleanVersionHistory runs.
        if (versioned)
            if (isDropVersionHistory()) {
                cleanVersionHistory(workspace);
            } else {
                if (isReleaseVersionLocks()) {
                }
            }
    }

    /**
     * Reads the configuration stored in the repository and saves it to the given path with the
     * default writer. It does nothing without a path and throws when the repository holds no
     * configuration.
     */
    protected void getJdbcRepositoryConfig(Hashtable properties) throws NdRepositoryException {
        String path = (String) properties.get("com.quarilix.repository.config.path");

        if ((String) properties.get("com.quarilix.repository.base.repositoryclass") == null)
            properties.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");

        if (path == null || path.length() <= 0)
            return;

        NdRepository repository = (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
        repository.openConnection(1);
        NdRepositoryConfig jdbcRepositoryConfig = repository.getRepositoryConfig();

        if (jdbcRepositoryConfig == null)
            throw new NdRepositoryException("No JDBC repository configuration could be extracted from the target JDBC repository");

        NdRepositoryConfigWriter writer = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
        writer.save(path, jdbcRepositoryConfig);

    }

    /**
     * The entry path and user id are read and then removed from the properties before those
     * properties reach the factory. An absent or empty path means the whole workspace. The process
     * exits with -1 when the repository is unversioned or the path is not found.
     */
    protected void listCheckouts(Hashtable properties) throws NdRepositoryException {
        String entryPath = (String) properties.get("com.quarilix.checkedout.entry.path");
        String userId = (String) properties.get("com.quarilix.checkedout.user.id");

        properties.remove("com.quarilix.checkedout.entry.path");
        properties.remove("com.quarilix.checkedout.user.id");

        // Unlike the configuration methods, this always overwrites the repository class instead of
        // only defaulting it.
        properties.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");

        NdWorkspaceEntry entry = null;

        NdWorkspace workspace = (NdWorkspace) (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
        workspace.openConnection(1);

        if (!workspace.isVersioned()) {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        } else {
            if ((entryPath != null) && (entryPath.length() > 0)) {
                // Resolves the path from the workspace root; a null result means no entry matched.
                entry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(workspace, entryPath);
                if (entry == null) {
                    System.out.println("***Error: Could not find entry '" + entryPath + "' in the target repository.");
                    System.exit(-1);
                }
            } else {
                entry = workspace;
            }
        }

        listCheckedOutItemInfos(entry, userId);
    }

    /**
     * Works like listCheckouts, except that a null version system admin marks an unversioned
     * repository. The versioning connection is taken from the version manager config and handed to
     * the cancel call along with the admin, the entry and the user id.
     */
    protected void cancelCheckouts(Hashtable properties) throws NdRepositoryException {

        NdRepositoryVersionSystemAdmin repositoryVersionSystemAdmin = null;
        NdVersioningRepositoryConnection repositoryVersioningConnection = null;
        String entryPath = (String) properties.get("com.quarilix.checkedout.entry.path");
        String userId = (String) properties.get("com.quarilix.checkedout.user.id");

        properties.remove("com.quarilix.checkedout.entry.path");
        properties.remove("com.quarilix.checkedout.user.id");

        properties.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");
        NdRepositoryEntry entry = null;
             		
        NdWorkspace workspace = (NdWorkspace) (sourceConnection == null ? NdRepositoryFactory.newRepository(properties) : NdRepositoryFactory.newWorkspace(sourceConnection));
        workspace.openConnection(1);
		repositoryVersionSystemAdmin = workspace.getRepositoryVersionSystemAdmin();

        if (repositoryVersionSystemAdmin == null) {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        } else {
        	
        	NdRepositoryConfig repositoryConfig = workspace.getRepositoryConfig();
        	repositoryVersioningConnection = repositoryConfig.getRepositoryVersionManagerConfig().getVersioningRepositoryConnection();

            if ((entryPath != null) && (entryPath.length() > 0)) {
                entry = NdRepositorySupport.lookupEntry(workspace, entryPath);
                if (entry == null) {
                    System.out.println("***Error: Could not find entry '" + entryPath + "' in the target repository.");
                    System.exit(-1);
                }
            } else {
                entry = workspace;
            }
        }

        cancelCheckouts(repositoryVersionSystemAdmin, entry, userId,repositoryVersioningConnection);

    }

    /**
     * When sourceConnection is present and the password is non-empty, the password is decrypted
     * inside NdAccessController.doPrivileged. The driver class is then loaded, which registers it
     * with DriverManager, and the connection is opened and kept in jdbcConnection.
     */
    private void connect() throws Exception {
        NdEncryptionManager manager = null;
        if (sourceConnection != null) {
            // The cast requires the source connection's credentials to be
            // NdBaseUserPasswordCredentials; any other type causes a ClassCastException.
            manager = ((NdBaseUserPasswordCredentials) sourceConnection.getCredentials()).getEncryptionManager();
        }
        String pswd = password;
        if (pswd != null && pswd.length() > 0 && manager != null) {
            // Final copies are needed so the anonymous action class can read these values.
            final String encryptedPassword = pswd;
            final NdEncryptionManager encryptionManager = manager;

            try {
                pswd = (String) NdAccessController.doPrivileged(
                        new NdPrivilegedExceptionAction() {
                            public Object run() throws Exception {
                                return NdEncryptionCipherUtil.decrypt(encryptionManager, encryptedPassword);
                            }
                        }
                );
            } catch (NdEncryptionCipherException e) {
                // keep the password as given when it cannot be decrypted
            }
        }
        // Both branches load the driver class before DriverManager.getConnection is called; only
        // the class loader differs.
        if (classLoadingContext != null) {
            ClassLoadingSupport.loadClass(classLoadingContext, driver);
            jdbcConnection = DriverManager.getConnection(url, user, pswd);
        } else {
            Class.forName(driver);
            jdbcConnection = DriverManager.getConnection(url, user, pswd);
        }

        // Turns a null connection into an exception with a localised message naming the url.
        if (jdbcConnection == null)
            throw new Exception(NdStrings.format("FailedConnectingToDatabase", url));
    }

    private void disconnect() throws Exception {
        jdbcConnection.close();
    }

    /**
     * Returns true when it issued CREATE TABLE and false when it reused an existing table. With
     * overwrite, it drops the table, ignoring any failure, and always creates it again. Otherwise
     * it looks for a table with the same name, ignoring case. If one exists and holds a Repository
     * row whose name matches repositoryName, ignoring case, it throws; for example, table REPO
     * with an existing row "main" and repositoryName "Main" fails.
     */
    private boolean createTable(boolean overwrite) throws Exception {

        String dropStatementText = "DROP TABLE " + tableName;
        boolean create = true;

        Statement statement = jdbcConnection.createStatement();

        if (overwrite) {
            try {
                statement.execute(dropStatementText);
            } catch (SQLException se) {
                // ignore, assume it failed because the table didn't exist
            }
        } else {
            //1. Check if the table name exists
            ResultSet tableRes = null;
            DatabaseMetaData md = jdbcConnection.getMetaData();
            // Null catalog, schema and name pattern list every table the connection can see; the
            // type filter leaves out views.
            tableRes = md.getTables(null, null, null, new String[]{"TABLE"});

            if (tableRes != null) {
                while (tableRes.next()) {
                    // Column 3 of the getTables result is TABLE_NAME.
                    String name = tableRes.getString(3);

                    if (tableName.equalsIgnoreCase(name)) {
                        //table name exists
                        //2.   check if it is based on the same repository name, if yes, throw an exception
                        String sqlStatement = "SELECT NAME FROM " + tableName + " WHERE itemType = ?";
                        PreparedStatement preparedStatement = jdbcConnection.prepareStatement(sqlStatement);
                        preparedStatement.setString(1, "Repository");
                        try {
                            ResultSet repositoryRes = preparedStatement.executeQuery();
                            while (repositoryRes != null && repositoryRes.next()) {
                                name = repositoryRes.getString(1);
                                if (repositoryName.equalsIgnoreCase(name)) {
                                    // Only SQLException is caught below, so this exception passes
                                    // through to the caller.
                                    throw new NdRepositoryException("The repository '" + repositoryName + "' already exists in the database table " + tableName);
                                }
                            }
                        } catch (SQLException se) {
                            //a table with that name exists but it does not have the NAME column
                            throw new NdRepositoryException("A database table with name '" + tableName + "' has been found in the database.", se);
                        }
                        // A table of that name exists and holds no root row with this repository
                        // name, so it is reused and no new table is created.
                        create = false;
                        break;
                    }
                }
                tableRes.close();
            }

        }

        if (create) {
            try {
                statement.execute(buildCreateTableSql());
                statement.close();
            } catch (SQLException se) {
                // The message names the vendor because the vendor decides which column types were
                // used.
                throw new NdRepositoryException("Create table failed for vendor \"" + vendor + "\"", se);
            }
        }

        return create;
    }

    /**
     * Each index is attempted on its own. A failure is printed rather than thrown, so the second
     * index is still tried. For table REPO the names are idx_id_REPO and idx_dirid_REPO.
     */
    private void createIndexes() throws Exception {

        Statement statement = jdbcConnection.createStatement();
        try {
            statement.execute("Create unique index idx_id_" + tableName + " on " + tableName + " (id)");
            System.out.println("unique idx_id_" + tableName + " index has been created in table " + "'" + tableName + "'");
        } catch (SQLException se) {
            System.out.println("Failed to create idx_id_" + tableName + " index because " + se.getMessage());
        }
        try {
            statement.execute("Create index idx_dirid_" + tableName + " on " + tableName + " (dirid)");
            System.out.println("idx_dirid_" + tableName + " index has been created in table " + "'" + tableName + "'");
        } catch (SQLException se) {
            System.out.println("Failed to create idx_dirid_" + tableName + " index because " + se.getMessage());
        }
        statement.close();
    }

    /**
     * Each check relies on printUsage exiting the process, so a missing table, url or driver stops
     * the command before it connects.
     */
    private void runCreateTableCommand() throws Exception {
        if ((tableName == null) || (tableName.length() == 0)) {
            System.out.println("Error: Missing table name argument.");
            printUsage();
        }

        if ((url == null) || (url.length() == 0)) {
            System.out.println("Error: Missing url argument.");
            printUsage();
        }

        if ((driver == null) || (driver.length() == 0)) {
            System.out.println("Error: Missing driver argument.");
            printUsage();
        }
        // createTable compares names with repositoryName.equalsIgnoreCase, so the field must not
        // be null on this path.
        repositoryName = "";

        connect();

        // forceCreate drops any table with the same name first.
        boolean created = createTable(forceCreate);
        if (created) {
            System.out.println("The database table " + tableName + " has been created successfully.");
        } else {
            System.out.println("The database table " + tableName + " already exists.");
        }

        if (createIndices) {
            createIndexes();
        }

        disconnect();
    }

    /**
     * Checks for an existing root row (dirId "no parent", isItem false, the repository name and
     * itemType "Repository") and throws if one is found. Otherwise it inserts such a row with a
     * new key and description "top rep desc", leaving the remaining columns NULL.
     */
    private void insertRepositoryEntry() throws Exception {
        // first check if that repository already exists
        String selectStatement = "SELECT id FROM " + tableName + " WHERE dirId=? and isItem=? and name=? and itemType=?";
        PreparedStatement preparedStatement = jdbcConnection.prepareStatement(selectStatement);
        preparedStatement.setString(1, "no parent");
        preparedStatement.setBoolean(2, false);
        preparedStatement.setString(3, repositoryName);
        preparedStatement.setString(4, "Repository");
        ResultSet count = preparedStatement.executeQuery();

        if (count.next())
            throw new Exception("Repository or workspace " + repositoryName + " already exists.");

        StringBuffer buffer = new StringBuffer();
        buffer.append("INSERT INTO ");
        buffer.append(tableName);
        buffer.append(insertColumns);
        buffer.append(insertValues);

        preparedStatement = jdbcConnection.prepareStatement(buffer.toString());

        // The generated key is kept in repositoryId so that createJdbcRepositoryEntry can return
        // it.
        DeterminatorKey resourceKey = new DeterminatorKey(null);
        repositoryId = resourceKey.nextKey(DeterminatorKey.REPOSITORY_TYPE);
        preparedStatement.setString(1, repositoryId);
        preparedStatement.setString(2, "no parent");
        preparedStatement.setBoolean(3, false);
        preparedStatement.setString(4, repositoryName);
        preparedStatement.setString(5, "top rep desc");
        preparedStatement.setString(6, "Repository");

        preparedStatement.executeUpdate();
        preparedStatement.close();
    }

    /**
     * Builds CREATE TABLE for the vendor, guessing the vendor first when none is set. For example,
     * url "jdbc:oracle:thin:..." gives oracle, and the statement ends with "lastModified DATE
     * NULL, contentLength NUMBER(10) NULL, itemContent BLOB)".
     */
    private String buildCreateTableSql() {
        // guess the vendor from the url and the driver when none was given
        if (vendor == null) {
            // The prefix tests come first. indexOf(...) > 0 then matches the text anywhere after
            // position 0, which every url beginning with "jdbc:" satisfies.
            if (url.startsWith("jdbc:db2"))
                vendor = "ibm";
            else if (url.startsWith("jdbc:oracle"))
                vendor = "oracle";
            else if (url.startsWith("jdbc:sybase"))
                vendor = "sybase";
            else if (url.startsWith("jdbc:informix"))
                vendor = "informix";
            else if ((url.indexOf("mssql") > 0) || (url.indexOf("microsoft") > 0))
                vendor = "microsoft";
            else if (url.indexOf("hsql") > 0)
                vendor = "hsql";
            else {
                // When the url gives no match, the driver class decides: "microsoft" after
                // position 0 or "com.ms." anywhere means microsoft. Anything else is odbc, which
                // matches no branch below and keeps the default types.
                if ((driver.indexOf("microsoft") > 0) || (driver.indexOf("com.ms.") >= 0))
                    vendor = "microsoft";
                else
                    vendor = "odbc";
            }
        }


        // After this assignment, columnDefinitions and db2ColumnDefinitions refer to the same
        // array, so the replacements land in that array. INTEGER is left as it is for this vendor.
        if (vendor.equalsIgnoreCase("ibm") || vendor.equalsIgnoreCase("db2")) {
            columnDefinitions = db2ColumnDefinitions;
            columnDefinitions[bitColumnIndex] = "SMALLINT";
            columnDefinitions[timestampColumnIndex] = "TIMESTAMP";
            columnDefinitions[binaryColumnIndex] = "BLOB";
        } else if (vendor.equalsIgnoreCase("oracle")) {
            columnDefinitions[bitColumnIndex] = "NUMBER(1)";
            columnDefinitions[timestampColumnIndex] = "DATE";
            columnDefinitions[integerColumnIndex] = "NUMBER(10)";
            columnDefinitions[binaryColumnIndex] = "BLOB";
        } else if (vendor.equalsIgnoreCase("informix")) {
            columnDefinitions[bitColumnIndex] = "SMALLINT";
            columnDefinitions[timestampColumnIndex] = "DATETIME YEAR TO FRACTION";
            columnDefinitions[binaryColumnIndex] = "BYTE";
        } else if (vendor.equalsIgnoreCase("sybase") || vendor.equalsIgnoreCase("microsoft")) {
            columnDefinitions[timestampColumnIndex] = "DATETIME";
            columnDefinitions[binaryColumnIndex] = "IMAGE";
        } else if (vendor.equalsIgnoreCase("hsql")) {
            columnDefinitions[binaryColumnIndex] = "LONGVARBINARY";
        }

        // bitColumnIndex = 3, timestampColumnIndex = 9, integerColumnIndex = 11, binaryColumnIndex = 13

        StringBuffer buffer = new StringBuffer();
        buffer.append("CREATE TABLE ");
        buffer.append(tableName);

        for (int i = 0; i < columnDefinitions.length; i++)
            buffer.append(columnDefinitions[i]);

        return buffer.toString();
    }


    /**
     * Always ends the process with status -1 after printing, so callers use it to stop on bad
     * input.
     */
    private static void printUsage() {
        String programName;

        if (NdDotNETLib.isDotNETSupportEnabled())
            programName = dotNetCommand;
        else
            programName = javaCommand;

        String outputString = "usage: "+programName + "\n" +
                "\t -createTable\n" +
                "\t[-vendor <database vendor>]\n" +
                "\t -driver <driver>\n" +
                "\t -url <url>\n" +
                "\t [-user <user>]\n" +
                "\t [-password <password>]\n" +
                "\t -table <table name>\n" +
                "\t [-createIndices] : creates indices for the id and the dirId columns\n" +
                "\t [-f]  :  force to create a new table with the given table name";

        System.out.println(outputString);
        System.exit(-1);
    }

    /**
     * Options are matched ignoring case. A value option takes the next argument only if it exists
     * and does not begin with "-"; otherwise the field stays unset. For example, "-url -table T"
     * leaves url null and still reads the table. Any unrecognised argument prints usage and exits.
     */
    private void parseArguments(String[] args) {

        if ((args == null) || (args.length == 0))
            printUsage();

        if (args[0].equalsIgnoreCase("help") || args[0].equalsIgnoreCase("-help") || args[0].equalsIgnoreCase("-h")) {
            printUsage();
            System.exit(-1);
        }

        int numArgs = args.length;

        for (int i = 0; i < args.length; i++) {
            if (args[i].equalsIgnoreCase("-driver")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    driver = args[++i];
            } else if (args[i].equalsIgnoreCase("-vendor")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    vendor = args[++i];

            } else if (args[i].equalsIgnoreCase("-url")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    url = args[++i];
            } else if (args[i].equalsIgnoreCase("-user")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    user = args[++i];
            } else if (args[i].equalsIgnoreCase("-password")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    password = args[++i];
            } else if (args[i].equalsIgnoreCase("-table")) {
                if ((i + 1 < numArgs) && (args[i + 1] != null) && (!args[i + 1].startsWith("-")))
                    tableName = args[++i];
            } else if (args[i].equalsIgnoreCase(createTableOption)) {
                command = createTableOption;
            } else if (args[i].equalsIgnoreCase("-f")) {
                forceCreate = true;
            } else if (args[i].equalsIgnoreCase("-createIndices")) {
                createIndices = true;
            } else {
                System.out.println("unknown: " + args[i]);
                printUsage();
            }
        }
    }

    /**
     * Opens its own connection from the properties, with the password as stored and no class
     * loading context, and reads the column names from the metadata of a select *. It returns as
     * soon as both columns are found. Otherwise one ALTER TABLE adds the missing ones: with both
     * missing it reads "ALTER TABLE T Add itemDeletedFlag VARCHAR(255), itemCreationId
     * VARCHAR(255)".
     */
    private void addMissingColumns(Hashtable properties) throws NdRepositoryException {
        String jdbcDriver = (String) properties.get("JDBC.driver");
        String jdbcUrl = (String) properties.get("JDBC.database.url");
        String jdbcTable = (String) properties.get("JDBC.repository.table");
        String jdbcUser = (String) properties.get("JDBC.username");
        String jdbcPassword = (String) properties.get("JDBC.password");

        int hasCreationId = 0;
        int hasDeletedFlag = 0;

        try {
            Class.forName(jdbcDriver);

            Connection jdbcConnection = DriverManager.getConnection(jdbcUrl, jdbcUser, jdbcPassword);
            Statement statement = jdbcConnection.createStatement();
            ResultSet rs = statement.executeQuery("select * from " + jdbcTable);
            ResultSetMetaData rsmd = rs.getMetaData();
            // ResultSetMetaData numbers columns from 1, hence the bounds from 1 to getColumnCount
            // inclusive.
            for (int i = 1; i < rsmd.getColumnCount() + 1; i++) {
                if (rsmd.getColumnName(i).equalsIgnoreCase("itemDeletedFlag"))
                    hasDeletedFlag = 1;
                if (rsmd.getColumnName(i).equalsIgnoreCase("itemCreationId"))
                    hasCreationId = 1;
                if ((hasDeletedFlag != 0) && (hasCreationId != 0))
                    return;
            }

            rs.close();

            String statementText = "ALTER TABLE " + jdbcTable + " Add ";

            if (hasDeletedFlag == 0)
                statementText += "itemDeletedFlag VARCHAR(255)";

            if (hasCreationId == 0)
                statementText += (hasDeletedFlag == 0 ? ", " : "") + "itemCreationId VARCHAR(255)";


            statement.execute(statementText);
            statement.close();

        } catch (SQLException exp) {
            throw new NdRepositoryException(exp);
        } catch (ClassNotFoundException exp) {
            throw new NdRepositoryException(exp);
        }
    }

    /**
     * Needs either a config object or config content. creatingRepository makes
     * createJdbcRepositoryEntry skip table creation and only insert the root entry. The config
     * object, or the config loaded from the content, is written into the new repository afterwards.
     */
    public void createRepository(NdRepositoryConnection connection, NdRepositoryConfig jdbcRepositoryConfig, String repositoryConfigPath, String repositoryConfigContent, NdRepositoryConnection sourceConnection) throws NdRepositoryException {
        if (jdbcRepositoryConfig == null && repositoryConfigContent == null)
            throw new NdRepositoryException("Could not create repository without repository configuration content");

        creatingRepository = true;

        // The cast requires an NdJdbcRepositoryConnection.
        NdJdbcRepositoryConnection jdbcConnection = (NdJdbcRepositoryConnection) connection;
        classLoadingContext = jdbcConnection.getClassLoadingContext();

        String configContent = null;
        if (jdbcRepositoryConfig != null) {
            NdRepositoryConfigWriter writer = NdRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
            configContent = writer.save(jdbcRepositoryConfig);
        } else {
            // Parses the given content with a loader bound to the connection's class loading
            // context.
            jdbcRepositoryConfig = NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(classLoadingContext).load(new StringBuffer(repositoryConfigContent), connection);
            configContent = repositoryConfigContent;
        }
        // A null vendor keeps the field value. Because creatingRepository is true, only the root
        // row is inserted into the existing table.
        createJdbcRepositoryEntry(null, buildConnectionProperties(jdbcConnection), false);

        // Opens the repository directly from the connection, not through the factory, to store the
        // configuration.
        NdJdbcRepository repository = new NdJdbcRepository(connection);
        repository.openConnection(1);

        if (configContent != null) {
            repository.setRepositoryConfig(jdbcRepositoryConfig);
        }
        repository.closeConnection();
        creatingRepository = false;
    }

    /**
     * Setting sourceConnection makes connect decrypt the password with the connection's encryption
     * manager and makes createJdbcRepositoryEntry open the new entry as a workspace. Because
     * creatingRepository is set, only the root row is inserted.
     */
    public void createWorkspace(NdRepositoryConnection workspaceConnection, String workspaceConfigPath) throws NdRepositoryException {
        creatingRepository = true;
        sourceConnection = (NdJdbcRepositoryConnection) workspaceConnection;
        Hashtable props = buildConnectionProperties(sourceConnection);
        classLoadingContext = sourceConnection.getClassLoadingContext();
        createJdbcRepositoryEntry(null, props, false);
    }

    /**
     * First removes all entries through the repository API. It then uses plain JDBC with the
     * connection's stored settings to delete the root row by its id and any rows whose dirid is
     * that id.
     */
    public void deleteWorkspace(NdRepositoryConnection connection) throws NdRepositoryException {
        NdJdbcRepositoryConnection conn = (NdJdbcRepositoryConnection) connection;
        NdJdbcRepository repository = new NdJdbcRepository(conn);

        repository.openConnection(1);
        removeAllEntries(repository);
        repository.closeConnection();

        try {
            Class.forName(conn.getJdbcDriver());
            Connection jdbcConnection = DriverManager.getConnection(conn.getJdbcUrl(), conn.getUser(), conn.getPassword());
            PreparedStatement preparedStatement;

            synchronized (jdbcConnection) {
                String tableName = conn.getJdbcTable();
                repository.openConnection(1);
                // The repository key is the id of the workspace's root row, which the two deletes
                // below match on.
                String workspaceId = (String) repository.getKey();

                String sqlStatement = "DELETE FROM " + tableName + " WHERE id=?";
                preparedStatement = jdbcConnection.prepareStatement(sqlStatement);
                preparedStatement.setString(1, workspaceId);
                preparedStatement.executeUpdate();
                preparedStatement.close();

                // Removes rows that still point at the workspace root as their directory.
                sqlStatement = "DELETE FROM " + tableName + " WHERE dirid=?";
                preparedStatement = jdbcConnection.prepareStatement(sqlStatement);
                preparedStatement.setString(1, workspaceId);
                preparedStatement.executeUpdate();
                preparedStatement.close();

                jdbcConnection.close();
            }
        } catch (ClassNotFoundException e) {
            throw new NdRepositoryException(e);
        } catch (SQLException se) {
            throw new NdRepositoryException(se);
        }
    }

    /**
     * Only -createTable is recognised. A missing command prints usage and exits before the
     * comparison below is reached.
     */
    public void processCommand(String[] args) throws Exception {
        parseArguments(args);

        if ((command == null) || (command.length() == 0)) {
            System.out.println("Error: an utility command must be specified.");
            printUsage();
        }

        if (command.equals(createTableOption)) {
            runCreateTableCommand();
        }
    }

    /**
     * Any exception from the command is printed with its stack trace instead of being rethrown.
     */
    public static void main(String[] args) {
        NdJdbcRepositoryUtil ndJdbcRepositoryUtil = new NdJdbcRepositoryUtil();
        try {
            ndJdbcRepositoryUtil.processCommand(args);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
