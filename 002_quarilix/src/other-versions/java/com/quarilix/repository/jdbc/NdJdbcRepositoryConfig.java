package com.quarilix.repository.jdbc;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.config.NdRepositoryConfig;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;
import java.util.Hashtable;

/**
 * Holds JDBC repository configuration data.
 *
 * @see com.quarilix.repository.config.NdRepositoryConfig
 */

public class NdJdbcRepositoryConfig extends NdRepositoryConfig {

    /**
     * Creates an empty <code>NdJdbcRepositoryConfig</code>.
     */
    public NdJdbcRepositoryConfig() {
    }

    /**
     * Creates an <code>NdJdbcRepositoryConfig</code> whose properties are read from the specified <code>Hashtable</code>.
     *
     * @param pHashtable the <code>Hashtable</code> to read properties from.
     */
    public NdJdbcRepositoryConfig(Hashtable pHashtable) {
        // Properties missing from the table leave the matching fields at their defaults; a null
        // table throws NullPointerException.
        readProperties(pHashtable);
    }

    /**
     * The JDBC driver class name.
     */
    private String jdbcDriverClassName;

    /**
     * Returns the JDBC driver class name.
     *
     * @return The JDBC driver class name.
     */
    public String getJdbcDriverClassName() {
        return jdbcDriverClassName;
    }

    /**
     * Sets the JDBC driver class name.
     *
     * @param pJdbcDriverClassName The JDBC driver class name.
     */

    public void setJdbcDriverClassName(String pJdbcDriverClassName) {
        jdbcDriverClassName = pJdbcDriverClassName;
    }


    /**
     * The JDBC database URL.
     */
    private String jdbcUrl;

    /**
     * Returns the JDBC database URL.
     *
     * @return The JDBC database URL.
     */
    public String getJdbcUrl() {
        return jdbcUrl;
    }

    /**
     * Sets the JDBC database URL.
     *
     * @param pJdbcUrl The JDBC database URL.
     */

    public void setJdbcUrl(String pJdbcUrl) {
        jdbcUrl = pJdbcUrl;
    }


    /**
     * The JDBC user name.
     */
    private String jdbcUserName;

    /**
     * Returns the JDBC user name.
     *
     * @return The JDBC user name.
     */
    public String getJdbcUserName() {
        return jdbcUserName;
    }

    /**
     * Sets the JDBC user name.
     *
     * @param pJdbcUserName The JDBC user name.
     */

    public void setJdbcUserName(String pJdbcUserName) {
        jdbcUserName = pJdbcUserName;
    }

    /**
     * The JDBC user password.
     */

    private String jdbcUserPassword;

    /**
     * Returns the JDBC user password.
     *
     * @return The JDBC user password.
     */
    public String getJdbcUserPassword() {
        return jdbcUserPassword;
    }

    /**
     * Sets the JDBC user password.
     *
     * @param pJdbcUserPassword The JDBC user password.
     */

    public void setJdbcUserPassword(String pJdbcUserPassword) {
        jdbcUserPassword = pJdbcUserPassword;
    }


    /**
     * The JDBC database table used by the repository.
     */
    private String jdbcTable;

    /**
     * Returns the JDBC database table used by the repository.
     *
     * @return The JDBC database table used by the repository.
     */
    public String getJdbcTable() {
        return jdbcTable;
    }

    /**
     * Sets the JDBC database table used by the repository.
     *
     * @param pJdbcTable The JDBC database table used by the repository.
     */

    public void setJdbcTable(String pJdbcTable) {
        jdbcTable = pJdbcTable;
    }


    /**
     * The name of the class used to access the JDBC database.
     */

    private String jdbcAccessorClassName;

    /**
     * Returns the name of the class used to access the JDBC database.
     *
     * @return The name of the class used to access the JDBC database.
     */
    public String getJdbcAccessorClassName() {
        return jdbcAccessorClassName;
    }


    /**
     * Sets the name of the class used to access the JDBC database.
     *
     * @param pJdbcAccessorClassName The name of the class used to access the JDBC database.
     */

    public void setJdbcAccessorClassName(String pJdbcAccessorClassName) {
        jdbcAccessorClassName = pJdbcAccessorClassName;
    }


    /**
     * Reads properties from the specified hash table
     *
     * @param pHashtable The hash table to read properties from.
     */
    private void readProperties(Hashtable pHashtable) {
        // The three base keys are applied only when present, so a missing key keeps any value the
        // superclass already holds.
        String repositoryName = (String) pHashtable.get("com.quarilix.repository.base.repositoryname");
        if (repositoryName != null) {
            setRepositoryName(repositoryName);
        }

        String repositoryClassName = (String) pHashtable.get("com.quarilix.repository.base.repositoryclass");
        if (repositoryClassName != null) {
            setRepositoryClassName(repositoryClassName);
        }

        String entryFactoryClassName = (String) pHashtable.get("com.quarilix.repository.base.entryfactoryclass");
        if (entryFactoryClassName != null) {
            setEntryFactoryClassName(entryFactoryClassName);
        }

        // The JDBC keys are assigned directly, so a missing key sets the field to null. Every
        // value read here must be a String or the cast throws ClassCastException.
        jdbcDriverClassName = (String) pHashtable.get("JDBC.driver");
        jdbcUrl = (String) pHashtable.get("JDBC.database.url");

        jdbcUserName = (String) pHashtable.get("JDBC.username");
        jdbcUserPassword = (String) pHashtable.get("JDBC.password");

        jdbcTable = (String) pHashtable.get("JDBC.repository.table");
        jdbcAccessorClassName = (String) pHashtable.get("JDBC.accessor.class");
    }

