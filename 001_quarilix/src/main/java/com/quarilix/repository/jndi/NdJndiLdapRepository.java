package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;

/**
 * NdJndiLdapRepository implements the NdRepository interface for the LDAP-based repository.
 *
 * @see com.quarilix.repository.base.NdRepository
 * @see com.quarilix.repository.jndi.NdJndiRepository
 */
public class NdJndiLdapRepository extends NdJndiRepository {

	private NdJndiLdapRepositoryEntryLocationManager entryLocationManager;

	/**
	 * Constructor from a connection.
	 */
	public NdJndiLdapRepository(NdRepositoryConnection conn) throws NdRepositoryException {
		super(conn);
	}

	/**
	 * Returns the entry location manager for this repository.
	 */
	public NdRepositoryEntryLocationManager getRepositoryEntryLocationManager() {
		// The manager is created lazily, once per repository; the lock on this keeps two threads
		// from creating separate managers.
		synchronized(this) {
			if (entryLocationManager == null) {
				entryLocationManager = new NdJndiLdapRepositoryEntryLocationManager();
				// The type is copied once; the manager's translations branch on it.
				entryLocationManager.setRepositoryType(getRepositoryType());
			}
		}
		return entryLocationManager;
	}
}
