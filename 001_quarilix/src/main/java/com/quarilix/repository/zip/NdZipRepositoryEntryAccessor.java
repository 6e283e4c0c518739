package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.util.NdIOUtil;
import com.quarilix.util.NdProperties;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

/**
 * This class is used to access, modify, and delete repository entries in a
 * zip file.
 */
public class NdZipRepositoryEntryAccessor
{
  //handle to zip for reading
  private ZipFile zipFile;

  //the zip file we are accessing
  private String zipPath;

  //handle to the zip file held open for writing; nothing is written through it, so closing it
  //leaves the file as it is (a ZipOutputStream would append an empty central directory)
  private FileOutputStream outputStream;

  //the read/write mode flag
  private int writeMode;

  //indicates flag that zip is currently open
  private boolean open;

  NdZipRepositoryEntryAccessor(String strZipPath)
    throws NdRepositoryException
  {
    zipPath = strZipPath;

    try
    {
      // The zip is opened for reading here. Every write rebuilds the whole file and reopens this
      // handle.
      zipFile = new ZipFile(strZipPath);
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }
  }

  /**
   * Each attribute becomes one line "id=value" ending in CRLF, and a null value is written as
   * "id=". For example, author=jo and x=null give "author=jo\r\nx=\r\n". getBytes uses the
   * platform default charset.
   */
  private byte[] serializeAttributes(NdRepositoryEntryAttribute[] entryAttributes)
  {
    StringBuffer sbfAttributes = new StringBuffer();
    for (int i = 0; i < entryAttributes.length; i++)
    {
      NdRepositoryEntryAttribute currentAttribute = entryAttributes[i];
      sbfAttributes.append(currentAttribute.getAttbId());
      sbfAttributes.append("=");
      if (currentAttribute.getAttbValue() != null)
        sbfAttributes.append(currentAttribute.getAttbValue());
      sbfAttributes.append("\r\n");
    }
    return sbfAttributes.toString().getBytes();
  }

  /**
   * Rebuilds the archive without the named entries, matched by exact, case-sensitive name. Names
   * not present in the zip are ignored.
   */
  private void removeEntries(String[] strEntryPaths)
    throws NdRepositoryException
  {
    ByteArrayOutputStream bai = new ByteArrayOutputStream();
    BufferedOutputStream boi = new BufferedOutputStream(bai);
    ZipOutputStream zouTemp = new ZipOutputStream(boi);
    byte[] bytesRead = null;
    try
    {
      //now write remaining entries to a new output stream and replace
      //the zip file.  Original entries will be written here
      Enumeration zipentries = zipFile.entries();
      ZipEntry ziaxdEntry = null;
      while (zipentries.hasMoreElements())
      {
        boolean bloSkipEntry = false;
        ziaxdEntry = (ZipEntry) zipentries.nextElement();
        for (int i = 0; i < strEntryPaths.length; i++)
        {
          if (ziaxdEntry.getName().equals(strEntryPaths[i]))
          {
            bloSkipEntry = true;
            break;
          }
        }
        //escape if this entry matches a resource we are deleting
        if (bloSkipEntry == false)
        {
          //no match found - write original entry
          if (ziaxdEntry.getSize() > 0)
          {
            InputStream originalEntryInputStream = zipFile.getInputStream(ziaxdEntry);
            bytesRead = NdIOUtil.readAllBytes(originalEntryInputStream, (int) (ziaxdEntry.getSize() != -1 ? ziaxdEntry.getSize() : 4096));
            originalEntryInputStream.close();
          }
          else
           bytesRead = new byte[0];

          // Every kept entry is written STORED. That method needs the CRC and size set before
          // putNextEntry, so both are computed from the bytes just read.
          CRC32 ttt = new CRC32();

          ttt.reset();
          ttt.update(bytesRead, 0, bytesRead.length);

          ZipEntry newentry = new ZipEntry(ziaxdEntry.getName());
          newentry.setCrc(ttt.getValue());
          newentry.setSize(bytesRead.length);

          int intMethod = ZipOutputStream.STORED;
          newentry.setMethod(intMethod);
          //pass raw data
          zouTemp.putNextEntry(newentry);
          zouTemp.write(bytesRead, 0, bytesRead.length);
          zouTemp.closeEntry();
        }
      }
      // The read handle is closed before the file is overwritten and reopened afterwards, so later
      // reads see the new contents.
      zipFile.close();

      File fileOutputZip = new File(zipPath);
      zouTemp.flush();
      zouTemp.close();
      bytesRead = bai.toByteArray();

      // The whole new archive is held in memory and written over the original path in one go.
      FileOutputStream fos = new FileOutputStream(fileOutputZip);
      fos.write(bytesRead);
      fos.close();
      //re-initialise zipFile
      zipFile = new ZipFile(fileOutputZip);
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }
  }

