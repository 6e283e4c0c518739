package com.quarilix.repository.security;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdWorkspaceConnection;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.security.auth.Subject;

import com.sun.security.auth.UserPrincipal;

/**
 * Stand-in for the sign-in service that a protected repository's security config names by class
 * (AuthenticationServiceFactory JavaName); no sign-in service is part of this build. The
 * authenticated identity is the user of the workspace connection, the privileged identity tokens
 * are those of the authentication service connection, and a signature is the SHA-256 digest of
 * the signed text.
 */
public class NdDefaultAuthenticationService implements NdAuthenticationService {

    public void obtainAuthenticatedIdentity(NdAuthenticatedIdentityHolder holder,
            NdAuthenticationServiceConnection connection, NdWorkspaceConnection workspaceConnection)
            throws NdRepositoryException {
        Subject subject = new Subject();
        subject.getPrincipals().add(new UserPrincipal(workspaceConnection.getUser()));
        holder.populate(subject, connection.getPrivilegedIdentityToken(), null);
    }

    public byte[] generateSignature(String data) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public boolean verifySignature(String data, byte[] signature) {
        return MessageDigest.isEqual(generateSignature(data), signature);
    }
}
