package com.quarilix.repository.split;

import java.io.IOException;
import java.io.InputStream;
import java.util.jar.JarEntry;

/**
 * A file inside a Jar file. The name given to this item is returned by getName(); getFullName() returns the full
 * name of the Jar entry including directories.
 */
public class NdJarFileItem extends NdJarItem
{
  private JarEntry jarEntry;

  public NdJarFileItem(String name, NdJarDirectoryItem parent, JarEntry jarEntry)
  {
    super(name, parent);
    this.jarEntry = jarEntry;
  }

  /**
   * Returns the full name of this Jar entry, including directory information
   */
  public String getFullName()
  {
    return jarEntry.getName();
  }

  /**
   * Get the InputStream of this entry in the Jar file.
   */
  public InputStream getInputStream() throws IOException
  {
    // Opens a new stream through the root on each call, and the caller must close it. getRoot
    // requires the topmost directory to be an NdJarRootItem.
    return getRoot().openEntryStream(jarEntry);
  }
}
