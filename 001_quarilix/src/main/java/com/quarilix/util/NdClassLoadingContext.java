package com.quarilix.util;

import java.io.InputStream;
import java.net.URL;

/**
 * The place from which the program loads the classes and resources of a project, a
 * repository connection or an engine: a class path of its own, under a parent.
 */
public interface NdClassLoadingContext
{
    /**
     * Loads the class of the given name.
     */
    Class classForName(String className) throws ClassNotFoundException;

    /**
     * Finds a resource by its path, or returns null.
     */
    URL getResource(String name);

    /**
     * Opens a resource by its path, or returns null.
     */
    InputStream getResourceAsStream(String name);
}
