package com.quarilix.repository.url;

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
 * This class encapsulates the configuration of a URL repository.
 * It can be loaded from a <code>java.util.Hashtable</code> of
 * configuration token/value pairs.
 *  
 * INHERITANCE: NdRepositoryConfig
 */
public class NdUrlRepositoryConfig extends NdRepositoryConfig {

    /*
     **********************************
     ***    Instance Attributes     ***
     **********************************
     */
    /** 
     * Contains the base location of the repository source.
     */
    private String baseLocation;

    /*
     ****************************
     ***    Constructors      ***
     ****************************
     */
    /** 
     * Default Constructor.
     */
    public NdUrlRepositoryConfig() {

    }

    /** 
     * Constructor specifying configuration object.
     *  
     * @param config the configuration table containing the parameter values
     */
    public NdUrlRepositoryConfig(Hashtable config) {
        super();
        // Only keys present in the table override inherited settings. The base location is always
        // taken from the table, and is null when absent.
        loadFromTable(config);
    }

    /** 
     * Gets the base location of the repository source.
     *  
     * @return the base location for the source.
     */
    public String getBaseLocation() {
        return baseLocation;
    }

    /** 
     * Sets the base location for the repository source.
     *  
     * @param location the base location for the source.
     */
    public void setBaseLocation(String location) {
        baseLocation = location;
    }

    /** 
     * Loads the parameters from the configuration table given
     *  a hash table parameter.
     *  
     * @param config the configuration parameters
     */
    private void loadFromTable(Hashtable config) {
        String s = null;

        s = (String)config.get("com.quarilix.repository.base.repositoryname");

        if (s != null) {
            setRepositoryName(s);
        }

        s = (String)config.get("com.quarilix.repository.base.repositoryclass");

        if (s != null) {
            setRepositoryClassName(s);
        }

        s = (String)config.get("com.quarilix.repository.base.entryfactoryclass");

        if (s != null) {
            setEntryFactoryClassName(s);
        }

        // The key is shared with NdUrlRepository, so both ways of configuring read the same base
        // location.
        baseLocation = (String)config.get(NdUrlRepository.REPOSITORY_BASE_LOCATION_TAG);
    }

    /** 
     * Determines if the configuration information is equal to the 
     * given configuration information.
     *  
     * @param obj the object in question to test for equality
     * @return true if the objects are equivalent, false otherwise
     */
    public boolean equals(NdRepositoryConfig obj) {
        // This overloads equals(Object) rather than overriding it, so it is used only when the
        // argument's static type is NdRepositoryConfig.
        String thisBaseLocation = null;
        String objBaseLocation = null;

        // Also rejects null, since instanceof is false for null.
        if (!(obj instanceof NdUrlRepositoryConfig)) {
            return false;
        }

        NdUrlRepositoryConfig cfg = (NdUrlRepositoryConfig)obj;

        if (!super.equals(obj)) {
            return false;
        }

        thisBaseLocation = baseLocation;
        objBaseLocation = cfg.getBaseLocation();

        // Two null base locations count as equal, while one null and one set do not.
        if (((thisBaseLocation != null) && (objBaseLocation == null)) ||
                ((thisBaseLocation == null) && (objBaseLocation != null)))    {
            return false;
        }

        if ((thisBaseLocation != null) &&
                !thisBaseLocation.equals(objBaseLocation))    {
            return false;
        }

        return true;
    }

    /** 
     * Reads this configuration from the given resource description
     * using the default repository configuration loader.
     *  
     * @param resourceDesc the resource description
     */
    public void readResource(NdDynObjObject resourceDesc) {
        // Checked reflection and introspection failures are rethrown unchecked as
        // NdRepositoryRuntimeException, so callers need no throws clause.
        try {
            // The default loader must be an NdDynObjConfigLoader, or the cast throws.
            NdDynObjConfigLoader configLoader = (NdDynObjConfigLoader)(NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader());

            configLoader.readResource(this, resourceDesc);

        } catch (InvocationTargetException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdRepositoryRuntimeException(e);
        }
    }

    /** 
     * Writes this configuration to a resource description
     * using the default repository configuration writer.
     *  
     * @return the resource description
     */
    public NdDynObjObject writeResource() {
        NdDynObjObject resourceDesc = null;

        // Same wrapping as readResource, so a failed write throws rather than returning.
        try {
            NdDynObjConfigWriter configWriter = (NdDynObjConfigWriter)(NdBaseRepositoryConfigWriter.getDefaultRepositoryConfigWriter());

            resourceDesc = configWriter.writeResource(this);

        } catch (InvocationTargetException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (InstantiationException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (IntrospectionException e) {
            throw new NdRepositoryRuntimeException(e);
        } catch (ClassNotFoundException e) {
            throw new NdRepositoryRuntimeException(e);
        }

        return resourceDesc;
    }

    /** 
     * Every property is used in the configuration.
     *  
     * @param name the property name
     * @return always true
     */
    public boolean useInConfig(String name) {
        // No property is excluded from the configuration.
        return true;
    }

}
