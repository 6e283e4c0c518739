/*
 * Creates and maintains repositories kept in a single JDBC table. It can create the table and its
 * root row, replace the stored configuration, export that configuration to a file, and list or
 * cancel checkouts on versioned repositories. The create path copies driver, URL, credentials,
 * table and repository name from a Hashtable into instance fields. It then uses its own raw JDBC
 * connection for the DDL and the root insert, and afterwards builds the repository through
 * NdRepositoryFactory so it can store the configuration file's text under the root key. The fields
 * repositoryConfig and repositoryKey are shared between the public entry methods and
 * saveRepositoryConfig, so each entry method resets them before use.
 */
package com.quarilix.repository.tools;

import com.quarilix.engines.rules.NdResourceException;
import com.quarilix.engines.rules.ResourceFileReader;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryFactory;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.config.NdBaseRepositoryConfig;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.repository.jdbc.NdJdbcRepository;
import com.quarilix.repository.jdbc.NdJdbcRepositoryAccessor;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.util.DeterminatorKey;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Hashtable;

public class NdJdbcRepositoryUtil extends NdRepositoryUtilBase {
    
    /**
     * Runs connect, prepareTable, insertRootEntry and disconnect before asking the factory for a
     * repository, so the table and its root row already exist when the repository is opened. The
     * returned key is the one insertRootEntry generated. When no config path is given, only the
     * table and root row are written and no configuration content is stored.
     */
    protected String createJdbcRepositoryEntry(String databaseType, Hashtable repositoryConfig, boolean dropTableIfExits)
    throws NdRepositoryException {
        // A null argument keeps whatever databaseType an earlier call left. createTableSql only
        // detects the type from the URL while the field is still null.
        if(databaseType != null)
            this.databaseType = databaseType;
        
        // Clears values from an earlier call. tableName is not in this chain, but the next lines
        // overwrite it anyway.
        driverClass = databaseUrl = username = password = repositoryName = null;
        
        driverClass = (String)(repositoryConfig.get("JDBC.driver"));
        databaseUrl = (String)(repositoryConfig.get("JDBC.database.url"));
        username = (String)(repositoryConfig.get("JDBC.username"));
        password = (String)(repositoryConfig.get("JDBC.password"));
        tableName = (String)(repositoryConfig.get("JDBC.repository.table"));
        repositoryName = (String)(repositoryConfig.get("com.quarilix.repository.base.repositoryname"));
        
        // Only these four settings are required. username and password are passed to DriverManager
        // exactly as found, including null.
        if(driverClass == null || databaseUrl == null || tableName == null || repositoryName == null) {
            throw new NdRepositoryException("Failed to create a JDBC repository. One or more followed parameters " +
            		"may not be specified: driver class; database url; table name and repository name");
        }
        
        String ndRepositoryConfig = null;
        this.repositoryConfig = null;
        // The path is optional. Without it, this.repositoryConfig stays null and the save step
        // near the end is skipped.
        String aRepositoryConfigPath = (String)(repositoryConfig.get("com.quarilix.repository.config.path"));
        if(aRepositoryConfigPath != null && aRepositoryConfigPath.length() > 0) {
            NdBaseRepositoryConfig baseRep = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(aRepositoryConfigPath);
            if(baseRep != null) {
                // The cast assumes the file holds a JDBC repository configuration; any other kind
                // fails here with a ClassCastException.
                this.repositoryConfig = (NdJdbcRepositoryConfig)baseRep.getRepositoryConfig();
            }
            if(this.repositoryConfig == null) {
                throw new NdRepositoryException("Could not load a repository configuration from " + aRepositoryConfigPath);
            } else if(hasNoneBlazeVersioning(this.repositoryConfig)) {
                ((NdRepositoryConfig)this.repositoryConfig).setRepositoryNativeVersionManagerConfig(null);
                throw new NdRepositoryException("Non-Blaze version manager configuration has been detected from the " +
                "configuration. The repository creation has failed/n because a JDBC repository could only support a " +
                "Blaze Versioning " + "Service.");
            }
            
            File temp = new File(aRepositoryConfigPath);
            ResourceFileReader reader = new ResourceFileReader();
            try {
                // The raw file text is kept as well as the parsed object, because
                // saveRepositoryConfig stores this text, not the parsed form.
                ndRepositoryConfig = reader.readFileContent(temp.getCanonicalPath());
            } catch(IOException ex) {
                throw new NdRepositoryException(ex);
            } catch(NdResourceException ex) {
                throw new NdRepositoryException(ex);
            }
        }
        
        // Every failure in this block, including an NdRepositoryException raised by prepareTable,
        // is wrapped once more in a new NdRepositoryException.
        try {
            connect();
            prepareTable(dropTableIfExits);
            insertRootEntry();
            disconnect();
        } catch (Exception e) {
            throw new NdRepositoryException(e);
        }
        
        final String REPOSITORY_CLASS_KEY = "com.quarilix.repository.base.repositoryclass";
        // Supplies the default repository class only when the caller gave none. The cast after the
        // factory call relies on the result being an NdJdbcRepository.
        if(((String)repositoryConfig.get(REPOSITORY_CLASS_KEY)) == null) {
            repositoryConfig.put(REPOSITORY_CLASS_KEY, "com.quarilix.repository.jdbc.NdJdbcRepository");
        }
        NdJdbcRepository jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
        jdbcRepositry.openConnection(1);
        if(this.repositoryConfig != null) {
            saveRepositoryConfig(jdbcRepositry, ndRepositoryConfig);
        }
        // insertRootEntry set this key. saveRepositoryConfig leaves it unchanged because it is
        // already non-null.
        return repositoryKey;
    }

