/*
 * Reads XML repository configuration, from a file name or a string buffer, into an
 * NdBaseRepositoryConfig. Both load methods parse the XML into a dynamic object model with the
 * default XML factory and then call createConfigFromModel. That method picks the first object
 * whose class name ends in BaseRepositoryConfig, sets this loader's allow-unused-values flag from
 * that object and creates the config from it. One shared instance serves these loads and the
 * config classes' readResource methods.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.config.NdRepositoryConfigException;

import java.beans.IntrospectionException;
import java.lang.reflect.InvocationTargetException;

public class NdBaseRepositoryConfigLoader extends NdDynObjConfigLoader {

    /**
     * Constructs a new instance.
     */
    protected NdBaseRepositoryConfigLoader() {
        super();
        setClassSearchPrefixes(new String[]{"com.quarilix.scm.config.Nd",
        "com.quarilix.repository.base.Nd",
        "com.quarilix.repository.config.legacy.Nd",
        "com.quarilix.repository.file.Nd",
        "com.quarilix.repository.jdbc.Nd",
        "com.quarilix.repository.jndi.Nd",
        "com.quarilix.repository.url.Nd",
        "com.quarilix.repository.rmi.Nd",
        "com.quarilix.scm.config.NdScmCmd"
        });
        // Starts permissive, but createConfigFromModel resets this flag on each load.
        setAllowUnusedValues(true);
    }

    /**
     * Gets the default instance.
     *
     * @return  An <b><code>NdBaseRepositoryConfigLoader</code></b>
     */
    public static NdBaseRepositoryConfigLoader getDefaultRepositoryConfigLoader() {
        // Creates the instance on the first call and returns the same one on later calls.
        if (defaultInstance != null) {
            return defaultInstance;
        }
        defaultInstance = new NdBaseRepositoryConfigLoader();
        return defaultInstance;
    }

    /**
     * Loads an XML file into a config object.
     *
     * @param xmlFilename   The name of the file to load.
     *
     * @return  An <b><code>NdBaseRepositoryConfig</code></b>
     */
    public synchronized NdBaseRepositoryConfig load(String xmlFilename) throws NdRepositoryConfigException {
        // Synchronized because createConfigFromModel changes this shared instance's
        // allow-unused-values flag before it creates the object, so two loads on it must not
        // interleave.
        NdDynObjModel aDynObjectModel = null;
        try {
            // Parse errors become NdRepositoryConfigException, and so does any RuntimeException
            // raised while parsing or creating.
            aDynObjectModel = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xmlFilename);
            return createConfigFromModel(aDynObjectModel);
        }
        catch (NdDynObjModelXMLException mxe) {
            throw new NdRepositoryConfigException(mxe);
        }
        catch (RuntimeException re) {
            throw new NdRepositoryConfigException(re);
        }
    }

    /**
     * Loads a config object from XML held in a string buffer.
     *
     * @param buffer   The XML content.
     *
     * @return  An <b><code>NdBaseRepositoryConfig</code></b>
     */
    public synchronized NdBaseRepositoryConfig load(StringBuffer buffer) throws NdRepositoryConfigException {
        NdDynObjModel aDynObjectModel = null;
        try {
            // Same steps as the file variant, but the XML is read from the buffer.
            aDynObjectModel = NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(buffer);
            return createConfigFromModel(aDynObjectModel);
        }
        catch (NdDynObjModelXMLException mxe) {
            throw new NdRepositoryConfigException(mxe);
        }
        catch (RuntimeException re) {
            throw new NdRepositoryConfigException(re);
        }
    }

    /**
     * Private method: creates the config object from the DynObject model.
     *
     * @return  An <b><code>NdBaseRepositoryConfig</code></b>
     */
    private NdBaseRepositoryConfig createConfigFromModel(NdDynObjModel dynObjectModel) throws NdRepositoryConfigException {
        NdBaseRepositoryConfig repoConfig = null;
        try {
            NdDynObjObject[] dynObjs = dynObjectModel.getDynObjObjects();
            for (int i = 0; i < dynObjs.length; i++) {
                // Because of the break below, only the first matching object is used; a class name
                // such as NdBaseRepositoryConfig matches the suffix. With no match, the method
                // returns null.
                if (dynObjs[i].getDynObjClass().getName().endsWith("BaseRepositoryConfig")) {
                    // Defaults to false here, unlike the constructor's true, when the property is
                    // absent or holds neither a String nor a Boolean.
                    boolean allowUnusedValues = false;
                    if (dynObjs[i].getDynObjClass().lookupProperty(NdBaseRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME) != null) {
                        Object allowValue = getPropertyValue(dynObjs[i],NdBaseRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME);
                        if (allowValue instanceof String) {
                            // Boolean.valueOf gives true only for "true" in any letter case, so
                            // "TRUE" yields true while "yes" or "1" yields false.
                            allowUnusedValues = Boolean.valueOf((String)allowValue).booleanValue();
                        }
                        else if (allowValue instanceof Boolean) {
                            allowUnusedValues = ((Boolean)allowValue).booleanValue();
                        }
                    }
                    // Set on the loader before create so that it applies while this object is
                    // built; the value stays on the shared loader after the call returns.
                    setAllowUnusedValues(allowUnusedValues);
                    repoConfig = (NdBaseRepositoryConfig)create(dynObjs[i]);
                    break;
                }
            }
            return repoConfig;
        }
        catch (InvocationTargetException ite) {
            throw new NdRepositoryConfigException(ite);
        }
        catch (IllegalAccessException ae) {
            throw new NdRepositoryConfigException(ae);
        }
        catch (InstantiationException ie) {
            throw new NdRepositoryConfigException(ie);
        }
        catch (IntrospectionException ie) {
            throw new NdRepositoryConfigException(ie);
        }
        catch (ClassNotFoundException cnfe) {
            throw new NdRepositoryConfigException(cnfe);
        }
    }

    /**
     * Set on the first call to getDefaultRepositoryConfigLoader.
     */
    private static NdBaseRepositoryConfigLoader defaultInstance = null;
}
