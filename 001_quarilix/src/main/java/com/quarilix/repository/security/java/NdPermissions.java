/*
 * Holds the permission that callers must have before they may register privileged identities with
 * the repository's security manager.
 */
package com.quarilix.repository.security.java;

import java.security.Permission;
import java.security.SecurityPermission;

/**
 * The permissions that the Java security manager of the repository checks itself.
 */
class NdPermissions {

	/**
	 * The target name of the SecurityPermission; code that registers identities must be granted
	 * exactly this name.
	 */
	private static final String REGISTER = "com.quarilix.repository.security.registerPrivilegedIdentities";

	private NdPermissions() {
		super();
	}

	/**
	 * Needed to register the privileged identities of a security configuration.
	 */
	static Permission getRegisterPermission() {
		return new SecurityPermission(REGISTER);
	}
}
