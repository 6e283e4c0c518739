/*
 * Signals that a repository operation was refused for lack of access rights.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

public class NdAccessDeniedException extends NdRepositoryException {
	public NdAccessDeniedException(String aMessage) {
		super(aMessage);
	}
}
