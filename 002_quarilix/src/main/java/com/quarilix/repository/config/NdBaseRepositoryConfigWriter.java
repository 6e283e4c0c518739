/*
 * Converts an NdBaseRepositoryConfig to XML and saves it to a file. save asks the config for its
 * dynamic object through writeResource, which itself uses this class's shared writer. It wraps
 * that object in a one-object model, renders the model to XML with the default factory, writes the
 * text as UTF-8 to fileName and returns the same XML string.
 */
package com.quarilix.repository.config;

import com.quarilix.dynobj.NdDynObjConfigWriter;
import com.quarilix.dynobj.NdDynObjModel;
import com.quarilix.dynobj.NdDynObjObject;
import com.quarilix.dynobj.xml.NdDynObjModelXMLFactory;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;

/**
 * The NdBaseRepositoryConfigWriter manages writing the NdBaseRepositoryConfig object
 * to an XML file.
 */
public class NdBaseRepositoryConfigWriter
    extends NdDynObjConfigWriter
{
  private static NdBaseRepositoryConfigWriter defaultWriter = null;
  /**
   * Java accepts "UTF8" as an alias for the UTF-8 charset in OutputStreamWriter.
   */
  private static final String UTF8_ENCODING = "UTF8";

  /**
   * The writer is created on the first call, and later calls return that same instance.
   */
  public static NdBaseRepositoryConfigWriter getDefaultRepositoryConfigWriter()
  {
    if (defaultWriter != null)
    {
      return defaultWriter;
    }
    defaultWriter = new NdBaseRepositoryConfigWriter();
    return defaultWriter;
  }

  public String save(String fileName,
                     NdBaseRepositoryConfig baseConfig)
      throws NdRepositoryConfigException
  {
    BufferedWriter outStream;
    String xmlFile = null;
    try
    {
      NdDynObjObject connCfg = baseConfig.writeResource();
      NdDynObjModelXMLFactory factory = NdDynObjModelXMLFactory
          .getDefaultFactory();
      NdDynObjModel objModel = new NdDynObjModel();
      objModel.addDynObjObject(connCfg);
      xmlFile = factory.newXMLDocumentFromDynObjectModel(objModel,
                                                         null);
      outStream = new BufferedWriter(new OutputStreamWriter(
          new FileOutputStream(fileName),
          UTF8_ENCODING));
      outStream.write(xmlFile,
                      0,
                      xmlFile.length());
      outStream.close();
    }
    catch (Exception e)
    {
      // Any failure, whether from the file, the XML rendering or a runtime exception in
      // writeResource, is wrapped here.
      throw new NdRepositoryConfigException(e);
    }
    return xmlFile;
  }
}