    /**
     * Tests for equality
     *
     * @param pRepositoryConfig The repository configuration to test for equality
     * @return A boolean indicating whether two <code>NdRepositoryConfig</code> objects represent the same repository configuration definition.
     */
    public boolean equals(NdRepositoryConfig pRepositoryConfig) {
        // Compares the superclass fields, then driver, URL, table and accessor class. User name
        // and password are not compared.
        NdJdbcRepositoryConfig nrc = null;
        // The instanceof test also rejects null, so a null argument returns false before any field
        // is read.
        if (pRepositoryConfig instanceof NdJdbcRepositoryConfig) {
            // implies not null
            nrc = (NdJdbcRepositoryConfig) pRepositoryConfig;
        } else {
            return false;
        }

        // This is called only after the type check, so the superclass comparison always receives a
        // JDBC configuration.
        if (!super.equals(pRepositoryConfig)) {
            return false;
        }

        String thisDriver = jdbcDriverClassName;
        String otherDriver = nrc.getJdbcDriverClassName();
        String thisUrl = jdbcUrl;
        String otherUrl = nrc.getJdbcUrl();
        String thisJdbcTable = jdbcTable;
        String otherJdbcTable = nrc.getJdbcTable();
        String thisJdbcAccessor = jdbcAccessorClassName;
        String otherJdbcAccessor = nrc.getJdbcAccessorClassName();

        // Each field follows the same three checks: two nulls are equal, exactly one null is
        // unequal, and otherwise String.equals decides.
        if ((thisDriver != null) && (otherDriver == null)) {
            return false;
        }
        if ((thisDriver == null) && (otherDriver != null)) {
            return false;
        }
        if ((thisDriver != null) && (!thisDriver.equals(otherDriver))) {
            return false;
        }

        if ((thisUrl != null) && (otherUrl == null)) {
            return false;
        }
        if ((thisUrl == null) && (otherUrl != null)) {
            return false;
        }
        if ((thisUrl != null) && (!thisUrl.equals(otherUrl))) {
            return false;
        }

        if ((thisJdbcTable != null) && (otherJdbcTable == null)) {
            return false;
        }
        if ((thisJdbcTable == null) && (otherJdbcTable != null)) {
            return false;
        }
        if ((thisJdbcTable != null) && (!thisJdbcTable.equals(otherJdbcTable))) {
            return false;
        }

        if ((thisJdbcAccessor != null) && (otherJdbcAccessor == null)) {
            return false;
        }
        if ((thisJdbcAccessor == null) && (otherJdbcAccessor != null)) {
            return false;
        }
        if ((thisJdbcAccessor != null) && (!thisJdbcAccessor.equals(otherJdbcAccessor))) {
            return false;
        }

        return true;
    }

    /**
     * Reads properties from the specified resource
     *
     * @param pResource The resource.
     */

    public void readResource(NdDynObjObject pResource) {
        // The loader's checked reflection exceptions are wrapped in the unchecked
        // NdRepositoryRuntimeException, so callers need not declare them.
        try {
            NdDynObjConfigLoader loader = NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
            loader.readResource(this, pResource);
        } catch (InvocationTargetException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (InstantiationException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (IntrospectionException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new NdRepositoryRuntimeException(ex);
        }
    }

    /**
     * Writes repository configuration properties to a resource
     *
     * @return An object representing a repository configuration.
     */
    public NdDynObjObject writeResource() {
        NdDynObjObject rc = null;
        // Any reflection failure is rethrown unchecked, as in readResource, so rc is returned only
        // after a successful write.
        try {
            NdDynObjConfigWriter writer = NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
            rc = writer.writeResource(this);
        } catch (InvocationTargetException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (IllegalAccessException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (InstantiationException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (IntrospectionException ex) {
            throw new NdRepositoryRuntimeException(ex);
        } catch (ClassNotFoundException ex) {
            throw new NdRepositoryRuntimeException(ex);
        }
        return rc;
    }

    /**
     * Specifies if the config is to be used in a specific repository config
     *
     * @param pRepositoryName The name of the repository
     * @return Always <code>true</code>.
     */
    public boolean useInConfig(String pRepositoryName) {
        // The repository name is ignored; this configuration takes part in every repository
        // config.
        return true;
    }


}