    /**
     * Applies a configuration file to an existing repository. It validates the new settings
     * against the open repository and stores them. It then compares the version manager from
     * before the save with a freshly opened one. If versioning is newly present, it adds the
     * columns it needs and initialises it; if the repository was versioned before, it either
     * cleans history or releases locks, depending on the base-class flags. Nothing happens when
     * the path is null or empty.
     */
    protected void changeJdbcRepositoryConfig(Hashtable repositoryConfig, boolean forceChange) throws NdRepositoryException {
        this.repositoryConfig = null;
        // Cleared so that saveRepositoryConfig takes the key from the opened repository, not a key
        // left by an earlier create.
        repositoryKey = null;
        String aRepositoryConfigPath = (String)(repositoryConfig.get("com.quarilix.repository.config.path"));
        
        final String REPOSITORY_CLASS_KEY = "com.quarilix.repository.base.repositoryclass";
        if(((String)repositoryConfig.get(REPOSITORY_CLASS_KEY)) == null) {
            repositoryConfig.put(REPOSITORY_CLASS_KEY, "com.quarilix.repository.jdbc.NdJdbcRepository");
        }
        
        if(aRepositoryConfigPath != null && aRepositoryConfigPath.length() > 0) {
            NdBaseRepositoryConfig baseRep = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().load(aRepositoryConfigPath);
            File temp = new File(aRepositoryConfigPath);
            ResourceFileReader reader = new ResourceFileReader();
            String ndRepositoryConfig = null;
            try {
                // The file is read before baseRep is checked, so a read error is reported ahead of
                // a load failure.
                ndRepositoryConfig = reader.readFileContent(temp.getCanonicalPath());
            } catch(IOException e) {
                throw new NdRepositoryException(e);
            } catch(NdResourceException e) {
                throw new NdRepositoryException(e);
            }
            if(baseRep == null) {
                throw new NdRepositoryException("Could not load a base repository configuration from " + aRepositoryConfigPath);
            }
            this.repositoryConfig = (NdJdbcRepositoryConfig)baseRep.getRepositoryConfig();
            if(this.repositoryConfig == null) {
                throw new NdRepositoryException("Could not extract a JDBC repository configuration from " + aRepositoryConfigPath);
            }
            
            // The factory gets the caller's Hashtable, so this opens the repository as it
            // currently stands, before the new configuration is saved.
            NdJdbcRepository jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
            jdbcRepositry.openConnection(1);
            
            //validate config changes...
            validateConfigChanges(jdbcRepositry, this.repositoryConfig, forceChange);
            // Captured before the save so it can be compared afterwards. The cast assumes any
            // version manager returned here is an NdNativeRepositoryVersionManager.
            NdNativeRepositoryVersionManager olderVersionManager =
            	(NdNativeRepositoryVersionManager)jdbcRepositry.getRepositoryVersionManager();
            
            //save the new config
            saveRepositoryConfig(jdbcRepositry, ndRepositoryConfig);
            jdbcRepositry.closeConnection();
            
            // A fresh instance is opened after the save, and its version manager is compared with
            // the one captured before it.
            jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
            jdbcRepositry.openConnection(1);
            NdRepositoryVersionManager newVersionManager = jdbcRepositry.getRepositoryVersionManager();
            jdbcRepositry.closeConnection();
            // The repository changed from unversioned to versioned. The itemDeletedFlag and
            // itemCreationId columns are added to the table before initializeVersioning runs on a
            // newly opened repository.
            if(olderVersionManager == null && newVersionManager != null) {
                addMissingColumns(repositoryConfig);
                jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
                jdbcRepositry.openConnection(1);
                this.initializeVersioning(jdbcRepositry, jdbcRepositry.getRepositoryVersionManager());
                jdbcRepositry.closeConnection();
            }
            // Dropping history takes precedence. Locks are released only when dropping is off and
            // releasing is on; null is passed as the second argument.
            if(olderVersionManager != null) {
                //the older version manager was not null, which means the repository was versioned.
                jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
                jdbcRepositry.openConnection(1);
                if(isDropVersionHistory()) {
                    this.cleanVersionHistory(jdbcRepositry);
                } else if(isReleaseVersionLocks()) {
                    olderVersionManager.releaseCheckedOutItems(jdbcRepositry, null);
                }
                jdbcRepositry.closeConnection();
            }
        }
    }

