package com.quarilix.repository.security;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.security.java.NdJavaAuthenticatedIdentityHolder;

import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The default authentication service and content converter a security config names: config
 * signing and verifying, the identity of the workspace user, content encrypted under the key the
 * service hands the identity holder.
 */
public class NdDefaultAuthenticationServiceTest {

    private static NdRepositoryConfig securedConfig(String key) {
        NdSecurityConfig security = new NdSecurityConfig();
        security.setAuthenticationServiceFactory(new NdAuthenticationServiceFactory(
            NdDefaultAuthenticationService.class.getName(), new Object[] { key }));
        security.setEncryptedContentConverterFactory(new NdEncryptedContentConverterFactory(
            NdDefaultEncryptedContentConverter.class.getName()));
        NdRepositoryConfig config = new NdRepositoryConfig();
        config.setRepositoryName("rules");
        config.setSecurityConfig(security);
        return config;
    }

    @Test
    public void signedConfigVerifiesAndChangedOneIsRefused() throws Exception {
        NdRepositoryConfig config = securedConfig("s3cret");
        NdConfigSigner.sign(config);
        NdConfigSigner.verify(config);

        config.getSecurityConfig().setAuthenticationServiceFactory(new NdAuthenticationServiceFactory(
            NdDefaultAuthenticationService.class.getName(), new Object[] { "other" }));
        try {
            NdConfigSigner.verify(config);
            fail("the security config changed after signing");
        } catch (NdRepositoryException expected) {
        }
    }

    @Test
    public void contentIsEncryptedUnderTheIdentityKey() throws Exception {
        NdFileRepositoryConnection workspace = new NdFileRepositoryConnection();
        workspace.setUser("ann");
        NdDefaultAuthenticationServiceConnection service = new NdDefaultAuthenticationServiceConnection();
        service.setPrivilegedIdentityToken(new String[] { "admins" });
        NdAuthenticatedIdentityHolder holder = new NdJavaAuthenticatedIdentityHolder();
        new NdDefaultAuthenticationService("s3cret").obtainAuthenticatedIdentity(holder, service, workspace);
        assertArrayEquals(new String[] { "ann" }, holder.getAuthenticatedIdentityTokens());
        assertArrayEquals(new String[] { "admins" }, holder.getPrivilegedIdentityTokens());

        NdEncryptedContentConverter converter = new NdDefaultEncryptedContentConverter();
        byte[] clear = "10 percent".getBytes(StandardCharsets.UTF_8);
        byte[] cipher = converter.encrypt(clear, holder.getEncryptionKeys());
        assertFalse(new String(cipher, StandardCharsets.ISO_8859_1).contains("10 percent"));
        assertEquals("10 percent", new String(converter.decrypt(cipher, holder.getEncryptionKeys()), StandardCharsets.UTF_8));
    }

    @Test
    public void workspaceWithoutUserIsRefused() throws Exception {
        try {
            new NdDefaultAuthenticationService("s3cret").obtainAuthenticatedIdentity(
                new NdJavaAuthenticatedIdentityHolder(), null, new NdFileRepositoryConnection());
            fail("no user to authenticate");
        } catch (NdRepositoryException expected) {
        }
    }
}
