/*
 * Holds the factory for the repository encryption manager and the factory for its cipher, and
 * names the property keys used for their settings. A new instance starts with a default cipher
 * factory and no manager factory.
 */
package com.quarilix.repository.config;

import com.quarilix.util.crypto.NdEncryptionCipherFactory;

public class NdRepositoryEncryptionManagerConfig extends NdAbstractRepositoryConfigItem {

    /**
     * Property keys for the manager class, the cipher, the cipher provider and the cipher
     * parameter factory.
     */
    public static final String ENCRYPTION_MANAGER_CLASS = "com.quarilix.repository.encryption.manager.class";
    public static final String ENCRYPTION_CIPHER = "com.quarilix.repository.encryption.cipher";
    public static final String ENCRYPTION_CIPHER_PROVIDER = "com.quarilix.repository.encryption.cipher.provider";
    public static final String ENCRYPTION_CIPHER_PARAMETER_FACTORY = "com.quarilix.repository.encryption.cipher.parameter.factory";

    private NdRepositoryEncryptionManagerFactory encryptionManagerFactory;
    private NdEncryptionCipherFactory encryptionCipherFactory;

    public NdRepositoryEncryptionManagerConfig() {
        super();
        // Set during construction so the getter returns a cipher factory unless a caller later
        // sets null.
        setEncryptionCipherFactory(new NdEncryptionCipherFactory());
    }

    public NdRepositoryEncryptionManagerFactory getRepositoryEncryptionManagerFactory() {
        return encryptionManagerFactory;
    }

    public void setRepositoryEncryptionManagerFactory(NdRepositoryEncryptionManagerFactory encryptionManagerFactory) {
        this.encryptionManagerFactory = encryptionManagerFactory;
    }

    public NdEncryptionCipherFactory getEncryptionCipherFactory() {
        return encryptionCipherFactory;
    }

    public void setEncryptionCipherFactory(NdEncryptionCipherFactory encryptionCipherFactory) {
        this.encryptionCipherFactory = encryptionCipherFactory;
    }

    /**
     * Accepts every property name into the config, whatever it is.
     */
    public boolean useInConfig(String propertyName) {
        return true;
    }

}