  /**
   * Rewrite the zip contents with the entries specified
   * by strEntryPaths[] and the content specified by bytesEntries[]
   * (case sensitive).
   *
   * @param strEntryPaths array of String objects specifying the
   *                          names of the entries to set
   * @param bytesEntries data values for entries
   * @param blAddOnly if <code>true</code> the entries are appended after the
   *                  existing ones, otherwise existing entries of the same
   *                  name have their content replaced
   */
  void writeEntries(String[] strEntryPaths, byte[][] bytesEntries, boolean blAddOnly)
    throws NdRepositoryException
  {
    // strEntryPaths and bytesEntries are parallel arrays and must have the same length.
    ByteArrayOutputStream bai = new ByteArrayOutputStream();
    BufferedOutputStream boi = new BufferedOutputStream(bai);
    ZipOutputStream zouTemp = new ZipOutputStream(boi);
    byte[] bytesRead = new byte[0];
    try
    {
      //now write existing entries to a new output stream and replace
      //the zip file.  Original entries will be written here
      Enumeration zipentries = zipFile.entries();
      ZipEntry ziaxdEntry = null;
      while (zipentries.hasMoreElements())
      {
        boolean bloWriteEntry = true;
        ziaxdEntry = (ZipEntry) zipentries.nextElement();
        // In replace mode a matching name takes the new bytes instead of its old content. Names
        // absent from the zip are not added in this mode.
        if (!blAddOnly)
          for (int i = 0; i < strEntryPaths.length; i++)
          {
            if (ziaxdEntry.getName().equals(strEntryPaths[i]))
            {
              bloWriteEntry = false;
              bytesRead = bytesEntries[i];
              break;
            }
          }
        //do not read the original content if this entry is being replaced
        if (bloWriteEntry == true)
        {
          //FIXME: In the very likely event that the zip is in any way large,
          //or made up of many entries,
          //this will be a massive bottleneck as the entire zip contents will be
          //read into and written out from memory.
          if (ziaxdEntry.getSize() > 0)
          {
            InputStream originalEntryInputStream = zipFile.getInputStream(ziaxdEntry);
            bytesRead = NdIOUtil.readAllBytes(originalEntryInputStream, (int) (ziaxdEntry.getSize() != -1 ? ziaxdEntry.getSize() : 4096));
            originalEntryInputStream.close();
          }
          else
            bytesRead = new byte[0];
        }

        CRC32 ttt = new CRC32();
        ttt.reset();
        ttt.update(bytesRead, 0, bytesRead.length);

        ZipEntry newentry = new ZipEntry(ziaxdEntry.getName());
        newentry.setCrc(ttt.getValue());
        newentry.setSize(bytesRead.length);

        int intMethod = ZipOutputStream.STORED;
        newentry.setMethod(intMethod);
        //pass raw data
        zouTemp.putNextEntry(newentry);
        zouTemp.write(bytesRead, 0, bytesRead.length);
        zouTemp.closeEntry();
      }

      //append the new entries
      if (blAddOnly)
      {
        // Add mode does not check existing names. A name already in the zip makes ZipOutputStream
        // throw a ZipException, which surfaces as NdRepositoryException.
        for (int i = 0; i < strEntryPaths.length; i++)
        {
          String entryname = strEntryPaths[i];
          ZipEntry ze = new ZipEntry(entryname);
          ze.setSize(bytesEntries[i].length);
          // Empty entries keep the stream's default method. Non-empty ones are STORED, which needs
          // the CRC computed here before putNextEntry.
          if (bytesEntries[i].length > 0)
          {
            CRC32 ttt = new CRC32();
            ttt.reset();
            ttt.update(bytesEntries[i], 0, bytesEntries[i].length);
            ze.setCrc(ttt.getValue());
            ze.setMethod(ZipOutputStream.STORED);
          }
          zouTemp.putNextEntry(ze);
          zouTemp.write(bytesEntries[i], 0, bytesEntries[i].length);
          zouTemp.closeEntry();
        }
      }

      zipFile.close();
      zouTemp.flush();
      zouTemp.close();
      bytesRead = bai.toByteArray();
      File fileOutputZip = new File(zipPath);
      FileOutputStream fos = new FileOutputStream(fileOutputZip);
      fos.write(bytesRead);
      fos.close();
      //reinitialise zipFile
      zipFile = new ZipFile(fileOutputZip);
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }
  }

