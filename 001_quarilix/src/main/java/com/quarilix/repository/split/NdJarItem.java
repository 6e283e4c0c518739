package com.quarilix.repository.split;

/**
 * A single element of a Jar file. This may either be a directory (see {@link NdJarDirectoryItem}) or a file (see
 * {@link NdJarFileItem}).
 */
public class NdJarItem
{
  private String name;
  private NdJarDirectoryItem parent;

  public NdJarItem(String name, NdJarDirectoryItem parent)
  {
    this.name = name;
    this.parent = parent; // null for root directory
    // Registration happens inside the constructor, before subclass fields are set. The name must
    // already be assigned here, because addChild keys by getName().
    if (this.parent != null)
    {
      this.parent.addChild(this);
    }
  }

  public String getName()
  {
    return name;
  }

  public NdJarDirectoryItem getParent()
  {
    return parent;
  }

  /**
   * Returns the root element of the Jar file.
   */
  public NdJarRootItem getRoot()
  {
    // The item without a parent is the root and must be an NdJarRootItem, or this cast throws
    // ClassCastException.
    if (parent == null)
      return (NdJarRootItem) this;
    return parent.getRoot();
  }

  public String toString()
  {
    return name;
  }
}
