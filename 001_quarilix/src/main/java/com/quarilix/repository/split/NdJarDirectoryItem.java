package com.quarilix.repository.split;

import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * A directory inside a Jar file. The root directory of the Jar file is also an object of this class.
 */
public class NdJarDirectoryItem extends NdJarItem
{
  /**
   * Children keyed by name; a later child with an existing name replaces the earlier one.
   */
  private NdHashMap children;

  public NdJarDirectoryItem(String name, NdJarDirectoryItem parent)
  {
    super(name, parent);
    children = new NdHashMap(); // NdJarItem
  }

  /**
   * Called from the NdJarItem constructor, so children register themselves.
   */
  void addChild(NdJarItem child)
  {
    children.put(child.getName(), child);
  }

  public Enumeration getChildren()
  {
    return children.elements();
  }

  public NdJarItem getItem(String name)
  {
    return (NdJarItem) children.get(name);
  }

  public String toString()
  {
    return super.toString() + children.toString();
  }
}
