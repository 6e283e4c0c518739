package com.quarilix.util;

import java.io.IOException;
import java.net.URL;

/**
 * A class loading context whose class path can be extended by entries (folders, archives or
 * URLs) after it was made.
 */
public interface NdExtensibleClassLoadingContext extends NdClassLoadingContext
{
    /**
     * Adds the entries to the class path. A folder or archive that does not exist is an error.
     */
    void addClasspathEntries(String[] entries) throws IOException;

    /**
     * Returns the entries added so far, in the order they were added.
     */
    String[] getClasspathEntries();

    /**
     * Drops all added entries; classes loaded from them are no longer seen.
     */
    void resetClasspathEntries();

    /**
     * Returns the URLs of the added entries.
     */
    URL[] getURLs();
}
