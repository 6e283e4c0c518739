/*
 * Wraps a backing repository directory as a template-repository directory and turns its entries
 * into template elements on demand. lookupElement is the hub. It resolves the first path component
 * against an element cache, building a TemplateDirectory for a sub-directory entry or a
 * schema-chosen element for an item entry, and it recurses into sub-directories for longer paths.
 * getElements, addElement, removeElement and saveElement all go through it. Each of these element
 * operations first requires setRepositoryDirectory to have been called, and the repository itself
 * is reached through the parent chain.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeParser;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.template.repository.base.NdTemplateRepositoryException;
import com.quarilix.template.repository.base.NdTemplateRepositoryVisitor;
import com.quarilix.template.repository.manager.NdTemplateRepositoryManager;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A Template Repository directory.
 */
class TemplateDirectory implements NdTemplateRepositoryDirectory,
                                   NdRepositoryDirectoryWrapper
{
  /**
   * getElements leaves out entries with this name, so they never appear as elements.
   */
  static final String CVS_DIRECTORY = "CVS";
  static final String ATTIC_DIRECTORY = "Attic";
  static final String SYSTEM_DIRECTORY = "System";

  private static final String[] RESERVED_ATTRIBUTE_NAMES =
  {
    "type",
    "subType",
    "contentType",
    "target"
  };

  private String elementName;
  private TemplateDirectory parentDirectory;
  private NdTemplateRepositoryAttribute[] attributes;
  private NdRepositoryDirectory repositoryDirectory;
  private NdTemplateRepositoryManager manager;
  /**
   * Maps a single-component NdTemplateRepositoryPath to the element built for it, so repeated
   * lookups of one name return the same instance. The identity checks in removeElement and
   * saveElement rely on this.
   */
  private Hashtable elementCache;

  /**
   * Create a new, unconnected directory with no attributes.
   */
  protected TemplateDirectory(String elementName,
      TemplateDirectory parentDirectory, NdTemplateRepositoryManager manager)
    throws NdRepositoryException
  {
    this.elementName = elementName;
    this.parentDirectory = parentDirectory;
    this.attributes = new NdTemplateRepositoryAttribute[0];
    // Stays null until setRepositoryDirectory runs; until then checkAttached makes every element
    // operation throw.
    this.repositoryDirectory = null;
    this.manager = manager;
    this.elementCache = new Hashtable();
  }

  /**
   * Specify the backing repository directory for this element.
   */
  protected void setRepositoryDirectory(NdRepositoryDirectory
      repositoryDirectory)
  {
    this.repositoryDirectory = repositoryDirectory;
  }

  /**
   * Get the repository used by this element.
   */
  protected NdRepository getRepository()
  {
    // Delegates up the parent chain, so all directories in a tree share the repository found at
    // its top.
    return this.parentDirectory.getRepository();
  }

  public String getElementName()
  {
    return this.elementName;
  }

  public NdTemplateRepositoryDirectory getParentDirectory()
  {
    return this.parentDirectory;
  }

  public NdRepositoryDirectory getRepositoryDirectory()
  {
    return this.repositoryDirectory;
  }

  public NdTemplateRepositoryAttribute[] getAttributes()
  {
    NdTemplateRepositoryAttribute[] newAttributes = null;

    // A null attributes array is reported as an empty one. Otherwise a new array is returned, so
    // callers cannot change this directory's array.
    if (this.attributes != null)
    {
      int attributeCount = this.attributes.length;
      newAttributes = new NdTemplateRepositoryAttribute[attributeCount];
      System.arraycopy(this.attributes, 0, 
          newAttributes, 0, attributeCount);
    }
    else
    {
      newAttributes = new NdTemplateRepositoryAttribute[0];
    }
 
    return newAttributes;
  }

  public void setAttributes(NdTemplateRepositoryAttribute[] attributes)
  {
    // The argument must not be null. Its entries are copied into a new array, so later changes to
    // the caller's array are not seen here.
    int attributeCount = attributes.length;
    this.attributes = new NdTemplateRepositoryAttribute[attributeCount];
    System.arraycopy(attributes, 0, this.attributes, 0, attributeCount);
  }

  public NdTemplateRepositoryElement[] getElements()
    throws NdTemplateRepositoryException
  {
    checkAttached();

    Vector elements = new Vector();
    try
    {
      NdRepositoryEntry[] repositoryEntries =
        this.repositoryDirectory.getRepositoryEntries();
      for (int i = 0; i < repositoryEntries.length; i++)
      {
        String elementName = repositoryEntries[i].getName();
        // Entries named CVS_DIRECTORY are skipped; all other names are resolved below.
        if (!elementName.equals(CVS_DIRECTORY))
        {
          elements.addElement(elementName);
        }
      }
    }
    catch(NdRepositoryException repositoryError)
    {
      throw new NdTemplateRepositoryException(repositoryError);
    }

    String[] elementNames = new String[elements.size()];
    elements.copyInto(elementNames);

    NdTemplateRepositoryElement[] repositoryElements = 
      new NdTemplateRepositoryElement[elementNames.length];
    for (int i = 0; i < elementNames.length; i++)
    {
      // Each name is resolved through lookupElement, which builds and caches a wrapper on first
      // use, so a listing also fills the cache.
      repositoryElements[i] = lookupElement(
          new NdTemplateRepositoryPath(elementNames[i]));
    }

    return repositoryElements;
  }

  public void addElement(NdTemplateRepositoryElement element)
    throws NdTemplateRepositoryException
  {
    checkAttached();

    String elementName = element.getElementName();
    NdTemplateRepositoryPath elementPath =
      new NdTemplateRepositoryPath(elementName);

    // A name that already resolves in this directory, whether cached or in the repository, is
    // rejected.
    NdTemplateRepositoryElement foundElement =
      lookupElement(elementPath);
    if (foundElement != null)
    {
      throw new NdTemplateRepositoryException();
    }

    try
    {
      if (element instanceof NdTemplateRepositoryDirectory)
      {
        // A directory element gets a new backing directory, which is added here and bound to it.
        // The cast means the element must be a TemplateDirectory.
        NdRepositoryDirectory newRepDirectory =
          this.repositoryDirectory.createRepositoryDirectory(elementName);
        this.repositoryDirectory.addRepositoryDirectory(
            newRepDirectory, null);
        ((TemplateDirectory)element).setRepositoryDirectory(newRepDirectory);
      }
      else
      {
        NdRepositoryItem newRepItem =
          this.repositoryDirectory.createRepositoryItem(elementName);
        NdRepositoryItemContent newRepItemContent =
          new NdRepositoryItemContent("", "");
        this.repositoryDirectory.addRepositoryItem(
            newRepItem, newRepItemContent, null);
        // The element must be cached before saveElement, because saveElement looks the name up and
        // demands the very same instance. Without this entry, lookupElement would build a fresh
        // element from the empty item and the save would throw.
        this.elementCache.put(elementPath, element);
        saveElement(element);
      }
    }
    catch(NdRepositoryException repositoryError)
    {
      throw new NdTemplateRepositoryException(repositoryError);
    }

    // Cached only after the backing entry has been created, so a failure creating it leaves the
    // cache unchanged.
    this.elementCache.put(elementPath, element);
  }

  public void removeElement(NdTemplateRepositoryElement element)
    throws NdTemplateRepositoryException
  {
    checkAttached();

    if (element.getParentDirectory() != this)
    { 
      // Cannot remove an element from a directory other than its parent
      throw new NdTemplateRepositoryException();
    }

    NdTemplateRepositoryPath elementPath =
      new NdTemplateRepositoryPath(element.getElementName());
    if (lookupElement(elementPath) != element)
    { 
      // Cannot remove an element from a directory that can't find it
      throw new NdTemplateRepositoryException();
    }

    // The cache entry is dropped before the backing entry is removed. If removal fails, a later
    // lookup rebuilds the element from whatever is still in the repository.
    this.elementCache.remove(elementPath);

    try
    {
      NdRepositoryEntry entry = this.repositoryDirectory.lookupRepositoryEntry(
          elementPath.toEntryName(
            getRepository().getRepositoryEntryNameManager()));
      // Directory entries and item entries need different removal calls, and any entry that is not
      // a directory is treated as an item.
      if (entry instanceof NdRepositoryDirectory)
      {
        this.repositoryDirectory.removeRepositoryDirectory(
            (NdRepositoryDirectory)entry);
      }
      else
      {
        this.repositoryDirectory.removeRepositoryItem(
            (NdRepositoryItem)entry);
      }
    } 
    catch(NdRepositoryException repositoryError)
    {
      throw new NdTemplateRepositoryException(repositoryError);
    }
  }

  public NdTemplateRepositoryElement lookupElement(NdTemplateRepositoryPath
      elementPath) throws NdTemplateRepositoryException
  {
    checkAttached();

    // An empty path names this directory itself. Otherwise only the first component is resolved
    // here: for components [lib, util, Foo], lib is resolved and then asked for the rest of the
    // path.
    int componentCount = elementPath.getComponentCount();
    if (componentCount == 0)
    {
      // We are the target
      return this;
    }

    NdTemplateRepositoryPath simpleElementPath =
      new NdTemplateRepositoryPath(elementPath.getComponents()[0]);
    // A cache hit skips the repository entirely. A cache miss builds the element once and stores
    // it at the end of this block.
    NdTemplateRepositoryElement repositoryElement = 
      (NdTemplateRepositoryElement) this.elementCache.get(simpleElementPath);
    if (repositoryElement == null)
    {
      try
      {
        // The path component is converted to an entry name through the repository's name manager
        // before the backing directory is searched.
        NdRepositoryEntryName repEntryName =
          simpleElementPath.toEntryName(
            getRepository().getRepositoryEntryNameManager());
        NdRepositoryEntry repEntry =
          this.repositoryDirectory.lookupRepositoryEntry(repEntryName);
        // A missing name is not cached, so a later lookup queries the repository again.
        if (repEntry == null)
        {
          // No element found with this name in this directory
          return null;
        }

        if (repEntry instanceof NdRepositoryDirectory)
        {
          // Create a repository directory wrapper
          repositoryElement = new TemplateDirectory(repEntry.getName(), 
              this, this.manager);
          ((TemplateDirectory)repositoryElement).setRepositoryDirectory(
              (NdRepositoryDirectory)repEntry);
        }
        else
        {
          // Create a proper type of element, and initialize it with pending
          // data. Lazy creation will later come around to setting the element
          // up properly, using the shared pending data
          String content = ((NdRepositoryItem)repEntry).getContent().getData();
          // Attributes are parsed out of the raw item content and converted one for one, so the
          // schema manager can pick the element type from them.
          NdRepositoryEntryAttributeParser attbParser =
            new NdRepositoryEntryAttributeParser();
          NdRepositoryEntryAttribute[] entryAttbs = attbParser.getAttributes(
              content);
          NdTemplateRepositoryAttribute[] attbs =
            new NdTemplateRepositoryAttribute[entryAttbs.length];
          for (int i = 0; i < entryAttbs.length; i++)
          {
            attbs[i] = new NdTemplateRepositoryAttribute(
                entryAttbs[i].getAttbId(), entryAttbs[i].getAttbValue());
          }

          // The chosen schema element's factory builds the element with this directory as parent,
          // and the cast requires the result to be a PendingContentElement.
          repositoryElement = 
            (this.manager.getSchemaManager().lookupSchemaElement(attbs)
              .getElementFactory().newElement(
              simpleElementPath.getComponents()[0], this, this.manager));
          ((PendingContentElement)repositoryElement).setPendingData(content);
        }
      }
      catch(NdRepositoryException repositoryError)
      {
        throw new NdTemplateRepositoryException(repositoryError);
      }

      // New directory wrappers and new elements alike are cached under the single-component path.
      this.elementCache.put(simpleElementPath, repositoryElement);
    }

    if (componentCount > 1)
    {
      // We need to check with the next level down - is it a directory?
      if (!(repositoryElement instanceof NdTemplateRepositoryDirectory))
      {
        // We have an unexpected element - can't look into it
        throw new NdTemplateRepositoryException();
      }

      // Pass the remaining path to the next directory, and return the result 
      return ((NdTemplateRepositoryDirectory)repositoryElement).lookupElement(
          elementPath.stripFirstComponent());
    }

    // This element is the target
    return repositoryElement;
  }

/**
 * Save the contents of the element in its backing repository item.
 * Not intended for direct use by clients.
 * @param element the element to save.
 * @throws NdTemplateRepositoryException if some error occurs.
 */
  void saveElement(NdTemplateRepositoryElement element)
    throws NdTemplateRepositoryException
  {
    checkAttached();

    NdTemplateRepositoryPath elementPath =
      new NdTemplateRepositoryPath(element.getElementName());
    if (lookupElement(elementPath) != element)
    { 
      // Cannot save an element in a directory that can't find it
      throw new NdTemplateRepositoryException();
    }

    try
    {
      // The existing item's content type is kept and only its data is replaced with the element's
      // pending data. A non-item entry under this name is rejected.
      NdRepositoryEntry entry = this.repositoryDirectory.lookupRepositoryEntry(
          elementPath.toEntryName(
            getRepository().getRepositoryEntryNameManager()));
      if (entry instanceof NdRepositoryItem)
      {
        NdRepositoryItem item = (NdRepositoryItem)entry;
        item.setContent(new NdRepositoryItemContent(
              item.getContent().getType(),
              ((PendingContentElement)element).getPendingData()));
      } 
      else
      {
        // Cannot save something other than a repository item
        throw new NdTemplateRepositoryException();
      }
    }
    catch(NdRepositoryException repositoryError)
    {
      throw new NdTemplateRepositoryException(repositoryError);
    }
  }

  /**
   * Guards every element operation: a directory not yet bound to a backing directory throws.
   */
  private void checkAttached()
    throws NdTemplateRepositoryException
  {
    if (this.repositoryDirectory == null)
    {
      throw new NdTemplateRepositoryException();
    }
  }

  public void accept(NdTemplateRepositoryVisitor visitor)
    throws NdTemplateRepositoryException
  {
    visitor.visit(this);
  }
}
