package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

/**
 * Properties of Innovator JDBC repository.
 *
 * @see NdJdbcRepositoryPropertiesBeanInfo
 *
 */

public class NdJdbcRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider {

	/**
	 * Default name of class which implements database server access.
	 */
	private static final String defaultAccessorClassName = "NdDefaultJdbcRepositoryAccessor";

	/**
	 * Fields start as "" rather than null because equals and hashCode call methods on them. A
	 * setter given null makes both throw NullPointerException.
	 */
	private String repositoryName = "";
	private String driver = "";
	private String databaseURL = "";
	private String username = "";
	private String password = "";
	private String repositoryTable = "";
	private String accessorClassName = defaultAccessorClassName;

	/**
	 * Returns name of the repository.
	 */
	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Sets name of the repository.
	 */
	public void setRepositoryName(String name) {
		repositoryName = name;
	}

	/**
	 * Returns JDBC driver name.
	 */
	public String getDriver() {
		return driver;
	}

	/**
	 * Sets JDBC driver name.
	 */
	public void setDriver(String driver) {
		this.driver = driver;
	}

	/**
	 * Returns database server URL used to connect the database.
	 */
	public String getDatabaseURL() {
		return databaseURL;
	}

	/**
	 * Sets database server URL used to connect the database.
	 */
	public void setDatabaseURL(String databaseURL) {
		this.databaseURL = databaseURL;
	}

	/**
	 * Returns database user name used to connect the database.
	 */
	public String getUsername() {
		return username;
	}

	/**
	 * Sets database user name used to connect the database.
	 */
	public void setUsername(String username) {
		this.username = username;
	}

	/**
	 * Returns password for given database user name.
	 */
	public String getPassword() {
		return password;
	}

	/**
	 * Sets password for given database user name.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	/**
	 * Returns database table name containing entire repository.
	 */
	public String getRepositoryTable() {
    	return repositoryTable;
    }

    /**
	 * Sets database table name which should contain repository content.
	 */
    public void setRepositoryTable(String repositoryTable) {
    	this.repositoryTable = repositoryTable;
    }

	/**
	 * Returns name of class which should be used to access JDBC database content.
	 */
	public String getAccessorClassName() {
		return accessorClassName;
	}

	/**
	 * Sets name of class which should be used to access JDBC database content.
	 */
	public void setAccessorClassName(String value) {
		this.accessorClassName = value;
	}

	/**
	 * Compares this properties with the one given; returns true if properties are equal.
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof NdJdbcRepositoryProperties) {
			NdJdbcRepositoryProperties props = (NdJdbcRepositoryProperties)obj;
			// Every field except the password takes part, so property sets that differ only in
			// password compare equal.
			return (
				repositoryName.equals(props.repositoryName)
				&&
				driver.equals(props.driver)
				&&
				databaseURL.equals(props.databaseURL)
				&&
				username.equals(props.username)
				&&
// The password is not compared
				repositoryTable.equals(props.repositoryTable)
				&&
				accessorClassName.equals(props.accessorClassName)
			);
		}
		return false;
	}

	/**
	 * Returns computed hash code.
	 */
	public int hashCode() {
		int hash = 0;
		int mult = 37;
		// These are the same six fields equals compares, with the password left out again, so
		// equal objects get equal hash codes. The field order changes the result.
		String[] fields = {
			repositoryName,
			driver,
			databaseURL,
			username,
			repositoryTable,
			accessorClassName
		};
		for (int i = 0; i < fields.length; i++) {
			// The hash is built as hash*37 + field hash, with int overflow wrapping. For two
			// fields hashing to 1 and 2: 37*0+1 = 1, then 37*1+2 = 39.
			hash = mult * hash + fields[i].hashCode();
		}
		return hash;
	}

	/**
	 * Returns description of this repository.
	 */
	public String getRepositoryPropertiesDescription() {
		// The description shows URL, repository name and user name, in that order. The password is
		// never included.
		return NdStrings.formatWithThree("JDBCRepositoryDescription"
			,getDatabaseURL(),getRepositoryName(),getUsername());
	}

}
