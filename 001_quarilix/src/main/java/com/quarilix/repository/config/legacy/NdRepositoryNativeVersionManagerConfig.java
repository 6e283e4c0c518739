/*
 * Holds the settings of a native version manager: a factory for the version manager, a base
 * repository config, two connection objects, a name, a repository user, a serializer class name
 * and a private workspace flag, each reached through getters and setters. The one-argument
 * constructor fills in a factory bound to a default native manager class along with the serializer
 * name. The no-argument constructor leaves both null. readResource and writeResource move the
 * whole object to and from an NdDynObjObject through the default repository config loader and
 * writer, turning their reflective checked exceptions into NdRepositoryRuntimeException.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.repository.base.NdRepositoryConnection;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.config.NdRepositoryVersionManagerFactory;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryNativeVersionManagerConfig 
  implements
    NdRepositoryVersionManagerConfig,
    NdDynObjConfigItem
{
  public static final String CM_REPOSITORY_NAME_TAG =
    "com.quarilix.repository.cm.repository.name";
  public static final String CM_REPOSITORY_BASE_LOCATION_TAG =
    "com.quarilix.repository.cm.repository.baselocation";
  public static final String CM_REPOSITORY_CLASS_TAG =
    "com.quarilix.repository.cm.repository.class";
  public static final String REPOSITORY_RELEASE_TAG_TAG =
    "com.quarilix.repository.release.tag";
    
  /**
   * Null after the no-argument constructor until setRepositoryVersionManagerFactory assigns one.
   */
  private NdRepositoryVersionManagerFactory versionManagerFactory;
  private NdBaseRepositoryConfig baseRepositoryConfig;
  /**
   * Kept apart from cmConnection below: the two fields have different types and separate
   * accessors, and setting one leaves the other unchanged.
   */
  private NdCmRepositoryConnection cmRepositoryConnection;
  private NdRepositoryConnection cmConnection;
  private String name;
  /**
   * Starts as an empty string rather than null, so getRepositoryUser returns "" until a user is
   * set.
   */
  private String repositoryUser = "";
  private String versionInfoSerializerClassName;
  private boolean privateWorkspaceSupported;
  /**
   * Instance field initializers run before a constructor body, so this name is already in place
   * when the one-argument constructor builds its factory from it.
   */
  private String defaultVersionManagerClassName = "com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager";

  /**
   * Leaves the factory and the serializer class name null; they stay null until their setters are
   * called.
   */
  public NdRepositoryNativeVersionManagerConfig()
  {

  }

  /**
   * Example: new NdRepositoryNativeVersionManagerConfig(s) yields a factory built on the default
   * native manager class name and a serializer name of s, stored exactly as passed, null included.
   */
  public NdRepositoryNativeVersionManagerConfig(
    String vincSerializerClassName)
  {
    versionManagerFactory =
      new NdRepositoryVersionManagerFactory(defaultVersionManagerClassName);
    versionInfoSerializerClassName = vincSerializerClassName;
  }

  public NdBaseRepositoryConfig getBaseRepositoryConfig()
  {
    return baseRepositoryConfig;
  }

  public void setBaseRepositoryConfig(NdBaseRepositoryConfig arg)
  {
    baseRepositoryConfig = arg;
  }
  
  public NdRepositoryVersionManagerFactory getRepositoryVersionManagerFactory()
  {
    return versionManagerFactory;
  }

  public void setRepositoryVersionManagerFactory(
    NdRepositoryVersionManagerFactory arg)
  {
    versionManagerFactory = arg;
  }

  /**
   * @return Returns the name.
   */
  public String getName()
  {
    return name;
  }

  /**
   * @param name The name to set.
   */
  public void setName(String name)
  {
    this.name = name;
  }
  
  public NdRepositoryConnection getCMConnection()
  {
    return cmConnection;
  }

  public void setCMConnection(NdRepositoryConnection cmConnection)
  {
    this.cmConnection = cmConnection;
  }

  public String getRepositoryUser()
  {
    return repositoryUser;
  }
  
  public void setRepositoryUser(String repository)
  {
    repositoryUser = repository;
  }
  
  public String getVersionInfoSerializerClassName()
  {
    return versionInfoSerializerClassName;
  }
  
  public void setVersionInfoSerializerClassName(String arg)
  {
    versionInfoSerializerClassName = arg; 
  }

  public boolean isPrivateWorkspaceSupported()
  {
    return privateWorkspaceSupported;
  }

  public void setPrivateWorkspaceSupported(boolean arg)
  {
    privateWorkspaceSupported = arg;
  }
  
  public NdCmRepositoryConnection getCmRepositoryConnection()
  {
    return cmRepositoryConnection;
  }
  
  public void setCmRepositoryConnection(NdCmRepositoryConnection arg)
  {
    cmRepositoryConnection = arg; 
  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#readResource(com.quarilix.dynobj.NdDynObjObject)
   */
  public void readResource(NdDynObjObject sourceObject)
  {
    try
    {
      // The default loader fills this object's properties from sourceObject; each reflective or
      // class-loading failure it reports is rethrown below as the unchecked
      // NdRepositoryRuntimeException wrapping the original exception.
      NdRepositoryConfigLoader.getDefaultRepositoryConfigLoader().readResource(
        this,
        sourceObject);
    }
    catch(InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#writeResource()
   */
  public NdDynObjObject writeResource()
  {
    NdDynObjObject rtn = null;
    try
    {
      // The default writer builds the dynamic object from this config; any failure throws, so rtn
      // is null at the return only if the writer itself returned null.
      rtn =
        NdRepositoryConfigWriter
          .getDefaultRepositoryConfigWriter()
          .writeResource(this);
    }
    catch(InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch(ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    return rtn;

  }

  /**
   * @see com.quarilix.dynobj.NdDynObjConfigItem#useInConfig(java.lang.String)
   */
  public boolean useInConfig(String configName)
  {
    // Accepts every config name, so this item is included whatever configuration is being
    // processed.
    return true;
  }

}
