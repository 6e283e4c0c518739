/*
 * Registered configurations map to copies of their identity names, and implies checks principal
 * names against every registered set under the same lock that register and unregister take. A
 * privileged match only grants what privilegedPermissions implies. Anything else falls through to
 * the earlier policy, or, when there was none, is allowed unless it is a
 * PrivateCredentialPermission.
 */
package com.quarilix.repository.security.java;

import com.quarilix.util.NdHashMap;

import java.security.CodeSource;
import java.security.Permission;
import java.security.PermissionCollection;
import java.security.Policy;
import java.security.Principal;
import java.security.ProtectionDomain;
import java.util.Enumeration;
import javax.security.auth.PrivateCredentialPermission;

/**
 * The policy installed while a protected repository is open. Code running as a principal that a
 * security configuration registered as privileged gets the privileged permissions; every other
 * check goes to the policy that was in force before, or, when there was none, passes except for
 * reading private credentials.
 */
class NdSecurityPolicy extends Policy {

	/**
	 * Found once from this class's own protection domain and compared in implies. When it is null,
	 * the own-code rule never applies.
	 */
	private static final CodeSource OWN_CODE_SOURCE = NdSecurityPolicy.class.getProtectionDomain().getCodeSource();
	private Policy previousPolicy;
	private PermissionCollection privilegedPermissions;

	/**
	 * Maps each security configuration to the identity names it registered.
	 */
	private NdHashMap identities = new NdHashMap();

	NdSecurityPolicy(Policy previousPolicy, PermissionCollection privilegedPermissions) {
		this.previousPolicy = previousPolicy;
		this.privilegedPermissions = privilegedPermissions;
	}

	/**
	 * Replaces any identities the same configuration registered before.
	 */
	synchronized void registerIdentities(Object config, String[] privilegedIdentities) {
		// A copy is stored, so later changes to the caller's array do not change the registered
		// names.
		String[] copy = new String[privilegedIdentities.length];
		System.arraycopy(privilegedIdentities, 0, copy, 0, copy.length);
		identities.put(config, copy);
	}

	synchronized void unregister(Object config) {
		identities.remove(config);
	}

	public boolean implies(ProtectionDomain domain, Permission permission) {
		// The repository's own code, run as no identity (it reads the privileged tokens to register
		// them), gets the privileged permissions too.
		boolean ownCode = domain != null && domain.getPrincipals().length == 0 && OWN_CODE_SOURCE != null && OWN_CODE_SOURCE.equals(domain.getCodeSource());
		// Being privileged is not enough on its own: the permission must also be in
		// privilegedPermissions. Otherwise the check continues below, where the earlier policy may
		// still grant it.
		if ((ownCode || isPrivileged(domain)) && privilegedPermissions.implies(permission)) {
			return true;
		}
		if (previousPolicy != null) {
			return previousPolicy.implies(domain, permission);
		}
		// With no earlier policy, every permission passes except reading private credentials. So
		// only privileged or own code gets to read them.
		return !(permission instanceof PrivateCredentialPermission);
	}

	/**
	 * Synchronized because register and unregister change the map concurrently. A match on the
	 * name of any principal, against the names of any configuration, is enough; an empty principal
	 * array never matches.
	 */
	private synchronized boolean isPrivileged(ProtectionDomain domain) {
		Principal[] principals = domain == null ? null : domain.getPrincipals();
		if (principals == null) {
			return false;
		}
		Enumeration e = identities.elements();
		while (e.hasMoreElements()) {
			String[] names = (String[]) e.nextElement();
			for (int i = 0; i < names.length; i++) {
				for (int j = 0; j < principals.length; j++) {
					if (names[i].equals(principals[j].getName())) {
						return true;
					}
				}
			}
		}
		return false;
	}
}
