package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;

/**
 * Service that performs encryption and decryption of node content in a repository.
 * Opaque keys comprising the concrete type of <i>keys<i/> are maintained by the caller.
**/
public interface NdEncryptedContentConverter {

	/**
	 * keys is passed through from the caller; this interface fixes no concrete type for it.
	 */
	public byte[] encrypt(byte[] clearText, Object keys) throws NdRepositoryException;
	
	public byte[] decrypt(byte[] cipherText, Object keys) throws NdRepositoryException;

}
