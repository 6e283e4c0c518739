/*
 * Holds the file-repository settings of the legacy configuration model and converts between them
 * and a property Hashtable keyed by dotted names. The Hashtable constructor copies the name,
 * repository class and entry factory class into the superclass, and the base location, user id and
 * password into fields, then keeps that same table as args. getArgs returns the kept table if
 * there is one. Otherwise it builds a table once from the current values and caches it, so setter
 * calls made after that are not reflected in it. equals extends the superclass comparison with the
 * base location.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.config.legacy.NdRepositoryConfig;

import java.util.Hashtable;

/**
 * NdFileRepositoryConfig holds the legacy configuration properties of a
 * file repository.
 */

public class NdFileRepositoryConfig extends NdRepositoryConfig {

    private String baseLocation;
    private String userId;
    private String password;
    /**
     * Either the table given to the constructor or the one built by getArgs; once set, getArgs
     * returns it as is.
     */
    private Hashtable args;

    public NdFileRepositoryConfig() {
    }

    public NdFileRepositoryConfig(Hashtable properties) {
        applyProperties(properties);
        args = properties;
    }

    /**
     * Name, repository class and entry factory class overwrite superclass values only when
     * present, while the three file fields are assigned directly, so a missing key leaves them
     * null. Values are cast to String, so a non-String value throws ClassCastException.
     */
    void applyProperties(Hashtable properties) {
        String name = (String)properties.get("com.quarilix.repository.base.repositoryname");
        if (name != null) {
           setRepositoryName(name);
        }

        String repClass = (String)properties.get("com.quarilix.repository.base.repositoryclass");
        if (repClass != null) {
           setRepositoryClassName(repClass);
        }

        String entryFactoryClass =
           (String)properties.get("com.quarilix.repository.base.entryfactoryclass");
        if (entryFactoryClass != null) {
            setEntryFactoryClassName(entryFactoryClass);
        }

        baseLocation = (String) properties.get(
                       "com.quarilix.repository.file.baselocation");

        userId = (String) properties.get(
                       "file.repository.user.id");

        password = (String) properties.get(
                       "file.repository.user.password");

    }

    public String getBaseLocation() {
        return baseLocation;
    }

    public void setBaseLocation(String baseLocation) {
        this.baseLocation = baseLocation;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userid) {
        this.userId = userid;
    }

    public String getPassword() {
       return password;
    }

    public void setPassword(String passwd) {
       this.password = passwd;
    }

    /**
     * Only non-null values are put, because Hashtable rejects null values.
     */
    public Hashtable getArgs() {
        if (args != null) {
            return args;
        }

        args = new Hashtable();

        if (baseLocation != null) {
            args.put("com.quarilix.repository.file.baselocation", baseLocation);
        }

        if (userId != null) {
            args.put("file.repository.user.id", userId);
        }

        if (password != null) {
            args.put("file.repository.user.password", password);
        }

        if (getRepositoryName() != null) {
            args.put("com.quarilix.repository.base.repositoryname", getRepositoryName());
        }

        if (getEntryFactoryClassName() != null) {
            args.put("com.quarilix.repository.base.entryfactoryclass",
                     getEntryFactoryClassName());
        }

        // The repository class key is always set to the file repository class name, whatever
        // repository class name the superclass holds.
        args.put("com.quarilix.repository.base.repositoryclass", "com.quarilix.repository.file.NdFileRepository");

        return args;
    }

    public boolean equals(NdRepositoryConfig obj) {
        if (!(obj instanceof NdFileRepositoryConfig)) {
            return false;
        }
        NdFileRepositoryConfig fob = (NdFileRepositoryConfig) obj;

        // The type check comes first, so the cast above it cannot fail; user id and password take
        // no part in equality.
        if (!super.equals(obj)) {
            return false;
        }

        String thisBase = baseLocation;
        String thatBase = fob.getBaseLocation();

        // Two null base locations count as equal and exactly one null as unequal; otherwise
        // strings compare exactly, so "/repo" and "/repo/" differ.
        if ((thisBase != null && thatBase == null) ||
            (thisBase == null && thatBase != null)) {
            return false;
        }

        if (thisBase != null && !thisBase.equals(thatBase)) {
            return false;
        }
        return true;
    }
}