  void open(int intWriteMode)
    throws NdRepositoryException
  {
    // Mode 1 allows writes. Any other value leaves the accessor read-only as far as checkWriteMode
    // is concerned.
    writeMode = intWriteMode;
    try
    {
      zipFile = new ZipFile(zipPath);
      // mode 1 is read/write
      if (intWriteMode == 1)
        outputStream = new FileOutputStream(zipPath, true);
      open = true;
    }
    catch (FileNotFoundException ex)
    {
      throw new NdRepositoryException(ex);
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }
  }

  void close()
    throws NdRepositoryException
  {
    if (open)
    {
      try
      {
        zipFile.close();
        if (outputStream != null)
        {
          outputStream.close();
          outputStream = null;
        }
      }
      catch (IOException ex)
      {
        throw new NdRepositoryException(ex);
      }
      open = false;
    }
  }

  private NdProperties loadAttributes(NdZipRepositoryEntry iaxdEntry)
    throws NdRepositoryException
  {
    ZipEntry zphyPhysicalDescription = (ZipEntry) iaxdEntry.getPhysicalDescription();

    //attribute tags are different for dirs - truncate the trailing slash.
    String strConfigName;
    if (iaxdEntry instanceof NdRepositoryDirectory)
    {
      String strEntryName = zphyPhysicalDescription.getName();
      // The attribute entry name drops the directory's trailing '/'. For example, "docs/" uses
      // "docs.innovator_attbs", while item "docs/a.txt" uses "docs/a.txt.innovator_attbs".
      strConfigName = strEntryName.substring(0, strEntryName.length() - 1) + ".innovator_attbs";
    }
    else
      strConfigName = zphyPhysicalDescription.getName() + ".innovator_attbs";

    //look up the attribute entry
    ZipEntry configEntry = zipFile.getEntry(strConfigName);

    //read attribute values
    NdProperties propAttributes = new NdProperties();
    // A missing attribute entry yields an empty property set rather than an error.
    if (configEntry != null)
    {
      try
      {
        //copy the contents of the file into a byte input stream for loading
        InputStream configIS = zipFile.getInputStream(configEntry);
        byte[] bytesAttributes;
        if (configEntry.getSize() > 0)
          bytesAttributes = NdIOUtil.readAllBytes(configIS, (int) (configEntry.getSize() != -1 ? configEntry.getSize() : 4096));
        else
          bytesAttributes = new byte[0];
        ByteArrayInputStream bais = new ByteArrayInputStream(bytesAttributes);
        propAttributes.load(bais);
        bais.close();
      }
      catch (IOException ex)
      {
        throw new NdRepositoryException(ex);
      }
    }
    return propAttributes;
  }

  ZipEntry getEntry(String strEntryName)
    throws NdRepositoryException
  {
    return zipFile.getEntry(strEntryName);
  }

  byte[] readEntryBytes(String strEntryName)
    throws NdRepositoryException
  {
    try
    {
      // The entry must exist, because its stream is opened without checking the lookup result.
      ZipEntry curEntry = zipFile.getEntry(strEntryName);
      byte[] bytesReturn;
      InputStream inpReadStream = zipFile.getInputStream(curEntry);
      if (curEntry.getSize() > 0)
        bytesReturn = NdIOUtil.readAllBytes(inpReadStream, (int) (curEntry.getSize() != -1 ? curEntry.getSize() : 4096));
      else
        bytesReturn = new byte[0];
      inpReadStream.close();
      return bytesReturn;
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }
  }

