/*
 * Builds the permission set that the repository security policy hands to privileged identities.
 */
package com.quarilix.repository.security;

import java.security.PermissionCollection;
import java.security.Permissions;
import javax.security.auth.PrivateCredentialPermission;

/**
 * The permissions that the repository security policy grants to privileged identities: reading
 * the private credentials (the privileged tokens and the encryption keys) that an authenticated
 * identity holder keeps in its subject.
 */
public class NdDefaultPermissions {

	private NdDefaultPermissions() {
		super();
	}

	/**
	 * Returns a new, writable collection on each call.
	 */
	public static PermissionCollection getPermissions() {
		Permissions permissions = new Permissions();
		// The name grants read access to private credentials of class NdHashMap under any
		// principal class with any principal name, through the wildcard class and the quoted
		// wildcard name.
		permissions.add(new PrivateCredentialPermission("com.quarilix.util.NdHashMap * \"*\"", "read"));
		return permissions;
	}
}
