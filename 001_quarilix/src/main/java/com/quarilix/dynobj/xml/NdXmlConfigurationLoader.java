/*
 * Public entry point for loading configuration objects from XML text held in a buffer. Instances
 * come from the static factory method, each bound to one class loading context. load delegates to
 * the inherited loadInternal and turns every outcome other than a non-null object into
 * NdConfigurationException.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigException;
import com.quarilix.util.NdClassLoadingContext;

/**
 * Loads the configuration object of an XML document whatever its class, from the classes under
 * the search prefixes its caller adds.
 */
public class NdXmlConfigurationLoader extends NdAbstractXmlConfigurationLoader {
    protected NdXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
        super(classLoadingContext);
    }

    /**
     * Returns a new loader that loads classes through the given context.
     */
    public static NdXmlConfigurationLoader getXmlConfigurationLoader(NdClassLoadingContext classLoadingContext) {
        return new NdXmlConfigurationLoader(classLoadingContext);
    }

    /**
     * Loads the configuration object of the XML text held in the buffer.
     *
     * @throws NdConfigurationException if the text is no valid document or describes no object
     *         that can be built
     */
    public synchronized Object load(StringBuffer xml) throws NdConfigurationException {
        // The method is synchronized on the loader, so one loader runs at most one load at a time.
        Object result;
        try {
            result = loadInternal(xml);
        }
        catch (NdDynObjConfigException e) {
            // A configuration exception keeps its own message, while any other runtime failure
            // gets the generic message; both keep their cause.
            throw new NdConfigurationException(e.getMessage(), e);
        }
        catch (RuntimeException e) {
            throw new NdConfigurationException(NdStrings.get("FailedLoadingConfiguration"), e);
        }
        // A null result without an exception is also reported as a failure, so callers never
        // receive null.
        if (result == null) {
            throw new NdConfigurationException(NdStrings.get("FailedLoadingConfiguration"));
        }
        return result;
    }
}
