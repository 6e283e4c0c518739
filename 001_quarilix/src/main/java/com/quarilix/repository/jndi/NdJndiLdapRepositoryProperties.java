package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;

/**
 * This public class defines repository properties of a LdapRepository that
 * can be configured by the user such as their location (in LDAP language,
 * distinguished name).
 * 
 * It also holds the user and credentials used to log on.
 * Here properties are standard LDAP terms.
 */
public class NdJndiLdapRepositoryProperties implements NdRepositoryPropertiesDescriptionProvider {

    private static final String COMPONENT_PREFIX = "dsnInnovatorComponent=";
    private static final String DEFAULT_INITIAL_FACTORY = "com.sun.jndi.ldap.LdapCtxFactory";

    /**
     * Fields start as empty strings, not null, so equals and hashCode can call methods on them;
     * passing null to a setter makes those throw NullPointerException.
     */
    private String repositoryName = "";
	private String userIdString = "";
	private String password = "";
	private String initialFactory = DEFAULT_INITIAL_FACTORY;
    private String providerUrl = "";

	public String getRepositoryName() {
		return repositoryName;
	}

	public void setRepositoryName(String workspace) {
		// If the Distinguished Name doesn't start with the "dsnInnovatorComponent", add it
		this.repositoryName = workspace;
		// A name that already carries the prefix is kept as is, so "x" and
		// "dsnInnovatorComponent=x" store the same value. A null name throws NullPointerException.
		if (!this.repositoryName.startsWith(COMPONENT_PREFIX)) {
			this.repositoryName = COMPONENT_PREFIX + this.repositoryName;
		}
	}

	public String getUserIDString() {
		return userIdString;
	}

	public void setUserIDString(String userIDString) {
		this.userIdString = userIDString;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String passwd) {
		this.password = passwd;
	}

	public String getInitialFactory() {
		return initialFactory;
	}

	public void setInitialFactory(String factory) {
		this.initialFactory = factory;
	}

	public String getProviderURL() {
		return providerUrl;
	}

	public void setProviderURL(String url) {
		this.providerUrl = url;
	}

	/** Indicates whether some other object is "equal to" this one.
	 * For an LdapRepositoryProperties instance to be considered equal to
	 * another object, it must be an LdapRepositoryProperties instance,
	 * and every field except the password must be equal().
	 * @param obj the reference object with which to compare.
	 * @return true if the objects are the same; false otherwise.
	 * @see #hashCode
	 * @see java.util.Hashtable
	 */
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (obj instanceof NdJndiLdapRepositoryProperties) {
			NdJndiLdapRepositoryProperties rcp = (NdJndiLdapRepositoryProperties) obj;
			// The password is left out of equality, matching hashCode, so two settings that differ
			// only in password are equal.
			return (this.repositoryName.equals(rcp.repositoryName)
					&& this.userIdString.equals(rcp.userIdString)
					&& this.initialFactory.equals(rcp.initialFactory)
					&& this.providerUrl.equals(rcp.providerUrl));
		}
		return false;
	}

	/** Returns a hash code value for the NdJndiLdapRepositoryProperties object.
	 * @return a hash code value for this object.
	 */
	public int hashCode() {
		// A multiplier-37 fold over the same four fields that equals compares; the password must
		// stay out of both.
		final int HASH_MULTIPLIER = 37;
        int hashCode = 0;
        String[] properties = {
			repositoryName,
			userIdString,
			initialFactory,
			providerUrl
		};
        for (int i = 0; i < properties.length; i++) {
            hashCode = HASH_MULTIPLIER * hashCode + properties[i].hashCode();
        }
        return hashCode;
    } // end of hashcode method

	public String getRepositoryPropertiesDescription() {
		// The repository name is the DN of the recycle bin component; strip
		// the "dsnInnovatorComponent=" prefix for display.
		String dn = getRepositoryName();
		// The prefix added by setRepositoryName is removed again for display, so the description
		// shows the bare name.
		if (dn.startsWith(COMPONENT_PREFIX))
			dn = dn.substring(COMPONENT_PREFIX.length());
		return NdStrings.format("LDAPRepositoryDescription", getProviderURL(), dn);
	}
} // end of NdJndiLdapRepositoryProperties
