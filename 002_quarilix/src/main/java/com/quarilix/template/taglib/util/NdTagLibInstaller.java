package com.quarilix.template.taglib.util;

import com.quarilix.util.xml.NdXMLParserFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import org.xml.sax.AttributeList;
import org.xml.sax.DocumentHandler;
import org.xml.sax.Locator;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;

/**
 * Installs the tag library and web.xml into the WEB-INF directories as
 * defined by the docBase attributes of the Context elements in the server.xml
 * file.
 */
public class NdTagLibInstaller
{
  private final static String TOMCAT4_DIRECTORY = "tomcat4";
  private final static String CONF_DIRECTORY = "conf";
  private final static String SERVER_XML_FILE = "server.xml";
  private static final String WEB_INF_DIRECTORY = "WEB-INF";
  private static final String WEB_XML_FILE = "web.xml";
  private static final String TAGLIB_FILE = "taglib.tld";

  /**
   * The list is static and filled by the parse in main, so running main twice in one JVM keeps the
   * earlier doc bases.
   */
  private static Vector docBases = new Vector();

  /**
   * Installer entry point.
   * @param args args[0] = source directory of the web.xml and taglib.tld file
   */
  public static void main(String[] args) throws IOException, SAXException
  {
    // args[0] is required and gives the directory holding web.xml and taglib.tld.
    String source = args[0];

    String destination = CONF_DIRECTORY;
    // Paths are relative to the working directory, and the tomcat4 layout is used only if that
    // directory exists there.
    if (new File(TOMCAT4_DIRECTORY).isDirectory())
      destination = TOMCAT4_DIRECTORY + "/" + CONF_DIRECTORY;

    // Parse the server.xml file to find the context doc bases
    Parser parser = NdXMLParserFactory.newNonValidatingXMLParser();
    parser.setDocumentHandler(new ContextDocBaseHandler());
    parser.parse(destination + "/" + SERVER_XML_FILE);

    for (int i = 0; i < docBases.size(); i++)
    {
      String docBase = (String)docBases.elementAt(i);
      // In the tomcat4 layout, doc bases are taken relative to the tomcat4 directory.
      if (destination.startsWith(TOMCAT4_DIRECTORY))
        docBase = TOMCAT4_DIRECTORY + "/" + docBase;

      // Doc bases that are not existing directories are skipped silently, so nothing is created
      // for them.
      if (! new File(docBase).isDirectory())
        continue;

      // Create the directory if it doesn't exist
      String dirName = docBase + "/" + WEB_INF_DIRECTORY;
      File dir = new File(dirName);
      if (! dir.exists())
      {
        System.out.println("Creating " + dirName + "...");
        // Only WEB-INF itself is created, because the doc base was already checked to exist.
        dir.mkdir();
      }

      // Copy taglib.tld to the WEB-INF directory
      copyFile(source + "/" + TAGLIB_FILE, dirName + "/" + TAGLIB_FILE);

      // Copy web.xml to the WEB-INF directory unless one is already there
      String fileName = dirName + "/" + WEB_XML_FILE;
      // An existing web.xml is kept, while taglib.tld is overwritten on every run.
      File file = new File(fileName);
      if (! file.exists())
        copyFile(source + "/" + WEB_XML_FILE, fileName);
    }
  }

  /**
   * Copies a file from one location to another.
   * @param source - source file
   * @param destination - destination file
   */
  private static void copyFile(String source, String destination)
    throws IOException
  {
    InputStream in = new BufferedInputStream(new FileInputStream(source));
    OutputStream out = new BufferedOutputStream(new FileOutputStream(destination));

    // Copies in 4096-byte chunks, writing only the count bytes actually read.
    byte[] b = new byte[4096];
    int count = 0;
    while ((count = in.read(b)) != -1)
      out.write(b, 0, count);

    in.close();
    out.close();
  }

  /**
   * Parses a XML file to find the doc bases of the Context elements.
   */
  static class ContextDocBaseHandler implements DocumentHandler
  {
    /**
     * Only startElement matters, so the other callbacks do nothing.
     */
    public void setDocumentLocator(Locator locator) {}
    public void startDocument() {}
    public void endDocument() {}
    public void endElement(String name) {}
    public void characters(char[] ch, int start, int end) {}
    public void ignorableWhitespace(char[] ch, int start, int length) {}
    public void processingInstruction(String target, String data) {}

    public void startElement(String name, AttributeList attrList)
    {
      // Names are matched exactly and case-sensitively. Every docBase of every Context is
      // collected in document order, duplicates included.
      if (name.equals("Context") == false)
        return;

      for (int i = 0, len = attrList.getLength(); i < len; i++)
      {
        String key = attrList.getName(i);
        if (key.equals("docBase") == false)
          continue;

        String value = attrList.getValue(i);
        docBases.addElement(value);
      }
    }
  }
}
