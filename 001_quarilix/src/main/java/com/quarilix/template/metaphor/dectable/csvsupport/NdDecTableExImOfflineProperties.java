/*
 * Loads a properties file from the path given at construction and answers key lookups from it. A
 * FileNotFoundException or IOException during loading is rethrown as
 * NdDecTableExImOfflineException carrying only the original message, so a constructed instance
 * always holds the loaded properties.
 */
package com.quarilix.template.metaphor.dectable.csvsupport;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;

public class NdDecTableExImOfflineProperties {
    private String filePath;
    private Properties properties;

    NdDecTableExImOfflineProperties(String thisFilePath) throws NdDecTableExImOfflineException {
        filePath = thisFilePath;

        properties = new Properties();
        BufferedInputStream stream;
        
        try {
            stream = new BufferedInputStream(new FileInputStream(filePath));
            properties.load(stream);
        }
        catch (FileNotFoundException fex) {
            throw new NdDecTableExImOfflineException(fex.getMessage());
        }
        catch (IOException iEx) {
            throw new NdDecTableExImOfflineException(iEx.getMessage());
        }
    }

    /**
     * Returns null when the key is not in the loaded file.
     */
    public String getProperty(String key) {
        return properties.getProperty(key);
    }
}
