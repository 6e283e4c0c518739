/*
 * Installs and uninstalls repository security for a configuration and registers privileged
 * identities against it.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

public interface NdSecurityManager {
	void install(NdSecurityConfig config) throws NdRepositoryException;
	void uninstall(NdSecurityConfig config) throws NdRepositoryException;
	void registerPrivilegedIdentities(NdSecurityConfig config,
		String[] Identities) throws NdRepositoryException;
}
