/*
 * Turns an NdRepositoryConfig into XML: the config writes itself to a DynObj, that object is
 * placed alone in a new model, and the model is rendered as an XML string. If a non-empty path is
 * given, the same text is also written to that file in UTF8. The XML is returned either way, and
 * any failure comes back as NdRepositoryConfigException.
 */
package com.quarilix.repository.config.legacy;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;
import com.quarilix.repository.config.NdRepositoryConfigException;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class NdRepositoryConfigWriter
        extends NdDynObjConfigWriter {

    public NdRepositoryConfigWriter() {
    }

    /**
     * Created lazily on first call and then shared.
     */
    public static NdRepositoryConfigWriter getDefaultRepositoryConfigWriter() {
        if (defaultRepositoryConfigWriter != null) {
            return defaultRepositoryConfigWriter;
        }
        defaultRepositoryConfigWriter = new NdRepositoryConfigWriter();
        return defaultRepositoryConfigWriter;
    }

    public String save(
            String sourceFilePathName, NdRepositoryConfig repositoryConfig)
            throws NdRepositoryConfigException {
        try {
            // Uses the config's own writeResource, so the property set comes from
            // NdBaseRepositoryConfigWriter.
            NdDynObjObject dynObjObject = repositoryConfig.writeResource();

            NdDynObjModelXMLFactory xmlFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel dynObjModel = new NdDynObjModel();
            dynObjModel.addDynObjObject(dynObjObject);
            String xmlBuffer =
                xmlFactory.newXMLDocumentFromDynObjectModel(
                    dynObjModel, null);
            // A null or empty path skips the file, and the caller only gets the XML string.
            if (sourceFilePathName != null &&
                    sourceFilePathName.length() > 0) {
                BufferedWriter bufferedWriter = null;
                bufferedWriter =
                    new BufferedWriter(
                        new OutputStreamWriter(
                            new FileOutputStream(sourceFilePathName),
                            UTF8_ENCODING));
                bufferedWriter.write(xmlBuffer, 0, xmlBuffer.length());
                // Closing flushes the buffered writer; without it the file could stay empty or be
                // cut short.
                bufferedWriter.close();
            }
            return xmlBuffer;
        }
        catch (Exception exception) {
            throw new NdRepositoryConfigException(exception);
        }
    }

    private static NdRepositoryConfigWriter defaultRepositoryConfigWriter =
         null;
    /**
     * Java's name for the UTF-8 charset, passed to OutputStreamWriter.
     */
    private static final String UTF8_ENCODING = "UTF8";

}
