/*
 * Holds a repository configuration in a file, JDBC or LDAP variant and tracks the one set most
 * recently as the general repository config. Each typed setter stores its own field and overwrites
 * repositoryConfig but leaves the other typed fields as they were, so more than one typed getter
 * can return non-null at the same time. readResource and writeResource move the object to and from
 * the dynamic object form through the shared default loader and writer. They turn the checked
 * reflection and introspection exceptions into NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.file.NdFileRepositoryConfig;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConfig;
import com.quarilix.repository.jndi.NdLdapRepositoryConfig;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Used to configure a repository.
 */

public class NdBaseRepositoryConfig implements Serializable, NdDynObjConfigItem {

    public NdFileRepositoryConfig getFileRepositoryConfig() {
        return fileRepositoryConfig;
    }

    /**
     * Passing null also clears repositoryConfig, even when a JDBC or LDAP config is still stored.
     */
    public void setFileRepositoryConfig(NdFileRepositoryConfig fileRepositoryConfig) {
        this.fileRepositoryConfig = fileRepositoryConfig;
        this.repositoryConfig = fileRepositoryConfig;
    }

    public NdJdbcRepositoryConfig getJdbcRepositoryConfig() {
        return jdbcRepositoryConfig;
    }

    /**
     * Makes the JDBC config the current repositoryConfig; the file and LDAP fields keep their
     * earlier values.
     */
    public void setJdbcRepositoryConfig(NdJdbcRepositoryConfig jdbcRepositoryConfig) {
        this.jdbcRepositoryConfig = jdbcRepositoryConfig;
        this.repositoryConfig = jdbcRepositoryConfig;
    }

    public NdLdapRepositoryConfig getLdapRepositoryConfig() {
        return ldapRepositoryConfig;
    }

    /**
     * Also makes this the current repositoryConfig, replacing a file or JDBC config set earlier.
     */
    public void setLdapRepositoryConfig(NdLdapRepositoryConfig ldapRepositoryConfig) {
        this.ldapRepositoryConfig = ldapRepositoryConfig;
        this.repositoryConfig = ldapRepositoryConfig;
    }

    public boolean getAllowUnusedValues() {
        return allowUnusedValues;
    }

    public void setAllowUnusedValues(boolean x) {
        allowUnusedValues = x;
    }

    /**
     * Returns whichever of the file, JDBC or LDAP config was set last, or null if none was set.
     */
    public NdRepositoryConfig getRepositoryConfig() {
        return repositoryConfig;
    }

    /**
     * Fills this object's properties from the given dynamic object through the default loader, and
     * wraps every checked exception that call declares in an unchecked one.
     */
    public void readResource(NdDynObjObject dynObjObject) {
        try {
            NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(this,dynObjObject);
        }
        catch (InvocationTargetException ite) {
            throw new NdRepositoryRuntimeException(ite);
        }
        catch (IllegalAccessException ite) {
            throw new NdRepositoryRuntimeException(ite);
        }
        catch (InstantiationException ie) {
            throw new NdRepositoryRuntimeException(ie);
        }
        catch (IntrospectionException ie) {
            throw new NdRepositoryRuntimeException(ie);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NdRepositoryRuntimeException(cnfe);
        }
    }

    /**
     * Returns the dynamic object that the default writer builds from this object's properties;
     * failures surface as NdRepositoryRuntimeException.
     */
    public NdDynObjObject writeResource() {
        NdDynObjObject dynObjObject = null;
        try {
            dynObjObject = NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter().writeResource(this);
        }
        catch (InvocationTargetException ite) {
            throw new NdRepositoryRuntimeException(ite);
        }
        catch (IllegalAccessException ite) {
            throw new NdRepositoryRuntimeException(ite);
        }
        catch (InstantiationException ie) {
            throw new NdRepositoryRuntimeException(ie);
        }
        catch (IntrospectionException ie) {
            throw new NdRepositoryRuntimeException(ie);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NdRepositoryRuntimeException(cnfe);
        }
        return dynObjObject;
    }

    /**
     * Returns true for every property name.
     */
    public boolean useInConfig(String propertyName) {
        return true;
    }

    /**
     * Starts true until a setter changes it.
     */
    private boolean allowUnusedValues = true;
    private NdRepositoryConfig repositoryConfig;
    private NdFileRepositoryConfig fileRepositoryConfig;
    private NdJdbcRepositoryConfig jdbcRepositoryConfig;
    private NdLdapRepositoryConfig ldapRepositoryConfig;

    /**
     * The property name that the loader checks when it chooses its own allow-unused-values flag,
     * just before it creates this object.
     */
    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
}
