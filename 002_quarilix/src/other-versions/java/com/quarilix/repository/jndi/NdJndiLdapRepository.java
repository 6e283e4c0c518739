package com.quarilix.repository.jndi;

import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.util.Hashtable;

/**
 * JNDI repository for LDAP naming, which hands out its own LDAP entry name manager.
 */
public class NdJndiLdapRepository extends NdJndiRepository {

	private NdJndiLdapRepositoryEntryNameManager repositoryEntryNameManager;

	public NdJndiLdapRepository(NdRepositoryConfig config) throws NdRepositoryException {
		super(config);
	}

	public NdJndiLdapRepository(Hashtable env) throws NdRepositoryException {
		super(env);
	}

/**
 * Retrieve the repository entry name manager used by the repository.
 * Implementations of the interface should be threadsafe.
 *
 * @return The appropriate <code>NdRepositoryEntryNameManager</code> instance used by
 *                    the repository.
 */
	public NdRepositoryEntryNameManager getRepositoryEntryNameManager() {
		// Creates the manager once per repository; the lock stops concurrent callers from creating
		// two. The repository type is copied into it only at creation.
		synchronized(this) {
			if(repositoryEntryNameManager == null) {
				repositoryEntryNameManager = new NdJndiLdapRepositoryEntryNameManager();
				repositoryEntryNameManager.setRepositoryType(getRepositoryType());
			}
		}

		return repositoryEntryNameManager;
	}
}
