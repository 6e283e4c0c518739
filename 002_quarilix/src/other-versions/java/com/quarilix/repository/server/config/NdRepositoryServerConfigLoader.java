/*
 * Reads a repository server configuration from an XML file. load parses the file into a dynamic
 * object model, and buildConfig has the parent loader create the first model object whose class
 * name ends in RepositoryServerConfig. Before creating it, buildConfig sets this loader's
 * allow-unused-values flag from that object's AllowUnusedValues property. Because load is
 * synchronized, only one call at a time per instance changes that flag. Checked failures and
 * runtime failures are wrapped in NdRepositoryException.
 */
package com.quarilix.repository.server.config;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.base.NdRepositoryException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

/**
 * Class NdRepositoryServerConfigLoader.
 */
public class NdRepositoryServerConfigLoader extends NdDynObjConfigLoader
{

    /**
     * Constructor for class NdRepositoryServerConfigLoader.
     */
    protected NdRepositoryServerConfigLoader()
    {
        super();

        // The prefix list is handed to the parent loader. For example, the first prefix followed
        // by RepositoryServerConfig spells the full name of NdRepositoryServerConfig.
        this.setClassSearchPrefixes(new String[] { "com.quarilix.repository.server.config.Nd",
                "com.quarilix.repository.server.config.NdRep",
                "com.quarilix.repository.file.Nd",
                "com.quarilix.repository.jdbc.Nd",
                "com.quarilix.repository.jndi.Nd", "com.quarilix.repository.url.Nd",
                "com.quarilix.scm.config.Nd",
                "com.quarilix.repository.config.Nd",
                "com.quarilix.repository.config.NdRepository",
                "com.quarilix.scm.config.NdScmCmd" });
        // This true value holds only until buildConfig runs, which overwrites it from the model
        // and falls back to false.
        this.setAllowUnusedValues(true);
    }

    /**
     * Method getRepositoryServerConfigLoader.
     *
     * @return
     */
    public static NdRepositoryServerConfigLoader getRepositoryServerConfigLoader()
    {
        // Each call returns a new loader, so loaders from this factory share no state.
        return new NdRepositoryServerConfigLoader();
    }

    /**
     * Method load.
     *
     * @param file
     * @return
     * @throws NdRepositoryException
     */
    public synchronized NdRepositoryServerConfig load(String file)
            throws NdRepositoryException
    {
        NdDynObjModel model = null;

        try
        {
            model = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(file);
            // When no model object matches, buildConfig returns null and that null is returned as
            // is.
            return buildConfig(model);
        }
        catch (NdDynObjModelXMLException ex)
        {
            throw new NdRepositoryException(ex);
        }
        catch (RuntimeException ex)
        {
            // Runtime failures are wrapped too, including a ClassCastException raised when the
            // created object is not an NdRepositoryServerConfig.
            throw new NdRepositoryException(ex);
        }
    }

    /**
     * Method buildConfig.
     * Creates the first repository server configuration object found in the model.
     *
     * @param model
     * @return
     * @throws NdRepositoryException
     */
    private NdRepositoryServerConfig buildConfig(NdDynObjModel model)
            throws NdRepositoryException
    {
        NdRepositoryServerConfig config = null;

        try
        {
            NdDynObjObject[] objects = model.getDynObjObjects();

            for (int i = 0; i < objects.length; i++)
            {
                // Only the first match is used; the break below skips any later objects with a
                // matching name.
                if (objects[i].getDynObjClass().getName().endsWith("RepositoryServerConfig"))
                {
                    // Starts false, so a matching object that lacks the property, or whose value
                    // is neither a String nor a Boolean, leaves unused values disallowed.
                    boolean allowUnusedValues = false;

                    if (objects[i].getDynObjClass().lookupProperty(NdRepositoryServerConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME) != null)
                    {
                        Object value = this.getPropertyValue(objects[i],
                                NdRepositoryServerConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME);

                        if (value instanceof String)
                        {
                            // The Boolean string constructor gives true only for "true" in any
                            // letter case. For example, "TRUE" gives true, while "yes" or "1" give
                            // false.
                            allowUnusedValues = new Boolean((String) value).booleanValue();
                        }
                        else if (value instanceof Boolean)
                        {
                            allowUnusedValues = ((Boolean) value).booleanValue();
                        }
                    }

                    // Set before create, so the flag on this loader during creation matches the
                    // model object and not the constructor's default.
                    this.setAllowUnusedValues(allowUnusedValues);

                    config = (NdRepositoryServerConfig) create(objects[i]);

                    break;
                }
            }

            return config;
        }
        catch (InvocationTargetException invocationTargetException)
        {
            throw new NdRepositoryException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException)
        {
            throw new NdRepositoryException(illegalAccessException);
        }
        catch (InstantiationException instantiationException)
        {
            throw new NdRepositoryException(instantiationException);
        }
        catch (IntrospectionException introspectionException)
        {
            throw new NdRepositoryException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException)
        {
            throw new NdRepositoryException(classNotFoundException);
        }
    }
}
