package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.repository.base.NdRepositoryRuntimeException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * The NdRepositoryConfigFactoryBase class extends the NdFactoryBase class to
 * provide reading and writing of the values of the factory object from the
 * repository configuration.
 */
public class NdRepositoryConfigFactoryBase
    extends NdFactoryBase
    implements NdDynObjConfigItem
{
  public NdRepositoryConfigFactoryBase()
  {
  }

  /**
   * These constructors only pass their arguments to NdFactoryBase. This class adds reading and
   * writing of the factory settings.
   */
  public NdRepositoryConfigFactoryBase(String objClassName)
  {
    super(objClassName);
  }

  public NdRepositoryConfigFactoryBase(String objClassName,
                                       Object[] objClassArgs)
  {
    super(objClassName,
          objClassArgs);
  }

  public NdRepositoryConfigFactoryBase(NdRepositoryConfigFactoryBase fromFactory)
  {
    super(fromFactory);
  }

  //
  // The readResource(NdDynObjObject) method reads the state of this class from a dynamic
  // object.
  public void readResource(NdDynObjObject dynObjObj)
  {
    try
    {
      NdBaseRepositoryConfigLoader loader =
        NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();
      // Uses the same shared default loader as the configuration classes, so its class search
      // prefixes and allow-unused setting also apply to factory entries.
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
  // The writeResource() method returns a dynamic object that describes
  // this class.
  public NdDynObjObject writeResource()
  {
    NdDynObjObject dynObjObj = null;
    try
    {
      NdBaseRepositoryConfigWriter writer =
        NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter();
      // Uses the shared default writer. Reflection and class-loading failures are rethrown
      // unchecked, so callers need not catch checked exceptions.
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
  // The useInConfig(String) method indicates whether the classes property
  // should be used during configuration loading.
  public boolean useInConfig(String propertyName)
  {
    // Every property of a factory is used when configuration is loaded.
    return true;
  }
}
