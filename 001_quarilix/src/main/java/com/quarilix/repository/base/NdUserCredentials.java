package com.quarilix.repository.base;

import com.quarilix.repository.config.NdAbstractRepositoryConfigItem;
import com.quarilix.util.credentials.NdBaseUserCredentials;

/**
 * User credentials.
 */
public class NdUserCredentials extends NdAbstractRepositoryConfigItem implements NdCredentials, NdBaseUserCredentials {

    /**
     * Construct an object.
     */
    public NdUserCredentials() {
    }

    /**
     * Construct an object with a user ID.
     *
     * @param user The user ID.
     */
    public NdUserCredentials(String user) {
        this.user = user;
    }

    /**
     * Set the user ID.
     *
     * @param user The user ID.
     */
    public void setUser(String user) {
        this.user = user;
    }

    /**
     * Get the user ID.
     *
     * @return The user ID.
     */
    public String getUser() {
        return user;
    }

    /**
     * Every property, including user, is included in the configuration. The password subclass
     * overrides this to leave out the encryption manager.
     */
    public boolean useInConfig(String var) {
        return true;
    }

    private String user;
}
