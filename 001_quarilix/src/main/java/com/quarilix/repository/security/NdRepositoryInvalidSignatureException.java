package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Exception of this class is thrown if a signature verification check fails.
**/
public class NdRepositoryInvalidSignatureException
extends NdRepositoryException {

	private static final long serialVersionUID = 1L;

	/**
	 * Package-private, so only code in this package, such as NdConfigSigner, creates it.
	 */
	NdRepositoryInvalidSignatureException(String msg) {
		super(msg);
	}

}
