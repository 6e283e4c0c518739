/*
 * Presents a directory that exists only in memory and supports a small set of repository
 * operations. It keeps its child entries in a name-keyed map. `addEntry` fills the map.
 * `getRepositoryEntries` and `getAllWorkspaceEntries` copy the children out through
 * `collectEntries`, and `lookupRepositoryEntry` finds a child by its name.
 * `createRepositoryDirectory` builds a child directory whose location is this directory's location
 * with the name appended. The children that inherit `exists()` ask their container, so their
 * answer depends on this map. Apart from attribute reads for ESF entries, the write and versioning
 * operations throw `NdRepositoryException` and change nothing.
 */
package com.quarilix.repository.split;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * This class represents a virtual repository directory. It offers only a very restricted set of repository
 * functions.
 */
public class NdExternalSystemFolderVirtualDirectory extends NdExternalSystemFolderVirtualEntry implements
		NdWorkspaceDirectory
{
  /**
   * Map from entry name to the `NdWorkspaceEntry` child. `addEntry` is the only method here that
   * writes to it, and `resetEntries` leaves it untouched.
   */
  private NdHashMap entries = new NdHashMap();

  public NdExternalSystemFolderVirtualDirectory(NdLocation location, NdRepositoryDirectory containerDirectory,
      NdRepositoryEntryAttribute[] attributes)
  {
    super(location, containerDirectory, attributes);
  }

  /**
   * Keys the child by `e.getName()`, which is the same key `lookupRepositoryEntry` uses. A child's
   * `exists()` asks its container for its own name, so an entry only reports that it exists after
   * it has been registered here.
   */
  protected void addEntry(NdWorkspaceEntry e) throws NdRepositoryException
  {
    entries.put(e.getName(), e);
  }

  /**
   * Copies the map's values into a new array sized from `size()`, so callers can change the array
   * without touching the map. For example, a directory holding "a" and "b" yields an array of
   * length 2. The element order follows the map's enumeration, not the order of `addEntry` calls.
   */
  private NdWorkspaceEntry[] collectEntries()
  {
    NdWorkspaceEntry[] entries = new NdWorkspaceEntry[this.entries.size()];
    int idx = 0;
    // The local array named `entries` shadows the field, which is why the map is reached through
    // `this.entries`.
    for (Enumeration e = this.entries.elements(); e.hasMoreElements();)
    {
      entries[idx++] = (NdWorkspaceEntry) e.nextElement();
    }
    return entries;
  }

  /**
   * Returns the registered children as a fresh array. An empty directory gives an array of length
   * 0, not null.
   */
  public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException
  {
    return collectEntries();
  }

  public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException
  {
    // the new sub-directory is itself virtual and has this directory as its container
    NdLocation location = getLocation().appendExternalComponent(name);
    // Passes null attributes, so the new directory reports none. It is not put into `entries`
    // here. Until it is passed to `addEntry`, `lookupRepositoryEntry` cannot find it and its
    // `exists()` returns false.
    return new NdExternalSystemFolderVirtualDirectory(location, this, null);
  }

  public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException
  {
    // The rejecting methods from here on share one pattern: they format the
    // `MethodNotSupportedOnVirtual` message with the operation name and throw, leaving the
    // directory unchanged.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "addRepositoryDirectory")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "removeRepositoryDirectory")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "createRepositoryItem")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content,
      NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "addRepositoryItem")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "removeRepositoryItem")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry)
      throws NdRepositoryException
  {
    // Serves attributes only for entries that are `NdExternalSystemFolderEntry` instances and
    // report `isESFEntry()`. `getAttributes` returns an empty array, not null, when the entry was
    // built without attributes.
    if (entry instanceof NdExternalSystemFolderEntry && ((NdExternalSystemFolderEntry) entry).isESFEntry())
    {
      return ((NdExternalSystemFolderVirtualEntry) entry).getAttributes();
    }
    // Any other kind of entry, including null, fails the `instanceof` test and ends here.
    throw new NdRepositoryException(NdStrings.getString("CanOnlyGetEntryAttributesFromVirtualEntry")); //$NON-NLS-1$
  }

  public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setRepositoryEntryAttributes")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException
  {
    // Returns null when no child has this name. `exists()` on the children treats null as "not
    // present".
    return (NdRepositoryEntry) entries.get(name);
  }

  /**
   * Does nothing, so the children registered through `addEntry` survive a reset.
   */
  public void resetEntries()
  {
  }

  // only versioned repository functions follow from now on (which are not allowed on virtual
  // entries)

  public void cancelCheckOut(boolean recursively) throws NdRepositoryException
  {
    // Each versioned operation below, in both its recursive form and its form taking an entries
    // array, throws without checking its arguments. A null entries array therefore gives the same
    // exception as a valid one.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "cancelCheckOut")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "cancelCheckOut")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkIn(String comment, boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkIn")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkIn(NdWorkspaceEntry[] entries, String comment, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkIn")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkOut(boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkOut")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void checkOut(NdWorkspaceEntry[] entries, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "checkOut")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "delete")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "cancelDelete")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void deleteLabel(String label, boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "deleteLabel")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void deleteLabel(NdWorkspaceEntry[] entries, String label, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "deleteLabel")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean recursively) throws NdRepositoryException
  {
    // Both `getEntryLockInfos` variants put "getEntryLockInfo" into the message, which is the same
    // name the single-entry method in the base class uses.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getEntryLockInfo")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] entries, boolean vetoOnError,
      boolean isRecursive) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getEntryLockInfo")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionHistory[][] getHistories(boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getHistories")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] entries, boolean vetoOnError,
      boolean isRecursive) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getHistories")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionResultSet[] getStatusInfos(boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getStatusInfos")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean vetoOnError,
      boolean isRecursive) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getStatusInfos")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void setLabel(String label, boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setLabel")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void setLabel(NdWorkspaceEntry[] entries, String label, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setLabel")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionLabel[][] getLabels(boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getLabels")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "getLabels")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void update(boolean recursively) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "update")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void update(NdWorkspaceEntry[] entries, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "update")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "restore")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdWorkspaceEntry[] getAllWorkspaceEntries() throws NdRepositoryException
  {
    // Gives the same content as `getRepositoryEntries`, as a newly built array on each call.
    return collectEntries();
  }

  public NdWorkspaceDirectory createWorkspaceDirectory(String name, boolean createLocally)
      throws NdRepositoryException
  {
    // Unlike `createRepositoryDirectory`, creating a workspace directory or item is rejected.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "createWorkspaceDirectory")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdWorkspaceItem createWorkspaceItem(String name, boolean checkOut) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "createWorkspaceItem")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void setProtected(boolean protect, boolean recursive) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setProtected")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void setProtected(NdWorkspaceEntry[] entries, boolean protect, boolean vetoOnError, boolean isRecursive)
      throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "setProtected")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem item) throws NdRepositoryException
  {
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "attachPhysicalItem")); // $NON-NLS-1$ //$NON-NLS-2$
  }

  public void rename(NdRepositoryEntry entry, String newName, NdRepositoryEntryAttribute[] newAttributes)
      throws NdRepositoryException
  {
    // Renaming is rejected here even though the entries map is keyed by name.
    throw new NdRepositoryException(NdStrings.formatOne("MethodNotSupportedOnVirtual", "rename"));
  }
}
