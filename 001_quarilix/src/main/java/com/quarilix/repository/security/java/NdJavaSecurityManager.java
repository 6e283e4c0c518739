/*
 * A single shared instance installs a wrapping security policy, plus a JVM security manager if
 * none exists, and puts back the previous state when the last user uninstalls. installCount folds
 * nested install and uninstall pairs into one real change: only the first install and the
 * uninstall that brings the count to zero touch global state. previousSecurityManager and
 * previousPolicy remember what to restore, and policy keeps per-config privileged identities in
 * between.
 */
package com.quarilix.repository.security.java;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.security.NdDefaultPermissions;
import com.quarilix.repository.security.NdSecurityConfig;
import com.quarilix.repository.security.NdSecurityManager;

import java.security.AccessController;
import java.security.Policy;
import java.security.PrivilegedAction;

public class NdJavaSecurityManager implements NdSecurityManager {

	private static NdSecurityManager instance = new NdJavaSecurityManager();

	public static NdSecurityManager getSecurityManager() {
		return instance;
	}

	private SecurityManager previousSecurityManager;
	private Policy previousPolicy;
	private NdSecurityPolicy policy;
	private int installCount = 0;

	private NdJavaSecurityManager() {
	}

	public synchronized void install(final NdSecurityConfig config)
			throws NdRepositoryException {
		if (installCount++ != 0) {
			return;
		}
		try {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					installSecurity();
					return null;
				}
			});
		} catch (SecurityException ex) {
			// Rolling the count back lets a later install retry instead of acting as if security
			// were in place.
			installCount--;
			// Convert security exception into repository exception
			throw new NdRepositoryException(ex);
		}
	}

	private void installSecurity() {
		previousSecurityManager = System.getSecurityManager();
		// The old policy is recorded, and so wrapped, only when a security manager was already
		// present.
		previousPolicy = previousSecurityManager != null ? Policy.getPolicy()
				: null;
		policy = new NdSecurityPolicy(previousPolicy, NdDefaultPermissions
				.getPermissions());
		Policy.setPolicy(policy);
		if (previousSecurityManager == null) {
			System.setSecurityManager(new SecurityManager());
		}
	}

	public synchronized void uninstall(NdSecurityConfig config)
			throws NdRepositoryException {
		policy.unregister(config); // Unregister identities this config added
		// Example: two installs leave the count at 2; the first uninstall drops it to 1 and
		// returns, and the second reaches 0 and restores.
		if (--installCount != 0) {
			return;
		}
		try {
			AccessController.doPrivileged(new PrivilegedAction() {
				public Object run() {
					restoreSecurity();
					return null;
				}
			});
		} catch (SecurityException ex) {
			// Convert security exception into repository exception
			throw new NdRepositoryException(ex);
		}
	}

	private void restoreSecurity() {
		// The JVM security manager is removed only when this class was the one that set it.
		if (previousSecurityManager == null) {
			System.setSecurityManager(null);
		}
		Policy.setPolicy(previousPolicy);
		policy = null;
		previousSecurityManager = null;
		previousPolicy = null;
	}

	public void registerPrivilegedIdentities(final NdSecurityConfig config,
			final String[] privilegedIdentities) throws NdRepositoryException {
		try {
			// The register permission is checked against the current security manager before the
			// policy changes, which relies on install having run.
			System.getSecurityManager().checkPermission(
					NdPermissions.getRegisterPermission());
			policy.registerIdentities(config, privilegedIdentities);
		} catch (SecurityException ex) {
			// Convert security exception into repository exception
			throw new NdRepositoryException(ex);
		}
	}
}