    /**
     * Works in the reverse direction to changeJdbcRepositoryConfig. It reads the configuration
     * stored in the repository and writes it to the configured path, which serves here as the
     * output file. Nothing is read or written when the path is null or empty.
     */
    protected void getJdbcRepositoryConfig(Hashtable repositoryConfig) throws NdRepositoryException {
        this.repositoryConfig = null;
        String aRepositoryConfigPath = (String)(repositoryConfig.get("com.quarilix.repository.config.path"));
        
        final String REPOSITORY_CLASS_KEY = "com.quarilix.repository.base.repositoryclass";
        if(((String)repositoryConfig.get(REPOSITORY_CLASS_KEY)) == null) {
            repositoryConfig.put(REPOSITORY_CLASS_KEY, "com.quarilix.repository.jdbc.NdJdbcRepository");
        }
        
        if(aRepositoryConfigPath != null && aRepositoryConfigPath.length() > 0) {
            NdJdbcRepository jdbcRepositry = (NdJdbcRepository)NdRepositoryFactory.newRepository(repositoryConfig);
            jdbcRepositry.openConnection(1);
            this.repositoryConfig = jdbcRepositry.getJdbcRepositoryAccessor().lookupJdbcRepConfig(repositoryConfig);
            if(this.repositoryConfig == null) {
                throw new NdRepositoryException("No JDBC repository configuration could be extracted from the " +
                    "target JDBC repository");
            }
            
            // The JDBC configuration is wrapped in a new base configuration because the writer
            // saves NdBaseRepositoryConfig objects.
            NdBaseRepositoryConfig baseRepositoryConfig = new NdBaseRepositoryConfig();
            baseRepositoryConfig.setJdbcRepositoryConfig(this.repositoryConfig);
            NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().save(aRepositoryConfigPath, baseRepositoryConfig);
        }
    }

    /**
     * Takes the checkout keys out of the Hashtable so only repository settings reach the factory,
     * and always forces the JDBC repository class. An empty or missing entry path lists from the
     * repository root itself. A null userId is passed on unchanged. The process exits with -1 if
     * the repository has no version manager or the entry is not found.
     */
    protected void listCheckouts(Hashtable config) throws NdRepositoryException {
        String entryPath = (String)config.get("com.quarilix.checkedout.entry.path");
        String userId = (String)config.get("com.quarilix.checkedout.user.id");
        
        config.remove("com.quarilix.checkedout.entry.path");
        config.remove("com.quarilix.checkedout.user.id");
        
        config.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");
        NdRepositoryEntry entry = null;
        NdJdbcRepository rep = (NdJdbcRepository)NdRepositoryFactory.newRepository(config);
        rep.openConnection(1);
        NdRepositoryVersionManager vm = rep.getRepositoryVersionManager();
        if(vm == null) {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        } else {
            if(entryPath == null || entryPath.length() <= 0) {
                entry = rep;
            } else {
                entry = rep.lookupRepositoryEntry(entryPath);
                if(entry == null) {
                    System.out.println("***Error: Could not find entry '" + entryPath + "' in the target repository.");
                    System.exit(-1);
                }
            }
            listCheckedOutItemInfos(vm, entry, userId);
        }
    }

