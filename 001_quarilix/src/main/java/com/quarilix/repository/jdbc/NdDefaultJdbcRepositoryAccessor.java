/*
 * Stores a tree of directories and items in one JDBC table, where each row has an id and its
 * parent's id in dirId, and an entry's attributes live either in columns of its own row or in
 * extra rows whose ITEMTYPE is "attribute" and whose dirId is the owner's id. A caller first opens
 * a connection with one of the openConnection methods and then calls getRepositoryKey, which sets
 * and verifies the table name and finds the root row; every later query uses that table name and
 * the shared connection field. Most public methods call open() first, which reconnects when the
 * connection is null or closed unless a native connection was supplied. Attribute lists are split
 * with the knownAttributes table into column values and attribute rows, and long attribute values
 * move into the binary content column. Item content, its length and the last-modified time live in
 * the entry's own row.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.objects.dotnet.NdDotNETLib;
import com.quarilix.objects.java6.ClassLoadingSupport;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryConfigLoader;
import com.quarilix.security.NdAccessController;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdSystemProperties;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdDefaultJdbcRepositoryAccessor implements NdJdbcRepositoryAccessor {	
	/**
	 * Prefix of attribute names such as innovatorShortDesc; getFieldName strips it to form a
	 * column name and getAttrName puts it back.
	 */
	private static final String innovatorPrefix = "innovator";
	/**
	 * Value written to ITEMTYPE for rows that hold an entry's attribute rather than a directory or
	 * item; queries filter on it to tell the two kinds of row apart.
	 */
	private static final String attributeItemType = "attribute";
	/**
	 * Stored in SHORTDESC in place of an attribute value longer than 255 characters; the real
	 * value then sits in ITEMCONTENT as UTF-8 bytes, and both attribute readers swap it back in
	 * when they see this marker.
	 */
	private static final String oversizedValueMarker = "Oversized_Binary_Attribute_Value";
	/**
	 * Length of the prefix, 9 characters, used as the index of the first character after it.
	 */
	private static final int prefixLength = innovatorPrefix.length();

    /**
     * Turns an attribute name into a column name: when the name starts with the prefix, the prefix
     * is dropped and the next character lowercased, so innovatorShortDesc gives shortDesc; any
     * other name is returned unchanged. The name must be non-null, and a prefixed name needs at
     * least one character after the prefix or substring throws.
     */
    protected static String getFieldName(String attributeName) {
       if (attributeName.startsWith(innovatorPrefix)){
		   String firstChar = attributeName.substring(prefixLength, prefixLength + 1).toLowerCase();
		 	String restOfName = attributeName.substring(prefixLength + 1);
			return firstChar +  restOfName;
	   } else {
        	return attributeName;
		}
	}
	
	/**
	 * Inverse of getFieldName for column names: the first character is uppercased and the prefix
	 * put in front, so shortDesc gives innovatorShortDesc. fieldName must be non-empty, since
	 * substring(0, 1) throws on an empty string.
	 */
	protected static String getAttrName(String fieldName) {
		String firstChar = fieldName.substring(0, 1).toUpperCase();
		String restOfName = fieldName.substring(1);
		return innovatorPrefix + firstChar + restOfName;
	}


   	/**
   	 * Owner repository, passed into the exceptions thrown on connection and lookup failures.
   	 */
   	private NdJdbcRepository repository;
	private String jdbcDriver;
	private String jdbcUrl;
	private String user;
	private String password;
	/**
	 * Connection shared by every query in this class; open() replaces it when it is null or
	 * closed, unless nativeConnection is set.
	 */
	private Connection connection;
	/**
	 * Table that holds every row; set only through getRepositoryKey, so that call must come before
	 * any other query.
	 */
	private String repositoryTable;
	private String repositoryName;
	/**
	 * Settings map given to openConnection(Hashtable); getRepositoryKey reads the table and
	 * repository names from it when no repository connection object was given.
	 */
	private Hashtable properties;
	/**
	 * Connection settings object; when set, open() uses its class loading context and passes it to
	 * password decryption, and getRepositoryKey and loadRepositoryConfig read names from it.
	 */
	private NdJdbcRepositoryConnection repositoryConnection;
	/**
	 * True when the caller supplied a ready java.sql.Connection; open() and closeConnection() then
	 * leave that connection alone.
	 */
	private boolean nativeConnection;
  	public NdDefaultJdbcRepositoryAccessor(NdJdbcRepository repository) {
    	this.repository = repository;
		
  	}

	/**
	 * True when any row under the parent has the child's name, attribute rows included, since the
	 * query does not filter on ITEMTYPE. It uses the connection without calling open(), so callers
	 * open first, and SQL errors go to the caller, which wraps them.
	 */
	private boolean entryExists(NdJdbcRepositoryDirectory parent, NdJdbcRepositoryEntry child) throws SQLException, NdRepositoryException {
		boolean exist = false;
		String select =  new StringBuffer().append("SELECT id FROM ").append(repositoryTable).append(" WHERE dirId=? and name=?").toString();
		PreparedStatement selectItemStatement = connection.prepareStatement(select); 
		selectItemStatement.setString(1, (String)parent.getKey());
		selectItemStatement.setString(2, child.getName());
		ResultSet resultSet = selectItemStatement.executeQuery();
		
		if(resultSet.next()) {
			exist = true;
		}
		
		resultSet.close();
		selectItemStatement.close();
		return exist;
	}
	
	/**
	 * Writes one attribute row per attribute with a fresh id, dirId set to the owner key, NAME set
	 * to the attribute id and ITEMTYPE set to "attribute". Null or empty input does nothing, and
	 * keyObject must be a String. Encoding and SQL errors both become an NdRepositoryException
	 * naming the entry.
	 */
	private void insertAttributes(Object keyObject, String entryName, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
		if(attributes == null || attributes.length == 0) {
			return;
		}
		
		String updateEntry = new StringBuffer()
				.append("INSERT INTO ")
				.append(repositoryTable)
				.append(" (ID, DIRID, NAME, SHORTDESC, ITEMTYPE, ITEMCONTENT) VALUES (?, ?, ?, ?, ?, ?)")
				.toString();
		try {
			PreparedStatement updateItemStatement = connection.prepareStatement(updateEntry);
			
			// The same prepared statement is reused for every attribute; each pass rebinds all six
			// parameters before executing.
			for(int i = 0; i < attributes.length; i++) {
				String fullText = null;
				String id = new DeterminatorKey(null).createKey(DeterminatorKey.KEY_TYPE_ID);
				NdRepositoryEntryAttribute attr = attributes[i];
				updateItemStatement.setString(1, id);
				updateItemStatement.setString(2, (String)keyObject);
				updateItemStatement.setString(3, attr.getAttbId());
				// Example: a 300-character value stores the marker in SHORTDESC and its UTF-8
				// bytes in ITEMCONTENT; a value of 255 characters or fewer, or a null value, goes
				// straight into SHORTDESC.
				if(attr.getAttbValue() != null && attr.getAttbValue().length() > 255) {
					fullText = attr.getAttbValue();
					updateItemStatement.setString(4, oversizedValueMarker);
				} else {
					updateItemStatement.setString(4, attr.getAttbValue());
				}

				updateItemStatement.setString(5, attributeItemType);
				if(fullText != null) {
					updateItemStatement.setBytes(6, fullText.getBytes("UTF8"));
				} else {
					updateItemStatement.setBytes(6, new byte[0]);
				}
				updateItemStatement.executeUpdate();
			}
			updateItemStatement.close();
		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
	    	throw new NdRepositoryException(NdStrings.formatWithOne("CouldNotSetEntryAttributes", entryName), ex);
		} catch (java.io.UnsupportedEncodingException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
	    	throw new NdRepositoryException(NdStrings.formatWithOne("CouldNotSetEntryAttributes", entryName), ex);
		}
	}

	/**
	 * Merges the given attributes into the entry's stored attribute rows and rewrites them: each
	 * stored row is deleted by name and the merged list is inserted. When nothing is stored yet
	 * the given list is inserted directly. A given attribute with a null value removes the stored
	 * one of the same id.
	 */
	private void updateAttributes(NdJdbcRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
		if(attributes == null || attributes.length == 0) {
			return;
		}
		NdRepositoryEntryAttribute[] existingAttributes = selectAttributes(entry);
		if (existingAttributes == null || existingAttributes.length == 0) {
			insertAttributes(entry.getKey(), entry.getName(), attributes);
			return;
		}
		// Merged list: stored attributes in their order, each replaced by the given one of the
		// same id, or dropped when that one's value is null, followed by given attributes with new
		// ids. Example: stored a=1, b=2 and given b=null, c=3 give a=1, c=3.
		Vector resultingVector = new Vector();
		for (int i=0; i<existingAttributes.length; i++) {
			boolean isFound = false;
			for (int j=0; j<attributes.length; j++) {
				if (existingAttributes[i].getAttbId().equals(attributes[j].getAttbId())) {
					isFound = true;
					if (attributes[j].getAttbValue() != null) {
						resultingVector.addElement(attributes[j]);
					}
					break;
				}
			}
			if (!isFound) {
				resultingVector.addElement(existingAttributes[i]);
			}
		}
		// Given attributes whose id is not stored are appended whatever their value, so a new id
		// with a null value is inserted with a null SHORTDESC.
		for (int i=0; i<attributes.length; i++) {
			boolean isFound = false;
			for (int j=0; j<existingAttributes.length; j++) {
				if (attributes[i].getAttbId().equals(existingAttributes[j].getAttbId())){
					isFound = true;
					break;
				}
			}
			if (!isFound) {
				resultingVector.addElement(attributes[i]);
			}
		}
		
		//delete all stored attributes; the merged list is inserted again below
		String sqlDeleteAttributes =
			new StringBuffer()
				.append("DELETE FROM ")
				.append(repositoryTable)
				.append(
					" WHERE dirid=? AND NAME=? AND ITEMTYPE=? ")
				.toString();

		try {
			PreparedStatement deleteAttributesStatement =
				connection.prepareStatement(sqlDeleteAttributes);

			// One delete per stored attribute id; the rows go before the merged list is inserted
			// so that no id appears twice. The deletes and later inserts run as separate
			// statements under auto-commit.
			for (int i = 0; i < existingAttributes.length; i++) {
				deleteAttributesStatement.setString(1, (String)entry.getKey());
				deleteAttributesStatement.setString(
					2,
					existingAttributes[i].getAttbId());
				deleteAttributesStatement.setString(3, attributeItemType);
				deleteAttributesStatement.executeUpdate();
			}

			deleteAttributesStatement.close();

		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotUpdateEntryAttributes",
					entry.getName()),
				ex);
		}
		// If every stored attribute was cleared and nothing new was given, the entry is left with
		// no attribute rows.
		if (resultingVector.size() == 0) {
			return;
		}
		NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[resultingVector.size()];
		resultingVector.copyInto(attrs);
		insertAttributes(entry.getKey(), entry.getName(), attrs);
	}

	/**
	 * Reads every attribute row of the entry: NAME becomes the attribute id and SHORTDESC its
	 * value, except that a marker value is replaced by ITEMCONTENT decoded as UTF-8. Returns an
	 * empty array, never null, when there are none.
	 */
	private NdRepositoryEntryAttribute[] selectAttributes(NdJdbcRepositoryEntry entry) throws NdRepositoryException {
		String selectAttributes =  new StringBuffer().append("SELECT * FROM ")
				.append(repositoryTable).append(" WHERE DIRID=? AND ITEMTYPE=?").toString();
		Vector attributes = new Vector();
		open();
		try {
			PreparedStatement selectAttributesStatement = connection.prepareStatement(selectAttributes);
			selectAttributesStatement.setString(1, (String)entry.getKey());
			selectAttributesStatement.setString(2, attributeItemType);

			ResultSet resultSet = selectAttributesStatement.executeQuery();
			while(resultSet.next()) {
				NdRepositoryEntryAttribute att =
					new NdRepositoryEntryAttribute(resultSet.getString("NAME"), resultSet.getString("SHORTDESC"));
				if (oversizedValueMarker.equals(att.getAttbValue())) {
					String attrId = resultSet.getString("id");
					byte[] text = resultSet.getBytes("itemContent");
			    	att = new NdRepositoryEntryAttribute(resultSet.getString("NAME"), new String(text, "UTF8"));
				}
				attributes.addElement(att);
			}
			resultSet.close();
			selectAttributesStatement.close();

		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
		    throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotSetEntryAttributes",
					entry.getName()),
				entry,
				ex);
		} catch (java.io.UnsupportedEncodingException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
		    throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotGetEntryAttributes",
					entry.getName()),
				entry,
				ex);
		}
		
		NdRepositoryEntryAttribute[] retAttributes = new NdRepositoryEntryAttribute[attributes.size()];
		attributes.copyInto(retAttributes);
		return retAttributes;
	}

	/**
	 * Looks up each requested attribute row by name; the result has the same length and order as
	 * attr, and a name with no row yields an attribute with a null value. Null or empty attr gives
	 * an empty array. It does not call open() itself.
	 */
	private NdRepositoryEntryAttribute[] selectAttributesByName(NdJdbcRepositoryEntry entry, String[] attr) throws NdRepositoryException {
		if (attr == null || attr.length == 0) {
			return new NdRepositoryEntryAttribute[0];
		}
		
		NdRepositoryEntryAttribute[] attributes =
		    new NdRepositoryEntryAttribute[attr.length];
		String selectStatement =
		       	new StringBuffer()
			        .append("SELECT id, SHORTDESC, ITEMCONTENT FROM ")
			        .append(repositoryTable)
			        .append(" WHERE DIRID=? AND NAME=? AND ITEMTYPE=?")
			        .toString();

		try {
		    PreparedStatement selectItemAttributesStatement = 
				connection.prepareStatement(selectStatement);

		    // One prepared statement serves every name; only the name parameter changes per pass,
		    // and each result set is closed before the next query.
		    for(int i = 0; i < attr.length; i++) {
				String id = null;
			    selectItemAttributesStatement.setString(1, (String)entry.getKey());
			    selectItemAttributesStatement.setString(2, attr[i]);
			    selectItemAttributesStatement.setString(3, attributeItemType);
			    ResultSet resultSet = selectItemAttributesStatement.executeQuery();
			    if(resultSet.next()) {
					id = resultSet.getString(1);
					String value = resultSet.getString(2);
					// Same marker rule as selectAttributes: the stored bytes, decoded as UTF-8,
					// replace the marker as the value.
					if (oversizedValueMarker.equals(value)) {
						byte[] text = resultSet.getBytes("ItemContent");
				    	attributes[i] = new NdRepositoryEntryAttribute(attr[i], new String(text, "UTF8"));
					} else {
						attributes[i] = new NdRepositoryEntryAttribute(attr[i], value);
					}
			    } else {
					attributes[i] =	new NdRepositoryEntryAttribute(attr[i], null);
				}
			    resultSet.close();
			}
		    selectItemAttributesStatement.close();

		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotGetEntryAttributes",
					entry.getName()),
				entry,
				ex);
		} catch (java.io.UnsupportedEncodingException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotGetEntryAttributes",
					entry.getName()),
				entry,
				ex);
		}
		return attributes;
	}

	//attributes stored as columns of the repository table
	private static final Hashtable knownAttributes = new Hashtable();
	
	static {
		// Each key maps to itself so get() works as a membership test; getFieldName turns these
		// into the columns name, shortDesc, itemType, templateRef, itemDeletedFlag and
		// itemCreationId.
		knownAttributes.put("innovatorName","innovatorName");
		knownAttributes.put("innovatorShortDesc","innovatorShortDesc");
		knownAttributes.put("innovatorItemType","innovatorItemType");
		knownAttributes.put("innovatorTemplateRef","innovatorTemplateRef");
		knownAttributes.put("innovatorItemDeletedFlag","innovatorItemDeletedFlag");
		knownAttributes.put("innovatorItemCreationId","innovatorItemCreationId");
	}
	/*
		keeps only the attributes that are columns of the table;
		returns null if there are none
	*/
	private NdRepositoryEntryAttribute[] filterKnownAttributes(NdRepositoryEntryAttribute[] attr) {
		// Null rather than an empty array comes back for empty input or no match; callers test for
		// null before building SQL.
		if (attr == null || attr.length == 0) return null;
		Vector vct = new Vector();
		for (int i=0; i<attr.length; i++) {
			NdRepositoryEntryAttribute at = attr[i];
			if (knownAttributes.get(at.getAttbId()) != null) {
				vct.addElement(at);
			}
		}
		if (vct.size() > 0) {
			NdRepositoryEntryAttribute[] retAttributes = new NdRepositoryEntryAttribute[vct.size()];
			vct.copyInto(retAttributes);
			return retAttributes;
		}
		return null;
	}
	
	/**
	 * Same split as filterKnownAttributes applied to plain names; returns null when no name is a
	 * column.
	 */
	private String[] filterKnownNames(String[] attr) {
		if (attr == null || attr.length == 0) return null;
		Vector vct = new Vector();
		for (int i=0; i<attr.length; i++) {
			if (knownAttributes.get(attr[i]) != null) {
				vct.addElement(attr[i]);
			}
		}
		if (vct.size() > 0) {
			String[] retAttributes = new String[vct.size()];
			vct.copyInto(retAttributes);
			return retAttributes;
		}
		return null;
	}
	/*
		keeps only the attributes that are not columns of the table
		(they are stored as attribute rows); returns null if there are none
	*/
	private NdRepositoryEntryAttribute[] filterUnknownAttributes(NdRepositoryEntryAttribute[] attr) {
		if (attr == null || attr.length == 0) return null;
		Vector vct = new Vector();
		for (int i=0; i<attr.length; i++) {
			NdRepositoryEntryAttribute at = attr[i];
			if (knownAttributes.get(at.getAttbId()) == null) {
				vct.addElement(at);
			}
		}
		if (vct.size() > 0) {
			NdRepositoryEntryAttribute[] retAttributes = new NdRepositoryEntryAttribute[vct.size()];
			vct.copyInto(retAttributes);
			return retAttributes;
		}
		return null;
	}
	
	/**
	 * Names that are not columns, which are read from attribute rows; null when there are none.
	 */
	private String[] filterUnknownNames(String[] attr) {
		if (attr == null || attr.length == 0) return null;
		Vector vct = new Vector();
		for (int i=0; i<attr.length; i++) {
			if (knownAttributes.get(attr[i]) == null) {
				vct.addElement(attr[i]);
			}
		}
		if (vct.size() > 0) {
			String[] retAttributes = new String[vct.size()];
			vct.copyInto(retAttributes);
			return retAttributes;
		}
		return null;
	}

	/**
	 * Uses the caller's native connection when one is given and marks it native; otherwise copies
	 * the driver, URL, user and password and connects through open(). Only the non-native branch
	 * connects here.
	 */
	public void openConnection(NdJdbcRepositoryConnection connection) throws NdRepositoryException {
		repositoryConnection = connection;
		if(connection.getNativeConnection() != null) {
			this.connection = connection.getNativeConnection();
			nativeConnection = true;
		} else {
			jdbcDriver = connection.getJdbcDriver();
			jdbcUrl = connection.getJdbcUrl();
			user = connection.getUser();
			password = connection.getPassword();

			// With no driver named and an ODBC URL, a bridge driver class is chosen: vendor type 1
			// selects one class name, every other type the other.
			if ( (jdbcDriver == null || jdbcDriver.length() == 0) &&
				(jdbcUrl != null) && jdbcUrl.startsWith("jdbc:odbc") ) {
                if (NdSystemProperties.getJavaVendorType() == 1) {
                    jdbcDriver = "com.ms.jdbc.odbc.JdbcOdbcDriver";
                } else {
                    jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
                }
			}
			open();
	    }
	}
	
	/**
	 * Same as the other openConnection but reads the settings from the map keys JDBC.driver,
	 * JDBC.database.url, JDBC.username and JDBC.password, and keeps the map for getRepositoryKey.
	 * Missing keys give null fields, and nativeConnection is not changed here.
	 */
	public void openConnection(Hashtable con) throws NdRepositoryException {
		properties = con;
		this.jdbcDriver = (String) con.get("JDBC.driver");
		this.jdbcUrl = (String) con.get("JDBC.database.url");
		this.user = (String) con.get("JDBC.username");
		this.password = (String) con.get("JDBC.password");
		if ((jdbcDriver == null || jdbcDriver.length() == 0) &&
			((jdbcUrl != null) && jdbcUrl.startsWith("jdbc:odbc"))) {
            if (NdSystemProperties.getJavaVendorType() == 1) {
                jdbcDriver = "com.ms.jdbc.odbc.JdbcOdbcDriver";
            } else {
                jdbcDriver = "sun.jdbc.odbc.JdbcOdbcDriver";
            }
		}
		open();
	}
	
	/**
	 * Ensures a usable connection in the non-native case: it connects only when the field is null
	 * or closed, and on every call turns auto-commit on, so each statement commits by itself.
	 * Every failure reaches the caller as an NdRepositoryException.
	 */
	protected void open() throws NdRepositoryException {
		if (!nativeConnection) {
			try {
				if ((connection == null) || connection.isClosed()) {
                    // The driver class is instantiated, through the class loading context when a
                    // repository connection is set, before DriverManager is asked for a connection.
                    if (repositoryConnection != null) {
                        ClassLoadingSupport.newInstance(
                                repositoryConnection.getClassLoadingContext(),
                                jdbcDriver);
                    } else {
                        // Creating an instance loads the driver class, which by JDBC convention
                        // registers itself with DriverManager before getConnection is asked.
                        Class.forName(jdbcDriver).newInstance();
                    }
					// A null or empty password is passed through unchanged; any other value is
					// first run through NdRepositorySupport.decryptPassword inside an
					// NdAccessController.doPrivileged action, and a failure there becomes an
					// NdRepositoryException.
					String realPassword = password; 
					if (password != null && password.length() > 0) {
						final String storedPassword = password;
						try {
							realPassword = (String)NdAccessController.doPrivileged(new NdPrivilegedExceptionAction(){
							    public Object run() throws Exception {
									return NdRepositorySupport.decryptPassword(repositoryConnection, storedPassword);
								}
						    });
						} catch (Exception ex) {
							throw new NdRepositoryException(ex);
						}
					}
					connection =
						DriverManager.getConnection(jdbcUrl, user, realPassword);
				}
				// Runs on each call, including when an existing open connection is reused.
				if (!connection.getAutoCommit()) {
					connection.setAutoCommit(true);
				}
			} catch (ClassNotFoundException ex) {
			    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(
					NdStrings.formatWithOne("CouldNotFindClass", jdbcDriver),
					repository,
					ex);
			} catch (java.sql.SQLException ex) {
			    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(
					NdStrings.formatWithThree(
						"CouldNotConnectDB",
						jdbcDriver,
						jdbcUrl,
						user),
					repository,
					ex);
			} catch (java.lang.InstantiationException ex) {
				if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(
					NdStrings.formatWithThree(
						"CouldNotConnectDB",
						jdbcDriver,
						jdbcUrl,
						user),
					repository,
					ex);
			} catch (java.lang.IllegalAccessException ex) {
			    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(
					NdStrings.formatWithThree(
						"CouldNotConnectDB",
						jdbcDriver,
						jdbcUrl,
						user),
					repository,
					ex);
			} catch (Exception ex) {
				// An NdRepositoryException from the password step passes through unchanged instead
				// of being wrapped a second time.
				if (ex instanceof NdRepositoryException) {
					throw (NdRepositoryException)ex;
				}
				if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(ex);
			}
		}
	}
	
	/**
	 * Closes only a connection this class opened; a native one stays open for its owner. The
	 * connection must have been opened, since the field is dereferenced directly.
	 */
	public void closeConnection() throws NdRepositoryException {
		if (!nativeConnection) {
			try {
				connection.close();
			} catch (java.sql.SQLException ex) {
			    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
				throw new NdJdbcEntryRepositoryException(NdStrings.getString("CouldNotCloseDB"), repository, ex);
			}
		}
	}
  
  	/**
  	 * Resolves the table and repository name from the connection object, or from the map when none
  	 * was given, verifies the table exists, and returns the id of the root row, whose name is the
  	 * repository name and whose dirId is "no parent". openConnection must run first, since the
  	 * table check uses the connection before open() here.
  	 */
  	public Object getRepositoryKey() throws NdRepositoryException {
		if (repositoryConnection != null) {
			setRepositoryTable(repositoryConnection.getJdbcTable());
			repositoryName = repositoryConnection.getRepositoryName();
		} else {
			setRepositoryTable((String)properties.get("JDBC.repository.table"));
			repositoryName = (String)properties.get("com.quarilix.repository.base.repositoryname");
		}
		    
		String select = new StringBuffer().append("SELECT id FROM ").append(repositoryTable).append(" WHERE name=? AND dirId=?").toString();
		open();
		try {
			PreparedStatement selectStatement = connection.prepareStatement(select);
			selectStatement.setString(1, repositoryName);
			selectStatement.setString(2, "no parent");
			ResultSet resultSet = selectStatement.executeQuery();
			String key = null;
			if(resultSet.next()) {
				key = resultSet.getString(1);
			}
			resultSet.close();
			selectStatement.close();
			// No root row means the repository is absent from the table, reported as an error
			// rather than a null key.
			if(key == null) {
				throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotLocateRepository", repositoryName, repositoryTable), repository);
			}
			return key;
		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotLocateRepository", repositoryName, repositoryTable), repository, ex);
		}
  	}
  
  	/**
  	 * Lists the directories and items whose dirId is the directory's key, building an item or a
  	 * directory object from the isItem flag. Config objects and attribute rows are left out, and
  	 * an empty directory yields an empty array.
  	 */
  	public NdJdbcRepositoryEntry[] getEntries(NdJdbcRepositoryDirectory directory) throws NdRepositoryException {
		open();
		String select =  new StringBuffer().append("SELECT id, isItem, name, ITEMTYPE FROM ").append(repositoryTable).append(" WHERE dirId=?").toString();
		try {
			PreparedStatement selectStatement = connection.prepareStatement(select);
			selectStatement.setString(1, (String)directory.getKey());
			ResultSet resultSet = selectStatement.executeQuery();

			Vector entries = new Vector();
			while(resultSet.next()) {
				String key = resultSet.getString(1);
				boolean isItem = resultSet.getBoolean(2);
				String name = resultSet.getString(3);
				String itemType = resultSet.getString(4);
				
				// name is dereferenced directly, so rows listed here must have a non-null NAME.
				if (name.equals("_com_quarilix_repository_config_object") || 	
						name.startsWith("_ext_config_obj_") || 
							attributeItemType.equalsIgnoreCase(itemType)) {
					//skip config objects and attribute rows
					continue;
				}
					
				NdJdbcRepositoryEntry entry;
				if (isItem) {
					entry = new NdJdbcRepositoryItem(directory, name, key);
				} else {
					entry = new NdJdbcRepositoryDirectory(directory, name, key);			 
				}
				entries.addElement(entry);
			}

			NdJdbcRepositoryEntry[] entriesArray = new NdJdbcRepositoryEntry[entries.size()];
			if(entries.size() > 0)
			{
			    entries.copyInto(entriesArray);
			}
			resultSet.close();
			selectStatement.close();
			return entriesArray;
		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotGetEntries", directory.getName()), directory, ex);
		}
  	}

  	/**
  	 * Inserts a directory row under parent and returns its new id. Attributes that are columns go
  	 * into that row; the rest are written afterwards as attribute rows under the new id. A name
  	 * already used under the parent raises NdRepositoryEntryAlreadyExistsException before anything
  	 * is written.
  	 */
  	public Object addDirectory(NdJdbcRepositoryDirectory parent, NdJdbcRepositoryDirectory child, NdRepositoryEntryAttribute[] attr) throws NdRepositoryException {
    	open();
    
		try {
			if(entryExists(parent, child)) {
				throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatWithTwo("EntryAlreadyExist", child.getName(), parent.getName()));
			}
		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotCreateDirectoryWith", child.getName(), parent.getName()), parent, ex);
		}

		//split full list in two - known attribute, not known
		NdRepositoryEntryAttribute[] att = filterKnownAttributes(attr);
		NdRepositoryEntryAttribute[] att_un = filterUnknownAttributes(attr);
		
		//INSERT INTO Table (Field1 ,Field2, ...) VALUES (Value1 ,?, ...)
		StringBuffer attributes = new StringBuffer("INSERT INTO ");
		attributes.append(repositoryTable);
		attributes.append(" (");
		StringBuffer values = new StringBuffer();
		boolean isNamePresent = false;
		// Builds the column list and matching placeholders. Example: shortDesc and name attributes
		// give "(shortDesc, name, id, dirId, isItem) VALUES (?, ?, ?, ?, ?)"; shortDesc alone
		// gives "(shortDesc, id, dirId, isItem, name) VALUES (?, ?, ?, ?, ?)".
		if(att != null) {
			for (int i = 0; i < att.length; i++) {
				String key = getFieldName(att[i].getAttbId());
				if (key.equals("name")) isNamePresent = true; //one "name" attribute allowed
				attributes.append(key);
				attributes.append(", ");
				values.append("?, ");
			}
		}
		attributes.append("id, dirId, isItem");
		if (!isNamePresent)
			attributes.append(", name"); //if not a "name" attribute in attribute list, add our name.
		attributes.append(") VALUES (");
		attributes.append(values.toString());
		attributes.append("?, ?, ?");
		if (!isNamePresent)
			attributes.append(", ?"); //placeholder for the entry name
		attributes.append(")");
		String updateEntry = attributes.toString();
			
		try {
			PreparedStatement updateEntryStatement = connection.prepareStatement(updateEntry);
			
			// idx counts the attribute parameters already bound so the fixed columns follow them;
			// with two attributes and no name among them, id is parameter 3, dirId 4, isItem 5 and
			// the entry name 6.
			int idx = 0;
			if (att != null) {
				for (int i = 0; i < att.length; i++) {
					updateEntryStatement.setString(i + 1, att[i].getAttbValue());
				}
				idx = att.length;
			}

			//setting id for entry
			
			String key = new DeterminatorKey(null).createKey(DeterminatorKey.KEY_TYPE_ID);
			updateEntryStatement.setString(idx + 1, key);
			updateEntryStatement.setString(idx + 2, (String)parent.getKey());
			updateEntryStatement.setBoolean(idx + 3, false); //"isItem" field is false
			if (!isNamePresent)
				updateEntryStatement.setString(idx + 4, child.getName());//and set the entry's own name.
			
			updateEntryStatement.executeUpdate();
			updateEntryStatement.close();

			// Attribute rows need the new id as their dirId, so they can only be written after the
			// directory row exists.
			if (att_un != null && att_un.length > 0)
				insertAttributes(key, child.getName(), att_un);
			return key;
		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotCreateDirectoryWith", child.getName(), parent.getName()), parent, ex);
		}
  	}

  	/**
  	 * Deletes an empty directory: it fails when any non-attribute row still has the directory as
  	 * parent, otherwise it removes the directory's attribute rows and its own row. Nothing is
  	 * deleted when the check fails.
  	 */
  	public void removeDirectory(NdJdbcRepositoryDirectory dir) throws NdRepositoryException {
		open();
		String sqlDeleteAttributes =
			new StringBuffer()
				.append("DELETE FROM ")
				.append(repositoryTable)
				.append(
					" WHERE dirid=? AND ITEMTYPE=?")
				.toString();
		boolean isEmpty = false;
		String select =  new StringBuffer().append("SELECT id FROM ").append(repositoryTable).append(" WHERE dirId=? AND (ITEMTYPE IS NULL OR ITEMTYPE<>?)").toString();
   		try {
			PreparedStatement selectStatement = connection.prepareStatement(select);
			selectStatement.setString(1, (String)dir.getKey());
			selectStatement.setString(2, attributeItemType);
    
			ResultSet resultSet = selectStatement.executeQuery();
			// The flag is set when any row other than an attribute row still has this directory
			// as parent. In that case the directory is not removed.
			if(resultSet.next()) {
  				isEmpty = true;
			}
			resultSet.close();
			selectStatement.close();
  		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotRemoveDirectory", dir.getName()), dir, ex);
  		}
		if(isEmpty) {
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotRemoveDirectoryWith", dir.getName()), dir);
		}

		// Attribute rows are deleted once the directory is known to have no children.
		try {
			PreparedStatement deleteAttributesStatement =
				connection.prepareStatement(sqlDeleteAttributes);
			deleteAttributesStatement.setString(1, (String)dir.getKey());
			deleteAttributesStatement.setString(2, attributeItemType);
			deleteAttributesStatement.executeUpdate();

			deleteAttributesStatement.close();

		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(
				NdStrings.formatWithOne(
					"CouldNotRemoveDirectory",
					dir.getName()),
				dir,
				ex);
		}

		// Removes the directory row by id and then runs the attribute-row delete once more with
		// the same parameters.
		String delete = new StringBuffer().append("DELETE FROM ").append(repositoryTable).append(" WHERE id=?").toString();
			
   		try {
			PreparedStatement deleteStatement = connection.prepareStatement(delete);
			deleteStatement.setString(1, (String)dir.getKey());
    
			deleteStatement.executeUpdate();
			PreparedStatement deleteAttrStatement = connection.prepareStatement(sqlDeleteAttributes);
			deleteAttrStatement.setString(1, (String)dir.getKey());
			deleteAttrStatement.setString(2, attributeItemType);
			deleteAttrStatement.executeUpdate();
			deleteAttrStatement.close();
  		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotRemoveDirectory", dir.getName()), dir, ex);
  		}
  	}

  	/**
  	 * Inserts an item row under parent with the current time as lastModified, stores content
  	 * through setKeyItemContent, then writes non-column attributes as attribute rows, and returns
  	 * the new id. As with addDirectory, an existing name under the parent stops it before any
  	 * write.
  	 */
  	public Object addItem(NdJdbcRepositoryDirectory parent, NdJdbcRepositoryItem child,  byte[] content, NdRepositoryEntryAttribute[] attr) throws NdRepositoryException {
    	open();
		try {
			if(entryExists(parent, child)) {
				throw new NdRepositoryEntryAlreadyExistsException(NdStrings.formatWithTwo("EntryAlreadyExist", child.getName(), parent.getName()));
			}
		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotCreateItemWith", child.getName(), parent.getName()), parent, ex);
		}
		
		NdRepositoryEntryAttribute[] att = filterKnownAttributes(attr);
		NdRepositoryEntryAttribute[] att_un = filterUnknownAttributes(attr);

		StringBuffer attributes = new StringBuffer("INSERT INTO ");
		attributes.append(repositoryTable);
		attributes.append(" (");
		StringBuffer values = new StringBuffer();
		boolean isNamePresent = false;
		if(att != null) {
			for (int i = 0; i < att.length; i++) {
				String key = getFieldName(att[i].getAttbId());
				if (key.equals("name")) isNamePresent = true; //one "name" attribute allowed
				attributes.append(key);
				attributes.append(", ");
				values.append("?, ");
			}
		}
		// Unlike a directory row, an item row also gets lastModified, so the fixed part has four
		// placeholders.
		attributes.append("id, dirId, isItem, lastModified");
		if (!isNamePresent)
			attributes.append(", name"); //if not a "name" attribute in attribute list, add our name.
		attributes.append(") VALUES (");
		attributes.append(values.toString());
		attributes.append("?, ?, ?, ?"); //EID, PID, isItem, dateTime
		if (!isNamePresent)
			attributes.append(", ?"); //placeholder for the entry name
		attributes.append(")");
		String updateEntry = attributes.toString();
			
		try {
			PreparedStatement updateEntryStatement = connection.prepareStatement(updateEntry);
      
			int idx = 0;
			if (att != null) {
				for (int i = 0; i < att.length; i++) {
					updateEntryStatement.setString(i + 1, att[i].getAttbValue());
				}
				idx = att.length;
			}

			String key = new DeterminatorKey(null).createKey(DeterminatorKey.KEY_TYPE_ID);
			updateEntryStatement.setString(idx + 1, key);
			updateEntryStatement.setString(idx + 2, (String)parent.getKey());
			updateEntryStatement.setBoolean(idx + 3 , true); //"isItem" field is true
			updateEntryStatement.setTimestamp(idx + 4, new java.sql.Timestamp(new java.util.Date().getTime()));
			// Moves past the four fixed parameters to the position of the entry name. Example:
			// with two attributes, values are 1 and 2, id 3, dirId 4, isItem 5, lastModified 6 and
			// the name 7, which is 2 + 5.
			idx = idx + 5;
			if (!isNamePresent)
				updateEntryStatement.setString(idx, child.getName());

			updateEntryStatement.executeUpdate();
			updateEntryStatement.close();
        
			// The row already exists at this point, so a content failure leaves the row in place
			// and is reported as CouldNotSetItemContent.
			try {
				setKeyItemContent(key, content);
			} catch (NdRepositoryException ex) {
				throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotSetItemContent", child.getName()), child, ex);
			}

			if (att_un != null && att_un.length > 0)
				insertAttributes(key, child.getName(), att_un);
    		return key;
		} catch (SQLException ex) {
			ex.printStackTrace();
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
	    	throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotCreateItemWith", child.getName(), parent.getName()), parent, ex);
		}
  	}

  	/**
  	 * Deletes the item row by id, then every attribute row whose dirId is the item's id. The two
  	 * deletes are separate statements under auto-commit.
  	 */
  	public void removeItem(NdJdbcRepositoryItem item) throws NdRepositoryException {
		open();
		String delete = new StringBuffer().append("DELETE FROM ").append(repositoryTable).append(" WHERE id=?").toString();
		String sqlDeleteAttributes =
			new StringBuffer()
				.append("DELETE FROM ")
				.append(repositoryTable)
				.append(" WHERE dirid=? AND ITEMTYPE=?")
				.toString();

   		try {
			PreparedStatement deleteStatement = connection.prepareStatement(delete);
			deleteStatement.setString(1, (String)item.getKey());
    
			deleteStatement.executeUpdate();
			deleteStatement.close();

			PreparedStatement deleteAttrStatement = connection.prepareStatement(sqlDeleteAttributes);
			deleteAttrStatement.setString(1, (String)item.getKey());
			deleteAttrStatement.setString(2, attributeItemType);
			deleteAttrStatement.executeUpdate();
			deleteAttrStatement.close();

			
  		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotRemoveItem", item.getName()), item, ex);
  		}
  	}

  	/**
  	 * Returns every attribute of the entry: all attribute rows first, then each column attribute
  	 * whose value is not null. The order of the column attributes follows Hashtable enumeration,
  	 * which is not defined.
  	 */
  	public NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry entry)	throws NdRepositoryException {
		//fill up array of known attributes
	    String[] names = new String[knownAttributes.size()];
	    int i = 0;
	    // i advances in the loop header so each key fills the next slot; the array size equals the
	    // number of keys.
	    for (Enumeration en = knownAttributes.keys(); en.hasMoreElements(); i++) {
			names[i] = (String)en.nextElement();
		}
		//get all known attributes
		NdRepositoryEntryAttribute[] knownAtt = getEntryAttributes(entry, names);
		//get stored attribute rows
		NdRepositoryEntryAttribute[] att = selectAttributes(entry);
		//get one list
		Vector vct = new Vector();
		if (att != null && att.length > 0) {
			for (int i1=0; i1<att.length; i1++) {
				vct.addElement(att[i1]);
			}
		} 
		for (int i1=0; i1<knownAtt.length; i1++) {
			if (knownAtt[i1].getAttbValue() != null) {
				vct.addElement(knownAtt[i1]);
			}
		}
		NdRepositoryEntryAttribute[] attributes = new NdRepositoryEntryAttribute[vct.size()];
		vct.copyInto(attributes);
		return attributes;
  	}

  	/**
  	 * Reads the named attributes: names that are not columns come from attribute rows, the rest
  	 * from one SELECT on the entry's own row. Result order is row attributes first, then column
  	 * attributes in the order requested. Null or empty attr returns null.
  	 */
  	public NdRepositoryEntryAttribute[] getEntryAttributes(NdJdbcRepositoryEntry entry, String[] attr) throws NdRepositoryException {
		open();  
		if (attr == null || attr.length == 0)
			return null;
			
		//get list of unknown attributes
		NdRepositoryEntryAttribute[] att = new NdRepositoryEntryAttribute[0];
		String[] att_un = filterUnknownNames(attr);
		String[] att_kn = filterKnownNames(attr);
		if (att_un != null) {
			att = selectAttributesByName(entry, att_un);
		}
		//if none of the attributes are columns of the table, return 
		if (att_kn == null)
			return att;
		
		StringBuffer attributes =
			new StringBuffer("SELECT ");

		// Example: known names innovatorShortDesc and innovatorName give "SELECT shortDesc, name
		// FROM <table> WHERE id=?", and column i+1 of the result is paired with att_kn[i].
		for(int i = 0; i < att_kn.length; i++) {
		    attributes.append(getFieldName(att_kn[i]));
		    if(i != att_kn.length - 1) {
		    	attributes.append(", ");
		    }
		}

		attributes.append(" FROM ").append(repositoryTable).append(" WHERE id=?");

		String sql = attributes.toString();

		try {
			PreparedStatement selectItemAttributesStatement = connection.prepareStatement(sql);
			selectItemAttributesStatement.setString(1, (String)entry.getKey());

			ResultSet resultSet = selectItemAttributesStatement.executeQuery();
			Vector vct = new Vector();
			// When the entry row is missing, vct stays empty and only the attribute-row results
			// are returned.
			if(resultSet.next()) {
				for (int i = 0; i < att_kn.length; i++) {
					vct.addElement(new NdRepositoryEntryAttribute(att_kn[i], resultSet.getString(i + 1)));
				}
			}
		    
			resultSet.close();
			selectItemAttributesStatement.close();
			NdRepositoryEntryAttribute[] attrs = new NdRepositoryEntryAttribute[vct.size()];
			vct.copyInto(attrs);
			if (vct.size() > 0) {
				if (att.length > 0) {
					NdRepositoryEntryAttribute[] newAttrs = new NdRepositoryEntryAttribute[att.length + attrs.length];
					System.arraycopy(att, 0, newAttrs, 0, att.length);
					System.arraycopy(attrs, 0, newAttrs, att.length, attrs.length);
					return newAttrs;
				} else {
					return attrs;
				}
			}
			return att;
		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotGetEntryAttributes", entry.getName()), entry, ex);
		}
  	}

  	/**
  	 * Writes the attributes: non-column ones are merged into attribute rows through
  	 * updateAttributes, and column ones are set by one UPDATE on the entry's row. Null or empty
  	 * input does nothing.
  	 */
  	public void setEntryAttributes(NdJdbcRepositoryEntry entry, NdRepositoryEntryAttribute[] attr) throws NdRepositoryException {
		if (attr == null || attr.length == 0) return;

		NdRepositoryEntryAttribute[] att_un = filterUnknownAttributes(attr);
		NdRepositoryEntryAttribute[] att_kn = filterKnownAttributes(attr);
		
    	open();  
		//set attributes that is not known for this table
        if (att_un != null && att_un.length > 0) {
        	updateAttributes(entry, att_un);
        }
		//exit if all the attributes is not known
		if (att_kn == null || att_kn.length == 0)
			return;
		//else set all the attributes that is known for this table
		StringBuffer attributes =
			new StringBuffer("UPDATE ");

		attributes.append(repositoryTable);
		attributes.append(" SET ");

		// Example: shortDesc and name give "UPDATE <table> SET shortDesc=?, name=? WHERE id=?", so
		// the key is parameter 3, one past the attribute count.
		for(int i = 0; i < att_kn.length; i++) {
		    attributes.append(getFieldName(att_kn[i].getAttbId())).append("=?");
		    if(i != att_kn.length - 1) {
		    	attributes.append(", ");
		    }
		}

		attributes.append(" WHERE id=?");

    	String sql = attributes.toString();

    	try {
			PreparedStatement updateItemAttributesStatement = connection.prepareStatement(sql);
      
			for(int i = 0; i < att_kn.length; i++) {
			    updateItemAttributesStatement.setString(i + 1, att_kn[i].getAttbValue());
			}
			updateItemAttributesStatement.setString(att_kn.length + 1, (String)entry.getKey());

			updateItemAttributesStatement.executeUpdate();
			updateItemAttributesStatement.close();
		} catch (SQLException ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotSetEntryAttributes", entry.getName()), entry, ex);
		}
	}

  	//search entry by its name in "parent" directory
  	public NdJdbcRepositoryEntry  lookupEntry(NdJdbcRepositoryDirectory parent, String name) throws NdRepositoryException {
		// The ITEMTYPE filter keeps attribute rows from matching, so only a directory or item can
		// be found; NULL ITEMTYPE is tested separately because <> never matches NULL in SQL.
		String search =  new StringBuffer().append("SELECT id, isItem FROM ").append(repositoryTable).append(" WHERE dirId=? and name=? and (ITEMTYPE IS NULL OR ITEMTYPE<>?)").toString();

		open();
		try {
			PreparedStatement selectStatement = connection.prepareStatement(search);
			selectStatement.setString(1, (String)parent.getKey());
			selectStatement.setString(2, name);
			selectStatement.setString(3, attributeItemType);
			ResultSet resultSet = selectStatement.executeQuery();
			
			NdJdbcRepositoryEntry entry = null;
			if(resultSet.next()) {
				String key = resultSet.getString(1);
				boolean isItem = resultSet.getBoolean(2);
				resultSet.close();
				if (isItem) {
					entry = new NdJdbcRepositoryItem(parent, name, key);
				} else {
					entry = new NdJdbcRepositoryDirectory(parent, name, key);
				}
			} else { //not found
				resultSet.close();
			}
				
			selectStatement.close();
			// Returns null rather than throwing when no entry has that name under the parent.
			return entry;
		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
	    	throw new NdJdbcEntryRepositoryException(NdStrings.formatWithTwo("CouldNotFindEntry", name, parent.getName()), ex);
		}
  	}

  	/**
  	 * Reads the content of the row with the given id into a byte array; a missing row or NULL
  	 * content yields an empty array, never null. Every failure is wrapped in
  	 * NdJdbcEntryRepositoryException.
  	 */
  	public byte[] getKeyItemContent(Object keyObject) throws NdRepositoryException {
    	open();
		String select =
			new StringBuffer()
				.append("SELECT contentLength, itemContent FROM ")
				.append(repositoryTable)
				.append(" WHERE id=?")
				.toString();
	 	
		try {
			PreparedStatement selectStatement = connection.prepareStatement(select);
			selectStatement.setString(1, (String)keyObject);
			ResultSet resultSet = selectStatement.executeQuery();
			byte[] bresult = null;
			if(resultSet.next()) {
		  		// contentLength, as written by setKeyItemContent, sizes the read buffer.
		  		int length = resultSet.getInt(1);
				InputStream stream = null;
				try
				{
				    //with .NET support enabled the content is read as bytes
				    if (!NdDotNETLib.isDotNETSupportEnabled()) { 
					    stream = resultSet.getBinaryStream(2);
				    } else {
						bresult = resultSet.getBytes("itemContent");
					}
				}
			    catch(SQLException e)
			    {
			        throw new NdJdbcEntryRepositoryException(e);
			    }
       
		   		// Appends each chunk to bresult, copying into a new array each time. Example: with
		   		// a 10-byte buffer and reads of 6 then 4 bytes, bresult grows from 6 to 10 bytes,
		   		// and the next read returns -1 and ends the loop.
		   		if (stream != null) {
          			byte[] buffer = new byte[length];
          			int readBytes = 0;
          			while((readBytes = stream.read(buffer)) != -1) {
						if (bresult == null) {
							bresult = new byte[readBytes];
							System.arraycopy(buffer, 0, bresult, 0, readBytes);
							continue;
						}
						byte[] _bresult = new byte[bresult.length + readBytes];
						System.arraycopy(bresult, 0, _bresult, 0, bresult.length);
						System.arraycopy(buffer, 0, _bresult, bresult.length, readBytes);
						bresult = _bresult;
			  		}
          			stream.close();
        		}
      		}
			resultSet.close();
			selectStatement.close();
			
			if (bresult == null)
				bresult = new byte[0]; //set an empty one if nothing
			return bresult;
		} catch(Exception ex) {
			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
			throw new NdJdbcEntryRepositoryException(ex);
		}
    }

  	/**
  	 * Replaces the content of the row with the given id, storing its byte length and setting
  	 * lastModified to now. The key must be a String.
  	 */
  	public void setKeyItemContent(Object keyObject, byte[] content) throws NdRepositoryException {
		open();
		String update =
			new StringBuffer()
		  		.append("UPDATE ")
		  		.append(repositoryTable)
		  		.append(" SET contentLength=?, itemContent=?, lastModified=? WHERE id=?")
		  		.toString();
		try {
			PreparedStatement updateStatement = connection.prepareStatement(update);

			java.sql.Timestamp nowTimestamp =
				new java.sql.Timestamp((new java.util.Date()).getTime());

    		// Example: 5 bytes store contentLength 5 and the bytes as a stream of length 5.
    		if (content != null && content.length > 0) {
				updateStatement.setInt(1, content.length);
		
				updateStatement.setBinaryStream(
			  		2,
			  		new ByteArrayInputStream(content),
			  		content.length);
		    } else {
			    // For null or empty content the length is 0; setNull is the last binding of
			    // parameter 2, so it is what the update uses, and getKeyItemContent later returns
			    // an empty array for such a row.
			    updateStatement.setInt(1, 0);
			    
			    if (!NdDotNETLib.isDotNETSupportEnabled()) { 
				    updateStatement.setBinaryStream(
						2,
						new ByteArrayInputStream(new byte[0]),
						0);
				}
				updateStatement.setNull(2, Types.LONGVARBINARY);
		    }
		    updateStatement.setTimestamp(3, nowTimestamp);

		    updateStatement.setString(4, (String)keyObject);
	    	updateStatement.executeUpdate();
		    updateStatement.close();
		} catch (SQLException ex) {
		    if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
		    throw new NdJdbcEntryRepositoryException(ex);
	    }
    }

    /**
     * Returns the lastModified timestamp of the item row; a missing row or a NULL value raises
     * CouldNotGetLastModified instead of returning null.
     */
    public Date getLastModified(NdJdbcRepositoryItem item) throws NdRepositoryException {
		open();  
		String select =
			new StringBuffer()
				.append("SELECT lastModified FROM ")
				.append(repositoryTable)
				.append(" WHERE id=?")
				.toString();
		try {
			PreparedStatement selectStatement = connection.prepareStatement(select);
			selectStatement.setString(1, (String)item.getKey());
      
			ResultSet resultSet = selectStatement.executeQuery();

			java.sql.Timestamp lastModified = null;
			if(resultSet.next()) {
  				lastModified = resultSet.getTimestamp(1);
  			}
  			resultSet.close();
  			selectStatement.close();
  			if(lastModified == null) {
    			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotGetLastModified", item.getName()), item);
  			} else {
    			return lastModified;
  			}
  		} catch (SQLException ex) {
  			if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
  			throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotGetLastModified", item.getName()), item, ex);
  		}
  	}
  	
  	/**
  	 * Sets lastModified of the item row to the given date, which must not be null.
  	 */
  	public void setLastModified(Date date, NdJdbcRepositoryItem item) throws NdRepositoryException {
    	open();  
    	String update =
			new StringBuffer()
		  		.append("UPDATE ")
		  		.append(repositoryTable)
		  		.append(" SET lastModified=? WHERE id=?")
		  		.toString();
	
    	try {
			PreparedStatement updateStatement = connection.prepareStatement(update);
			updateStatement.setTimestamp(1, new java.sql.Timestamp(date.getTime()));
			updateStatement.setString(2, (String)item.getKey());
			updateStatement.executeUpdate();
			updateStatement.close();
    	} catch (SQLException ex) {
    		if (NdSystemProperties.isDebugModeEnabled()) ex.printStackTrace();
    	   	throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotSetLastModified", item.getName()), ex);
    	}
  	}
  	
  	/**
  	 * Opens the connection, finds the root row and reads its content as UTF-8 configuration text,
  	 * which the default loader for the connection's class loading context parses. Returns null
  	 * when the root has no content. The parameter shadows the properties field.
  	 */
  	public NdRepositoryConfig loadRepositoryConfig(NdJdbcRepositoryConnection properties) throws NdRepositoryException {
	    openConnection(properties);
	    Object repoObject = getRepositoryKey();
  	    byte[] objectContent;
  	    try {
			 objectContent = getKeyItemContent(repoObject);
		} catch (NdRepositoryException ex) {
	    	throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("CouldNotGetItemContent", repositoryName), ex);
		}
	  	String configText = null;
    	if (objectContent.length > 0) {
			try {
				configText = new String(objectContent, "UTF8");
			} catch (java.io.IOException ex) {
				throw new NdRepositoryException(ex);
			}
		}
		if (configText != null && configText.length() > 0) {
 			// repositoryConnection was set by openConnection above, so its class loading context
 			// is available here.
 			return (NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader(repositoryConnection.getClassLoadingContext())).load(new StringBuffer(configText), properties);
		}
  	    return null;
  	}

	protected NdJdbcRepository getJdbcRepository() {
		return repository;
	}

	/**
	 * Returns whatever open() or setConnection last stored, which is null before any connection is
	 * opened.
	 */
	protected Connection getConnection() {
		return connection;
	}

	/**
	 * A replacement connection is reused by open() as long as it is not closed, since open() only
	 * reconnects for a null or closed field.
	 */
	protected void setConnection(final Connection c) {
		connection = c;
	}

	protected String getRepositoryTable() {
		return repositoryTable;
	}

	protected boolean isNativeConnection() {
		return nativeConnection;
	}


	/**
	 * Verification comes first, so a failed check leaves the previous table name in place.
	 */
	private void setRepositoryTable(String repositoryTable) throws NdRepositoryException {
		verifyTableExists(connection, repositoryTable);
		this.repositoryTable = repositoryTable;
	}
	
	/**
	 * Last table name that passed verifyTableExists; only one name is cached, so switching tables
	 * re-runs the metadata lookup.
	 */
	private String verifiedTableName = null;
	
	/**
	 * Checks database metadata for a table of that name and caches the name on success. The lookup
	 * pattern is uppercased and the match is case-insensitive, so "repo" searches for REPO and
	 * accepts a row named Repo. Every failure, the not-found error included, becomes an
	 * NdJdbcEntryRepositoryException, and tableName must not be null.
	 */
	private void verifyTableExists(Connection connection, String tableName) throws NdRepositoryException {
		if (tableName.equals(verifiedTableName)) {
			return;
		}
	    boolean isFound = false;
        ResultSet tables = null;
		try {
			DatabaseMetaData dmd = connection.getMetaData();
			tables = dmd.getTables(null, null, tableName.toUpperCase(), new String[] {"TABLE"});
			while (tables.next()) {
				if (tables.getString(3).equalsIgnoreCase(tableName)) {
					isFound = true;
					break; 
				}
			}
			if (!isFound) {
				throw new NdJdbcEntryRepositoryException(NdStrings.formatWithOne("InvalidTableName", tableName));
			}
			verifiedTableName = tableName;
		}
		catch (Exception ex) {
			throw new NdJdbcEntryRepositoryException(ex);
		}
		finally {
			// The metadata result set is closed whether or not the table was found.
			if (tables != null) {
				try {
					tables.close();
				} catch (SQLException ex) {
					throw new NdJdbcEntryRepositoryException(ex);
				}
			}
		}				
	}
}
