/*
 * Authenticates a caller into an identity holder for a service and workspace connection, and signs
 * and checks string data with byte-array signatures.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;

public interface NdAuthenticationService {

	void obtainAuthenticatedIdentity(
			NdAuthenticatedIdentityHolder holder,
			NdAuthenticationServiceConnection connection,
			NdWorkspaceConnection workspaceConnection) throws
			NdRepositoryException;

	byte[] generateSignature(String data);
	
	boolean verifySignature(String data, byte[] signature);

}
