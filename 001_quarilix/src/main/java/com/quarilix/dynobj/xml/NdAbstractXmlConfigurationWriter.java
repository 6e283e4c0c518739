/*
 * Turns a configuration object into an XML document and, if asked, stores it in a file. The
 * one-argument saveInternal gets a dynamic object for the configuration, choosing one of three
 * routes by the object's type. It makes that object the single top-level object of a new model and
 * hands the model to the default XML factory. The two-argument forms both build on it, and one of
 * them also writes the text to a file. The class has no fields, so nothing is kept between calls.
 */
package com.quarilix.dynobj.xml;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjConfigurationItem;
import com.quarilix.dynobj.NdDynObjConfigItem;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;

import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;

/**
 * Writes a configuration object as an XML document in UTF-8, the form its loader reads back.
 */
public class NdAbstractXmlConfigurationWriter extends NdDynObjConfigWriter {
    protected NdAbstractXmlConfigurationWriter() {
    }

    /**
     * Creates a writer for configuration objects that reach it through the given writer. A
     * writer keeps no state, so the given one needs no keeping.
     */
    protected NdAbstractXmlConfigurationWriter(NdDynObjConfigWriter writer) {
    }

    /**
     * Returns the XML document of the object.
     */
    protected String saveInternal(Object configuration) throws Exception {
        NdDynObjObject dynObj;
        if (configuration instanceof NdDynObjConfigurationItem) {
            // Items of this kind receive this writer and build their dynamic object through their
            // own writeResource.
            dynObj = ((NdDynObjConfigurationItem) configuration).writeResource(this);
        }
        else if (configuration instanceof NdDynObjConfigItem) {
            dynObj = ((NdDynObjConfigItem) configuration).writeResource();
        }
        else {
            // Any other object goes to the inherited writeResource.
            dynObj = writeResource(configuration);
        }
        NdDynObjModel model = new NdDynObjModel();
        model.addDynObjObject(dynObj);
        // A null encoding makes the factory's XML declaration name UTF-8, which matches the
        // charset used for files below.
        return NdDynObjModelXMLFactory.getDefaultFactory().newXMLDocumentFromDynObjectModel(model, null);
    }

    /**
     * Writes the XML document of the object to the file, replacing its content, and returns it.
     * With a null or empty file name only the document is returned.
     */
    protected String saveInternal(String fileName, Object configuration) throws Exception {
        String xml = saveInternal(configuration);
        if (fileName != null && fileName.length() > 0) {
            // FileOutputStream truncates an existing file, and the explicit UTF-8 charset makes
            // the bytes agree with the declaration in the text.
            Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "UTF-8");
            try {
                out.write(xml);
            }
            finally {
                // Closing in finally releases the file even when the write fails, and the
                // exception still propagates.
                out.close();
            }
        }
        return xml;
    }

    /**
     * Returns the XML document of the object that the caller keeps in the given file. The
     * document does not depend on where it is kept.
     */
    protected String saveInternal(Object configuration, String fileName) throws Exception {
        return saveInternal(configuration);
    }
}
