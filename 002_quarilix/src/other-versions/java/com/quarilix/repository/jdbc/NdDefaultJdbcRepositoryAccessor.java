/*
 * Maps a tree of directories and items onto rows of one database table, where each row holds an
 * id, the id of its parent in dirId, a name and an isItem flag, plus columns for item content, its
 * length, a last-modified time and any attribute columns. One of the openConnection overloads must
 * run first to store the connection settings and open the shared connection. getRepositoryKey must
 * then run to set the table name and repository name that every later statement depends on. Most
 * other methods call open() and then build SQL against that table. Attribute identifiers become
 * column names through the prefix rules in getFieldName, and lookupJdbcRepConfig chains
 * connection, key lookup, content read and XML loading to produce a configuration object.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.DeterminatorKey;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Default JDBC implementation of the repository accessor.
 */
public class NdDefaultJdbcRepositoryAccessor implements NdJdbcRepositoryAccessor {

    /**
     * Attribute identifiers that start with this prefix name a table column by their remainder;
     * getFieldName removes the prefix and getAttrName adds it back.
     */
    private static final String attrPrefix = "innovator";
    /**
     * Cached so the substring offsets in getFieldName need no repeated length call.
     */
    private static final int attrPrefixLength = attrPrefix.length();

    /**
     * Turns an attribute identifier into a column name by dropping the prefix and lowercasing the
     * next letter, so "innovatorTitle" becomes "title". Names without the prefix, such as "name",
     * come back unchanged, which is how the insert builders spot a caller-supplied name column. A
     * prefixed name must have at least one character after the prefix.
     */
    protected static String getFieldName(String attrName) {

        // The check is case-sensitive, so "InnovatorTitle" is treated as having no prefix and is
        // used as the column name as it stands.
        if (attrName.startsWith(attrPrefix)) {

            // Strip the prefix and decapitalize the field name
        	String firstLetter = attrName.substring(attrPrefixLength, attrPrefixLength + 1);
            // Takes the single character at the prefix length, lowercases it, and appends the rest
            // of the string. With the nine-letter prefix, "innovatorTitle" yields "t" plus "itle".
            return new StringBuffer(firstLetter.toLowerCase()).append(attrName.substring(attrPrefixLength + 1)).toString();
        }

        // No prefix, return the name unchanged
        return attrName;
    }

    /**
     * Inverse of getFieldName: "title" becomes "innovatorTitle". fieldName must be non-empty,
     * because its first character is read unconditionally.
     */
    protected static String getAttrName(String fieldName) {

        // Add the prefix and capitalize the attribute name
    	String firstLetter = fieldName.substring(0, 1);
        // Only the first character is uppercased; the rest is copied as is.
        return new StringBuffer(attrPrefix).append(firstLetter.toUpperCase()).append(fieldName.substring(1)).toString();
    }

    /**
     * Owning repository. Its name manager builds entry names, it is attached to raised exceptions,
     * and lookupEntry uses it as the root directory.
     */
    private NdJdbcRepository repository;

    /**
     * Set by either openConnection overload and read only by open().
     */
    private String driverClassName;
    private String url;
    private String userName;
    private String password;

    /**
     * The single connection shared by every method. open() creates it lazily and recreates it
     * after it has been closed.
     */
    private Connection connection;

    /**
     * Set only in getRepositoryKey and spliced into every SQL statement, so that method must run
     * before any other query method.
     */
    private String tableName;
    /**
     * Set in getRepositoryKey. getRepositoryKey uses it to find its row, and lookupJdbcRepConfig
     * passes it as the item name for messages.
     */
    private String repositoryName;

    /**
     * Set only by the Hashtable overload. getRepositoryKey reads the table and repository names
     * from it whenever config is null.
     */
    private Hashtable properties;
    
    /**
     * Set only by the config overload. When non-null, getRepositoryKey prefers it over properties.
     */
    private NdJdbcRepositoryConfig config;

    /**
     * Only stores the repository; no connection is opened until openConnection or open runs.
     */
    public NdDefaultJdbcRepositoryAccessor(NdJdbcRepository repository) {
        this.repository = repository;
    }

    /**
     * Records config so getRepositoryKey can later read the table and repository names from it. It
     * then copies the four connection settings, applies the ODBC driver default, and connects.
     */
    public void openConnection(NdJdbcRepositoryConfig config)
            throws NdRepositoryException {
        this.config = config;
        // Get database connection data
        this.driverClassName = config.getJdbcDriverClassName();
        this.url = config.getJdbcUrl();
        this.userName = config.getJdbcUserName();
        this.password = config.getJdbcUserPassword();

        // If the driver class name is not set, for now, let's
        // assume this is JDBC/ODBC driver
        if ((this.driverClassName == null || this.driverClassName.length() == 0)
                && this.url != null && this.url.startsWith("jdbc:odbc")) {
            // A vendor type of 1 selects the first bridge driver class; every other value selects
            // the second.
            if (NdSystemProperties.getJavaVendorType() == 1)
                this.driverClassName = "com.ms.jdbc.odbc.JdbcOdbcDriver"; // Microsoft's
                                                                           // JDBC
            else
                this.driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver"; // SUN's
                                                                       // JDBC
        }
        // Open the connection
        open();
    }
    
