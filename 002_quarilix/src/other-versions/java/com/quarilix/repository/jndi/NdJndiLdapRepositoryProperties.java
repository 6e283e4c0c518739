package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

/**
 * A bean class for storing LDAP repository properties.
 *
 * The repository properties are broken up into repository-specific bean
 * properties and Naming Service environment properties. In the LDAP case these
 * would be the provider URL, the principal ID and password, for example.
 */
public class NdJndiLdapRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider {
	/**
	 * Prefix that marks a repository name as a component assignment, "dsnInnovatorComponent=".
	 */
	private static final String componentPrefix = NdJndiLdapSchema.ENTRY_DSN_ATTB + "=";

	/**
	 * The default Initial Factory used to instantiate the naming context.
	 */
	private static final String defaultInitialFactory ="com.sun.jndi.ldap.LdapCtxFactory";

	/**
	 * equals and hashCode call methods on every field except password, so none of those may be set
	 * to null.
	 */
	private String repositoryName = "";
	private String userIDString = "";
	private String password = "";
	private String initialFactory = defaultInitialFactory;
	private String providerURL = "";

	public String getRepositoryName() {
		return repositoryName;
	}

	/**
	 * Set the name of the repository. The name is prefixed with the
	 * component attribute if it does not already start with it.
	 */
	public void setRepositoryName(String repositoryName) {
		// Example: "rules" becomes "dsnInnovatorComponent=rules". An already prefixed name is kept
		// as is, so setting it twice never doubles the prefix.
		this.repositoryName = repositoryName;
		if(!this.repositoryName.startsWith(componentPrefix)) {
			this.repositoryName = componentPrefix + this.repositoryName;
		}
	}

	public String getUserIDString() {
		return userIDString;
	}

	/**
	 * Set the User ID string to use when connecting to the repository.
	 */
	public void setUserIDString(String userIDString) {
		this.userIDString = userIDString;
	}

	public String getPassword() {
		return password;
	}

	/**
	 * Set the password string to use when connecting to the repository.
	 */
	public void setPassword(String password) {
		this.password = password;
	}

	public String getInitialFactory() {
		return initialFactory;
	}

	/**
	 * Set the Naming Service class name. By default, this is set
	 * to the LDAP context factory <code>com.sun.jndi.ldap.LdapCtxFactory</code>.
	 */
	public void setInitialFactory(String initialFactory) {
		this.initialFactory = initialFactory;
	}

	public String getProviderURL() {
		return providerURL;
	}

	/**
	 * Set the provider url.
	 */
	public void setProviderURL(String providerURL) {
		this.providerURL = providerURL;
	}

	/**
	 * Compares this object against the specified object. The result is true if and only if the argument
	 * is an <code>NdJndiLdapRepositoryProperties</code> with the same repository name, user ID,
	 * initial factory and provider URL.
	 *
	 * @param obj Object. The object to compare against.
	 * @return boolean. Whether the specified object holds the same properties as this object
	 */
	public boolean equals(Object obj) {
		// Password is not compared, so beans that differ only in password are equal.
		if(obj == this) {
			return true;
		}
		if(!(obj instanceof NdJndiLdapRepositoryProperties)) {
			return false;
		}
		NdJndiLdapRepositoryProperties targetObj = (NdJndiLdapRepositoryProperties) obj;
		if(!(repositoryName.equals(targetObj.repositoryName))) {
			return false;
		}
		if(!(userIDString.equals(targetObj.userIDString))) {
			return false;
		}
		if(!(initialFactory.equals(targetObj.initialFactory))) {
			return false;
		}
		if(!(providerURL.equals(targetObj.providerURL))) {
			return false;
		}
		return true;
	}

	/**
	 * @return int.  A hash code value for this object.
	 */
	public int hashCode() {
		// Uses the same four fields as equals, in a fixed order, so equal beans hash alike.
		// Overflow simply wraps around.
		int multiplier = 37;
		int hash = 0;
		String[] attrs = {repositoryName, userIDString, initialFactory, providerURL};
		for(int i = 0; i < attrs.length; i++) {
			hash = multiplier * hash + attrs[i].hashCode();
		}
		return hash;
	}

	public String getRepositoryPropertiesDescription() {
		String repName = getRepositoryName();
		// Removes the prefix added by setRepositoryName so the description shows the bare name.
		// Example: "dsnInnovatorComponent=rules" shows as "rules".
		if(repName.startsWith(componentPrefix)) {
			repName = repName.substring(componentPrefix.length());
		}
		return NdStrings.format("LDAPRepositoryDescription", getProviderURL(), repName);
	}

}
