/*
 * Turns XML repository configuration text into an NdBaseRepositoryConfig object. Both load
 * overloads parse the text with the default XML factory into a dynamic object model.
 * createConfigFromModel then picks the first object whose class name ends in
 * "BaseRepositoryConfig", uses its AllowUnusedValues property to set this loader's tolerance, and
 * builds the config through the inherited create. One shared loader comes from
 * getDefaultRepositoryConfigLoader, and the config classes' readResource methods use that same
 * instance. Checked failures are wrapped in NdRepositoryConfigException.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * The NdBaseRepositoryConfigLoader loads the repository configuration from XML
 * into memory.
 */
public class NdBaseRepositoryConfigLoader
    extends NdDynObjConfigLoader
{

  protected NdBaseRepositoryConfigLoader()
  {
    super();
    // Package prefixes handed to the inherited class search, one for each configuration package
    // this loader reads, including the scm command classes.
    String[] prefixes = new String[] {
        "com.quarilix.scm.config.Nd",
        "com.quarilix.repository.config.Nd",
        "com.quarilix.repository.file.Nd",
        "com.quarilix.repository.jdbc.Nd",
        "com.quarilix.repository.jndi.Nd",
        "com.quarilix.repository.url.Nd",
        "com.quarilix.repository.rmi.Nd",
        "com.quarilix.scm.config.NdScmCmd"
    };
    setClassSearchPrefixes(prefixes);
    // This starting value is replaced on every load by the value that createConfigFromModel reads
    // from the document.
    setAllowUnusedValues(true);
  }

  public static NdBaseRepositoryConfigLoader getDefaultRepositoryConfigLoader()
  {
    // The loader is created on the first call, and later calls return that same instance.
    if (defaultLoader != null)
    {
      return defaultLoader;
    }
    defaultLoader = new NdBaseRepositoryConfigLoader();
    return defaultLoader;
  }

  /**
   * Synchronized because createConfigFromModel changes the shared loader's allow-unused setting
   * right before create, so two loads running at once could mix their settings.
   */
  public synchronized NdBaseRepositoryConfig load(String xmlFileContents)
      throws NdRepositoryConfigException
  {
    NdDynObjModel model = null;
    try
    {
      NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
      model = factory.newDynObjectModelFromXML(xmlFileContents);
      return createConfigFromModel(model);
    }
    catch (NdDynObjModelXMLException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (RuntimeException e)
    {
      // Runtime failures from parsing or building are wrapped as well, so callers only have to
      // handle NdRepositoryConfigException.
      throw new NdRepositoryConfigException(e);
    }
  }

  public synchronized NdBaseRepositoryConfig load(StringBuffer xmlBuffer)
      throws NdRepositoryConfigException
  {
    NdDynObjModel model = null;
    try
    {
      model = NdDynObjModelXMLFactory
          .getDefaultFactory().newDynObjectModelFromXML(xmlBuffer);
      return createConfigFromModel(model);
    }
    catch (NdDynObjModelXMLException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (RuntimeException e)
    {
      throw new NdRepositoryConfigException(e);
    }
  }

  private NdBaseRepositoryConfig
      createConfigFromModel(NdDynObjModel model)
          throws NdRepositoryConfigException
  {
    try
    {
      NdDynObjObject[] objObjs = model.getDynObjObjects();
      for (int i = 0; i < objObjs.length; i++)
      {
        //
        // Create the configuration from the first base repository config object
        //
        String objClassName = objObjs[i].getDynObjClass().getName();
        // Only the first match is built and any later ones are ignored; for example, an object of
        // class NdBaseRepositoryConfig matches.
        if (objClassName.endsWith("BaseRepositoryConfig"))
        {
          // Defaults to false when the property is absent, unlike the true set in the constructor.
          boolean allowUnusedValues = false;
          if (objObjs[i].getDynObjClass().lookupProperty(NdBaseRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME) != null)
          {
            Object value = getPropertyValue(objObjs[i],
                                            NdBaseRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME);
            // Boolean.valueOf accepts only "true" in any letter case, so "yes" gives false; a
            // value of any other type keeps false.
            if (value instanceof java.lang.String)
            {
              allowUnusedValues = Boolean.valueOf((String) value).booleanValue();
            }
            else if (value instanceof java.lang.Boolean)
            {
              allowUnusedValues = ((java.lang.Boolean) value).booleanValue();
            }
          }
          // Set before create so that the tolerance applies while this object tree is being built.
          setAllowUnusedValues(allowUnusedValues);
          return (NdBaseRepositoryConfig) create(objObjs[i]);
        }
      }
    }
    catch (InvocationTargetException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (IllegalAccessException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (InstantiationException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (IntrospectionException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    catch (ClassNotFoundException e)
    {
      throw new NdRepositoryConfigException(e);
    }
    // Reached when no object matches, which includes an empty model.
    return null;
  }

  private static NdBaseRepositoryConfigLoader defaultLoader = null;
}
