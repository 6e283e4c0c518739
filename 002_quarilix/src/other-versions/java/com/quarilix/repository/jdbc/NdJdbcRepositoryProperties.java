/*
 * Holds the connection settings for a JDBC repository as bean properties. All fields start as
 * empty strings except the accessor class name, which starts at a fixed default. Equality and
 * hashing compare six of the seven fields and leave the password out. The description text
 * combines URL, repository name and user name through a message template.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

public class NdJdbcRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider {
	// Private.
	
	private static final String defaultAccessorClassName = "NdDefaultJdbcRepositoryAccessor";

	private String repositoryName;
	private String driver;
	private String databaseURL;
	private String username;
	private String password;
	private String repositoryTable;
	private String accessorClassName;
	
	// Constructor (public).
	
	public NdJdbcRepositoryProperties() {
		super();
		
		// Initialize defaults.
		repositoryName = "";
		driver = "";
		databaseURL = "";
		username = "";
		password = "";
		repositoryTable = "";
		accessorClassName = defaultAccessorClassName;
		
		return;
	}
	
	// Public.

	// Outputs: String
	public String getRepositoryName() {
		return repositoryName;
	}
	
	// Inputs: String
	public void setRepositoryName(final String inRepositoryName) {
		repositoryName = inRepositoryName;
		
		return;
	}

	// Outputs: String
	public String getDriver() {
		return driver;
	}
	
	// Inputs: String
	public void setDriver(final String inDriver) {
		driver = inDriver;
		
		return;
	}
	
	// Outputs: String
	public String getDatabaseURL() {
		return databaseURL;
	}

	// Inputs: String
	public void setDatabaseURL(final String inDatabaseURL) {
		databaseURL = inDatabaseURL;
		
		return;
	}

	// Outputs: String
	public String getUsername() {
		return username;
	}
	
	// Inputs: String
	public void setUsername(final String inUsername) {
		username = inUsername;
		
		return;
	}	
	
	// Outputs: String
	public String getPassword() {
		return password;
	}
	
	// Inputs: String
	public void setPassword(final String inPassword) {
		password = inPassword;
		
		return;
	}
	
	// Outputs: String
	public String getRepositoryTable() {
		return repositoryTable;
	}
	
	// Inputs: String
	public void setRepositoryTable(final String inRepositoryTable) {
		repositoryTable = inRepositoryTable;
		
		return;
	}
	
	// Outputs: String
	public String getAccessorClassName() {
		return accessorClassName;
	}
	
	// Inputs: String
	public void setAccessorClassName(final String inAccessorClassName) {
		accessorClassName = inAccessorClassName;
		
		return;
	}
	
	// Inputs: Object
	// Outputs: boolean
	public boolean equals(final Object inOther) {
		// Two instances are equal when all fields except the password match by String.equals.
		// Every compared field must be non-null, since equals is called on it.
		boolean retVal = false;
        NdJdbcRepositoryProperties otherProperties = null;
		
        if (inOther == this) {
			retVal = true;
		} else if (inOther instanceof NdJdbcRepositoryProperties) {
            otherProperties = (NdJdbcRepositoryProperties)inOther;
            
			if (repositoryName.equals(otherProperties.repositoryName) == true && 
                driver.equals(otherProperties.driver) == true &&
                databaseURL.equals(otherProperties.databaseURL) == true &&
                username.equals(otherProperties.username) == true &&
                repositoryTable.equals(otherProperties.repositoryTable) == true &&
                accessorClassName.equals(otherProperties.accessorClassName) == true) {
                
                retVal = true;
			}
		}
		
		return retVal;
	}
	
	// Outputs: int
	public int hashCode() {
		int retVal = 0;
        String[] stringHashCodes = null;
        
		final int prime = 37;
		
        // The array order fixes the hash; it lists the same six fields that equals compares, so
        // equal objects hash equally.
        stringHashCodes = new String[] { repositoryName, driver, databaseURL, username, repositoryTable, accessorClassName };
        
		for (int i = 0; i < stringHashCodes.length; i++) {
			// Each step multiplies the running total by 37 and adds the next field's hash. With
			// the first five fields empty their hashes are 0, so the total stays 0 and the result
			// is just the accessor class name's hash.
			retVal = (prime * retVal) + stringHashCodes[i].hashCode();
		}
		
		return retVal;
	}
	    
    //Outputs: String
    public String getRepositoryPropertiesDescription()
    {
        // The template receives URL, repository name and user name in that order.
        return NdStrings.formatWithThree("JDBCRepositoryDescription", getDatabaseURL(), getRepositoryName(), getUsername());
    }
	
}
