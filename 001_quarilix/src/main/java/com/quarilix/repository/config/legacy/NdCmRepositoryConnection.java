/*
 * Wraps a repository connection for configuration, keeping the generic connection in cmConnection
 * plus a typed copy when it is a file or JDBC connection. The constructor and both typed setters
 * leave cmConnection pointing at the last connection given, while the other typed field keeps its
 * old value. readResource and writeResource convert to and from the dynamic object form through
 * the shared default loader and writer, and wrap their checked exceptions in
 * NdRepositoryRuntimeException. A base file path is stored alongside so callers can set it and
 * read it back.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationItem;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

/**
 * Used to configure a repository.
 */

public class NdCmRepositoryConnection implements Serializable, NdConfigurationItem {

    /**
     * Leaves every connection field null and the unused-values flag true.
     */
    public NdCmRepositoryConnection() {
        super();
    }

    public NdCmRepositoryConnection(NdRepositoryConnection repositoryConnection) {
        this.cmConnection = repositoryConnection;
        // A connection of any other type, or null, is kept only in cmConnection, and both typed
        // fields stay null.
        if (repositoryConnection instanceof NdFileRepositoryConnection) {
            fileConnection = (NdFileRepositoryConnection)repositoryConnection;
        }
        else if (repositoryConnection instanceof NdJdbcRepositoryConnection) {
            jdbcConnection = (NdJdbcRepositoryConnection)repositoryConnection;
        }
    }

    public NdRepositoryConnection getCmConnection() {
        return cmConnection;
    }

    public NdFileRepositoryConnection getFileRepositoryConnection() {
        return fileConnection;
    }

    /**
     * Also replaces cmConnection, so getCmConnection returns this file connection even if a JDBC
     * connection is still stored.
     */
    public void setFileRepositoryConnection(NdFileRepositoryConnection fileConnection) {
        this.fileConnection = fileConnection;
        cmConnection = fileConnection;
    }

    public NdJdbcRepositoryConnection getJdbcRepositoryConnection() {
        return jdbcConnection;
    }

    /**
     * Replaces cmConnection as well; the file field keeps any earlier value.
     */
    public void setJdbcRepositoryConnection(NdJdbcRepositoryConnection jdbcConnection) {
        this.jdbcConnection = jdbcConnection;
        cmConnection = jdbcConnection;
    }

    public boolean getAllowUnusedValues() {
        return allowUnusedValues;
    }

    public void setAllowUnusedValues(boolean x) {
        allowUnusedValues = x;
    }

    /**
     * Sets this object's properties from the dynamic object through the shared default loader; the
     * five checked exceptions that call declares become NdRepositoryRuntimeException.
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
     * Builds the dynamic object from this object's properties with the default writer and wraps
     * its checked exceptions the same way.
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

    public boolean useInConfig(String propertyName) {
        return true;
    }

    /**
     * Only stores the name; nothing in the body throws the declared IOException.
     */
    public void updateBaseFilePath(String baseFileName) throws IOException {
        baseFilePath = baseFileName;
    }

    public String obtainBaseFilePath() {
        return baseFilePath;
    }

    /**
     * Points at the last connection passed to the constructor or to a typed setter.
     */
    private NdRepositoryConnection cmConnection;
    private NdFileRepositoryConnection fileConnection;
    private NdJdbcRepositoryConnection jdbcConnection;
    private boolean allowUnusedValues = true;
    private String baseFilePath;

    /**
     * The same property name that NdBaseRepositoryConfig uses.
     */
    public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
}
