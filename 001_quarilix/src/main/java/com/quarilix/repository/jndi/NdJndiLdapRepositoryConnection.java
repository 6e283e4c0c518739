package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdAbstractRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.config.NdRepositoryAdminFactory;
import com.quarilix.util.NdBaseObject;

import java.util.Hashtable;

import javax.naming.Context;

/**
 *  This class defines a repository connection for a SDK LDAP repository.
 *  (see also NdRepositoryConnection javadoc)
 */
public class NdJndiLdapRepositoryConnection extends NdAbstractRepositoryConnection implements NdWorkspaceConnection {

	/**
	 * Keys for the context factory and JNDI URL in the connection table; the constructor and
	 * getConnectionArgs must agree on them.
	 */
	public static final String REPOSITORY_JNDI_CONTEXT_FACTORY_TAG = "com_quarilix_repository_initialcontext_factory";
	public static final String REPOSITORY_CONNECTION_JNDI_URL_TAG  = "com_quarilix_repository_jndi_url";

	private String jndiUrl;
	private String initialContextFactory;
	private String systemDescription;
	private Hashtable ldapConnectionArgs;
	private Hashtable connectionArgs;

	/**
	 * One admin factory is shared by all connections of this class.
	 */
	private static NdRepositoryAdminFactory repositoryAdminFactory = new NdRepositoryAdminFactory("com.quarilix.repository.jndi.NdJndiLdapRepositoryAdmin");

	/**
	 * Constructor
	 */
	public NdJndiLdapRepositoryConnection() {
	}

	/**
	 * Constructor
	 */
	public NdJndiLdapRepositoryConnection(Hashtable connection) {
		// The table is kept as given, so getConnectionArgs returns this same table and later
		// setter calls do not reach it.
		this.connectionArgs = connection;
		// Missing keys leave values null; a non-String value throws ClassCastException.
		this.setUser( (String) connection.get("com_quarilix_repository_username"));
		this.setPassword( (String) connection.get("com_quarilix_repository_password"));
		this.setRepositoryName((String) connection.get("com_quarilix_repository_repositoryname"));
		this.jndiUrl = (String) connection.get(REPOSITORY_CONNECTION_JNDI_URL_TAG);
		this.initialContextFactory = (String) connection.get(REPOSITORY_JNDI_CONTEXT_FACTORY_TAG);
	}

	public String getSystemDescription() {
		// Built once and cached; a later setJndiUrl does not change it.
		if (this.systemDescription == null) {
			systemDescription = NdStrings.format("LdapRepository", getRepositoryName());
			if (this.jndiUrl != null) {
				systemDescription = NdStrings.format("LdapRepositoryAt", systemDescription, jndiUrl);
			}
		}
		return systemDescription;
	}

	public void setSystemDescription(String desc) {
		this.systemDescription = desc;
	}

	/**
	 * Returns the jndiURL of this connection.
	 */
	public String getJndiUrl() {
		return jndiUrl;
	}

	/**
	 * Sets the jndiURL for this connection.
	 */
	public void setJndiUrl(String url) {
		this.jndiUrl = url;
	}

	/**
	 * Returns the InitialContextFactory of this connection.
	 */
	public String getInitialContextFactory() {
		// Null falls back to the JDK LDAP factory, which is stored, so getConnectionArgs built
		// afterwards includes it.
		if (initialContextFactory == null) {
			initialContextFactory = "com.sun.jndi.ldap.LdapCtxFactory";
		}
		return initialContextFactory;
	}

	/**
	 * Sets the InitialContextFactory for this connection.
	 */
	public void setInitialContextFactory(String initialContext) {
		this.initialContextFactory = initialContext;
	}

	/**
	 * Returns the JNDI environment used to connect to the LDAP server.
	 */
	public Hashtable getLdapConnectionArgs() {
		// Built once on the first call; later changes are not picked up. Null values are skipped
		// because Hashtable rejects them.
		if (ldapConnectionArgs == null) {
			ldapConnectionArgs = new Hashtable();
			ldapConnectionArgs.put(Context.INITIAL_CONTEXT_FACTORY, this.getInitialContextFactory());
			if (jndiUrl != null) {
				ldapConnectionArgs.put(Context.PROVIDER_URL, jndiUrl);
			}
			if (this.getRepositoryName() != null) {
				ldapConnectionArgs.put("com.quarilix.repository.base.repositoryname",this.getRepositoryName());
			}
			if (this.getUser() != null) {
				ldapConnectionArgs.put(Context.SECURITY_PRINCIPAL, this.getUser());
			}
			if (this.getPassword() != null)	{
				ldapConnectionArgs.put(Context.SECURITY_CREDENTIALS, this.getPassword());
			}
			// Always present, unlike the optional entries above.
			ldapConnectionArgs.put("com.quarilix.repository.base.repositoryclass", this.getRepositoryClassName());
		}
		return ldapConnectionArgs;
	}

	/**
	 * Returns the connection information for this connection. The hashtable
	 * represents the connection information
	 * in a key-value pair form. The keys need not be exposed for clients.
	 *
	 * This information can be used to reconnect to an existing repository or
	 * to create a new repository.
	 */
	public Hashtable getConnectionArgs() {
		// Built once, from the fields as they are at the first call.
		if (connectionArgs == null) {
			connectionArgs = new Hashtable();
			if (this.getUser() != null) {
				connectionArgs.put("com_quarilix_repository_username", this.getUser());
			}
			if (this.getPassword() != null) {
				connectionArgs.put("com_quarilix_repository_password", this.getPassword());
			}
			if (jndiUrl != null) {
				connectionArgs.put(REPOSITORY_CONNECTION_JNDI_URL_TAG, jndiUrl);
			}
			if (initialContextFactory != null) {
				connectionArgs.put(REPOSITORY_JNDI_CONTEXT_FACTORY_TAG, initialContextFactory);
			}
			if (this.getRepositoryName() != null) {
				connectionArgs.put("com_quarilix_repository_repositoryname", this.getRepositoryName());
			}
			connectionArgs.put("com_quarilix_repository_connectionclass", getClass().getName());
		}
		return connectionArgs;
	}

	public NdRepositoryAdminFactory getRepositoryAdminFactory() {
		return repositoryAdminFactory;
	}

	public String getRepositoryClassName() {
		return "com.quarilix.repository.jndi.NdJndiLdapRepository";
	}

	/**
	 * Matches only when the superclass check passes and both JNDI URLs are equal and non-null.
	 */
	/**
	 * The same connection, or an LDAP connection to the same URL and repository name; user and
	 * password do not matter.
	 */
	public boolean isSameWorkspace(NdWorkspaceConnection other) {
		if (this == other) {
			return true;
		}
		if (!(other instanceof NdJndiLdapRepositoryConnection)) {
			return false;
		}
		NdJndiLdapRepositoryConnection ldapConnection = (NdJndiLdapRepositoryConnection)other;
		return NdBaseObject.areEqual(jndiUrl, ldapConnection.getJndiUrl())
			&& NdBaseObject.areEqual(getRepositoryName(), ldapConnection.getRepositoryName());
	}

	public boolean equals(NdRepositoryConnection conn) {
		if (!(conn instanceof NdJndiLdapRepositoryConnection)) {
			return false;
		}

		if (!super.equals(conn)) {
			return false;
		}

		NdJndiLdapRepositoryConnection other = (NdJndiLdapRepositoryConnection)conn;

		if (jndiUrl != null) {
			if (jndiUrl.equals(other.getJndiUrl())) {
				return true;
			}
		}
		return false;
	}
}
