package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.config.NdRepositoryConfigException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * Class used to persist a NdBaseRepositoryConfig into a disk file.
 */

public class NdBaseRepositoryConfigWriter extends NdDynObjConfigWriter {

    /**
     * Creates the default instance configuration writer.
     *
     * @return The default configuration writer
     */
    public static NdBaseRepositoryConfigWriter getDefaultRepositoryConfigWriter() {
        // Created on the first call and reused afterwards.
        if (defaultInstance != null) {
            return defaultInstance;
        }
        defaultInstance = new NdBaseRepositoryConfigWriter();
        return defaultInstance;
    }

    /**
     * Saves a configuration to disk.
     *
     * @param fileName The name of the file to save.
     * @param baseRepositoryConfig The configuration to save.
     * @return The XML document of the configuration.
     * @throws com.quarilix.repository.config.NdRepositoryConfigException
     *          If there is a problem writing the configuration.
     */
    public String save(final String fileName, NdBaseRepositoryConfig baseRepositoryConfig) throws NdRepositoryConfigException {
        try {
            // The config becomes a single dynamic object, which is placed in a new one-object
            // model before being turned into XML.
            NdDynObjObject dynObjObject = baseRepositoryConfig.writeResource();
            NdDynObjModelXMLFactory DynObjectModelXMLFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel dynObjectModel = new NdDynObjModel();
            dynObjectModel.addDynObjObject(dynObjObject);
            String xmlFile = DynObjectModelXMLFactory.newXMLDocumentFromDynObjectModel(dynObjectModel, null);

            // With a null or empty file name nothing is written, and only the XML text is
            // returned.
            if (fileName != null && fileName.length() > 0) {
                BufferedWriter out = null;
                // Replaces any existing file content and writes the text in UTF-8.
                out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(fileName), UTF8_ENCODING));
                out.write(xmlFile, 0, xmlFile.length());
                out.close();
            }
            return xmlFile;
        } catch (Exception e) {
            throw new NdRepositoryConfigException(e);
        }
    }

    private static NdBaseRepositoryConfigWriter defaultInstance;
    private static final String UTF8_ENCODING = "UTF8";
}
