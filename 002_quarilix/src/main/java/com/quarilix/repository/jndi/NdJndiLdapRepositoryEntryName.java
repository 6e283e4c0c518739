package com.quarilix.repository.jndi;

/**
 * LDAP-specific name type produced by the LDAP name manager. It adds no behaviour of its own.
 */
public class NdJndiLdapRepositoryEntryName extends NdJndiRepositoryEntryName {

	/**
	 * Create an empty name.
	 */
	NdJndiLdapRepositoryEntryName() {
		super();
	}
}
