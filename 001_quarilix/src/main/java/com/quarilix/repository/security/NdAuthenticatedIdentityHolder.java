/*
 * Contract for an object that carries an authenticated identity plus its privileged identity
 * tokens and encryption keys, filled in by populate and read back through the getters.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

public interface NdAuthenticatedIdentityHolder {
	
	void populate(final Object identityObject,
				  final String[] privilegedIdentity,
				  final Object encryptionKeyObject);
	
	String[] getPrivilegedIdentityTokens() throws NdRepositoryException;
	
	Object getIdentity();

	String[] getAuthenticatedIdentityTokens();

	Object getEncryptionKeys() throws NdRepositoryException;
	
}
