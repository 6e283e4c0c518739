/*
 * Encrypts and decrypts workspace content for an authenticated identity. The constructor builds a
 * content converter from the security config's converter factory. Each call attaches the config to
 * the current action runner, runs the converter as a privileged action under the holder's identity
 * with the holder's encryption keys, and then detaches the config. The two methods differ only in
 * how they wrap an NdSecurityException: decrypt uses NdRepositoryException and encrypt uses
 * NdRepositorySecurityException.
 */
package com.quarilix.repository.security;

import com.quarilix.repository.base.NdProtectedWorkspaceSupport;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.security.NdPrivilegedExceptionAction;
import com.quarilix.security.NdSecurityException;
import com.quarilix.security.SecurityActionRunner;
import com.quarilix.security.SecurityActionRunnerFactory;

public class ProtectedWorkspaceImpl
implements NdProtectedWorkspaceSupport {

	private NdSecurityConfig securityConfig;
	private NdEncryptedContentConverter contentConverter;
	private NdAuthenticatedIdentityHolder identityHolder;

	public ProtectedWorkspaceImpl(NdSecurityConfig securityConfig, NdAuthenticatedIdentityHolder identityHolder) {
		this.securityConfig = securityConfig;
		// A null securityConfig, or a config with no converter factory, makes construction throw
		// NullPointerException.
		contentConverter = securityConfig.getEncryptedContentConverterFactory().createContentConverter();
		this.identityHolder = identityHolder;
	}

	public byte[] decrypt(final byte[] cipherText)
	throws NdRepositoryException {

		byte[] retVal = null;
		SecurityActionRunner runner = SecurityActionRunnerFactory.getRunner();

		if (securityConfig != null) {
			runner.attachSecurityConfig(securityConfig);
			try {
				retVal = (byte[]) runner.runPrivileged(new NdPrivilegedExceptionAction() {
					public Object run()
					throws Exception {
						// The keys are fetched inside the privileged action on every call, so the
						// holder's current keys are used.
						Object keys = identityHolder.getEncryptionKeys();
						return contentConverter.decrypt(cipherText, keys);
					}
				}, identityHolder.getIdentity());
			} catch (NdSecurityException securityEx) {
				throw new NdRepositoryException(securityEx);
			} finally {
				// Detaching in finally keeps the config from staying attached to the runner when
				// the action or the wrapping throws.
				runner.detachSecurityConfig(securityConfig);
			}
		} else {
			throw new NdRepositoryAccessDeniedException(NdStrings.getMessage("MissingSecurityConfiguration"));
		}

		return retVal;
	}

	public byte[] encrypt(final byte[] clearText)
	throws NdRepositoryException {

		byte[] retVal = null;
		SecurityActionRunner runner = SecurityActionRunnerFactory.getRunner();

		if (securityConfig != null) {
			runner.attachSecurityConfig(securityConfig);
			try {
				retVal = (byte[]) runner.runPrivileged(new NdPrivilegedExceptionAction() {
					public Object run()
					throws Exception {
						Object keys = identityHolder.getEncryptionKeys();
						// Runs with the same key lookup as decrypt, so both directions use the
						// keys the holder reports at call time.
						return contentConverter.encrypt(clearText, keys);
					}
				}, identityHolder.getIdentity());
			} catch (NdSecurityException e) {
				throw new NdRepositorySecurityException(e);
			} finally {
				runner.detachSecurityConfig(securityConfig);
			}
		} else {
			throw new NdRepositoryAccessDeniedException(NdStrings.getMessage("MissingSecurityConfiguration"));
		}

		return retVal;
	}
}
