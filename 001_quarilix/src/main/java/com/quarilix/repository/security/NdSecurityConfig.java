/*
 * Holds a repository's security configuration: the authentication service factory, the content
 * converter factory, the authentication service connection, and a signature kept as Base64 text.
 * The raw-signature accessors convert between that text and bytes. NdConfigSigner uses them to
 * store the signature over the SecurityConfig fragment and to check it.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;
import com.quarilix.security.NdSecurityManagerConfig;
import com.quarilix.util.NdBase64;

public class NdSecurityConfig
extends NdAbstractRepositoryConfigItem
implements NdSecurityManagerConfig {

	//
	// ----------------------------------------------------------------------
	// Data Members
	// ----------------------------------------------------------------------
	//

	private NdAuthenticationServiceFactory authenticationServiceFactory;
	private NdRepositoryAuthenticationServiceConnection authenticationServiceConnection;
	private NdEncryptedContentConverterFactory encryptedContentConverterFactory;
	/**
	 * Holds Base64 text. getSignature and setSignature expose it unchanged, while the raw
	 * accessors decode and encode it.
	 */
	private String signature;

	//
	// ----------------------------------------------------------------------
	// Public Methods
	// ----------------------------------------------------------------------
	//

	public NdAuthenticationServiceFactory getAuthenticationServiceFactory() {
		return authenticationServiceFactory;
	}

	public void setAuthenticationServiceFactory(NdAuthenticationServiceFactory value) {
		authenticationServiceFactory = value;
	}
	
	public NdRepositoryAuthenticationServiceConnection getAuthenticationServiceConnection() {
		return authenticationServiceConnection;
	}

	public void setAuthenticationServiceConnection(NdRepositoryAuthenticationServiceConnection value) {
		authenticationServiceConnection = value;
	}
	
	public NdEncryptedContentConverterFactory getEncryptedContentConverterFactory() {
		return encryptedContentConverterFactory;
	}

	public void setEncryptedContentConverterFactory(NdEncryptedContentConverterFactory value) {
		encryptedContentConverterFactory = value;
	}

	public String getSignature() {
		return signature;
	}

	/**
	 * Convenience method that returns decoded bytes of the Base64 String held by the signature field.
	**/
	public byte[] getRawSignature() {
		byte[] rawSignature;

		if (this.signature != null) {
			rawSignature = NdBase64.decode(this.signature);
		} else {
			// With no signature set, the raw form is an empty byte array rather than null, so a
			// verifier receives zero bytes.
			rawSignature = new byte[0];
		}

		return rawSignature;
	}

	public void setSignature(String value) {
		signature = value;
	}

	/**
	 * Convenience method that sets the string field to Base64-encoded chars for the passed raw bytes.
	**/
	public void setRawSignature(byte[] value) {
		// Replaces any earlier signature. NdConfigSigner.sign passes the bytes generated over the
		// SecurityConfig fragment without its Signature element.
		this.signature = NdBase64.encodeToString(value);
	}

	public boolean useInConfig(String varName) {
		// Excludes only the name rawSignature, and any other name gives true. A null varName
		// throws NullPointerException.
		return !(varName.equals("rawSignature"));
	}

}
