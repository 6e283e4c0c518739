package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentDefConverterContext;
import com.quarilix.repository.base.NdRepositorySupport;

import java.util.zip.ZipEntry;

/**
 *<code>NdZipRepositoryDirectory</code> represents a directory in a zip file.
 */
public class NdZipRepositoryDirectory
  extends NdZipRepositoryEntry
  implements NdRepositoryDirectory
{
  /**
   * Class constructor.
   */
  NdZipRepositoryDirectory()
  {
    super();
  }

  /**
   * Class constructor.
   */
  NdZipRepositoryDirectory(NdZipRepositoryDirectory vitContainerDirectory, String vstrName, ZipEntry zphyPhysicalDescription)
  {
    super(vitContainerDirectory, vstrName, zphyPhysicalDescription);
  }

  /**
   * Get the repository entries contained in this directory
   *
   * @return an array of <code>NdRepositoryEntry</code> objects
   */
  public NdRepositoryEntry[] getRepositoryEntries()
    throws NdRepositoryException
  {
    // Lists only the direct children of this directory's zip path. Attribute and configuration
    // entries are left out. The result keeps the zip's entry order, with one repository entry per
    // zip entry.
    ZipEntry[] phyEntries = getRepository().getEntryAccessor().listEntries(((ZipEntry) getPhysicalDescription()).getName());
    NdZipRepositoryEntry[] itrvEntries = new NdZipRepositoryEntry[phyEntries.length];
    boolean bloDirectoryFlag;
    for (int i = 0; i < phyEntries.length; i++)
    {
      ZipEntry phyCurEntry = phyEntries[i];
      bloDirectoryFlag = phyCurEntry.isDirectory();

      //just get the entry name - after the last '/';
      String strCurEntryName = phyCurEntry.getName();
      // Directory names end in '/', which is dropped before the last path segment is taken. For
      // example, "docs/sub/" gives "sub" and "docs/a.txt" gives "a.txt".
      if (strCurEntryName.endsWith("/"))
        strCurEntryName = strCurEntryName.substring(0, strCurEntryName.length() - 1);
      int intSlashIdx = strCurEntryName.lastIndexOf("/");
      if (intSlashIdx > 0)
        strCurEntryName = strCurEntryName.substring(intSlashIdx + 1);

      // The zip entry's own directory flag decides the wrapper type, not the name that was just
      // derived.
      if (bloDirectoryFlag)
        itrvEntries[i] = new NdZipRepositoryDirectory(this, strCurEntryName, phyCurEntry);
      else
        itrvEntries[i] = new NdZipRepositoryItem(this, strCurEntryName, phyCurEntry);
    }
    return itrvEntries;
  }

  /**
   * Create a new repository directory and bind a repository entry implementation
   * to physical entry creation mechanism implied by repository.  This does not
   * perform the actual registration of the new folder
   *
   * @return a <code>NdRepositoryDirectory</code> newly allocated object
   */
  public NdRepositoryDirectory createRepositoryDirectory(String strName)
    throws NdRepositoryException
  {
    // The zip path stays null until addRepositoryDirectory assigns one. Until then the new
    // directory cannot be listed or used as a parent.
    NdRepositoryDirectory iaxdNewDir = new NdZipRepositoryDirectory(this, strName, null);
    return iaxdNewDir;
  }

  /**
   * Add directory to a containing directory.
   *
   * @param iaxdDirectory directory to add
   */
  public void addRepositoryDirectory(NdRepositoryDirectory iaxdDirectory, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    // Only NdZipRepositoryDirectory instances are accepted; any other implementation fails with
    // ClassCastException.
    getRepository().getEntryAccessor().addDirectory((NdZipRepositoryDirectory) iaxdDirectory, itrvAttributes);
  }

  /**
   * Remove directory
   *
   * @param iaxdDirectory directory to remove
   */
  public void removeRepositoryDirectory(NdRepositoryDirectory iaxdDirectory)
    throws NdRepositoryException
  {
    getRepository().getEntryAccessor().removeDirectory((NdZipRepositoryDirectory) iaxdDirectory);
  }

  public NdRepositoryItem createRepositoryItem(String strName)
    throws NdRepositoryException
  {
    // As with directories, the zip path stays null until addRepositoryItem assigns one.
    NdRepositoryItem iaxdNewItem = new NdZipRepositoryItem(this, strName, null);
    return iaxdNewItem;
  }

  public void addRepositoryItem(NdRepositoryItem iaxdItem, NdRepositoryItemContent iaxdContent, NdRepositoryEntryAttribute[] itrvEntryAttributes)
    throws NdRepositoryException
  {
    String strUserName = getRepository().userName();
    //set up converter contexts for deferred conversion
    iaxdContent.setItemContentConverter(getRepository().getRepositoryItemContentConverter());
    iaxdContent.setItemContentConverterContext(new NdRepositoryItemContentDefConverterContext(getRepository(), iaxdItem));
    // itrvEntryAttributes must not be null on either branch, since it is serialized or copied by
    // length.
    if ((strUserName == null) || (strUserName.length() <= 0))
      getRepository().getEntryAccessor().addItem((NdZipRepositoryItem) iaxdItem, iaxdContent, itrvEntryAttributes);
    else
    {
      //add creation id as an extra attribute
      NdRepositoryEntryAttribute[] itrvNewAttributes = new NdRepositoryEntryAttribute[itrvEntryAttributes.length + 1];
      System.arraycopy(itrvEntryAttributes, 0, itrvNewAttributes, 0, itrvEntryAttributes.length);
      // The creation id goes after the caller's attributes, so the array is one longer than the
      // one passed in.
      itrvNewAttributes[itrvEntryAttributes.length] = new NdRepositoryEntryAttribute("innovatorItemCreationId", strUserName);
      getRepository().getEntryAccessor().addItem((NdZipRepositoryItem) iaxdItem, iaxdContent, itrvNewAttributes);
    }
  }

  public void removeRepositoryItem(NdRepositoryItem iaxdItem)
    throws NdRepositoryException
  {
    // Only NdZipRepositoryItem instances are accepted, and the item's zip path must already be
    // set.
    getRepository().getEntryAccessor().removeItem((NdZipRepositoryItem) iaxdItem);
  }

  /**
   * Get an array of repository attribute objects describing the attributes of this entry.
   *
   * @return the <code>NdRepositoryEntryAttribute[]</code> array containing repository attributes loaded
   */
  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry iaxdEntry)
    throws NdRepositoryException
  {
    // Yields an empty array when the entry has no attribute entry in the zip.
    return getRepository().getEntryAccessor().getAttributes((NdZipRepositoryEntry) iaxdEntry);
  }

  public void setRepositoryEntryAttributes(NdRepositoryEntry iaxdEntry, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    getRepository().getEntryAccessor().setAttributes((NdZipRepositoryEntry) iaxdEntry, itrvAttributes);
  }

  public NdRepositoryEntry lookupRepositoryEntry(String strName)
    throws NdRepositoryException
  {
    // Tries the directory form of the name first, then the plain name. Returns null when neither
    // exists.
    return getRepository().getEntryAccessor().lookupEntry(strName, this);
  }

  /**
   * Renames an existing repository entry.  This will
   * create a new entry with the new name and move the data from the entry being renamed
   * to the new entry.  The renamed entry will be removed from the repository.
   *
   * @param strName the new name of this repository entry
   * @param itrvAttributes the new or modified repository entry attributes
   */
  public void rename(NdRepositoryEntry iaxdRepositoryEntry, String strName, NdRepositoryEntryAttribute[] itrvAttributes)
    throws NdRepositoryException
  {
    //create a set of new entry attributes to be merged with old attributes of this entry
    itrvAttributes =
      NdRepositorySupport.mergeEntryAttributes(
      getRepositoryEntryAttributes(iaxdRepositoryEntry),
      itrvAttributes);

    //is this an item?
    if (iaxdRepositoryEntry instanceof NdRepositoryItem)
    {
      //create a handle to the original repository item contents
      NdRepositoryItemContent iaxdContent = ((NdRepositoryItem) iaxdRepositoryEntry).getContent();

      //add item with contents, which will conform to merged attributes
      addRepositoryItem(createRepositoryItem(strName), iaxdContent, itrvAttributes);

      //remove old repository item from repository
      removeRepositoryItem((NdRepositoryItem) iaxdRepositoryEntry);
    }
    else
    {
      //add directory with conformant attributes
      NdZipRepositoryDirectory iaxdNewDir = (NdZipRepositoryDirectory) createRepositoryDirectory(strName);
      addRepositoryDirectory(iaxdNewDir, itrvAttributes);

      //move contained entries into the new directory
      moveRepositoryEntries((NdZipRepositoryDirectory) iaxdRepositoryEntry, iaxdNewDir);

      //remove old repository directory
      removeRepositoryDirectory((NdRepositoryDirectory) iaxdRepositoryEntry);
    }
  }

  private static void moveRepositoryEntries(NdZipRepositoryDirectory iaxdFrom, NdZipRepositoryDirectory iaxdTo)
    throws NdRepositoryException
  {
    NdRepositoryEntry[] itrvEntries = iaxdFrom.getRepositoryEntries();
    for (int i = 0; i < itrvEntries.length; i++)
    {
      NdRepositoryEntry iaxdEntry = itrvEntries[i];
      String strEntryName = ((ZipEntry) ((NdZipRepositoryEntry) iaxdEntry).getPhysicalDescription()).getName();
      if (strEntryName.endsWith("/"))
        strEntryName = strEntryName.substring(0, strEntryName.length() - 1);
      strEntryName = strEntryName.substring(strEntryName.lastIndexOf("/") + 1);
      NdRepositoryEntryAttribute[] itrvAttributes = iaxdFrom.getRepositoryEntryAttributes(iaxdEntry);
      if (iaxdEntry instanceof NdRepositoryItem)
      {
        iaxdTo.addRepositoryItem(iaxdTo.createRepositoryItem(strEntryName), ((NdRepositoryItem) iaxdEntry).getContent(), itrvAttributes);
        iaxdFrom.removeRepositoryItem((NdRepositoryItem) iaxdEntry);
      }
      else
      {
        NdZipRepositoryDirectory iaxdSubDir = (NdZipRepositoryDirectory) iaxdTo.createRepositoryDirectory(strEntryName);
        iaxdTo.addRepositoryDirectory(iaxdSubDir, itrvAttributes);
        moveRepositoryEntries((NdZipRepositoryDirectory) iaxdEntry, iaxdSubDir);
        iaxdFrom.removeRepositoryDirectory((NdRepositoryDirectory) iaxdEntry);
      }
    }
  }
}