  /**
   * List entries in the zip contained in a specified path
   */
  ZipEntry[] listEntries(String strEntryBase)
  {
    //load all from base path
    Vector vctEntries = new Vector();

    Enumeration zipentries = zipFile.entries();
    ZipEntry ziaxdEntry = null;
    while (zipentries.hasMoreElements())
    {
      ziaxdEntry = (ZipEntry) zipentries.nextElement();
      // Case-sensitive prefix match on the raw name. Attribute and repository config entries are
      // never listed.
      String strName = ziaxdEntry.getName();
      //skip attribute and configuration entries
      if (strName.startsWith(strEntryBase) &&
          !strName.endsWith(".innovator_attbs") &&
          !strName.endsWith("com_quarilix_repository_config.cfg"))
        vctEntries.addElement(ziaxdEntry);
    }
    //keep only the direct children of the base path
    Vector vctLowerEntries = new Vector();
    zipentries = vctEntries.elements();

    while (zipentries.hasMoreElements())
    {
      ziaxdEntry = (ZipEntry) zipentries.nextElement();
      String strEntryName = ziaxdEntry.getName();
      int intIndex = strEntryName.indexOf(strEntryBase);
      if (intIndex >= 0)
      {
        // Example with base "docs/": "docs/" itself is skipped, and "docs/a.txt" and "docs/sub/"
        // are kept. "docs/sub/b.txt" is dropped because a '/' appears before its end.
        String strMostlyEntryName = strEntryName.substring(strEntryBase.length());
        if (strMostlyEntryName.length() == 0)
          continue;
        intIndex = strMostlyEntryName.indexOf("/");
        if (intIndex != strMostlyEntryName.length() - 1 &&
            intIndex >= 0)
          continue;
        vctLowerEntries.addElement(ziaxdEntry);
      }
    }

    ZipEntry[] itrvReturn = new ZipEntry[vctLowerEntries.size()];
    vctLowerEntries.copyInto(itrvReturn);
    return itrvReturn;
  }

  /**
   * Add a <code>NdZipRepositoryDirectory</code> implementation to this zip.
   *
   * @param iaxdDirectory is the repository directory to add
   */
  void addDirectory(NdZipRepositoryDirectory iaxdDirectory, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    //throw an exception if this file is opened in read-only mode
    checkWriteMode();

    String[] strEntries = new String[2];
    byte[][] scrBuffer = new byte[2][];

    String strParentDirectoryPath = ((ZipEntry) iaxdDirectory.getContainerDirectory().getPhysicalDescription()).getName();

    scrBuffer[0] = new byte[0];
    String strEntryPath = new StringBuffer().append(strParentDirectoryPath).append(iaxdDirectory.getName()).toString();
    if (!strEntryPath.endsWith("/"))
      strEntryPath = new StringBuffer().append(strEntryPath).append("/").toString();
    // The new zip path is set before writing, so the directory can be listed and used as a parent
    // afterwards.
    iaxdDirectory.setPhysicalDescription(new ZipEntry(strEntryPath));
    strEntries[0] = strEntryPath;
    // The attribute entry name omits the trailing '/', matching what loadAttributes derives.
    strEntries[1] = new StringBuffer().append(strParentDirectoryPath).append(iaxdDirectory.getName()).append(".innovator_attbs").toString();
    scrBuffer[1] = serializeAttributes(itrvAttributes);
    // The marker and attribute entries are appended in one rewrite. An existing entry with either
    // name makes the add fail.
    writeEntries(strEntries, scrBuffer, true);
  }

