package com.quarilix.util.credentials;

/**
 * A credentials provider that can also supply the credentials of an administrator, for an
 * {@link NdAdminConnection}.
 */
public interface NdAdminCredentialsProvider extends NdBaseCredentialsProvider
{
}
