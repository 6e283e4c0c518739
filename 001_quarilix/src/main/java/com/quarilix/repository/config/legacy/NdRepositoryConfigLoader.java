/*
 * Parses repository configuration XML into a DynObj model. It creates the first object whose class
 * name ends in "RepositoryConfig", and accepts either an NdRepositoryConfig or an
 * NdBaseRepositoryConfig that supplies one. If that path fails in any way, both load variants
 * retry with NdBaseRepositoryConfigLoader. The loader keeps state between steps: the base file
 * path set before creation is pushed by instantiate into each NdDynObjFilePathConsumer it creates,
 * and the unused-values flag is set before each create call. The load methods are synchronized on
 * the shared instance for that reason.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdConfigurationRuntimeException;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.config.NdRepositoryConfigException;

import java.beans.IntrospectionException;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;

public class NdRepositoryConfigLoader extends NdDynObjConfigLoader {

    /**
     * Protected so that instances come from getDefaultRepositoryConfigLoader or from subclasses.
     */
    protected NdRepositoryConfigLoader() {
        // Short class names in the XML are completed with these package-plus-"Nd" prefixes. For
        // example, RepositoryConfig with the legacy prefix gives
        // com.quarilix.repository.config.legacy.NdRepositoryConfig.
        setClassSearchPrefixes(
            new String[] {
             "com.quarilix.scm.config.Nd",
             "com.quarilix.repository.base.Nd",
             "com.quarilix.repository.config.legacy.Nd",
             "com.quarilix.repository.config.Nd",
             "com.quarilix.repository.file.Nd",
             "com.quarilix.repository.jdbc.Nd",
             "com.quarilix.repository.jndi.Nd",
             "com.quarilix.repository.url.Nd",
             "com.quarilix.repository.rmi.Nd"
        });
        // Only the starting value; loadConfigFromModel resets the flag for each matching object
        // before creating it.
        setAllowUnusedValues(true);
    }

    /**
     * Created lazily on first call and then shared by all callers.
     */
    public static NdRepositoryConfigLoader getDefaultRepositoryConfigLoader() {
        if (defaultRepositoryConfigLoader != null) {
            return defaultRepositoryConfigLoader;
        }
        defaultRepositoryConfigLoader = new NdRepositoryConfigLoader();
        return defaultRepositoryConfigLoader;
    }

    /**
     * Parses the file, records its base path, and builds the config. Any exception along the way,
     * including the null-result exception below, switches to the base loader on the same path. A
     * RuntimeException from that fallback is wrapped in NdRepositoryConfigException.
     */
    public synchronized NdRepositoryConfig load(String filePathName)
        throws NdRepositoryConfigException {
        NdDynObjModel dynObjModel = null;
        NdRepositoryConfig returnRepositoryConfig;
        try {
            dynObjModel =
                NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(filePathName);
            // Must come before loadConfigFromModel, because instantiate reads getBaseFilePath for
            // every object it creates.
            setBaseFilePath(extractBaseFilePath(filePathName));
            returnRepositoryConfig = loadConfigFromModel(dynObjModel);
            // Null means no object matched or the created object had neither accepted type. The
            // exception thrown here is caught just below and leads to the fallback.
            if (returnRepositoryConfig == null) {
                throw new NdRepositoryConfigException(
                    NdStrings.format(
                        "FailedLoadingBaseRepositoryConfigurationFrom",
                        filePathName));
            }
        }
        catch (Exception repositoryConfigException) {
            try {
                NdBaseRepositoryConfig otherBaseRepositoryConfig =
                    baseRepositoryConfigLoader.load(filePathName);
                if (otherBaseRepositoryConfig == null) {
                    throw new NdRepositoryConfigException(
                        NdStrings.format("FailedLoadingRepositoryConfigurationFrom", filePathName),
                        repositoryConfigException);
                }
                returnRepositoryConfig =
                    otherBaseRepositoryConfig.getRepositoryConfig();
            }
            catch (RuntimeException runtimeException) {
                throw new NdRepositoryConfigException(runtimeException);
            }
        }
        return returnRepositoryConfig;
    }

    /**
     * Same flow as the file variant, but it sets no base file path, so file path consumers receive
     * whatever getBaseFilePath currently holds. A null result is returned as is instead of
     * triggering the fallback.
     */
    public synchronized NdRepositoryConfig load(StringBuffer configBuffer) throws NdRepositoryConfigException {
        NdDynObjModel dynObjModel = null;
        NdRepositoryConfig returnRepositoryConfig;
        try {
            dynObjModel =
                NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(configBuffer);
            returnRepositoryConfig = loadConfigFromModel(dynObjModel);
        }
        catch (Exception repositoryConfigException) {
            try {
                NdBaseRepositoryConfig otherBaseRepositoryConfig =
                    baseRepositoryConfigLoader.load(configBuffer);
                if (otherBaseRepositoryConfig == null) {
                    throw new NdRepositoryConfigException(NdStrings.get("FailedLoadingRepositoryConfiguration"));
                }
                returnRepositoryConfig = otherBaseRepositoryConfig.getRepositoryConfig();
            }
            catch (RuntimeException runtimeException) {
                throw new NdRepositoryConfigException(runtimeException);
            }
        }
        return returnRepositoryConfig;
    }

    /**
     * Scans the model's objects in order and handles only the first whose class name ends in
     * "RepositoryConfig". Both "RepositoryConfig" and "BaseRepositoryConfig" match. The break
     * means later objects are never looked at, even if this one yields null.
     */
    private NdRepositoryConfig loadConfigFromModel(NdDynObjModel dynObjModel)
            throws NdRepositoryConfigException {
        NdRepositoryConfig returnRepositoryConfig = null;
        try {
            NdDynObjObject[] dynObjObject = dynObjModel.getDynObjObjects();
            for (int i = 0; i < dynObjObject.length; i++) {
                if (dynObjObject[i].getDynObjClass().getName()
                        .endsWith("RepositoryConfig")) {
                    // The default is false for each matching object, which overrides the
                    // constructor's true.
                    boolean allowUnusedValues = false;
                    if (dynObjObject[i].getDynObjClass().lookupProperty(
                            NdRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME) != null) {
                        Object propertyValue =
                            getPropertyValue(
                                dynObjObject[i],
                                NdRepositoryConfig.ALLOW_UNUSED_VALUES_PROPERTY_NAME);
                        // A String is parsed by Boolean: "true" in any case gives true, and "yes"
                        // gives false. Values of other types leave the flag false.
                        if (propertyValue instanceof String) {
                            allowUnusedValues = (new Boolean((String)propertyValue)).booleanValue();
                        }
                        else if (propertyValue instanceof Boolean) {
                            allowUnusedValues = ((Boolean)propertyValue).booleanValue();
                        }
                    }
                    // Set before create so that the creation step honours it. The value stays on
                    // the shared loader until the next load changes it.
                    setAllowUnusedValues(allowUnusedValues);
                    Object instantiatedObject =
                        create(dynObjObject[i]);
                    // Either type is accepted. Any other result leaves the return value null.
                    if (instantiatedObject instanceof NdRepositoryConfig) {
                        returnRepositoryConfig =
                            (NdRepositoryConfig)instantiatedObject;
                    }
                    else if (instantiatedObject instanceof NdBaseRepositoryConfig) {
                        returnRepositoryConfig =
                            ((NdBaseRepositoryConfig)instantiatedObject).getRepositoryConfig();
                    }
                    break;
                }
            }
        }
        catch (InvocationTargetException invocationTargetException) {
            throw new NdRepositoryConfigException(invocationTargetException);
        }
        catch (IllegalAccessException illegalAccessException) {
            throw new NdRepositoryConfigException(illegalAccessException);
        }
        catch (InstantiationException instantiationException) {
            throw new NdRepositoryConfigException(instantiationException);
        }
        catch (IntrospectionException introspectionException) {
            throw new NdRepositoryConfigException(introspectionException);
        }
        catch (ClassNotFoundException classNotFoundException) {
            throw new NdRepositoryConfigException(classNotFoundException);
        }
        return returnRepositoryConfig;
    }

    /**
     * Runs for every object the superclass creates. File path consumers get the loader's current
     * base path right after construction. IOException is turned into the unchecked
     * NdConfigurationRuntimeException because this signature cannot declare it.
     */
    protected Object instantiate(final NdDynObjObject dynObj,
    		final Class c)
	throws ClassNotFoundException,
    		InstantiationException, IllegalAccessException {
        final Object instantiatedObject = super.instantiate(dynObj, c);
        if (instantiatedObject instanceof NdDynObjFilePathConsumer) {
            try {
                ((NdDynObjFilePathConsumer)instantiatedObject).updateBaseFilePath(getBaseFilePath());
            }
            catch (IOException ioException) {
                throw new NdConfigurationRuntimeException(ioException);
            }
        }
        return instantiatedObject;
    }
    
    private static NdRepositoryConfigLoader defaultRepositoryConfigLoader =
         null;

    /**
     * Set up when the class initializes. Both load variants use it as the fallback.
     */
    private static NdBaseRepositoryConfigLoader baseRepositoryConfigLoader =
        NdBaseRepositoryConfigLoader.getDefaultRepositoryConfigLoader();

}