    /**
     * Follows the same steps as listCheckouts, but ends by calling the three-argument
     * cancelCheckouts overload rather than calling itself again.
     */
    protected void cancelCheckouts(Hashtable config) throws NdRepositoryException {
        String entryPath = (String)config.get("com.quarilix.checkedout.entry.path");
        String userId = (String)config.get("com.quarilix.checkedout.user.id");
        
        config.remove("com.quarilix.checkedout.entry.path");
        config.remove("com.quarilix.checkedout.user.id");
        
        config.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.jdbc.NdJdbcRepository");
        NdRepositoryEntry entry = null;
        NdJdbcRepository rep = (NdJdbcRepository)NdRepositoryFactory.newRepository(config);
        rep.openConnection(1);
        NdRepositoryVersionManager vm = rep.getRepositoryVersionManager();
        if(vm == null) {
            System.out.println("***Error: The target repository is not a versioned repository.");
            System.exit(-1);
        } else {
            if(entryPath == null || entryPath.length() <= 0) {
                entry = rep;
            } else {
                entry = rep.lookupRepositoryEntry(entryPath);
                if(entry == null) {
                    System.out.println("***Error: Could not find entry '" + entryPath + "' in the target repository.");
                    System.exit(-1);
                }
            }
            cancelCheckouts(vm, entry, userId);
        }
    }

	/**
	 * Loads the driver class by name, then opens the connection that prepareTable, insertRootEntry
	 * and disconnect share through the field.
	 */
	private void connect() throws Exception {
		Class.forName(driverClass);
		connection = DriverManager.getConnection(databaseUrl, username,
				password);
	}

	private void disconnect() throws Exception {
		connection.close();
	}	

	/**
	 * When dropping is requested, any SQLException from DROP TABLE is ignored, newTable stays
	 * true, and the table is created again. Otherwise the table list is searched for a name
	 * matching tableName regardless of case. If a match is found, rows whose itemType is
	 * "Repository" are checked for the same repository name; a match raises an error, and a
	 * failing query marks the table as not a repository table. Example: table REPO already holds
	 * repository "a". Creating "b" reuses REPO without CREATE TABLE, and insertRootEntry then adds
	 * b's root row.
	 */
	private void prepareTable(boolean dropTableIfExists) throws Exception {
		boolean newTable = true;
		String sql = "DROP TABLE " + tableName;
		Statement ststement = connection.createStatement();
		
        if(dropTableIfExists) {
        	try {
        		ststement.execute(sql);
        	} catch(SQLException ex) {}
        } else {
	        DatabaseMetaData metaData = connection.getMetaData();
	        ResultSet resultSet = metaData.getTables(null, null, null, new String[] {"TABLE"});
	        if(resultSet != null) {
        		while(resultSet.next()) {
        	        // Column 3 of getTables is TABLE_NAME in JDBC. The sql variable is reused here
        	        // to hold the name.
        	        sql = resultSet.getString(3);
        	        if(tableName.equalsIgnoreCase(sql)) {
        	        	//The target table does exists in the database.
        	        	//check whether the table has been taken for repository
        	            StringBuffer sqlbuf = new StringBuffer();
        	            sqlbuf.append("SELECT NAME FROM ");
        	            sqlbuf.append(tableName);
        	            sqlbuf.append(" WHERE itemType = ?");
        	            sql = sqlbuf.toString();
        	            PreparedStatement pstmt = connection.prepareStatement(sql);
        	            pstmt.setString(1, "Repository");
        	            try {
        			    	ResultSet rep = pstmt.executeQuery();
        				    while(rep != null && rep.next()) {
        					    String name = rep.getString(1);
        					    if(repositoryName.equalsIgnoreCase(name)) {
        					    	throw new NdRepositoryException("The repository '" + 
        					    			repositoryName + "' already exists in the database table " + tableName);
        					    }
        				    }
        				} catch(SQLException ex) {
        					throw new NdRepositoryException("A non-repository table with name '" + 
        							tableName + "' has been found in the database.", ex);
        				}
        	            // The table exists and the name is free, so the table is not created and
        	            // the scan stops.
        	            newTable = false;
        		    	break;
        		    }
        		}
        		resultSet.close();
	        }
        }
		 
        if(newTable) {
            //the user database table doesn't exist, need to create it 
	        sql = createTableSql();
	        ststement.execute(sql);
            ststement.close();
        }
	}

