/*
 * Reads a region's list of directory paths and its description from its instantiated template
 * content. It resolves those paths from the manager's root directory and searches the resolved
 * directories for an element by name and schema type. getDirectories feeds resolveSrlName, which
 * runs the recursive findNamedElement on each directory in list order and stops at the first
 * match.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryVisitor;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaElement;
import com.quarilix.template.repository.schema.NdTemplateRepositorySchemaManager;

/**
 * A Template Repository region.
 */
class TemplateRegion 
  extends RepositoryEntryBase
  implements NdTemplateRepositoryRegion
{
  static final String REGION_TEMPLATE_NAME = "RegionTemplate";
  static final String DIRECTORIES = "directories";
  static final String DESCRIPTION = "description";

  private NdTemplateRepositoryManager manager2;

  protected TemplateRegion(String elementName,
      TemplateDirectory parentDirectory, NdTemplateRepositoryManager manager)
    throws NdTemplateRepositoryException
  {
    super(elementName, parentDirectory);
    this.manager2 = manager;
  }

  /**
   * Calls instantiate before any content is read. A failure is only printed, so callers go on to
   * look up sections even when loading failed.
   */
  private void ensureLoaded()
  {
    try
    {
      instantiate();
    }
    catch(NdTemplateRepositoryException parseError)
    {
      parseError.printStackTrace();
    }
  }

  public NdTemplateRepositoryDirectory[] getDirectories()
    throws NdTemplateRepositoryException
  {
    ensureLoaded();

    NdTemplateRepositoryDirectory rootDirectory =
      this.manager2.getRoot();

    // Each entry of the "directories" list holds a path string, and a null value is treated as the
    // empty string.
    NdInstantiationList directorySection = 
      (NdInstantiationList)lookup(DIRECTORIES);
    int directoryCount = directorySection.getElementCount();
    NdTemplateRepositoryDirectory[] directories =
      new NdTemplateRepositoryDirectory[directoryCount];
    for (int i = 0; i < directoryCount; i++)
    {
      String directoryPath =
        ((NdValuedInstance)directorySection.getElement(i)).getValue();
      if (directoryPath == null)
      {
        directoryPath = "";
      }
      NdTemplateRepositoryElement directoryElement = 
        rootDirectory.lookupElement(
            NdTemplateRepositoryPath.fromString(directoryPath));
      // A path that does not resolve to a directory leaves a null slot, so the array always has
      // one slot per listed path; resolveSrlName skips those slots.
      if (directoryElement instanceof NdTemplateRepositoryDirectory)
      {
        directories[i] = (NdTemplateRepositoryDirectory)directoryElement;
      }
    }

    return directories;
  }

  public void setDirectories(NdTemplateRepositoryDirectory[] directories)
  {
  }

  public String getDescription()
  {
    ensureLoaded();
    return ((NdValuedInstance)lookup(DESCRIPTION)).getValue();
  }

  public void setDescription(String description)
  {
  }

  public NdTemplateRepositoryElement resolveSrlName(String srlName,
      int resolveType) throws NdTemplateRepositoryException
  {
    NdTemplateRepositoryElement target = null;

    // Directories are searched in their listed order. When two of them hold a matching element,
    // the one in the earlier directory wins, and the result is null if none matches.
    NdTemplateRepositoryDirectory[] regionDirectories = getDirectories();
    for (int i = 0; i < regionDirectories.length; i++)
    {
      if (regionDirectories[i] == null)
      {
        continue;
      }
      target = findNamedElement(regionDirectories[i], srlName, resolveType);
      if (target != null)
      {
        break;
      }
    }

    return target;
  }

  /**
   * Searches depth-first. Entries are taken in getElements order, and a sub-directory is searched
   * completely before the entries after it.
   */
  private NdTemplateRepositoryElement findNamedElement(
      NdTemplateRepositoryDirectory containingDirectory,
      String name, int targetType)
    throws NdTemplateRepositoryException
  {
    NdTemplateRepositoryElement target = null;

    NdTemplateRepositorySchemaManager schemaManager =
      this.manager2.getSchemaManager();

    NdTemplateRepositoryElement[] elements =
      containingDirectory.getElements();
    for (int i = 0; i < elements.length; i++)
    {
      if (elements[i] instanceof NdTemplateRepositoryDirectory)
      {
        // We haven't found the correct element yet; recurse by calling
        // this method on the sub-directory
        target = findNamedElement((NdTemplateRepositoryDirectory)elements[i],
            name, targetType);
        if (target != null)
        {
          break;
        }
      }
      else
      {
        NdTemplateRepositorySchemaElement schemaElement = 
          schemaManager.lookupSchemaElement(elements[i]);
        // A non-directory element matches only when its schema type equals targetType, its schema
        // target is 1 and its element name equals name exactly.
        if ((schemaElement.getType() == targetType) &&
            (schemaElement.getTarget() == 1) &&
            (elements[i].getElementName().equals(name)))
        {
          target = elements[i];
          break;
        }
      }
    }

    return target;
  }

  public void accept(NdTemplateRepositoryVisitor visitor)
    throws NdTemplateRepositoryException
  {
    visitor.visit(this);
  }
}
