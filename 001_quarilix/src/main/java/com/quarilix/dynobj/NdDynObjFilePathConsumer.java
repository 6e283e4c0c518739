package com.quarilix.dynobj;

import java.io.IOException;

/**
 * A configuration object that resolves relative file paths against the folder of the
 * configuration file it was loaded from.
 */
public interface NdDynObjFilePathConsumer {
    /**
     * Receives the folder of the configuration file, ending with a file separator.
     */
    void updateBaseFilePath(String baseFilePath) throws IOException;
}