    /**
     * Writes the repository's root row. The generated key becomes both the row id and the value
     * createJdbcRepositoryEntry returns. The itemType "Repository" is what prepareTable looks for
     * in later calls, and "no parent" fills the required dirId. The six parameters must follow the
     * order of columnList.
     */
    private void insertRootEntry() throws Exception {
	    StringBuffer sql = new StringBuffer();
		sql.append("INSERT INTO ");
		sql.append(tableName);
		sql.append(columnList);
		sql.append(valuesClause);
	    PreparedStatement statement = connection.prepareStatement(sql.toString());
	    repositoryKey = new DeterminatorKey(null).generateKey(62);
	    statement.setString(1, repositoryKey);
	    statement.setString(2, "no parent");
	    statement.setBoolean(3, false);
	    statement.setString(4, repositoryName);
	    statement.setString(5, "top rep desc");
	    statement.setString(6, "Repository");
	    statement.executeUpdate();
	    statement.close();
    }

	/**
	 * Matches the URL prefix first, then looks for "mssql" or "hsql" anywhere after position 0,
	 * and falls back to odbc. Example: "jdbc:hsqldb:mem:x" has "hsql" at index 5, so the type is
	 * hsql, the blob slot becomes LONGVARBINARY and the boolean stays BIT. The detected type is
	 * kept in the field, and the slots are patched in place, so both carry over to later calls on
	 * the same object.
	 */
	private String createTableSql() {
		if(databaseType == null) {
			if(databaseUrl.startsWith("jdbc:db2"))
				databaseType = "ibm";
			else if(databaseUrl.startsWith("jdbc:oracle"))
				databaseType = "oracle";
			else if(databaseUrl.startsWith("jdbc:sybase"))
				databaseType = "sybase";
			else if(databaseUrl.startsWith("jdbc:informix"))
				databaseType = "informix";
			else if(databaseUrl.indexOf("mssql") > 0)
				databaseType = "microsoft";
			else if(databaseUrl.indexOf("hsql") > 0)
				databaseType = "hsql";
			else
				databaseType = "odbc";
		}
		if(databaseType.equals("ibm") || databaseType.equals("db2")) {
			columnDefinitions[booleanTypeIndex] = "SMALLINT";
			columnDefinitions[dateTypeIndex] = "TIMESTAMP";
			columnDefinitions[blobTypeIndex] = "BLOB(1M)";
		} else if(databaseType.equals("oracle")) {
			columnDefinitions[booleanTypeIndex] = "NUMBER(1)";
			columnDefinitions[dateTypeIndex] = "DATE";
			columnDefinitions[integerTypeIndex] = "NUMBER(10)";
			columnDefinitions[blobTypeIndex] = "BLOB";
		} else if(databaseType.equals("informix")) {
			columnDefinitions[booleanTypeIndex] = "SMALLINT";
			columnDefinitions[dateTypeIndex] = "DATETIME YEAR TO FRACTION";
			columnDefinitions[blobTypeIndex] = "BYTE";
		} else if(databaseType.equals("sybase") || databaseType.equals("microsoft")) {
			columnDefinitions[dateTypeIndex] = "DATETIME";
			columnDefinitions[blobTypeIndex] = "IMAGE";
		} else if(databaseType.equals("hsql")) {
			columnDefinitions[blobTypeIndex] = "LONGVARBINARY";
		}
		StringBuffer sql = new StringBuffer();
		sql.append("CREATE TABLE ");
		sql.append(tableName);
        // The fragments are joined with no separator, so each one carries its own commas and
        // spaces. Example for oracle: "isItem " + "NUMBER(1)" + ", name VARCHAR(255) NOT NULL, "
        // gives "isItem NUMBER(1), name ...".
        for(int i = 0; i < columnDefinitions.length; i++) {
		    sql.append(columnDefinitions[i]);
        }   // for each columnDefinitions
		return sql.toString();
	}

    /**
     * Both callers set config together with this.repositoryConfig, so the text is non-null
     * whenever the guard passes. The content is stored as UTF-8 under a fixed item name attached
     * to the root key, and the repository's connection is then closed.
     */
    private void saveRepositoryConfig(NdJdbcRepository jdbcRepositry, String config) throws NdRepositoryException {
        if(this.repositoryConfig != null) {
            try {
                byte[] content = config.getBytes("UTF8");
                NdJdbcRepositoryAccessor handler = jdbcRepositry.getJdbcRepositoryAccessor();
                if(repositoryKey == null) {
                    repositoryKey = (String)jdbcRepositry.getKey();
                }
                handler.setKeyItemContent(repositoryKey, ".com_quarilix_repository_config_object", content);
                jdbcRepositry.closeConnection();
            } catch(java.io.IOException ex) {
                throw new NdRepositoryException(ex);
            }
        }
    }

