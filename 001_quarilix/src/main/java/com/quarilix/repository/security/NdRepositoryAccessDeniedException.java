package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Thrown if access to the repository is denied.
**/
public class NdRepositoryAccessDeniedException
extends NdRepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * ProtectedWorkspaceImpl throws this when it has no security configuration.
	 */
	public NdRepositoryAccessDeniedException(String msg) {
		super(msg);
	}

}
