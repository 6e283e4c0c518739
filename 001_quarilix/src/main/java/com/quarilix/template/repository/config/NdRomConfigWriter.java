/*
 * Turns an NdRomConfig back into XML and returns it as a string, optionally also writing it to a
 * file. getRepositoryConfigData does the conversion, and save reuses it before writing.
 */
package com.quarilix.template.repository.config;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

public class NdRomConfigWriter extends NdDynObjConfigWriter {

    /**
     * Lazily created shared writer; unlike the loader, it takes no class loading context.
     */
    private static NdRomConfigWriter defaultInstance;

    /** internal encoding name */
    private static final String encodingName = "UTF8";

    /**
     *  Get the default instance of this class
     */
    public static NdRomConfigWriter getDefaultRomConfigWriter() {
        if (defaultInstance != null) {
            return defaultInstance;
        }
        defaultInstance = new NdRomConfigWriter();
        return defaultInstance;
    }

    /**
     * Writes the XML as UTF-8 (UTF8 is Java's alias for that charset) to the named file, replacing
     * any existing content, and returns the same string. Any failure, including I/O, comes back as
     * NdRomConfigException.
     */
    public String save(String fileName, NdRomConfig romConfig) throws NdRomConfigException {
        try {
            String data = getRepositoryConfigData(romConfig);
            String ret = null;
            FileOutputStream out = null;
            BufferedWriter bfout = null;
            out = new FileOutputStream(fileName);
            bfout = new BufferedWriter(new OutputStreamWriter(out, encodingName));
            bfout.write(data, 0, data.length());
            ret = data;
            bfout.close();
            return ret;
        } catch (Exception e) {
            throw new NdRomConfigException(e);
        }
    }

    /**
     * The config's writeResource yields one dynamic object, which becomes the only object of a new
     * model before the default factory renders it as an XML document.
     */
    public String getRepositoryConfigData(NdRomConfig romConfig) throws NdRomConfigException {
        try {
            NdDynObjObject dynObj = romConfig.writeResource();
            NdDynObjModelXMLFactory modelFactory = NdDynObjModelXMLFactory.getDefaultFactory();
            NdDynObjModel configModel = new NdDynObjModel();
            configModel.addDynObjObject(dynObj);
            return modelFactory.newXMLDocumentFromDynObjectModel(configModel, null);
        } catch (Exception e) {
            throw new NdRomConfigException(e);
        }
    }

}
