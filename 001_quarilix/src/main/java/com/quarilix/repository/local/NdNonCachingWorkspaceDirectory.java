/*
 * A workspace directory that keeps no cache: every listing, lookup and name check goes to the
 * physical repository directory again and wraps what it finds in new wrappers attached to this
 * directory. A listing keeps only the physical entries that pass all of the workspace's entry
 * filters. When the workspace is versioned and this directory is not marked deleted, it adds the
 * contents of the "com_quarilix_deleted_folder" subfolder, and it can append a virtual "Globally
 * Deleted Items" directory. Physical reads and writes are wrapped in acquireImplicitLock and
 * releaseImplicitLock with try/finally. The cache hooks do nothing because nothing is cached.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.internal.NdDeletedItemsDirectory;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceDirectory;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.NdInternalWorkspaceItem;
import com.quarilix.repository.base.internal.VersioningEntryOperations;

import java.util.Vector;

public class NdNonCachingWorkspaceDirectory extends NdAbstractWorkspaceDirectory
{
NdNonCachingWorkspaceDirectory(NdRepositoryDirectory physicalEntry)
  {
    super(physicalEntry);
  }

  /**
   * Creates a new instance.
   */
NdNonCachingWorkspaceDirectory(NdRepositoryDirectory physicalEntry, boolean markedForDeletion)
  {
    // The deletion mark is handed on by createWorkspaceDirectory and createWorkspaceItem, so
    // entries created inside a directory marked deleted are marked too.
    super(physicalEntry, markedForDeletion);
  }

  // NdRepositoryEntry methods.
  public String getName()
    throws NdRepositoryException
  {
    // The name is read from the physical entry on every call, since nothing is cached.
    return getPhysicalRepositoryEntry().getName();
  }
  
  public void resetEntries()
  {
    // Nothing to reset: this is doing non-caching.
  }

  void applyProtectedState(boolean keepLockingInformation, boolean keepVersioningInformation)
  {
    // No caching, so no locking/versioning info to reset.
  }

  /**
   * {@inheritDoc}
   */
  public void resetVersionInfoForUpdate(boolean recursive)
    throws NdRepositoryException
  {
    // Take advantage of the fact that we're not caching anything here.
    NdInternalWorkspace workspace = getWorkspace();
    // The workspace is told about this directory first and then about its direct items.
    workspace.versionStatusChanged(this);
	  
    // Passing false keeps the virtual deleted-items directory out of the walk.
    NdWorkspaceEntry[] entries = listWorkspaceEntries(false);
    for (int i = 0; i < entries.length; ++i)
    {
      if (entries[i] instanceof NdAbstractWorkspaceDirectory)
      {
        // Subdirectories are only entered when recursive is true. Each one then reports itself
        // through its own versionStatusChanged call, so with recursive false only direct items are
        // reported.
        if (recursive)
        {
          ((NdAbstractWorkspaceDirectory)entries[i]).resetVersionInfoForUpdate(true);                               
        }
      }
      else if (entries[i] instanceof NdAbstractWorkspaceItem)
      {
        workspace.versionStatusChanged((NdAbstractWorkspaceItem)entries[i]);        
      }
    }          
  }
  
  public void uncacheAllEntries()
  {
    // Nothing to uncache: this is doing non-caching.
  }

  void addRepositoryDirectoryInternal(NdRepositoryDirectory entry, NdRepositoryEntryAttribute[] attributes, boolean sendNotification)
    throws NdRepositoryException
  {
    // The checks run in this order: detached, marked deleted, virtual, authorization. Only then is
    // the physical directory created, so a rejected call changes nothing.
    ensureNotDetached();

    if (isMarkedForDeletion())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem", "addRepositoryDirectoryWithLocking", getLocation()));

    if (((NdWorkspaceDirectory)entry).isVirtual())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnVirtualEntry", "addRepositoryDirectoryWithLocking", ((NdWorkspaceDirectory)entry).getLocation()));

    checkAddAuthorization((NdWorkspaceEntry)entry, attributes);
    
    // The attributes returned by the physical add, not the ones passed in, go into the
    // notification.
    NdRepositoryEntryAttribute[] attrsCreated = addPhysicalDirectory(entry, attributes);

    // The notification is controlled here by the caller's flag, while addRepositoryItem checks the
    // workspace's event-sending setting instead.
    if (sendNotification)
      notifyEntryAttributesChanged((NdWorkspaceEntry)entry, attrsCreated, 2);          
  }

  public void addRepositoryItem(NdRepositoryItem entry, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes)
    throws NdRepositoryException
  {
    ensureNotDetached();

    if (isMarkedForDeletion())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem", "addRepositoryItemWithLocking", getLocation()));

    if (((NdWorkspaceItem)entry).isVirtual())
      throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnVirtualEntry", "addRepositoryItemWithLocking", ((NdWorkspaceItem)entry).getLocation()));

    checkAddAuthorization((NdWorkspaceEntry)entry, attributes);
    
    // The notification below sends the caller's attributes and is sent only after the physical add
    // returns normally.
    addPhysicalItem(entry, content, attributes);

    if (NdRepositorySupport.getWorkspace(this).isEventSendingEnabled())
      notifyEntryAttributesChanged((NdWorkspaceEntry)entry, attributes, 2);          
  }

  public NdWorkspaceDirectory createWorkspaceDirectory(String name, boolean failIfExists)
    throws NdRepositoryException
  {
    ensureNotDetached();
    
    // hasEntryNamed lists the whole directory, so this check costs a full listing. With
    // failIfExists false, the name goes straight to the physical directory.
    if (failIfExists && hasEntryNamed(name))
      throw new NdRepositoryEntryAlreadyExistsException(NdStrings.getStringWithTwoArgs("EntryAlreadyExists", name, getName()));

    NdRepositoryDirectory physicalParent = (NdRepositoryDirectory)getPhysicalRepositoryEntry();
    // The new directory inherits this directory's deletion mark. Unlike the wrappers built by
    // listing and lookup, it is not attached here.
    return new NdNonCachingWorkspaceDirectory(physicalParent.createRepositoryDirectory(name), isMarkedForDeletion());
  }

  public NdWorkspaceItem createWorkspaceItem(String name, boolean failIfExists)
    throws NdRepositoryException
  {
    ensureNotDetached();
    
    if (failIfExists && hasEntryNamed(name))
      throw new NdRepositoryEntryAlreadyExistsException(NdStrings.getStringWithTwoArgs("EntryAlreadyExists", name, getName()));

    // lookupRepositoryEntry answers this name with the virtual deleted-items directory before it
    // looks at the physical directory, so a physical item with this name could never be looked up.
    if ("Globally Deleted Items".equals(name))
      throw new NdRepositoryException(NdStrings.getStringWithArg("ReservedName", "Globally Deleted Items"));

    NdRepositoryDirectory physicalParent = (NdRepositoryDirectory)getPhysicalRepositoryEntry();
    return new NdNonCachingWorkspaceItem(physicalParent.createRepositoryItem(name), isMarkedForDeletion());
  }

  /**
   * The wrapper is created without a deletion mark and is not attached to this directory.
   */
  NdAbstractWorkspaceItem wrapPhysicalItem(NdRepositoryItem item)
  {
    return new NdNonCachingWorkspaceItem(item);
  }
  
  public NdWorkspaceEntry[] getAllWorkspaceEntries()
    throws NdRepositoryException
  {
    // Includes the virtual "Globally Deleted Items" directory, which getRepositoryEntries leaves
    // out.
    return listWorkspaceEntries(true);
  }

  public NdRepositoryEntry[] getRepositoryEntries()
    throws NdRepositoryException
  {
    return listWorkspaceEntries(false);
  }
  
  private NdWorkspaceEntry[] listWorkspaceEntries(boolean includeDeletedItems)
    throws NdRepositoryException
  {
    ensureNotDetached();
    checkListAuthorization();

    // The implicit lock covers the whole listing, including the read of the deleted folder. The
    // finally releases it even when a filter or a physical call throws.
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
      NdRepositoryEntryFilter[] filters = workspace.getEntryFilters();
  
      NdRepositoryDirectory physicalParent = (NdRepositoryDirectory)getPhysicalRepositoryEntry();
      NdRepositoryEntry[] entries = physicalParent.getRepositoryEntries();
      // The Vector starts sized to the physical entry count and grows if deleted-folder entries or
      // the virtual directory are added.
      Vector resultVector = new Vector(entries.length);
  
      // iterate over the physical entries in the directory
  
      for (int i = 0; i < entries.length; i++)
      {
        NdRepositoryEntry entry = entries[i];
        
        // an entry is kept only if every filter accepts it
        boolean accepted = true;
        // With an empty filter array every entry is kept. With filters [A, B], an entry that A
        // rejects is never shown to B.
        for (int j = 0; j < filters.length; j++)
        {
          if (!filters[j].accepts(entry))
          {
            accepted = false;
            break;
          }
        }
        if (accepted)
        {
          NdAbstractWorkspaceEntry memoryEntry = null;
          // Any physical entry that is not an item is wrapped as a directory.
          if (entry instanceof NdRepositoryItem)
          {
            memoryEntry = new NdNonCachingWorkspaceItem((NdRepositoryItem)entry);
          }
          else
          {
            memoryEntry = new NdNonCachingWorkspaceDirectory((NdRepositoryDirectory)entry);
          }
          // Attaching links each wrapper to this directory as its parent.
          memoryEntry.attachToDirectory(this);
          resultVector.addElement(memoryEntry);
        }
      }

      // Deleted-folder contents are merged only in a versioned workspace, and not inside a
      // directory that is itself marked deleted.
      if (!isMarkedForDeletion() && workspace.isVersioned())
      {
        NdRepositoryEntry entry = physicalParent.lookupRepositoryEntry("com_quarilix_deleted_folder");
        // instanceof is false for null, so a missing deleted folder, or an item stored under that
        // name, adds nothing.
        if (entry instanceof NdRepositoryDirectory)
        {
          NdRepositoryEntry[] deletedEntries = ((NdRepositoryDirectory)entry).getRepositoryEntries();
          for (int i = 0; i < deletedEntries.length; ++i)
          {
            entry = deletedEntries[i];
            NdAbstractWorkspaceEntry memoryEntry = null;
            if (entry instanceof NdRepositoryItem)
            {
              // Deleted-folder entries skip the entry filters, and each is wrapped with true as
              // its second constructor argument.
              memoryEntry = new NdLocalRepositoryItem((NdRepositoryItem)entry, true);
              
            }
            else
            {
              memoryEntry = new NdLocalRepositoryDirectory((NdRepositoryDirectory)entry, true);
            }
            memoryEntry.attachToDirectory(this);
            resultVector.addElement(memoryEntry);                
          }
        }            
      }
  
      // The virtual directory is always added last.
      if (includeDeletedItems)
        resultVector.addElement(new NdDeletedItemsDirectory("Globally Deleted Items", this));
      
      // Result order: filtered physical entries in physical order, then deleted-folder entries,
      // then the optional virtual directory.
      NdWorkspaceEntry[] result = new NdWorkspaceEntry[resultVector.size()];  
      resultVector.copyInto(result);
      return result;
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }

  NdRepositoryEntryAttribute[] getEntryAttributesInternal(NdRepositoryEntry entry)
    throws NdRepositoryException
  {
    // Authorization is checked before the lock is taken, so a refused caller never holds it.
    checkAttributesReadAuthorization((NdWorkspaceEntry)entry);
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      return super.fetchEntryAttributes((NdWorkspaceEntry)entry);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }


  /**
   * Lets the entry helper adjust the attributes before they are stored.
   */
  public NdRepositoryEntryAttribute[] setAttributes(NdInternalWorkspaceEntry entry, NdRepositoryEntryAttribute[] attributes)
    throws NdRepositoryException
  {
    // The helper may adjust the attributes, and the adjusted array is both stored and returned.
    // This cast requires the helper to implement VersioningEntryOperations.
    attributes = ((VersioningEntryOperations)createWorkspaceEntryHelper()).setAttributes(entry, attributes);

    // The entry's cached protected state is reset before the write because the new attributes may
    // change whether it is protected.
    entry.resetCachedProtectedStatus();

    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      setPhysicalEntryAttributes(entry, attributes);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
    return attributes;
  }

  public NdRepositoryEntry lookupRepositoryEntry(String name)
    throws NdRepositoryException
  {
    ensureNotDetached();
    checkLookupAuthorization(name);

    // This name is answered before the lock and before the physical lookup, so a physical entry
    // with the same name is never returned.
    if ("Globally Deleted Items".equals(name))
      return new NdDeletedItemsDirectory("Globally Deleted Items", this);

    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {

      NdRepositoryDirectory physicalParent = (NdRepositoryDirectory)getPhysicalRepositoryEntry();
      // Example: name "a" is missing here but present in the deleted folder. It is then found
      // there and wrapped with foundInDeletedFolder set to true.
      NdRepositoryEntry result = physicalParent.lookupRepositoryEntry(name);
      boolean foundInDeletedFolder = false;
      
      // If not found, look in the deleted items folder.
      
      if (result == null)
      {
        // Unlike listing, this fallback applies whatever the versioning or deletion state. A hit
        // is wrapped as non-caching and is marked for deletion.
        NdRepositoryEntry deletedItemsFolder = physicalParent.lookupRepositoryEntry("com_quarilix_deleted_folder");
        if (deletedItemsFolder instanceof NdRepositoryDirectory)
        {
          result = ((NdRepositoryDirectory)deletedItemsFolder).lookupRepositoryEntry(name);
          foundInDeletedFolder = (result != null);
        }
      }
      
      // null is returned unchanged when neither place has the name.
      if (result instanceof NdRepositoryDirectory)
      {
        result = new NdNonCachingWorkspaceDirectory((NdRepositoryDirectory)result, foundInDeletedFolder);
        ((NdNonCachingWorkspaceDirectory)result).attachToDirectory(this);
      }
      else if (result instanceof NdRepositoryItem)
      {
        result = new NdNonCachingWorkspaceItem((NdRepositoryItem)result, foundInDeletedFolder);
        ((NdNonCachingWorkspaceItem)result).attachToDirectory(this);
      }

      return result;
    } finally {
      releaseImplicitLock(implicitLock);
    }  
  }

  public void removeDirectory(NdInternalWorkspaceDirectory entry)
    throws NdRepositoryException
  {
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      // The entry is only marked detached after the lock is released and only if the removal did
      // not throw, so a failed removal leaves it usable.
      removePhysicalDirectory(entry);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
    ((NdAbstractWorkspaceEntry)entry).setDetached(true);
  }

  public void removeItem(NdInternalWorkspaceItem entry)
    throws NdRepositoryException
  {
    NdRepositoryImplicitLock implicitLock = acquireImplicitLock(this);
    try {
      // As with directories, detaching follows only a removal that completed.
      removePhysicalItem(entry);
    } finally {
      releaseImplicitLock(implicitLock);
    }  
    ((NdAbstractWorkspaceEntry)entry).setDetached(true);
  }


  public void ensureEntryIsCached(NdInternalWorkspaceEntry entry)
  {
    // nothing to do, no caching
  }

  public void resetCachedEntryAttributes(String entryName)
  {
    // nothing to do, no caching
  }

  public NdInternalWorkspaceEntry[] getCachedEntries()
  {
    // An empty array, never null, because nothing is ever cached.
    return new NdInternalWorkspaceEntry[0];
  }


  boolean hasEntryNamed(String name)
    throws NdRepositoryException
  {
    boolean result = false;
    // The check compares against a listing without the virtual directory but with deleted-folder
    // entries when they are merged. The comparison is exact and case-sensitive, and name must not
    // be null.
    NdWorkspaceEntry[] entries = listWorkspaceEntries(false);
    for (int i = 0; i < entries.length; ++i)
    {
      if (name.equals(entries[i].getName()))
      {
        result = true;
        break;
      }
    }      
    return result;
  }

}
