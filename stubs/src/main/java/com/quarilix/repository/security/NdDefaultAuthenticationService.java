package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.Principal;
import java.util.Arrays;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.security.auth.Subject;

/**
 * Authentication service of a repository whose security config names it through its factory
 * (AuthenticationServiceFactory JavaName=this class, one JavaMethodArg: the repository's shared
 * key). The identity is the user of the workspace connection; the privileged identities are the
 * tokens of the authentication service connection. Config fragments are signed with HMAC-SHA256
 * under the shared key, and the content key (AES, 128 bits) is derived from it, so every workspace
 * configured with the same key reads the same protected content.
 */
public class NdDefaultAuthenticationService implements NdAuthenticationService {

    private final byte[] sharedKey;

    public NdDefaultAuthenticationService(String sharedKey) {
        if (sharedKey == null || sharedKey.length() == 0) {
            throw new IllegalArgumentException(NdStrings.getMessage("AuthenticationServiceKeyMissing"));
        }
        this.sharedKey = sharedKey.getBytes(StandardCharsets.UTF_8);
    }

    public void obtainAuthenticatedIdentity(NdAuthenticatedIdentityHolder holder,
            NdAuthenticationServiceConnection connection, NdWorkspaceConnection workspaceConnection)
            throws NdRepositoryException {
        String user = workspaceConnection != null ? workspaceConnection.getUser() : null;
        if (user == null || user.length() == 0) {
            throw new NdRepositoryAccessDeniedException(NdStrings.getMessage("NoAuthenticatedUser"));
        }
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(user));
        String[] privileged = connection != null ? connection.getPrivilegedIdentityToken() : new String[0];
        holder.populate(subject, privileged, contentKey());
    }

    public byte[] generateSignature(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(sharedKey, "HmacSHA256"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean verifySignature(String data, byte[] signature) {
        return signature != null && MessageDigest.isEqual(generateSignature(data), signature);
    }

    private SecretKeySpec contentKey() throws NdRepositoryException {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(sharedKey);
            return new SecretKeySpec(Arrays.copyOf(digest, 16), "AES");
        } catch (GeneralSecurityException e) {
            throw new NdRepositoryException(e);
        }
    }

    /** The authenticated user, by name. */
    static final class UserPrincipal implements Principal, Serializable {

        private static final long serialVersionUID = 1L;

        private final String name;

        UserPrincipal(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public boolean equals(Object other) {
            return other instanceof UserPrincipal && name.equals(((UserPrincipal) other).name);
        }

        public int hashCode() {
            return name.hashCode();
        }

        public String toString() {
            return name;
        }
    }
}