    /**
     * Same flow as the config overload, but settings come from the keys "JDBC.driver",
     * "JDBC.database.url", "JDBC.username" and "JDBC.password". The config field is not cleared
     * here, so getRepositoryKey still prefers a config set by an earlier call.
     */
    public void openConnection(Hashtable properties)
			throws NdRepositoryException {
    	
        // Kept so getRepositoryKey can later read "JDBC.repository.table" and the repository name
        // key from the same table.
        this.properties = properties;
        // Get database connection data
        this.driverClassName = (String) properties
                .get("JDBC.driver");
        this.url = (String) properties.get("JDBC.database.url");
        this.userName = (String) properties.get("JDBC.username");
        this.password = (String) properties.get("JDBC.password");

        // If the driver class name is not set, for now, let's
        // assume this is JDBC/ODBC driver
        if ((this.driverClassName == null || this.driverClassName.length() == 0)
                && this.url != null && this.url.startsWith("jdbc:odbc")) {
            // Same vendor-type choice as in the config overload.
            if (NdSystemProperties.getJavaVendorType() == 1)
                this.driverClassName = "com.ms.jdbc.odbc.JdbcOdbcDriver"; // Microsoft's
                                                                           // JDBC
            else
                this.driverClassName = "sun.jdbc.odbc.JdbcOdbcDriver"; // SUN's
                                                                       // JDBC
        }
        // Open the connection
        open();
	}

