/*
 * Holds the JDBC settings of a repository configuration on top of the base settings kept by
 * NdRepositoryConfig. An instance is filled from an existing configuration whose workspace
 * connection is a NdJdbcRepositoryConnection, from a Hashtable with dotted keys, or through the
 * setters. getArgs turns the settings back into a Hashtable with the same keys that
 * loadFromHashtable reads, so the two round-trip. That table is cached in args, and when the
 * Hashtable constructor was used it is the caller's own table. equals compares the base settings
 * plus driver, URL, table and accessor.
 */
package com.quarilix.repository.jdbc;

import com.quarilix.repository.config.legacy.NdRepositoryConfig;
import com.quarilix.repository.config.legacy.NdRepositoryVersionManagerConfig;

import java.util.Hashtable;

public class NdJdbcRepositoryConfig extends NdRepositoryConfig {

    private String jdbcDriver;
    private String jdbcUrl;
    private String jdbcUserName;
    private String jdbcUserPassword;
    private String jdbcTable;
    private String jdbcAccessorClassName;
    /**
     * Key/value form returned by getArgs; once non-null it is returned unchanged, so setters
     * called afterwards are not reflected in it.
     */
    private Hashtable args;


    public NdJdbcRepositoryConfig() {
    }


    public NdJdbcRepositoryConfig(NdRepositoryConfig config) {

        // The workspace connection of config must be a NdJdbcRepositoryConnection, otherwise the
        // cast in copyFrom throws ClassCastException.
        copyFrom(config);
    }


    public NdJdbcRepositoryConfig(Hashtable hashtable) {

        // Keeping the caller's table means getArgs returns that same object instead of building
        // one from the fields.
        args = hashtable;
        loadFromHashtable(hashtable);
    }


    private void copyFrom(NdRepositoryConfig config) {

        NdJdbcRepositoryConnection workspaceConnection =
                (NdJdbcRepositoryConnection) config.getWorkspaceConnection();

        // Repository name and class are taken from the workspace connection, not from config
        // itself.
        setRepositoryName(workspaceConnection.getRepositoryName());
        setRepositoryClassName(workspaceConnection.getRepositoryClassName());

        // User name and password come from the connection's user and password, which
        // NdJdbcRepositoryConnection also reads from its own table.
        jdbcDriver = workspaceConnection.getJdbcDriver();
        jdbcUrl = workspaceConnection.getJdbcUrl();
        jdbcUserName = workspaceConnection.getUser();
        jdbcUserPassword = workspaceConnection.getPassword();
        jdbcTable = workspaceConnection.getJdbcTable();
        jdbcAccessorClassName = workspaceConnection.getJdbcAccessor();
        setEntryFactoryClassName(config.getEntryFactoryClassName());

        setRepositoryExplicitLockManagerFactory(config.getRepositoryExplicitLockManagerFactory());
        setRepositoryImplicitLockManagerFactory(config.getRepositoryImplicitLockManagerFactory());
        setRepositoryAuthorizationManagerFactory(config.getRepositoryAuthorizationManagerFactory());

        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = config.getRepositoryVersionManagerConfig();

        // A null version manager config leaves the value this object already has rather than
        // overwriting it with null.
        if (repositoryVersionManagerConfig != null) {
            setRepositoryVersionManagerConfig(repositoryVersionManagerConfig);
        }

        setAtticRepository(config.isAtticRepository());
    }


    private void loadFromHashtable(Hashtable hashtable) {

        // Base keys only overwrite when present, so a missing key keeps the inherited value, while
        // the JDBC fields below are assigned directly and become null when their key is absent.
        String tempStr = (String) hashtable.get("com.quarilix.repository.base.repositoryname");
        if (tempStr != null) {
            setRepositoryName(tempStr);
        }

        tempStr = (String) hashtable.get("com.quarilix.repository.base.repositoryclass");
        if (tempStr != null) {
            setRepositoryClassName(tempStr);
        }

        tempStr = (String) hashtable.get("com.quarilix.repository.base.entryfactoryclass");
        if (tempStr != null) {
            setEntryFactoryClassName(tempStr);
        }

        jdbcDriver = (String) hashtable.get("JDBC.driver");
        jdbcUrl = (String) hashtable.get("JDBC.database.url");
        jdbcUserName = (String) hashtable.get("JDBC.username");
        jdbcUserPassword = (String) hashtable.get("JDBC.password");
        jdbcTable = (String) hashtable.get("JDBC.repository.table");
        jdbcAccessorClassName = (String) hashtable.get("JDBC.accessor.class");
    }