    /**
     * Opens its own connection from the Hashtable settings and reads column names from the
     * metadata of a SELECT * query. It returns as soon as both versioning columns are found.
     * Otherwise it issues one ALTER TABLE for the missing ones. Example: with only itemCreationId
     * present the query is "ALTER TABLE t Add itemDeletedFlag VARCHAR(255)"; with both missing it
     * adds ", itemCreationId VARCHAR(255)".
     */
    private void addMissingColumns(Hashtable config) throws NdRepositoryException {
        String driver = (String)(config.get("JDBC.driver"));
        String url = (String)(config.get("JDBC.database.url"));
        String table = (String)(config.get("JDBC.repository.table"));
        String username = (String)(config.get("JDBC.username"));
        String password = (String)(config.get("JDBC.password"));
		Connection connection = null;
        Statement statement = null;
        ResultSet rset = null;
        ResultSetMetaData metaData = null;
        int i = 0;
        boolean has_deletedflag = false, has_creationid = false;
        try {
            Class.forName(driver);
            connection = DriverManager.getConnection(url, username, password);
            statement = connection.createStatement();
            String query = "select * from " + table;
            rset = statement.executeQuery(query);
            metaData = rset.getMetaData();
            for(i=1; i < metaData.getColumnCount()+1; i++) {
               metaData.getColumnName(i);
               if(metaData.getColumnName(i).equalsIgnoreCase("itemDeletedFlag")) {
                   has_deletedflag = true;
               }
               if(metaData.getColumnName(i).equalsIgnoreCase("itemCreationId")) {
                   has_creationid = true;
               }
               if(has_deletedflag && has_creationid) {
                   return;
               }
            }
            rset.close();
            query = "ALTER TABLE " + table + " Add ";
            if(has_deletedflag == false) {
                query += "itemDeletedFlag VARCHAR(255)";
            }
            if(has_creationid == false) {
                if(has_deletedflag == false) {
                    query += ", ";
                }
                query += "itemCreationId VARCHAR(255)";
            }
            statement.execute(query);
            statement.close();
        } catch(SQLException ex) {
            throw new NdRepositoryException(ex);
        } catch(ClassNotFoundException ex) {
            throw new NdRepositoryException(ex);
        }
    }
    
	/**
	 * Set only by connect and used only during createJdbcRepositoryEntry.
	 */
	private Connection connection;
	private String databaseType;
	private String driverClass;
	private String databaseUrl;
	private String username;
	private String password;
	private String tableName;
	private String repositoryName;
	/**
	 * The order must match the six setter positions in insertRootEntry.
	 */
	private String columnList = " (id, dirId, isItem, name, shortDesc, itemType)";
	private String valuesClause = " VALUES (?, ?, ?, ?, ?, ?)";
	/**
	 * The CREATE TABLE body is split into fragments so that the database-specific type slots can
	 * be replaced by index. Slots 3, 9, 11 and 13 hold the boolean, timestamp, integer and binary
	 * types. Inserting or removing a fragment before them shifts those indices declared below.
	 */
	String [] columnDefinitions = {" (id VARCHAR(40) NOT NULL PRIMARY KEY, ",
			"dirId VARCHAR(40) NOT NULL, ",
			"isItem ", "BIT" , ", name VARCHAR(255) NOT NULL, ",
			"shortDesc VARCHAR(255), ", "itemType VARCHAR(255), ",
			"templateRef VARCHAR(255), itemDeletedFlag VARCHAR(255), itemCreationId VARCHAR(255),"
		,	"lastModified ", "TIMESTAMP", ", contentLength ", "INTEGER", ", itemContent ", "LONGBINARY", ")"};
    /**
     * Set by insertRootEntry or read from the repository in saveRepositoryConfig, and returned by
     * createJdbcRepositoryEntry.
     */
    private String repositoryKey;
    /**
     * A non-null value signals that configuration content should be stored. It is reset at the
     * start of each public configuration method.
     */
    private NdJdbcRepositoryConfig repositoryConfig;
	// positions in columnDefinitions of the column types that depend on the database
	int booleanTypeIndex = 3;
	int dateTypeIndex = 9;
	int integerTypeIndex = 11;
	int blobTypeIndex = 13;
}