    /**
     * Safe to call repeatedly: it reconnects only when there is no connection or it has been
     * closed, and otherwise reuses it. Every public operation calls it first, so a connection
     * closed by closeConnection is reopened on next use.
     */
    protected void open() throws NdRepositoryException {

        try {
            // A closed connection is replaced with a fresh one built from the stored driver, URL
            // and credentials.
            if (connection == null || connection.isClosed()) {
                // Load the JDBC driver
                Class.forName(driverClassName);

                // Create a database connection.
                connection = DriverManager.getConnection(url, userName, password);
            }

            // Let's try to run in "autocommit" mode
            if (!connection.getAutoCommit()) {
                // Autocommit is forced on every call, so each statement commits on its own. In
                // addItem, for example, the insert and the later content update are separate
                // commits.
                connection.setAutoCommit(true);
            }
        } catch (ClassNotFoundException e) {
            // Stack traces are printed only in debug mode; the cause is always kept inside the
            // wrapped exception.
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithOne("CouldNotFindClass", driverClassName), repository, e);
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            // The message includes the driver, URL and user name, but not the password.
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithThree("CouldNotConnectDB", driverClassName, url, userName), repository, e);
        }
    }

    /**
     * Requires a connection from an earlier open. The field is kept after closing, so a later
     * open() sees it closed and reconnects.
     */
    public void closeConnection() throws NdRepositoryException {

        // A SQLException from close is wrapped, so callers only ever see NdRepositoryException
        // types.
        try {
            connection.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.getString("CouldNotCloseDB"), repository, e);
        }
    }

    /**
     * Loads the table and repository names, then returns the id of the row whose name equals the
     * repository name. This row is the root, which directories use as their dirId. The method does
     * not call open(), so a connection from openConnection must already exist.
     */
    public Object getRepositoryKey() throws NdRepositoryException {
    	// The config source wins whenever a config was set, even if properties were supplied
    	// later.
    	if (this.config != null) {
    		this.tableName = this.config.getJdbcTable();
    		this.repositoryName = ((NdRepositoryConfig) this.config).getRepositoryName();
    	} else {
    		this.tableName = (String) this.properties.get("JDBC.repository.table");
    		this.repositoryName = (String) this.properties.get("com.quarilix.repository.base.repositoryname");
    	}

    	// Only the table name is concatenated; the repository name is bound as a parameter. The
    	// query does not filter on dirId, so the first matching row the database returns is used.
    	StringBuffer sql = new StringBuffer("SELECT id FROM ").append(tableName)
                .append(" WHERE name=?");
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, repositoryName);
            ResultSet rs = stmt.executeQuery();
            String key = null;
            // Only the first row is read; key stays null when there is no row or the id column is
            // null.
            if (rs.next()) {
                key = rs.getString(1);
            }
            rs.close();
            stmt.close();
            // A missing row and a SQL failure both report the same CouldNotLocateRepository
            // message.
            if (key == null) {
                throw new NdJdbcEntryRepositoryException(NdStrings
                        .formatWithTwo("CouldNotLocateRepository", repositoryName, tableName), repository);
            }
            return key;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithTwo("CouldNotLocateRepository", repositoryName, tableName), repository, e);
        }
    }

    /**
     * Lists the direct children of dir, meaning rows whose dirId equals the directory key. Each
     * row becomes an item or a directory according to its isItem column, and its name is built
     * through the repository's name manager. The result is never null: a directory with no listed
     * children gives a zero-length array.
     */
    public NdJdbcRepositoryEntry[] getEntries(NdJdbcRepositoryDirectory dir)
            throws NdRepositoryException {

        // Reconnects first if the connection was closed.
        open();

        StringBuffer sql = new StringBuffer("SELECT id, isItem, name FROM ").append(tableName)
                .append(" WHERE dirId=?");
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) dir.getKey());

            // Query the database
            ResultSet rs = stmt.executeQuery();
            Vector vector = new Vector();

            while (rs.next()) {
                String key = rs.getString(1);
                boolean isItem = rs.getBoolean(2);
                String entryName = rs.getString(3);

                // Rows with these two exact names are left out of the listing, although they stay
                // in the table and lookupEntry can still find them.
                if (entryName.equals("__Attic") ||
                		entryName.equals(".com_quarilix_repository_config_object"))
                    continue;
                // The child's name goes through the name manager, so listed entries have the same
                // name type as those built by lookupEntry.
                NdRepositoryEntryName name = repository
                        .getRepositoryEntryNameManager().createName(entryName);
                NdJdbcRepositoryEntry entry = null;

                if (isItem) {
                    entry = new NdJdbcRepositoryItem(dir, name, key);
                } else {
                    entry = new NdJdbcRepositoryDirectory(dir, name, key);
                }
                vector.addElement(entry);
            }

            // copyInto is skipped for an empty vector, leaving the zero-length array as the
            // result.
            NdJdbcRepositoryEntry[] entries = new NdJdbcRepositoryEntry[vector
                    .size()];
            if (vector.size() > 0)
                vector.copyInto(entries);

            rs.close();
            stmt.close();

            return entries;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithOne("CouldNotGetEntries", dir.getName()), dir, e);
        }
    }

    /**
     * Reports whether dir already has a child row with the entry's name. addDirectory and addItem
     * call it to refuse duplicates. Matching uses the database's own equality on the name column.
     */
    private boolean entryExists(NdJdbcRepositoryDirectory dir,
            NdJdbcRepositoryEntry entry) throws SQLException,
            NdRepositoryException {

        // Check if the entry exists
        StringBuffer sql = new StringBuffer("SELECT id FROM ").append(tableName)
                .append(" WHERE dirId=? and name=?");
        // Connects before preparing, because this is the first database access in addDirectory and
        // addItem.
        open();
        boolean entryExists = false;

        PreparedStatement stmt = connection.prepareStatement(sql.toString());
        stmt.setString(1, (String) dir.getKey());
        stmt.setString(2, entry.getName());

        ResultSet rs = stmt.executeQuery();

        if (rs.next()) {
            entryExists = true;
        }

        rs.close();
        stmt.close();

        return entryExists;
    }

    /**
     * Runs a query whose WHERE 1=0 returns no rows, only to read the column metadata. Each
     * attribute name, mapped by getFieldName, must match some column, ignoring case. For example,
     * "innovatorTitle" matches a column "TITLE". The first name that matches nothing raises a
     * SQLException, which callers wrap in their own messages. This means every attribute-derived
     * name spliced into SQL text matches an existing column.
     */
    private void checkFieldNames(String[] attrNames) throws SQLException {
        PreparedStatement stmt = connection.prepareStatement(
                "SELECT * FROM " + tableName + " WHERE 1=0");
        ResultSet rs = stmt.executeQuery();
        try {
            ResultSetMetaData md = rs.getMetaData();
            for (int i = 0; i < attrNames.length; i++) {
                String fieldName = getFieldName(attrNames[i]);
                boolean found = false;
                // The inner loop stops at the first matching column; column indexes in JDBC
                // metadata start at 1.
                for (int c = 1; c <= md.getColumnCount() && !found; c++) {
                    found = fieldName.equalsIgnoreCase(md.getColumnName(c));
                }
                if (!found)
                    throw new SQLException("Unknown column: " + fieldName);
            }
        } finally {
            // Closing in finally releases the metadata query even when an unknown column is
            // reported.
            rs.close();
            stmt.close();
        }
    }

    /**
     * Collects the attribute identifiers and validates them with checkFieldNames. A null array
     * skips the check; an empty array still runs the metadata query but cannot fail it.
     */
    private void checkAttributeFields(NdRepositoryEntryAttribute[] attributes) throws SQLException {
        if (attributes == null)
            return;
        String[] attrNames = new String[attributes.length];
        for (int i = 0; i < attributes.length; i++) {
            attrNames[i] = attributes[i].getAttbId();
        }
        checkFieldNames(attrNames);
    }

    /**
     * Creates a directory row under dir and returns its new id. Attribute columns come first, then
     * id, dirId and isItem, and finally name unless an attribute already maps to the name column.
     * With attributes innovatorTitle and name, the SQL is "INSERT INTO t (title, name, id, dirId,
     * isItem) VALUES (?, ?, ?, ?, ?)". With only innovatorTitle, it is "(title, id, dirId, isItem,
     * name)" with five placeholders.
     */
    public Object addDirectory(NdJdbcRepositoryDirectory dir,
            NdJdbcRepositoryDirectory newDir, NdRepositoryEntryAttribute[] attributes)
            throws NdRepositoryException {
        try {
            // The duplicate check runs before any SQL is built, so an existing name stops the
            // insert. The EntryAlreadyExist exception is not a SQLException here and passes
            // through the catch unchanged.
            if (this.entryExists(dir, newDir))
                throw new NdJdbcEntryRepositoryException(NdStrings
                        .formatWithTwo("EntryAlreadyExist", newDir.getName(),
                                dir.getName()), dir);
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithTwo("CouldNotCreateDirectoryWith", newDir
                            .getName(), dir.getName()), dir, e);
        }

        // Build the insert statement from the given attributes
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(tableName).append(" (");
        StringBuffer params = new StringBuffer();
        // Tracks whether the caller supplies the name column, so it is neither listed twice nor
        // bound twice.
        boolean nameProvided = false;

        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                String fieldName = getFieldName(attributes[i].getAttbId());
                // The check is made on the mapped column name, so both "name" and "innovatorName"
                // count as supplying it.
                if (fieldName.equals("name")) {
                    nameProvided = true;
                }
                sql.append(fieldName).append(", ");
                params.append("?, ");
            }
        }

        // The fixed columns follow the attribute columns, in the same order their values are bound
        // below.
        sql.append("id, dirId, isItem");
        if (!nameProvided)
            sql.append(", name");
        sql.append(") VALUES (").append(params.toString()).append("?, ?, ?");
        if (!nameProvided)
            sql.append(", ?");
        sql.append(")");
        open();

        try {
            // Validation happens before the statement is prepared, so an unknown attribute fails
            // with CouldNotCreateDirectoryWith and nothing is inserted.
            checkAttributeFields(attributes);
            PreparedStatement stmt = connection.prepareStatement(sql.toString());

            // After the loop, attrIndex equals the number of attributes (0 when there are none).
            // The fixed values therefore bind at attrIndex+1 to +3, and the name, if needed, at
            // +4.
            int attrIndex = 0;
            if (attributes != null) {
                for (attrIndex = 0; attrIndex < attributes.length; attrIndex++) {
                    stmt.setString(attrIndex + 1, attributes[attrIndex]
                            .getAttbValue());
                }
            }

            // The row id comes from DeterminatorKey. It is both stored and returned, and child
            // rows later refer to it through dirId.
            DeterminatorKey determinatorKey = new DeterminatorKey(null);
            String id = determinatorKey.generateId(62);
            stmt.setString(attrIndex + 1, (String) id);
            stmt.setString(attrIndex + 2, (String) dir.getKey());
            // isItem is false, which makes getEntries and findEntry build a directory from this
            // row.
            stmt.setBoolean(attrIndex + 3, false); // isItem

            // With two attributes, the name binds at position 6, matching the last column in the
            // list.
            if (!nameProvided)
                stmt.setString(attrIndex + 4, newDir.getName());

            // Perform the insert
            stmt.executeUpdate();
            stmt.close();
            // The returned id is the key the caller uses to address this directory in later calls.
            return id;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithTwo("CouldNotCreateDirectoryWith", newDir
                            .getName(), dir.getName()), dir, e);
        }
    }

    /**
     * Deletes dir only if no row names it as dirId. Only direct children are checked, because
     * deeper rows always hang under a direct child. The emptiness check and the delete are
     * separate autocommitted statements.
     */
    public void removeDirectory(NdJdbcRepositoryDirectory dir)
            throws NdRepositoryException {

        // Check if the directory is empty
        open();
        boolean folderIsEmpty = true;
        StringBuffer sql = new StringBuffer("SELECT id FROM ").append(tableName)
                .append(" WHERE dirId=?");
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) dir.getKey());

            // Query the database
            ResultSet rs = stmt.executeQuery();
            // One row is enough to prove the directory has children; the rest are not read.
            if (rs.next()) {
                folderIsEmpty = false;
            }
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithOne("CouldNotRemoveDirectory", dir.getName()), dir, e);
        }

        // A non-empty directory gives a different message key from a SQL failure.
        if (!folderIsEmpty) {
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithOne("CouldNotRemoveDirectoryWith", dir
                            .getName()), dir);
        }

        // Directory is empty, let's delete
        sql = new StringBuffer("DELETE FROM ").append(tableName)
                .append(" WHERE id=?");
        // Deletes only the directory's own row, by id.
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) dir.getKey());

            // Perform the remove
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithOne("CouldNotRemoveDirectory", dir.getName()), dir, e);
        }
    }

    /**
     * Creates an item row under dir and then stores its bytes with a separate update. Columns are
     * ordered as in addDirectory plus lastModified. With two attributes and no name attribute, the
     * positions are attributes at 1 and 2, id at 3, dirId at 4, isItem at 5, lastModified at 6 and
     * name at 7. Returns the new id.
     */
    public Object addItem(NdJdbcRepositoryDirectory dir, NdJdbcRepositoryItem item,
            byte[] data, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        try {
            // A same-named entry in dir, whether item or directory, blocks the insert.
            if (this.entryExists(dir, item))
                throw new NdJdbcEntryRepositoryException(NdStrings
                        .formatWithTwo("EntryAlreadyExist", item.getName(), dir
                                .getName()), dir);
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithTwo("CouldNotCreateItemWith", item.getName(), dir
                            .getName()), dir, e);
        }

        // Build the insert statement from the given attributes, then save data
        StringBuffer sql = new StringBuffer("INSERT INTO ");
        sql.append(tableName).append(" (");
        StringBuffer params = new StringBuffer();
        boolean nameProvided = false;

        if (attributes != null) {
            for (int i = 0; i < attributes.length; i++) {
                String fieldName = getFieldName(attributes[i].getAttbId());
                if (fieldName.equals("name")) {
                    nameProvided = true;
                }
                sql.append(fieldName).append(", ");
                params.append("?, ");
            }
        }

        // lastModified is written at insert time and written again by setKeyItemContent right
        // after.
        sql.append("id, dirId, isItem, lastModified");
        if (!nameProvided)
            sql.append(", name");
        sql.append(") VALUES (").append(params.toString()).append("?, ?, ?, ?");
        if (!nameProvided)
            sql.append(", ?");
        sql.append(")");
        open();

        try {
            checkAttributeFields(attributes);
            PreparedStatement stmt = connection.prepareStatement(sql.toString());

            int attrIndex = 0;
            if (attributes != null) {
                for (attrIndex = 0; attrIndex < attributes.length; attrIndex++) {
                    stmt.setString(attrIndex + 1, attributes[attrIndex]
                            .getAttbValue());
                }
            }

            // Same id source as addDirectory; this id is also the key passed to setKeyItemContent
            // below.
            DeterminatorKey determinatorKey = new DeterminatorKey(null);
            String id = determinatorKey.generateId(62);
            stmt.setString(attrIndex + 1, (String) id);
            stmt.setString(attrIndex + 2, (String) dir.getKey());
            // isItem is true, so listings and lookups build an item from this row.
            stmt.setBoolean(attrIndex + 3, true); // isItem

            // Set last modified date
            stmt.setTimestamp(attrIndex + 4, new java.sql.Timestamp(
                    new Date().getTime()));
            // Moving attrIndex past the four fixed values lets ++attrIndex land exactly on the
            // name placeholder.
            attrIndex += 4;

            if (!nameProvided) {
                // Pre-increment gives position attrIndex+5, relative to the count before the
                // shift.
                stmt.setString(++attrIndex, item.getName());
            }

            // Perform the insert
            stmt.executeUpdate();
            stmt.close();

            // Set item's contents and return id of the item saved
            setKeyItemContent(id, item.getName(), data);
            // The insert has already committed under autocommit when the content update runs. A
            // failure there propagates as the CouldNotSetItemContent exception from
            // setKeyItemContent.
            return id;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings
                    .formatWithTwo("CouldNotCreateItemWith", item.getName(), dir
                            .getName()), dir, e);
        }
    }

    /**
     * Deletes the row whose id is the item's key, which removes its attributes and content
     * together. An id with no row changes nothing and raises no error.
     */
    public void removeItem(NdJdbcRepositoryItem item) throws NdRepositoryException {

        open();
        // Delete item data & attributes
        StringBuffer sql = new StringBuffer("DELETE FROM ").append(tableName)
                .append(" WHERE id=?");
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) item.getKey());

            // Perform the remove
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotRemoveItem", item.getName()), item, e);
        }
    }

    /**
     * Reads the named attribute columns from the entry's row. The names are mapped through
     * getFieldName, so ["innovatorTitle","name"] gives "SELECT title, name FROM t WHERE id=?". The
     * returned attributes keep the caller's original names with string values in the same order. A
     * null or empty name array returns null; a missing row returns an empty array.
     */
    public NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry entry,
            String[] attrNames) throws NdRepositoryException {
        if ((attrNames == null) || (attrNames.length == 0))
            return null;

        StringBuffer sql = new StringBuffer("SELECT ");
        for (int i = 0; i < attrNames.length; i++) {
            sql.append(getFieldName(attrNames[i]));
            if (i != attrNames.length - 1) {
                sql.append(", ");
            }
        }
        // Only column names are concatenated here; the id is bound as a parameter.
        sql.append(" FROM ").append(tableName).append(" WHERE id=?");
        open();

        try {
            // Load attributes
            checkFieldNames(attrNames);
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) entry.getKey());
            // Query the database
            ResultSet rs = stmt.executeQuery();

            // Add attributes and values to entry
            Vector vector = new Vector();
            // Only the first row is used; the result columns are 1-based, in the same order as
            // attrNames.
            if (rs.next()) {
                for (int i = 0; i < attrNames.length; i++) {
                    vector.addElement(new NdRepositoryEntryAttribute(
                                    attrNames[i], rs.getString(i + 1)));
                }
            }
            rs.close();
            stmt.close();

            NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[vector
                    .size()];
            if (vector.size() > 0)
                vector.copyInto(attributes);

            return attributes;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotGetEntryAttributes", entry.getName()), entry, e);
        }
    }

    /**
     * Writes each attribute value into its mapped column of the entry's row with one UPDATE. Null
     * or empty input returns without touching the database. With two attributes, the SQL is
     * "UPDATE t SET a=?, b=? WHERE id=?" and the key binds at position 3.
     */
    public void setEntryAttributes(NdJdbcRepositoryEntry entry,
            NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
        if ((attributes == null) || (attributes.length == 0))
            return;

        StringBuffer sql = new StringBuffer("UPDATE ");
        sql.append(tableName).append(" SET ");
        for (int i = 0; i < attributes.length; i++) {
            sql.append(getFieldName(attributes[i].getAttbId())).append("=?");
            if (i != attributes.length - 1) {
                sql.append(", ");
            }
        }
        sql.append(" WHERE id=?");
        open();

        try {
            // Assign attributes
            checkAttributeFields(attributes);
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            for (int i = 0; i < attributes.length; i++) {
                stmt.setString(i + 1, attributes[i].getAttbValue());
            }
            // The key always binds at the position after the last attribute value.
            stmt.setString(attributes.length + 1, (String) entry.getKey());

            // Perform update
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotSetEntryAttributes", entry.getName()), entry, e);
        }
    }

    /**
     * Resolves a slash-separated path to an entry. An empty path or "/" returns the repository
     * itself. A leading "/" starts from the repository and reads components from index 1; any
     * other path starts from dir at index 0. One prepared statement is reused for every level.
     * Returns null when a component is missing or SQL fails.
     */
    public NdJdbcRepositoryEntry lookupEntry(NdJdbcRepositoryDirectory dir, String entryName)
            throws NdRepositoryException {
        if ((entryName.length() == 0) || (entryName.equals("/")))
            return repository;

        NdJdbcRepositoryDirectory startDir;
        int startIndex;
        if (entryName.startsWith("/")) {
            startDir = repository;
            startIndex = 1;
        } else {
            startDir = dir;
            startIndex = 0;
        }

        NdRepositoryEntryName name = repository
                .getRepositoryEntryNameManager().createName(entryName);
        // The name manager splits the path; findEntry walks these components one level at a time.
        String[] values = name.getNameComponents();
        StringBuffer sql = new StringBuffer("SELECT id, isItem FROM ").append(
        		this.tableName).append(" WHERE dirId=? and name=?");

        // Find the entry
        PreparedStatement stmt;
        open();
        try {
            stmt = connection.prepareStatement(sql.toString());
            // findEntry rebinds both parameters for each level, so the single statement serves the
            // whole walk.
            NdJdbcRepositoryEntry entry = findEntry(startDir, startIndex,
                    values, stmt);
            stmt.close();
            return entry;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            // SQL failures are reported as not-found, not as an exception.
            return null;
        }
    }

    /**
     * Recursive step of lookupEntry. It finds the row named values[index] under dir and returns it
     * as an item or directory when it is the last component. Otherwise it descends with that row
     * as the next directory. For "a/b/c" from directory D, it queries (D,"a") to get k1, then
     * (k1,"b") to get k2, then (k2,"c"), and builds the final entry. Recursion depth equals the
     * number of components.
     */
    private NdJdbcRepositoryEntry findEntry(NdJdbcRepositoryDirectory dir, int index,
            String[] values, PreparedStatement stmt) throws SQLException,
            NdRepositoryException {
        stmt.setString(1, (String) dir.getKey());
        stmt.setString(2, values[index]);

        ResultSet rs = stmt.executeQuery();
        // A missing component ends the whole walk with null.
        if (!rs.next()) {
            rs.close();
            return null;
        }

        String key = rs.getString(1);
        boolean isItem = rs.getBoolean(2);
        // The result set is closed before recursing, because the same statement is executed again
        // at the next level.
        rs.close();
        NdRepositoryEntryName name = repository.getRepositoryEntryNameManager()
                .createName(values[index]);

        // Only the last component's isItem flag decides the returned type.
        if (index + 1 == values.length) {
            NdJdbcRepositoryEntry entry = null;
            if (isItem) {
                entry = new NdJdbcRepositoryItem(dir, name, key);
            } else {
                entry = new NdJdbcRepositoryDirectory(dir, name, key);
            }
            return entry;
        }

        // An intermediate row is wrapped as a directory whatever its isItem flag, and its key
        // becomes the dirId for the next query.
        dir = new NdJdbcRepositoryDirectory(dir, name, key);
        return findEntry(dir, index + 1, values, stmt);
    }

    /**
     * Returns the bytes stored in itemContent for the row with this key, read as a stream in
     * chunks sized by contentLength. The result is a zero-length array, never null, when there is
     * no row, no stream, or no bytes. Any failure, not just SQLException, is wrapped under
     * CouldNotGetItemContent.
     */
    public byte[] getKeyItemContent(Object key, String name) throws NdRepositoryException {

        open();
        StringBuffer sql = new StringBuffer("SELECT contentLength, itemContent FROM ")
                .append(tableName).append(" WHERE id=?");

        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) key);
            // Query the database
            ResultSet rs = stmt.executeQuery();
            byte[] contents = null;

            if (rs.next()) {
                // contentLength sizes the read buffer only; the loop below runs until the stream
                // ends, whatever the stored length.
                int length = rs.getInt(1);
                InputStream is = null;

                // Attempt to read contents using stream
                try {
                	is = rs.getBinaryStream(2);
                } catch (Exception e) {
                }

                // A null stream, for example from a SQL NULL column, leaves contents null, and it
                // becomes an empty array below.
                if (is != null) {
                    byte[] buffer = new byte[length];
                    int read = 0;

                    // Read chunks of up to contentLength bytes until the stream ends
                    while (((read = is.read(buffer)) != -1)) {
                        // Each chunk is appended by allocating a larger array and copying. With
                        // contentLength 10 and reads of 6 then 4 bytes, contents grows from 6 to
                        // 10 bytes.
                        if (contents == null) {
                            contents = new byte[read];
                            System.arraycopy(buffer, 0, contents, 0, read);
                        } else {
                            byte[] tmpContents = new byte[contents.length + read];
                            System.arraycopy(contents, 0, tmpContents, 0, contents.length);
                            System.arraycopy(buffer, 0, tmpContents, contents.length, read);
                            contents = tmpContents;
                        }
                    }
                    is.close();
                }
            }
            rs.close();
            stmt.close();

            // No content read, return an empty array
            if (contents == null)
                contents = new byte[0];
            return contents;
        } catch (Exception e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotGetItemContent", name), e);
        }
    }

    /**
     * Convenience form that takes the key and message name from the item.
     */
    public byte[] getItemContent(NdJdbcRepositoryItem item) throws NdRepositoryException {
        return this.getKeyItemContent(item.getKey(), item.getName());
    }

    /**
     * Overwrites the content, its length and lastModified for the row with this key. Non-empty
     * data is bound as a binary stream with its exact length. Null or empty data stores length 0
     * and SQL NULL content. An id with no row updates nothing.
     */
    public void setKeyItemContent(Object key, String name, byte[] contents) throws NdRepositoryException {

        // Assign data contents to dbItem object
        StringBuffer sql = new StringBuffer("UPDATE ")
                .append(tableName)
                .append(
                        " SET contentLength=?, itemContent=?, lastModified=? WHERE id=?");
        try {
            // open() sits inside the try, but its own NdRepositoryException is not a SQLException
            // and passes through unchanged.
            open();
            PreparedStatement stmt = connection.prepareStatement(sql.toString());

            // The timestamp is taken once, before binding, and written as lastModified.
            java.sql.Timestamp currentTime = new java.sql.Timestamp(new Date().getTime());
            // Empty and null arrays follow the same branch, so both leave the content column NULL.
            if ((contents != null) && (contents.length > 0)) {
                // Set data length
                stmt.setInt(1, contents.length);
                // Set contents as binary stream
                stmt.setBinaryStream(2, new ByteArrayInputStream(contents),
                        contents.length);
            } else {
                // Set data length and bytes
                stmt.setInt(1, 0);
                // Set contents as binary stream
                stmt.setBinaryStream(2, new ByteArrayInputStream(new byte[0]), 0);
                // Set data to null
                stmt.setNull(2, java.sql.Types.LONGVARBINARY);
            }

            // Set last modified date
            stmt.setTimestamp(3, currentTime);
            // The key binds last, matching the WHERE id=? placeholder.
            stmt.setString(4, (String) key);
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotSetItemContent", name), e);
        }

    }

    /**
     * Convenience form that takes the key and message name from the item.
     */
    public void setItemContent(NdJdbcRepositoryItem item, byte[] contents) throws NdRepositoryException {
        this.setKeyItemContent(item.getKey(), item.getName(), contents);
    }

    /**
     * Returns the item's lastModified value as a Timestamp, which is a Date subclass. A missing
     * row and a NULL column both raise CouldNotGetLastModified.
     */
    public Date getLastModified(NdJdbcRepositoryItem item)
            throws NdRepositoryException {

        open();

        StringBuffer sql = new StringBuffer("SELECT lastModified FROM ")
                .append(tableName).append(" WHERE id=?");
        try {
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setString(1, (String) item.getKey());

            // Query the database
            ResultSet rs = stmt.executeQuery();
            java.sql.Timestamp lastModified = null;
            if (rs.next()) {
                lastModified = rs.getTimestamp(1);
            }

            rs.close();
            stmt.close();
            // lastModified is null both when no row exists and when the column is NULL.
            if (lastModified == null) {
                throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                        "CouldNotGetLastModified", item.getName()), item);
            }

            return lastModified;
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotGetLastModified", item.getName()), item, e);
        }
    }

    /**
     * Stores the given time, converted to a Timestamp through its milliseconds, as the item's
     * lastModified. lastModified must be non-null.
     */
    public void setLastModified(Date lastModified, NdJdbcRepositoryItem item)
    	throws NdRepositoryException {

        open();

        StringBuffer sql = new StringBuffer("UPDATE ").append(tableName)
                .append(" SET lastModified=? WHERE id=?");
        try {
            // Assign last modified
            PreparedStatement stmt = connection.prepareStatement(sql.toString());
            stmt.setTimestamp(1, new java.sql.Timestamp(lastModified.getTime()));
            stmt.setString(2, (String) item.getKey());

            // Perform update
            stmt.executeUpdate();
            stmt.close();
        } catch (SQLException e) {
            if (NdSystemProperties.isDebugModeEnabled())
                e.printStackTrace();
            throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne(
                    "CouldNotSetLastModified", item.getName()), e);
        }
    }

    /**
     * Reads the repository's stored configuration. It connects from repProperties, finds the
     * repository row, reads its content as UTF-8 XML, and loads it with the default config loader.
     * Java evaluates arguments left to right, so getRepositoryKey sets repositoryName before it is
     * read as the second argument. Returns null when the content is empty or the loader returns
     * null.
     */
    public NdJdbcRepositoryConfig lookupJdbcRepConfig(Hashtable repProperties) throws NdRepositoryException {
        this.openConnection(repProperties);
        byte[] rawBytes = this.getKeyItemContent(this.getRepositoryKey(), this.repositoryName);
        if (rawBytes.length == 0)
            return null;
        NdJdbcRepositoryConfig repConfig = null;
        try {
            // "UTF8" is an accepted charset alias; an unsupported-encoding failure is an
            // IOException and is wrapped below.
            String xmlString = new String(rawBytes, "UTF8");
            StringBuffer xmlBuffer = new StringBuffer(xmlString);
            NdBaseRepositoryConfig repConfInfo = NdBaseRepositoryConfigLoader.
                getDefaultRepositoryConfigLoader().load(xmlBuffer);
            // The loaded configuration is cast to the JDBC config type.
            if (repConfInfo != null)
                repConfig = (NdJdbcRepositoryConfig) repConfInfo.getRepositoryConfig();
        } catch(IOException ioe) {
            throw new NdRepositoryException(ioe);
        }
        return repConfig;
    }

    /**
     * The accessors below expose internal state to subclasses.
     */
    protected NdJdbcRepository getJdbcRepository() {
        return this.repository;
    }

    protected Connection getConnection() {
        return this.connection;
    }

    /**
     * A connection set here is reused by open() as long as it is not closed, but open() still
     * forces autocommit on it.
     */
    protected void setConnection(Connection connection) {
        this.connection = connection;
    }

    /**
     * Null until getRepositoryKey has run.
     */
    protected String getRepositoryTable() {
        return this.tableName;
    }
}
