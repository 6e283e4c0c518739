package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.config.NdRepositoryConfigException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * This is the configuration loader that loads the repository version
 * manager configuration from XML.
 */
public class NdRepositoryCMVersionManagerConfigLoader extends NdDynObjConfigLoader
{ 
	/**
	 * A protected constructor that initializes the search prefixes.
	 */
	protected NdRepositoryCMVersionManagerConfigLoader()
	{
        setClassSearchPrefixes(new String[] {"com.quarilix.scm.config.Nd",
									  "com.quarilix.repository.config.legacy.Nd",
									  "com.quarilix.scm.config.NdScmCmd"});
        // True is only the starting value. Each load overwrites it with the setting of the config
        // object it finds, so the loader keeps the value from the last load.
        setAllowUnusedValues(true);		
	}
	
	/**
	 * This method will return the default instance of this loader.
	 *
	 * @return the default instance of this loader
	 */
	public static NdRepositoryCMVersionManagerConfigLoader getDefaultCMVersionManagerConfigLoader()
	{
        // The loader is created on the first call and reused afterwards, so all callers share one
        // loader and its AllowUnusedValues setting.
        if (defaultLoader != null)
        {
            return defaultLoader;
        }

        defaultLoader = new NdRepositoryCMVersionManagerConfigLoader();

        return defaultLoader;
	}

    /**
     * This method will load the model from the StringBuffer. This
     * method will throw a config exception if an error occurs during the 
     * load of the model.
     *
     * @param configBuffer the string buffer with the XML element
     * @return the version manager config found in the model, or null if there is none
     * @throws NdRepositoryConfigException the load caused an error
     */
    public synchronized NdRepositoryCmVersionManagerConfig load(StringBuffer configBuffer) throws NdRepositoryConfigException
    {
        try 
        {
        	// load is synchronized because findVersionManagerConfig changes the shared
        	// AllowUnusedValues setting before creating the object.
        	NdDynObjModel model = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(configBuffer);
			
			return findVersionManagerConfig(model);

        } 
        catch (NdDynObjModelXMLException ddoex) 
        {
			throw new NdRepositoryConfigException(ddoex);
        } 
        catch (RuntimeException rex) 
        {
			// Runtime failures are wrapped too, so callers only need to handle
			// NdRepositoryConfigException.
			throw new NdRepositoryConfigException(rex);
		}
    }
    
    private NdRepositoryCmVersionManagerConfig findVersionManagerConfig(NdDynObjModel model) throws NdRepositoryConfigException
    {
        NdRepositoryCmVersionManagerConfig possibleConfig = null;
        
        try 
        {
            NdDynObjObject[] subObjs = model.getDynObjObjects();
            for (int i = 0; i < subObjs.length; i++)
            {
                // Only the first top-level object whose class name ends with this suffix is
                // created. Other objects are ignored, and null is returned if none matches.
                if (subObjs[i].getDynObjClass().getName().endsWith("RepositoryCmVersionManagerConfig"))
                {
                    // the config object itself may state whether unused values are allowed
                    boolean allowUnusedValues = false;

                    // When the property is absent, unused values default to not allowed.
                    if (subObjs[i].getDynObjClass().lookupProperty("AllowUnusedValues") != null)
                    {
                        Object allowUnusedValuesValue = getPropertyValue(subObjs[i], "AllowUnusedValues");

                        // A String counts as true only if it equals "true", ignoring case. A value
                        // of any other type leaves false.
                        if (allowUnusedValuesValue instanceof String)
                        {
                            allowUnusedValues = Boolean.valueOf((String)allowUnusedValuesValue).booleanValue();
                        }
                        else if (allowUnusedValuesValue instanceof Boolean)
                        {
                            allowUnusedValues = ((Boolean)allowUnusedValuesValue).booleanValue();
                        }
                    }

                    // This is set before create so that the new object is built with its own
                    // setting rather than the previous one.
                    setAllowUnusedValues(allowUnusedValues);
                    possibleConfig = (NdRepositoryCmVersionManagerConfig)create(subObjs[i]);
                    break;
                }
            }
        }
        catch (InvocationTargetException ite)
        {
        	throw new NdRepositoryConfigException(ite);
      	}
        catch (IllegalAccessException iae)
        {
           	throw new NdRepositoryConfigException(iae);
      	}
        catch (InstantiationException ie)
        {
        	throw new NdRepositoryConfigException(ie);
      	}
        catch (IntrospectionException iex)
        {
        	throw new NdRepositoryConfigException(iex);
      	}
        catch (ClassNotFoundException cnfe)
        {
        	throw new NdRepositoryConfigException(cnfe);            	
        }
        
        return possibleConfig;
    }
    
    private static NdRepositoryCMVersionManagerConfigLoader defaultLoader = null;

}
