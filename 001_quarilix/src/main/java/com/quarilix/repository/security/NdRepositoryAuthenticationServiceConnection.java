package com.quarilix.repository.security;

import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.repository.security.NdAuthenticationServiceConnection;

/**
 * Configuration abstraction used for the connection between a repository and the authentication
 * service through which user identities are verified.
**/
public interface NdRepositoryAuthenticationServiceConnection
extends NdDynObjConfigurationItem, NdAuthenticationServiceConnection {

	/**
	 * The default implementation returns a copy, never null; an empty array means no privileged
	 * tokens are set.
	 */
	public String[] getPrivilegedIdentityToken();

	public void setPrivilegedIdentityToken(String[] newIdentityTokens);
	
	public String getPrivilegedIdentityToken(int index);
	
	public void setPrivilegedIdentityToken(int index, String identityToken);
	
}