  /**
   * Add <code>NdZipRepositoryItem</code> to this zip
   *
   * @param iaxdContentStream a handle to the current contents of this file
   */
  void addItem(NdZipRepositoryItem iaxdItem, NdRepositoryItemContent iaxdContentStream, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    //throw an exception if this file is opened in read-only mode
    checkWriteMode();

    String[] strEntries = new String[2];
    byte[][] scrBuffer = new byte[2][];

    String strParentDirectoryPath = ((ZipEntry) iaxdItem.getContainerDirectory().getPhysicalDescription()).getName();
    strEntries[0] = new StringBuffer().append(strParentDirectoryPath).append(iaxdItem.getName()).toString();
    iaxdItem.setPhysicalDescription(new ZipEntry(strEntries[0]));
    // The content's raw bytes are read here, during the add, so the content must still be readable
    // at this point.
    scrBuffer[0] = iaxdContentStream.getRawData();
    strEntries[1] = new StringBuffer().append(strParentDirectoryPath).append(iaxdItem.getName()).append(".innovator_attbs").toString();
    scrBuffer[1] = serializeAttributes(itrvAttributes);
    writeEntries(strEntries, scrBuffer, true);
  }

  /**
   * Remove <code>NdZipRepositoryDirectory</code> from this zip
   *
   * @param iaxdDirectory is the repository entry to remove
   */
  void removeDirectory(NdZipRepositoryDirectory iaxdDirectory)
    throws NdRepositoryException
  {
    //make sure this is not a read-only zip
    checkWriteMode();

    //remove directory and associated attributes
    String strEntryPath = ((ZipEntry) iaxdDirectory.getPhysicalDescription()).getName();
    String strDirectoryConfigPath = new StringBuffer().append(strEntryPath).append(".innovator_attbs").toString();
    // Directory attribute entries drop the trailing '/', as in loadAttributes.
    if (strEntryPath.endsWith("/"))
      strDirectoryConfigPath = new StringBuffer().append(strEntryPath.substring(0, strEntryPath.length() - 1)).append(".innovator_attbs").toString();
    String[] strEntries = new String[]{strEntryPath, strDirectoryConfigPath};
    // Only these two exact names are removed. Entries stored under the directory's path stay in
    // the zip.
    removeEntries(strEntries);
  }

  /**
   * Remove repository item from content
   *
   * @param iaxdItem the item to remove
   */
  void removeItem(NdZipRepositoryItem iaxdItem)
    throws NdRepositoryException
  {
    //make sure this is not a read-only zip
    checkWriteMode();

    //remove entry
    String strEntryPath = ((ZipEntry) iaxdItem.getPhysicalDescription()).getName();

    //derive repository entry attributes path
    String strItemConfigPath = new StringBuffer().append(strEntryPath).append(".innovator_attbs").toString();

    String[] strEntries = new String[]{strEntryPath, strItemConfigPath};
    removeEntries(strEntries);
  }

  /**
   * Get an array of repository attribute objects describing the attributes of this entry.
   *
   * @return the <code>NdRepositoryEntryAttribute[]</code> array containing repository attributes loaded
   */
  NdRepositoryEntryAttribute[] getAttributes(NdZipRepositoryEntry iaxdEntry)
    throws NdRepositoryException
  {
    //get attributes from entry
    Vector vctAttributes = new Vector();
    // Attribute order follows the key enumeration of the loaded properties.
    NdProperties propAttributes = loadAttributes(iaxdEntry);
    //iterate and populate attributes
    Enumeration props = propAttributes.keys();
    while (props.hasMoreElements())
    {
      String strAttbName = (String) props.nextElement();
      String strAttbValue = propAttributes.getProperty(strAttbName);
      vctAttributes.addElement(new NdRepositoryEntryAttribute(strAttbName, strAttbValue));
    }
    NdRepositoryEntryAttribute[] itrvReturn = new NdRepositoryEntryAttribute[vctAttributes.size()];
    vctAttributes.copyInto(itrvReturn);
    return itrvReturn;
  }

