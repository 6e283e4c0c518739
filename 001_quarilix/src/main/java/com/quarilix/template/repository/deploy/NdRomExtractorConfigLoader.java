/*
 * Turns XML text into an NdRomExtractorConfig using the dynamic-object framework. A load call
 * parses the XML into an NdDynObjModel with the default XML factory, then buildConfig walks the
 * model's objects and creates the first whose class name ends in RomExtractorConfig. The
 * constructors register the package prefix, the tag-to-class table and the table of classes
 * without a compat read-resource method, and they allow unused values; buildConfig switches that
 * off just before creating the root. Because that flag is instance state changed during a load,
 * both load methods are synchronized. Every failure reaches the caller as an NdRomConfigException.
 */
package com.quarilix.template.repository.deploy;

import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.template.repository.config.NdRomConfigException;
import com.quarilix.util.NdClassLoadingContext;

import java.util.Hashtable;

/**
 * Loads an NdRomExtractorConfig from its XML representation.
 */
public class NdRomExtractorConfigLoader extends NdDynObjConfigLoader {

    /**
     * Passed to setClassSearchPrefixes together with the two tables below.
     */
    private static final String[] packagePrefixes = {
            "com.quarilix.template.repository.deploy.Nd",};

    /**
     * Built once per class load; each row pairs a fully qualified class name with the XML tag
     * listed beside it, such as RomExtractorConfig for NdRomExtractorConfig.
     */
    private static final Hashtable tagToClassNames =
            NdDynObjConfigLoader
                    .createTagToClassNameTable(new String[][]{
                            {"com.quarilix.template.repository.deploy.NdPromManagementPropertyClause",
                                    "PromManagementPropertyClause"},
                            {"com.quarilix.template.repository.deploy.NdRomExtractorConfig",
                                    "RomExtractorConfig"},
                            {"com.quarilix.template.repository.deploy.NdPromItemFilterConfig",
                                    "PromItemFilterConfig"},
                            {"com.quarilix.template.repository.deploy.NdRomExtractorFactory",
                                    "RomExtractorFactory"},
                            {"com.quarilix.template.repository.deploy.NdPromEntityFilterConfig",
                                    "PromEntityFilterConfig"},
                            {"com.quarilix.template.repository.deploy.NdRomExtractorFilterConfig",
                                    "RomExtractorFilterConfig"},
                            {"com.quarilix.template.repository.deploy.NdRomExtractorFilterFactory",
                                    "RomExtractorFilterFactory"},});

    /**
     * Names the classes that the base loader is told have no compat read-resource method.
     */
    private static final Hashtable noCompatReadResourceClassNames =
            NdDynObjConfigLoader
                    .createClassHasNoCompatReadResourceMethodTable(new String[]{
                            "com.quarilix.template.repository.query.NdRomQueryFactory",
                            "com.quarilix.template.repository.deploy.NdRomExtractorFactory",
                            "com.quarilix.dynobj.NdClasspathConfig",
                            "com.quarilix.dynobj.NdReferencedAssemblyConfig",
                            "com.quarilix.dynobj.NdAssemblyConfig",
                            "com.quarilix.template.repository.deploy.NdRomExtractorFilterFactory",});

    /**
     * Shared by every caller that passes no loading context; created lazily under the class lock
     * in getDefaultRomExtractorConfigLoader.
     */
    private static NdRomExtractorConfigLoader defaultLoader;

    protected NdRomExtractorConfigLoader() {
        this(null);
    }

    protected NdRomExtractorConfigLoader(NdClassLoadingContext loader) {
        super(loader);

        // The tables must be in place before load runs, since creating objects from the model
        // depends on them.
        setClassSearchPrefixes(packagePrefixes, tagToClassNames,
                noCompatReadResourceClassNames);

        // Unused values are allowed until the root config object is created.
        setAllowUnusedValues(true);
    }

    /**
     * Searches the given dynamic object model for an object whose class name
     * ends with 'RomExtractorConfig' and creates the first one found.
     * 
     * @param model The object model to use.
     * @return The first RomExtractorConfig object found in the model.
     * @throws NdRomConfigException If no RomExtractorConfig object can be found
     *             or if an unexpected exception occurs.
     */
    private NdRomExtractorConfig buildConfig(NdDynObjModel model)
            throws NdRomConfigException {
        NdRomExtractorConfig result = null;
        try {
            NdDynObjObject[] objs = model.getDynObjObjects();
            for (int i = 0; i < objs.length; ++i) {
                final String tail = "RomExtractorConfig";
                // Only the suffix is compared, so the first object whose class name ends with
                // RomExtractorConfig wins and any later match is ignored.
                if (objs[i].getDynObjClass().getName().endsWith(tail)) {
                    // Switched off immediately before creating the root object, so the root and
                    // whatever it builds are checked strictly for unused values.
                    setAllowUnusedValues(false);
                    result = (NdRomExtractorConfig) create(objs[i]);
                    break;
                }
            }
        } catch (Exception e) {
            // Covers errors from reading the model and from create, including a ClassCastException
            // if the matched object is not an NdRomExtractorConfig.
            throw new NdRomConfigException(e);
        }

        // Reached when no object in the model has a matching class name, including an empty model.
        if (result == null) {
            throw new NdRomConfigException(NdStrings
                    .getString("UnableToLoadRepositoryConfiguration"));
        }

        return result;
    }

    public static NdRomExtractorConfigLoader getDefaultRomExtractorConfigLoader() {
        return getDefaultRomExtractorConfigLoader(null);
    }

    public static NdRomExtractorConfigLoader getDefaultRomExtractorConfigLoader(
            NdClassLoadingContext loadingContext) {
        // A null context returns the shared instance, created at most once because the null check
        // and assignment both sit inside the class lock; a non-null context gets a new, uncached
        // loader on each call.
        if (loadingContext == null) {
            synchronized (NdRomExtractorConfigLoader.class) {
                if (defaultLoader == null) {
                    defaultLoader = new NdRomExtractorConfigLoader();
                }

                return defaultLoader;
            }
        }

        return new NdRomExtractorConfigLoader(loadingContext);
    }

    /**
     * An NdRomConfigException thrown by buildConfig is also caught here and wrapped in another
     * NdRomConfigException, so callers may find the root cause one level deeper.
     */
    public synchronized NdRomExtractorConfig load(String xml)
            throws NdRomConfigException {
        NdRomExtractorConfig result = null;
        try {
            NdDynObjModel model = NdDynObjModelXMLFactory.getDefaultFactory()
                    .newDynObjectModelFromXML(xml);

            result = buildConfig(model);
        } catch (Exception e) {
            throw new NdRomConfigException(e);
        }

        return result;
    }

    /**
     * Loads a configuration object using the given string buffer.
     * 
     * @see #load(String)
     */
    public synchronized NdRomExtractorConfig load(StringBuffer xml)
            throws NdRomConfigException {
        // Follows the same parse-then-build path as the String overload; only the XML source type
        // differs.
        NdRomExtractorConfig result = null;
        try {
            NdDynObjModel model = NdDynObjModelXMLFactory.getDefaultFactory()
                    .newDynObjectModelFromXML(xml);

            result = buildConfig(model);
        } catch (Exception e) {
            throw new NdRomConfigException(e);
        }

        return result;
    }
}
