/*
 * Stores privileged identity tokens and encryption keys inside a JAAS Subject as a private
 * credential, then reads them back. populate keeps the subject, adds a two-entry map holding a
 * copy of the tokens and the keys, and makes the subject read-only, so later credential additions
 * on that subject fail. Reads find that map by its exact shape, and a SecurityException while
 * reading private credentials becomes an access-denied repository exception.
 */
package com.quarilix.repository.security.java;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.security.NdAccessDeniedException;
import com.quarilix.repository.security.NdAuthenticatedIdentityHolder;
import com.quarilix.util.NdHashMap;

import java.security.AccessController;
import java.security.Principal;
import java.security.PrivilegedAction;
import java.util.Iterator;
import java.util.Set;

import javax.security.auth.Subject;

public class NdJavaAuthenticatedIdentityHolder implements
		NdAuthenticatedIdentityHolder {

	private static final String TOKENS = "tokens";
	private static final String KEYS = "keys";

	private Subject subject;

	public void populate(Object o, String[] privilegedIdentityTokens,
			Object encryptionKeys) {

		subject = (Subject) o;

		// Running in a privileged block means the credential change is checked against this code's
		// own permissions, not its callers'.
		AccessController.doPrivileged(new PrivilegedAction() {
			public Object run() {

				NdHashMap h = new NdHashMap(2, 1.0f);

				// Storing a copy keeps later changes to the caller's array out of the credential.
				String[] tokensCopy = new String[privilegedIdentityTokens.length];
				System.arraycopy(privilegedIdentityTokens, 0, tokensCopy, 0,
						tokensCopy.length);
				h.put(TOKENS, tokensCopy);
				h.put(KEYS, encryptionKeys);

				subject.getPrivateCredentials().add(h);
				subject.setReadOnly();
				return null;
			}
		});
	}

	public Object getIdentity() {
		return subject;
	}

	public String[] getAuthenticatedIdentityTokens() {
		Set principalSet = subject.getPrincipals();
		String[] tokens = new String[principalSet.size()];
		Iterator it = principalSet.iterator();
		int i = 0;
		while (it.hasNext()) {
			// One token per principal name, in the principal set's iteration order; an empty set
			// yields an empty array.
			tokens[i++] = ((Principal) it.next()).getName();
		}
		return tokens;
	}

	public Object getEncryptionKeys() throws NdRepositoryException {
		try {
			NdHashMap h = findCredentialMap();
			return h != null ? h.get(KEYS) : null;
		} catch (SecurityException ex) {
			throw new NdAccessDeniedException(
					NdStrings.get("EncryptionKeyAccessDenied"));
		}
	}

	public String[] getPrivilegedIdentityTokens() throws NdRepositoryException {
		try {
			NdHashMap h = findCredentialMap();
			String[] t = h != null ? (String[]) h.get(TOKENS) : new String[] {};
			// Callers get a fresh copy, so they cannot alter the stored tokens; with no matching
			// credential the result is an empty array.
			String[] copy = new String[t.length];
			System.arraycopy(t, 0, copy, 0, t.length);
			return copy;
		} catch (SecurityException ex) {
			throw new NdAccessDeniedException(
					NdStrings.get("PrivilegedIdentityAccessDenied"));
		}
	}

	// This needs to look through ALL private credentials to find ours.
	// The first matching credential is returned.
	private NdHashMap findCredentialMap() {
		Iterator it = subject.getPrivateCredentials(NdHashMap.class).iterator();
		while (it.hasNext()) {
			NdHashMap h = (NdHashMap) it.next();
			if (h.size() == 2 && h.containsKey(TOKENS) && h.containsKey(KEYS)) {
				return h;
			}
		}
		return null;
	}

}
