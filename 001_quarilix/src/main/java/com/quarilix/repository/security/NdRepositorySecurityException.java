/*
 * Defines the repository's security-specific exception. Its four constructors hand a message, a
 * cause, both or neither straight to the base repository exception.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Exception for repository security-related errors.
**/
public class NdRepositorySecurityException
extends NdRepositoryException {

	private static final long serialVersionUID = 4333450522907630950L;

	//
	// ----------------------------------------------------------------------
	// Constructors
	// ----------------------------------------------------------------------
	//

	public NdRepositorySecurityException() {
		super();
	}

	/**
	 * ProtectedWorkspaceImpl.encrypt wraps an NdSecurityException in this type.
	 */
	public NdRepositorySecurityException(Throwable t) {
		super(t);
	}

	public NdRepositorySecurityException(String msg) {
		super(msg);
	}

	public NdRepositorySecurityException(String msg, Throwable t) {
		super(msg, t);
	}

}