    public String getJdbcDriverClassName() {

        return jdbcDriver;
    }


    public void setJdbcDriverClassName(String jdbcDriverClassName) {
        this.jdbcDriver = jdbcDriverClassName;
    }


    public String getJdbcUrl() {
        return jdbcUrl;
    }


    public void setJdbcUrl(String url) {
        jdbcUrl = url;
    }


    public String getJdbcUserName() {
        return jdbcUserName;
    }


    public void setJdbcUserName(String userName) {
        jdbcUserName = userName;
    }


    public String getJdbcUserPassword() {
        return jdbcUserPassword;
    }


    public void setJdbcUserPassword(String userPassword) {
        jdbcUserPassword = userPassword;
    }


    public String getJdbcTable() {
        return jdbcTable;
    }


    public void setJdbcTable(String table) {

        jdbcTable = table;
    }


    public String getJdbcAccessorClassName() {

        return jdbcAccessorClassName;
    }


    public void setJdbcAccessorClassName(String accessorClassName) {

        jdbcAccessorClassName = accessorClassName;
    }


    /**
     * Builds the table once and caches it; each value is added only when non-null because
     * Hashtable.put throws NullPointerException on null values. For example, with only a URL set
     * the result holds just "JDBC.database.url" plus whichever base keys have values.
     */
    public Hashtable getArgs() {

        if (args != null) {
            return args;
        }

        args = new Hashtable();

        String tempStr = getRepositoryName();

        if (tempStr != null) {
            args.put("com.quarilix.repository.base.repositoryname", tempStr);
        }

        tempStr = getRepositoryClassName();

        if (tempStr != null) {
            args.put("com.quarilix.repository.base.repositoryclass", tempStr);
        }

        tempStr = getEntryFactoryClassName();

        if (tempStr != null) {
            args.put("com.quarilix.repository.base.entryfactoryclass", tempStr);
        }

        if (jdbcDriver != null) {
            args.put("JDBC.driver", jdbcDriver);
        }
        if (jdbcUrl != null) {
            args.put("JDBC.database.url", jdbcUrl);
        }
        if (jdbcUserName != null) {
            args.put("JDBC.username", jdbcUserName);
        }
        if (jdbcUserPassword != null) {
            args.put("JDBC.password", jdbcUserPassword);
        }
        if (jdbcTable != null) {
            args.put("JDBC.repository.table", jdbcTable);
        }
        if (jdbcAccessorClassName != null) {
            args.put("JDBC.accessor.class", jdbcAccessorClassName);
        }

        return args;
    }


    /**
     * Takes NdRepositoryConfig rather than Object, so this overloads and does not override
     * Object.equals. User name and password are not compared.
     */
    public boolean equals(NdRepositoryConfig config) {

        if (!(config instanceof NdJdbcRepositoryConfig)) {
            return false;
        }

        NdJdbcRepositoryConfig jdbcRepositoryConfig = (NdJdbcRepositoryConfig) config;

        if (!super.equals(config)) {
            return false;
        }

        String s1;
        String s2;

        s1 = jdbcDriver;
        s2 = jdbcRepositoryConfig.getJdbcDriverClassName();
        // Null-safe check: two nulls count as equal, one null against a value is a mismatch, and
        // otherwise String.equals decides.
        if (s1 != null && s2 == null || s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && !s1.equals(s2)) {
            return false;
        }

        s1 = jdbcUrl;
        s2 = jdbcRepositoryConfig.getJdbcUrl();
        if (s1 != null && s2 == null || s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && !s1.equals(s2)) {
            return false;
        }

        s1 = jdbcTable;
        s2 = jdbcRepositoryConfig.getJdbcTable();
        if (s1 != null && s2 == null || s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && !s1.equals(s2)) {
            return false;
        }

        s1 = jdbcAccessorClassName;
        s2 = jdbcRepositoryConfig.getJdbcAccessorClassName();
        if (s1 != null && s2 == null || s1 == null && s2 != null) {
            return false;
        }
        if (s1 != null && !s1.equals(s2)) {
            return false;
        }

        return true;
    }
}