  /**
   * Sets the entry attributes of this repository entry.  If the attribute entry does not exist, then
   * it is created from the given attributes.  Otherwise the given attributes are merged into the
   * existing ones, and an attribute is removed when its value is set to null
   *
   * @param itrvAttributes repository entry attribute objects to set
   */
  void setAttributes(NdZipRepositoryEntry iaxdEntry, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    //throw an exception if this file is opened in read-only mode
    checkWriteMode();

    //load current attributes as name|value
    ZipEntry zphyPhysicalDescription = (ZipEntry) iaxdEntry.getPhysicalDescription();

    //attribute tags are different for dirs - truncate the trailing slash.
    String strConfigName;
    if (iaxdEntry instanceof NdRepositoryDirectory)
    {
      String strEntryName = zphyPhysicalDescription.getName();
      strConfigName = strEntryName.substring(0, strEntryName.length() - 1) + ".innovator_attbs";
    }
    else
      strConfigName = zphyPhysicalDescription.getName() + ".innovator_attbs";

    //create the attribute entry if it does not exist yet
    boolean bloCreateAttributeEntry = false;
    // With no attribute entry, the given attributes are written unchanged, and null values become
    // "id=". Otherwise they are merged into the stored ones.
    if (zipFile.getEntry(strConfigName) == null)
      bloCreateAttributeEntry = true;

    Vector vctAttributes = new Vector();
    if (!bloCreateAttributeEntry)
    {
      NdProperties propAttributes = loadAttributes(iaxdEntry);
      for (int i = 0; i < itrvAttributes.length; i++)
      {
        // Null array elements are skipped. A null value removes the attribute, and any other value
        // adds or replaces it.
        if (itrvAttributes[i] != null)
        {
          String strAttbId = itrvAttributes[i].getAttbId();
          String strAttbValue = itrvAttributes[i].getAttbValue();
          if (strAttbValue == null)
            propAttributes.remove(itrvAttributes[i].getAttbId());
          else
            propAttributes.put(strAttbId, strAttbValue);
        }
      }

      //iterate and populate attributes
      Enumeration props = propAttributes.keys();
      while (props.hasMoreElements())
      {
        String strAttbName = (String) props.nextElement();
        String strAttbValue = propAttributes.getProperty(strAttbName);
        vctAttributes.addElement(new NdRepositoryEntryAttribute(strAttbName, strAttbValue));
      }
      itrvAttributes = new NdRepositoryEntryAttribute[vctAttributes.size()];
      vctAttributes.copyInto(itrvAttributes);
    }

    // A new attribute entry is appended. An existing one is replaced in place, which relies on it
    // already being in the zip.
    byte[][] src = new byte[1][];
    src[0] = serializeAttributes(itrvAttributes);

    //update attribute entry
    if (bloCreateAttributeEntry)
      writeEntries(new String[]{strConfigName}, src, true);
    else
      writeEntries(new String[]{strConfigName}, src, false);
  }

  /**
   * Look up entry name in the given parent directory.  A directory entry
   * (name with trailing '/') is tried first, then a plain entry.
   *
   * @return the <code>NdZipRepositoryEntry</code>
   *              object matching <code>strEntryName</code> or <code>null</code> if
   *              no match was found
   */
  NdZipRepositoryEntry lookupEntry(String strEntryName, NdZipRepositoryDirectory iaxdParentDirectory)
  {
    NdZipRepositoryEntry entryReturn = null;

    String strParentDirectoryPath = ((ZipEntry) iaxdParentDirectory.getPhysicalDescription()).getName();
    // The directory form "parent/name/" is tried first, so a directory is found when its name is
    // given without the '/'.
    ZipEntry zphyPhysicalDescription = zipFile.getEntry(new StringBuffer().append(strParentDirectoryPath).append(strEntryName).append("/").toString());
    if (zphyPhysicalDescription == null)
      zphyPhysicalDescription = zipFile.getEntry(new StringBuffer().append(strParentDirectoryPath).append(strEntryName).toString());
    if (zphyPhysicalDescription != null)
    {
      if (zphyPhysicalDescription.isDirectory())
        entryReturn = new NdZipRepositoryDirectory(iaxdParentDirectory, strEntryName, zphyPhysicalDescription);
      else
        entryReturn = new NdZipRepositoryItem(iaxdParentDirectory, strEntryName, zphyPhysicalDescription);
    }
    return entryReturn;
  }

  protected void checkWriteMode()
    throws NdRepositoryException
  {
    // writeMode is 0 until open is called, so every write is rejected until open(1).
    if (writeMode != 1)
      throw new NdRepositoryException(NdStrings.format("WriteModeError", String.valueOf(writeMode)));
  }
}
