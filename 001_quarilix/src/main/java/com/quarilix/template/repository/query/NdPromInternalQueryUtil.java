package com.quarilix.template.repository.query;

import com.quarilix.util.NdSystemProperties;

/**
 * Query utilities extending NdPromQueryUtil with verbose debug tracing.
 */
public class NdPromInternalQueryUtil extends NdPromQueryUtil {
    
    /**
     * Name of the system property that gates both trace methods. It is looked up anew on each
     * call, and this class never keeps its value.
     */
    private final static String DEBUG_PROPERTY_NAME = "nd.debugqueryverbose";
    /**
     * Prints the exception stack trace to stderr if the nd.debugqueryverbose system property is true
     */
    public static void verboseDbgTrace(Exception e) {
        if (NdSystemProperties.getBooleanSystemProperty(DEBUG_PROPERTY_NAME))
            e.printStackTrace();
    }
    
    /**
     * Outputs the message to stderr if the nd.debugqueryverbose system property is true
     */
    public static void verboseDbgTrace(String message) {
        if (NdSystemProperties.getBooleanSystemProperty(DEBUG_PROPERTY_NAME))
            System.err.println(message);
    }
}
