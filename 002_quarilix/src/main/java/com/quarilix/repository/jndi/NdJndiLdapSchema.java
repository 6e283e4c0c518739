package com.quarilix.repository.jndi;

/**
 * Interface that enumerates the LDAP-specific constants
 * to work with LDAP schema elements.
 */
public interface NdJndiLdapSchema extends NdJndiSchema {
	/** ----------- Schema element constants ----------- **/
	public static final String ENTRY_DSN_ATTB = "dsnInnovatorComponent";
	/**
	 * Attribute used only for the leaf of a referenceable-based name; ENTRY_DSN_ATTB names every
	 * other component.
	 */
	public static final String ENTRY_CN_ATTB = "cn";
	/**
	 * Any name string without '/' is split on this character.
	 */
	public static final String DSN_SEPARATOR = ",";
}
