/*
 * Saves a NdSmartFormsApplicationConfig as a UTF-8 XML file. write builds the file path and calls
 * createXmlDocument, which asks the config for its NdDynObjObject; that object comes back through
 * this same shared writer. createXmlDocument then wraps the object in a new one-object model and
 * has the default XML factory render it to a string, which write streams out to the file.
 */
package com.quarilix.smartforms.config;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class NdSmartFormsApplicationConfigWriter extends NdDynObjConfigWriter {
  
  private static NdSmartFormsApplicationConfigWriter instance;
  private static final String encoding = "UTF8";

  public static NdSmartFormsApplicationConfigWriter getDefaultServiceConfigWriter() {
    
    if (instance == null) {
      instance = new NdSmartFormsApplicationConfigWriter();
    }
    return instance;
  }
  
  public void write(NdSmartFormsApplicationConfig env, String targetDir) 
      throws IOException  {
    
    // For example, target directory "out" and config file name "app.xml" give "out/app.xml" on
    // systems whose separator is '/'.
    String location = targetDir + File.separator + env.getConfigFileName();
    
    String buffer = createXmlDocument(env);
    // FileOutputStream creates the file or truncates an existing one, so each write replaces the
    // previous contents.
    BufferedWriter bWriter = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(location), encoding));
    bWriter.write(buffer, 0, buffer.length());
    bWriter.close();
  }
  
  private String createXmlDocument(NdSmartFormsApplicationConfig config) {

    // Get the NdDynObjObject to write
    NdDynObjObject obj = config.writeResource();
    // Create the NdDynObjModel
    NdDynObjModel model = new NdDynObjModel();
    // Add the object to be written
    model.addDynObjObject(obj);
		// Get the default factory for creating the XML document
		NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory.getDefaultFactory();
		// Return the String representation of the XML document
    return factory.newXMLDocumentFromDynObjectModel(model, null);
  } 
  
}
