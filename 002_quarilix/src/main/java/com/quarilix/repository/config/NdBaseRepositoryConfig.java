package com.quarilix.repository.config;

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
 * The NdBaseRepositoryConfig class represents the root level object of the repository configuration structure. It
 * provides general repository configuration information, and references the specific repository type configurations.
 * <p>
 * This class reads and writes its state through the default NdBaseRepositoryConfigLoader and
 * NdBaseRepositoryConfigWriter objects.
 */
public class NdBaseRepositoryConfig
    implements Serializable, NdDynObjConfigItem
{
  //
  // The tag that indicates whether unused values found while loading the repository manager configuration
  // should be ignored
  public static final String ALLOW_UNUSED_VALUES_PROPERTY_NAME = "AllowUnusedValues";

  //
  // Repository type configuration members. Each setter also stores the passed in configuration in the
  // repositoryConfig member.
  //
  private NdFileRepositoryConfig fileRepositoryConfig;
  private NdJdbcRepositoryConfig jdbcRepositoryConfig;
  private NdLdapRepositoryConfig ldabRepositoryConfig;
  /**
   * Holds whichever type configuration was set most recently. The type-specific fields are never
   * cleared by another setter, so more than one of them may be non-null while this one points only
   * at the last.
   */
  private NdRepositoryConfig repositoryConfig;

  //
  // When loading the configuration from XML, specifies whether unused members should be ignored.
  private boolean allowUnusedValues = true;
  //
  // The getFileRepositoryConfig() and setFileRepositoryConfig(NdFileRepositoryConfig) methods manage the
  // file repository configuration.
  //
  public NdFileRepositoryConfig getFileRepositoryConfig()
  {
    return fileRepositoryConfig;
  }

  public void setFileRepositoryConfig(NdFileRepositoryConfig fileRepositoryConfig)
  {
    this.fileRepositoryConfig = fileRepositoryConfig;
    // The last setter called wins. Setting a file configuration after a JDBC one makes
    // getRepositoryConfig() return the file configuration, while getJdbcRepositoryConfig() still
    // returns the JDBC one. Passing null also clears repositoryConfig.
    repositoryConfig = fileRepositoryConfig;
  }

  //
  // The getJdbcRepositoryConfig() and setJdbcRepositoryConfig(NdJdbcRepositoryConfig) methods manage the
  // JDBC repository configuration.
  //
  public NdJdbcRepositoryConfig getJdbcRepositoryConfig()
  {
    return jdbcRepositoryConfig;
  }

  public void setJdbcRepositoryConfig(NdJdbcRepositoryConfig jdbcRepositoryConfig)
  {
    this.jdbcRepositoryConfig = jdbcRepositoryConfig;
    // Same rule: this replaces whatever type configuration was current, even if it was a file or
    // LDAP one.
    repositoryConfig = jdbcRepositoryConfig;
  }

  //
  // The getLdapRepositoryConfig() and setLdapRepositoryConfig(NdLdapRepositoryConfig) methods manage the
  // LDAP repository configuration.
  //
  public NdLdapRepositoryConfig getLdapRepositoryConfig()
  {
    return ldabRepositoryConfig;
  }

  public void setLdapRepositoryConfig(NdLdapRepositoryConfig ldabRepositoryConfig)
  {
    this.ldabRepositoryConfig = ldabRepositoryConfig;
    // Same rule: the LDAP configuration becomes the current one, replacing a file or JDBC
    // configuration set earlier.
    repositoryConfig = ldabRepositoryConfig;
  }

  //
  // The getAllowUnusedValues() and setAllowUnusedValues(boolean) methods manage whether an unused
  // configuration value should be ignored when loading the configuration.
  //
  public boolean getAllowUnusedValues()
  {
    return allowUnusedValues;
  }

  public void setAllowUnusedValues(boolean allowUnusedValues)
  {
    this.allowUnusedValues = allowUnusedValues;
  }

  //
  // The getRepositoryConfig() method returns the contained repository type configuration object.
  public NdRepositoryConfig getRepositoryConfig()
  {
    // Null until one of the three type setters has been called with a non-null value.
    return repositoryConfig;
  }

  //
  // The readResource(NdDynObjObject) method assigns the persistent state of this object from the passed in
  // dynamic object.
  public void readResource(NdDynObjObject dynObjObj)
  {
    try
    {
      NdBaseRepositoryConfigLoader loader =
        NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
      // The shared default loader fills this object's properties. Its reflection and class-loading
      // failures are rethrown unchecked, so callers of readResource need not catch checked
      // exceptions.
      loader.readResource(this,
                          dynObjObj);
    }
    catch (InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
  }

  //
  // The writeResource() method returns a dynamic object containing the persistent artifacts of this class.
  public NdDynObjObject writeResource()
  {
    NdDynObjObject dynObjObj = null;
    try
    {
      NdBaseRepositoryConfigWriter writer =
        NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
      // The shared default writer builds the dynamic object. Its failures are wrapped in the same
      // unchecked exception as in readResource.
      dynObjObj = writer.writeResource(this);
    }
    catch (InvocationTargetException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (InstantiationException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (IntrospectionException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new NdRepositoryRuntimeException(e);
    }
    return dynObjObj;
  }


  //
  // The useInConfig(String) method indicates whether the named property is used in the configuration.
  // Every property is used.
  //
  public boolean useInConfig(String xmlPropertyName)
  {
    return true;
  }
}
