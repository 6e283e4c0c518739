/*
 * User credentials with a password; NdBaseCredentialsProviderUtil treats them as incomplete when
 * either the user or the password is null.
 */
package com.quarilix.util.credentials;

import com.quarilix.util.crypto.NdEncryptionManager;

/**
 * Credentials made of a user name and a password. The password may be stored encrypted with
 * the encryption manager the credentials hold.
 */
public interface NdBaseUserPasswordCredentials extends NdBaseUserCredentials
{
    String getPassword();

    NdEncryptionManager getEncryptionManager();

    void setEncryptionManager(NdEncryptionManager encryptionManager);
}
