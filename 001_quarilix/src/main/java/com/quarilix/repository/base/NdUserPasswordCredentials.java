package com.quarilix.repository.base;

import com.quarilix.util.credentials.NdBaseUserPasswordCredentials;
import com.quarilix.util.crypto.NdEncryptionManager;

/**
 * A pair comprising a user ID and a password.
 */
public class NdUserPasswordCredentials extends NdUserCredentials implements NdBaseUserPasswordCredentials {

    /**
     * Construct an empty object.
     */
    public NdUserPasswordCredentials() {
    }

    /**
     * Construct an object with a user ID and password.
     *
     * @param user     The user ID.
     * @param password The password for the user ID.
     */
    public NdUserPasswordCredentials(String user, String password) {
        super(user);
        this.password = password;
    }

    /**
     * Set the password.
     *
     * @param password The user password.
     */
    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the password.
     *
     * @return The password.
     */
    public String getPassword() {
        return password;
    }

    /**
     * Get the encryption manager associated with the password.
     *
     * @return The encryption manager.
     */
    public NdEncryptionManager getEncryptionManager() {
        return encryptionManager;
    }

    /**
     * Set the encryption manager associated with the password.
     *
     * @param encryptionManager The encryption manager.
     */
    public void setEncryptionManager(NdEncryptionManager encryptionManager) {
        this.encryptionManager = encryptionManager;
    }

    /**
     * Only encryptionManager is left out of the configuration; the password and user are still
     * included.
     */
    public boolean useInConfig(String var) {
        if ("encryptionManager".equals(var)) return false;
        else return true;
    }

    private String password;
    /**
     * Transient, so it is not written by Java serialization and is null after deserialization
     * until set again.
     */
    private transient NdEncryptionManager encryptionManager;
}
