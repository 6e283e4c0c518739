/*
 * Wraps one repository connection and also keeps it in the typed field that matches its concrete
 * class: file, JDBC or JNDI/LDAP. The constructor and each typed setter update the general
 * connection along with the typed field, so getConnection returns whichever connection was set
 * last. readResource and writeResource move the object's properties to and from an NdDynObjObject
 * through the default legacy repository config loader and writer, and they turn their reflection
 * and class-loading exceptions into NdRepositoryRuntimeException.
 */
package com.quarilix.repository.server.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigLoader;
import com.quarilix.repository.config.legacy.NdBaseRepositoryConfigWriter;
import com.quarilix.repository.file.NdFileRepositoryConnection;
import com.quarilix.repository.jdbc.NdJdbcRepositoryConnection;
import com.quarilix.repository.jndi.NdJndiLdapRepositoryConnection;

import java.beans.IntrospectionException;
import java.io.Serializable;
import java.lang.reflect.InvocationTargetException;

public class NdBaseRepositoryConnection implements Serializable, NdDynObjConfigItem {

  private String repositoryKey;
  private NdRepositoryConnection connection;
  private NdFileRepositoryConnection fileRepositoryConnection;
  private NdJdbcRepositoryConnection jdbcRepositoryConnection;
  private NdJndiLdapRepositoryConnection jndiLdapRepositoryConnection;
  /**
   * Defaults to true. It is exposed through the NdDynObjConfigItem accessors, and the name
   * constant labels that property.
   */
  private boolean allowUnusedValues = true;
  public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";
  
  public NdBaseRepositoryConnection() {
  }
  
  /**
   * A connection of none of the three known types is stored only as the general connection, and
   * every typed getter then returns null.
   */
  public NdBaseRepositoryConnection(NdRepositoryConnection connection) {
    this.connection = connection;
    if (connection instanceof NdFileRepositoryConnection) {
      this.fileRepositoryConnection = (NdFileRepositoryConnection)connection;
    }
    else if (connection instanceof NdJdbcRepositoryConnection) {
      this.jdbcRepositoryConnection = (NdJdbcRepositoryConnection)connection;
    }
    else if (connection instanceof NdJndiLdapRepositoryConnection) {
      this.jndiLdapRepositoryConnection = (NdJndiLdapRepositoryConnection)connection;
    }
  }
  
  public String getRepositoryKey() {
    return repositoryKey;
  }
  public void setRepositoryKey(String repositoryKey) {
    this.repositoryKey = repositoryKey;
  }
  
  public NdRepositoryConnection getConnection() {
    return connection;
  }
  
  public NdFileRepositoryConnection getFileRepositoryConnection() {
    return fileRepositoryConnection;
  }
  
  /**
   * This sets the general connection too, but it does not clear any other typed field that was set
   * earlier.
   */
  public void setFileRepositoryConnection(NdFileRepositoryConnection fileRepositoryConnection) {
    this.fileRepositoryConnection = fileRepositoryConnection;
    this.connection = fileRepositoryConnection;
  }
  
  public NdJdbcRepositoryConnection getJdbcRepositoryConnection() {
    return jdbcRepositoryConnection;
  }
  
  public void setJdbcRepositoryConnection(NdJdbcRepositoryConnection jdbcRepositoryConnection) {
    this.jdbcRepositoryConnection = jdbcRepositoryConnection;
    this.connection = jdbcRepositoryConnection;
  }
  
  public NdJndiLdapRepositoryConnection getJndiLdapRepositoryConnection() {
    return jndiLdapRepositoryConnection;
  }
  
  public void setJndiLdapRepositoryConnection(NdJndiLdapRepositoryConnection jndiLdapRepositoryConnection) {
    this.jndiLdapRepositoryConnection = jndiLdapRepositoryConnection;
    this.connection = jndiLdapRepositoryConnection;
  }
  
  //
  // begin NdDynObjConfigItem implementation
  //
  
  public boolean getAllowUnusedValues() {
    return allowUnusedValues;
  }
  
  public void setAllowUnusedValues(boolean value) {
    this.allowUnusedValues = value;
  }
  
  /**
   * The default loader fills this object's properties from the resource. The five checked
   * exceptions it may throw are wrapped in NdRepositoryRuntimeException, so callers declare none
   * of them.
   */
  public void readResource(NdDynObjObject resource) {
    try {
      NdDynObjConfigLoader loader = (NdDynObjConfigLoader) NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
      loader.readResource(this, resource);
    }
    catch (InvocationTargetException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e) {
      throw new NdRepositoryRuntimeException(e);
    }
  }
  
  /**
   * The default writer builds a new resource from this object's properties. Its checked exceptions
   * are wrapped the same way as in readResource, so a null result is returned only if the writer
   * itself returns null.
   */
  public NdDynObjObject writeResource() {
    NdDynObjObject result = null;
    try {
      NdDynObjConfigWriter writer = (NdDynObjConfigWriter) NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
      result = writer.writeResource(this);
    }
    catch (InvocationTargetException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e) {
      throw new NdRepositoryRuntimeException(e);
    }
    return result;
  }
  
  /**
   * Returns true for every name, so no property is left out when reading or writing the config.
   */
  public boolean useInConfig(String propertyName) {
    return true;
  }
  
  //
  // end NdDynObjConfigItem implementation
  //

}
