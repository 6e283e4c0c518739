package com.quarilix.repository.zip;

import com.quarilix.repository.base.NdRepositoryEntryLocationManager;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;

import java.io.File;
import java.io.IOException;

/**
 * This class transforms physical zip paths to conform to
 * a common model for all implementations.  The mapped physical
 * paths will be relative to the base path and will use
 * '/' separators.
 */
public class NdZipRepositoryEntryLocationManager
  implements NdRepositoryEntryLocationManager
{
  /**
   * The separator char used in zip entry paths.
   */
  public static final char SEPARATOR = '/';

  /**
   * The base path of the zip
   */
  private String basePath = null;

  /**
   * Class constructor specifying the base path for this repository
   *
   * @param strBasePath a <code>String</code> representing the zip base path
   */
  public NdZipRepositoryEntryLocationManager(String strBasePath)
  {
    basePath = strBasePath;
  }

  public NdLocation translatePhysicalLocation(String strEntryPath)
    throws NdRepositoryException
  {
    try
    {
      // Paths containing ".." are canonicalized through the file system, with relative ones
      // resolved from the working directory. The result is absolute when the base path is compared
      // below.
      if (strEntryPath.indexOf("..") >= 0)
        strEntryPath = new File(strEntryPath).getCanonicalPath();
    }
    catch (IOException ex)
    {
      throw new NdRepositoryException(ex);
    }

    //derive repository item name from entry path prefixed with base path
    if (strEntryPath.startsWith(basePath))
    {
      // The base path is stripped only as an exact, case-sensitive prefix; other paths pass
      // through unchanged.
      strEntryPath = strEntryPath.substring(basePath.length());
    }
    // On Windows with base "C:\repo\", "C:\repo\docs\a.txt" becomes "docs/a.txt".
    return NdLocationFactory.createLocation(strEntryPath.replace(File.separatorChar, NdZipRepositoryEntryLocationManager.SEPARATOR));
  }

  public String translateLocation(NdLocation iaxdLocation)
    throws NdRepositoryException
  {
    // Locations map back to their string form without the base path being added.
    return iaxdLocation.toString();
  }
}
