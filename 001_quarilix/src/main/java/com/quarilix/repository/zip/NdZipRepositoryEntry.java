package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryException;

import java.util.zip.ZipEntry;

/**
 * <code>NdZipRepositoryEntry</code> represents an entry in a zip file.
 * This class wraps the name, containing directory and zip entry of the
 * repository entry.
 */
public class NdZipRepositoryEntry
  implements NdRepositoryEntry
{
  private NdZipRepositoryDirectory containerDirectory = null;
  private String name = null;
  private ZipEntry physicalDescription = null;

  /**
   * Class constructor
   */
  public NdZipRepositoryEntry()
  {
    super();
  }

  /**
   * Class constructor
   *
   * @param iaxdContainerDirectory is the containing directory
   * @param strName is the name of this repository entry
   */
  NdZipRepositoryEntry(NdZipRepositoryDirectory iaxdContainerDirectory, String strName, ZipEntry iphyEntry)
  {
    containerDirectory = iaxdContainerDirectory;
    name = strName;
    physicalDescription = iphyEntry;
  }

  NdZipRepository getRepository()
  {
    // Resolved through the container chain, so a container directory is required. An entry made
    // with the no-argument constructor has none.
    return containerDirectory.getRepository();
  }

  /**
   * Determine if this entry exists by looking up its parent directory's entry
   * collection.
   *
   * @return <code>true</code> if the entry exists, <code>false</code> otherwise
   */
  public boolean exists()
  {
    try
    {
      // Any repository failure during the lookup counts as the entry not existing.
      if (getContainerDirectory().lookupRepositoryEntry(getName()) == null)
        return false;
      return true;
    }
    catch (NdRepositoryException ex)
    {
      return false;
    }
  }

  void setName(String strName)
  {
    name = strName;
  }

  void setPhysicalDescription(ZipEntry iphyDescription)
  {
    physicalDescription = iphyDescription;
  }

  public String getName()
  {
    return name;
  }

  public Object getPhysicalDescription()
  {
    return physicalDescription;
  }

  public NdRepositoryDirectory getContainerDirectory()
  {
    return containerDirectory;
  }
}
