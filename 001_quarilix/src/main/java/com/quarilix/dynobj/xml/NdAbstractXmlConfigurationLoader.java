/*
 * Builds one configuration object from an XML document. Each loadInternal overload parses its
 * source into a model with the default XML factory, and loadFromModel builds the first top-level
 * object that isRoot accepts. Parse failures become NdDynObjConfigException. Only a location that
 * is a file or URL, not inline text, sets the base folder. instantiate later passes that folder to
 * each file path consumer it creates, so the base path is loader state shared across the objects
 * of a load.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.dynobj.NdDynObjConfigLoader;
import com.quarilix.dynobj.NdDynObjFilePathConsumer;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.util.NdClassLoadingContext;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;

/**
 * Loads the configuration object an XML document describes: the first top level object whose
 * class name ends with one of the root suffixes (any object when no suffix is set). When loaded
 * from a file, the file path consumers it builds are told the folder of that file.
 */
public class NdAbstractXmlConfigurationLoader extends NdDynObjConfigLoader {
    /**
     * Empty means every top-level object qualifies as the root.
     */
    private String[] rootSuffixes = new String[0];

    protected NdAbstractXmlConfigurationLoader() {
    }

    /**
     * Creates a loader derived from the given one (see NdDynObjConfigLoader).
     */
    protected NdAbstractXmlConfigurationLoader(NdDynObjConfigLoader parentLoader) {
        super(parentLoader);
    }

    protected NdAbstractXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
        super(classLoadingContext);
    }

    public void setRootSuffixes(String[] rootSuffixes) {
        // Cloned so that later changes to the caller's array do not alter the suffixes. null
        // clears them.
        this.rootSuffixes = rootSuffixes != null ? rootSuffixes.clone() : new String[0];
    }

    /**
     * Loads from the file or URL named, or from the XML text given.
     *
     * @return the configuration object, or null when the document holds none
     */
    protected Object loadInternal(String location) throws NdDynObjConfigException {
        // Inline XML text has no folder, so the base path is set only for a file or URL. The other
        // overloads leave whatever base path the loader already holds.
        if (!NdDynObjModelXMLFactory.isXmlText(location)) {
            setBaseFilePath(extractBaseFilePath(location));
        }
        try {
            return loadFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(location));
        }
        catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e.getMessage(), e);
        }
    }

    protected Object loadInternal(StringBuffer xml) throws NdDynObjConfigException {
        try {
            return loadFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml));
        }
        catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e.getMessage(), e);
        }
    }

    protected Object loadInternal(Reader xml) throws NdDynObjConfigException {
        try {
            return loadFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml));
        }
        catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e.getMessage(), e);
        }
    }

    protected Object loadInternal(InputStream xml) throws NdDynObjConfigException {
        try {
            return loadFromModel(NdDynObjModelXMLFactory.getDefaultFactory().newDynObjectModelFromXML(xml));
        }
        catch (NdDynObjModelXMLException e) {
            throw new NdDynObjConfigException(e.getMessage(), e);
        }
    }

    /**
     * Only the first matching object is built, and later matches are ignored.
     */
    private Object loadFromModel(NdDynObjModel model) throws NdDynObjConfigException {
        NdDynObjObject[] dynObjs = model.getDynObjObjects();
        for (int i = 0; i < dynObjs.length; i++) {
            if (isRoot(dynObjs[i].getDynObjClass().getName())) {
                try {
                    return create(dynObjs[i]);
                }
                catch (Exception e) {
                    // Every failure, runtime ones included, is reported with the class name of the
                    // object that failed.
                    throw new NdDynObjConfigException(NdStrings.format("CouldNotBuildConfiguration", dynObjs[i].getDynObjClass().getName()), e);
                }
            }
        }
        // No top-level object matched, or the document had none.
        return null;
    }

    private boolean isRoot(String className) {
        if (rootSuffixes.length == 0) {
            return true;
        }
        for (int i = 0; i < rootSuffixes.length; i++) {
            // A case-sensitive suffix test: the suffix Config accepts RepositoryConfig but not
            // Repositoryconfig.
            if (className.endsWith(rootSuffixes[i])) {
                return true;
            }
        }
        return false;
    }

    /**
     * Also tells a file path consumer the folder of the configuration file, when there is one.
     */
    protected Object instantiate(NdDynObjObject dynObj, Class beanClass)
        throws ClassNotFoundException, InstantiationException, IllegalAccessException {
        Object bean = super.instantiate(dynObj, beanClass);
        // With no base path, a file path consumer is created without being told a folder.
        if (bean instanceof NdDynObjFilePathConsumer && getBaseFilePath() != null) {
            try {
                ((NdDynObjFilePathConsumer) bean).updateBaseFilePath(getBaseFilePath());
            }
            catch (IOException e) {
                // IOException is not in this method's throws clause, so it is wrapped in an
                // unchecked exception.
                throw new NdConfigurationRuntimeException(e);
            }
        }
        return bean;
    }
}
