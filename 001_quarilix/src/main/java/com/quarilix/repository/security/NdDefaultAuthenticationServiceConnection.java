/*
 * Holds the privileged identity tokens for a repository's authentication service connection as a
 * config item. The whole-array getter and setter copy the array, so callers never share the stored
 * one.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;

/**
 * Default class implementing {@link NdRepositoryAuthenticationServiceConnection}.
**/
public class NdDefaultAuthenticationServiceConnection
extends NdAbstractRepositoryConfigItem
implements NdRepositoryAuthenticationServiceConnection {

	private static final long serialVersionUID = 1L;
	
	//
	// ----------------------------------------------------------------------
	// Data Members
	// ----------------------------------------------------------------------
	//

	private String[] privilegedIdentityTokens;

	//
	// ----------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------
	//
	
	public String[] getPrivilegedIdentityToken() {
		String[] array;

		// A token array that was never set reads as an empty array, not null.
		if (privilegedIdentityTokens != null) {
			array = new String[privilegedIdentityTokens.length];
			System.arraycopy(privilegedIdentityTokens, 0, array, 0, array.length);
		} else {
			array = new String[0];
		}
	
		return array;
	}

	public void setPrivilegedIdentityToken(String[] newTokens) {
		// A null newTokens throws NullPointerException here, before the field is touched, so the
		// old tokens stay in place.
		privilegedIdentityTokens = new String[newTokens.length];
		System.arraycopy(newTokens, 0, privilegedIdentityTokens, 0, newTokens.length);
	}

	public String getPrivilegedIdentityToken(int index) {
		// The indexed accessors work on the stored array directly. Before any array is set they
		// throw NullPointerException, and an index outside 0 to length minus one throws
		// ArrayIndexOutOfBoundsException.
		return privilegedIdentityTokens[index];
	}

	public void setPrivilegedIdentityToken(int index, String token) {
		privilegedIdentityTokens[index] = token;
	}

	/**
	 * Answers true for every variable name.
	 */
	public boolean useInConfig(String varName) {
		return true;
	}

}
