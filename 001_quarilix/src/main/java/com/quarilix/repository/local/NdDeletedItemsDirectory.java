/*
 * Presents the versioned files that the system repository reports as deleted beneath a workspace
 * directory as a read-only virtual directory. The entries are kept in a name-keyed map of weak
 * references. A dirty flag makes them load lazily by comparing the container's real entries with
 * the server entries from the system version manager. The batch queries turn entries into version
 * locations, ask the system version manager, and copy the answers into arrays that can have one
 * extra trailing slot for this directory. `restore` recreates chosen entries in the parent
 * directory, checks them out, fires workspace events, and marks the listing for reload.
 */
package com.quarilix.repository.local;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;
import java.util.Vector;

public class NdDeletedItemsDirectory implements NdWorkspaceDirectory {

  /**
   * Shared zero-length result for `getHistory`; the same instance is returned on every call.
   */
  private static final NdRepositoryVersionHistory[] EMPTY_HISTORIES = new NdRepositoryVersionHistory[0];

  /**
   * Shared zero-length result for `getLabels`, returned on every call like `EMPTY_HISTORIES`.
   */
  private static final NdRepositoryVersionLabel[] EMPTY_LABELS = new NdRepositoryVersionLabel[0];

  private String name;

  /**
   * Real directory whose deleted children are listed; it supplies the base location for both the
   * virtual and the version locations of entries.
   */
  private NdWorkspaceDirectory containerDirectory;

  /**
   * Taken once in the constructor from the container's workspace and used for every server query.
   */
  private NdVersioningSystemVersionManager systemVersionManager;

  /**
   * Name to weak reference of a `DeletedItemEntry`. It stays null until the first `loadEntries`,
   * so every reader must go through the `needsReload` check first.
   */
  private NdHashMap entryMap;

  /**
   * True when `entryMap` must be rebuilt from the server before its next use; `resetEntries` sets
   * it and the two lazy readers clear it after loading.
   */
  private boolean needsReload;

  // ----------------------------------------------------------------------
  // Construction
  // ----------------------------------------------------------------------

  NdDeletedItemsDirectory(String name, NdWorkspaceDirectory containerDirectory) {
    this.name = name;
    this.containerDirectory = containerDirectory;
    // The workspace is resolved here once, so a later change of the container's workspace is not
    // seen by this instance.
    this.systemVersionManager = NdRepositorySupport.getWorkspace(containerDirectory).getSystemVersionManager();
    // Starting dirty defers all server access until entries are first requested.
    needsReload = true;
  }

  // ----------------------------------------------------------------------
  // NdRepositoryDirectory implementation
  // ----------------------------------------------------------------------

  public NdRepositoryDirectory getContainerDirectory() {
    return containerDirectory;
  }

  public String getName() throws NdRepositoryException {
    return name;
  }

  public Object getPhysicalDescription() {
    return null;
  }

  /**
   * Does nothing; the cached listing is discarded only through `resetEntries`, for example via
   * `update`.
   */
  public void reset() {
  }

  // ----------------------------------------------------------------------
  // NdRepositoryEntry implementation
  // ----------------------------------------------------------------------

  /**
   * The directory is virtual: it does not exist in the repository, and it lists deleted items.
   */
  public boolean exists() {
    return false;
  }

  public boolean isDeleted() {
    return true;
  }

  public boolean isGloballyDeleted() {
    return true;
  }

  public boolean isProtected() {
    return false;
  }

  public void setProtected(boolean enable) throws NdRepositoryException {
    // Every mutating operation on this virtual directory fails the same way, with the operation's
    // name and this directory's location in the message.
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
  }

  public void setProtected(NdWorkspaceEntry[] entries, boolean recursive, boolean versionComments,
      boolean enable) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
  }

  public void setProtected(boolean recursive, boolean enable) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
  }

  public void cancelCheckOut() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
  }

  public void cancelDelete() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "cancelDelete", getLocation()));
  }

  public void checkIn(String message) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
  }

  public void checkOut() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
  }

  public void delete() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "delete", getLocation()));
  }

  public void deleteLabel(String label) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
  }

  public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException {
    // Reports a fixed lock state for the directory itself without asking the server.
    return new NdDefaultRepositoryEntryLockInfo(1, null, getLocation());
  }

  public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException {
    return EMPTY_HISTORIES;
  }

  public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException {
    return EMPTY_LABELS;
  }

  public NdLocation getLocation() throws NdRepositoryException {
    // The virtual location is the container location plus this name as an external component, so a
    // container at "/a" and name "Deleted" give "/a" followed by "Deleted".
    return containerDirectory.getLocation().appendExternalComponent(name);
  }

  public NdRepositoryEntry getPhysicalRepositoryEntry() {
    return null;
  }

  public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException {
    // Built locally with a fixed status and marked successful; the system version manager is not
    // consulted for the directory itself.
    NdRepositoryVersionResultSet info = new NdRepositoryVersionResultSet();
    info.setLocation(getLocation());
    info.setVersionStatus(-1);
    info.setSuccessful(true);
    return info;
  }

  public boolean isItemOutdated() throws NdRepositoryException {
    return false;
  }

  public boolean isMarkedForDeletion() {
    return false;
  }

  public boolean isMarkedForAddition() {
    return false;
  }

  public boolean isVirtual() {
    return true;
  }

  public void lock() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "lock", getLocation()));
  }

  public void setLabel(String label) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
  }

  public void unlock() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "unlock", getLocation()));
  }

  public void update() throws NdRepositoryException {
    // Only marks the cache dirty; the server is queried lazily on the next listing.
    resetEntries();
  }

  public void restore() throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "restore", getLocation()));
  }

  // ----------------------------------------------------------------------
  // NdRepositoryDirectory implementation
  // ----------------------------------------------------------------------

  public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attribs)
      throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "addRepositoryDirectoryWithLocking",
        getLocation()));
  }

  public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attribs)
      throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "addRepositoryItemWithLocking", getLocation()));
  }

  public NdRepositoryDirectory createRepositoryDirectory(String directoryName) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "createRepositoryDirectory", getLocation()));
  }

  public NdWorkspaceDirectory createWorkspaceDirectory(String directoryName, boolean makeHidden)
      throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "createWorkspaceDirectory", getLocation()));
  }

  public NdRepositoryItem createRepositoryItem(String itemName) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "createRepositoryItem", getLocation()));
  }

  public NdWorkspaceItem createWorkspaceItem(String itemName, boolean makeHidden) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "createWorkspaceItem", getLocation()));
  }

  public void rename(NdRepositoryEntry entry, String name, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "rename", getLocation()));
  }

  public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem item) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "attachPhysicalItem", getLocation()));
  }

  public NdWorkspaceEntry[] getAllWorkspaceEntries() throws NdRepositoryException {
    // The cast succeeds because `getRepositoryEntries` always builds a `DeletedItemEntry[]` array,
    // not a plain `NdRepositoryEntry[]`.
    return (NdWorkspaceEntry[]) getRepositoryEntries();
  }

  public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException {
    // Lazy load: the first call, or the first call after `resetEntries`, syncs `entryMap` with the
    // server before the arrays are sized from it.
    if (needsReload) {
      loadEntries();
      needsReload = false;
    }

    DeletedItemEntry[] entries = new DeletedItemEntry[entryMap.size()];
    String[] names = new String[entryMap.size()];
    NdHashMap map = entryMap;
    boolean hitNull = false;
    Enumeration en = map.keys();

    // `names` and `entries` stay index-aligned so that a cleared slot can be rebuilt under the
    // same name afterwards.
    for (int i = 0; en.hasMoreElements(); i++) {
      names[i] = (String) en.nextElement();
      // `get()` returns null once the collector has cleared the entry; the value taken here is a
      // strong reference for as long as the returned array is held.
      entries[i] = (DeletedItemEntry) ((NdWeakReference) map.get(names[i])).get();
      if (entries[i] == null) {
        hitNull = true;
      }
    }
    // Recreate entries whose weak references have been cleared
    if (hitNull) {
      // Rebuilding happens after the enumeration has finished. `createEntry` replaces the map
      // value under an existing key, so the map size and the array length stay equal.
      NdWeakReferenceFactory factory = NdWeakReferenceFactory.getFactory();
      for (int i = 0; i < entries.length; i++) {
        if (entries[i] == null) {
          entries[i] = createEntry(names[i], factory);
        }
      }
    }
    return entries;
  }

  public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException {
    // Throws `ClassCastException` for an entry that was not produced by this directory.
    return ((DeletedItemEntry) entry).getAttributes();
  }

  public NdRepositoryEntry lookupRepositoryEntry(String entryName) throws NdRepositoryException {
    NdRepositoryEntry[] entries = getRepositoryEntries();
    NdRepositoryEntry result = null;
    for (int i = 0; i < entries.length; i++) {
      // Linear scan over a freshly resolved listing. It returns null when no name matches, and a
      // null `entryName` throws `NullPointerException` here.
      if (entryName.equals(entries[i].getName())) {
        result = entries[i];
        break;
      }
    }
    return result;
  }

  public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "deleteDirectory", getLocation()));
  }

  public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "deleteItem", getLocation()));
  }

  public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attribs)
      throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setRepositoryEntryAttributes",
        getLocation()));
  }

  // ----------------------------------------------------------------------
  // NdWorkspaceDirectory implementation
  // ----------------------------------------------------------------------

  public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean c1, boolean c2) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
  }

  public void cancelCheckOut(boolean c) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
  }

  public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "cancelDelete", getLocation()));
  }

  public void checkIn(NdWorkspaceEntry[] entries, String message, boolean c1, boolean c2) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
  }

  public void checkIn(String message, boolean c) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
  }

  public void checkOut(NdWorkspaceEntry[] entries, boolean c1, boolean c2) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
  }

  public void checkOut(boolean c) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
  }

  public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "delete", getLocation()));
  }

  public void deleteLabel(NdWorkspaceEntry[] entries, String label, boolean c1, boolean c2) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
  }

  public void deleteLabel(String label, boolean c) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
  }

  public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] entries, boolean changeOthers, boolean changeThis)
      throws NdRepositoryException {
    // Fails as a whole, before any server call, if any entry belongs elsewhere or has left the
    // deleted set.
    checkEntries(entries);

    // Create result array with extra entry for this entry if flag is set
    NdRepositoryEntryLockInfo[] result;
    // When the second flag is set, the result has one more slot than `entries`. For 3 entries this
    // gives length 4: index 3 holds this directory's own lock info and indexes 0 to 2 come from
    // the server.
    if (changeOthers) {
      result = new NdRepositoryEntryLockInfo[entries.length + 1];
      result[entries.length] = new NdDefaultRepositoryEntryLockInfo(1, null, getLocation());
    } else {
      result = new NdRepositoryEntryLockInfo[entries.length];
    }

    // Calculate locations
    NdLocation[] locations = new NdLocation[entries.length];
    for (int i = 0; i < locations.length; i++) {
      // Each entry is queried at its version location, which `createEntry` builds under the real
      // container rather than under this virtual directory.
      locations[i] = ((DeletedItemEntry) entries[i]).getVersionLocation();
    }

    // Query the system version manager
    if (locations.length != 0) {
      NdRepositoryEntryLockInfo[] infos = systemVersionManager.getEntryLockInfos(locations);
      // Copies the server answers index by index, so slot i belongs to `entries[i]`.
      System.arraycopy(infos, 0, result, 0, infos.length);
    }

    return result;
  }

  public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean includeThis) throws NdRepositoryException {
    // Get all repository entries
    NdRepositoryEntry[] entries = getRepositoryEntries();
    // Passes `false` as the second flag, so the result never gets the trailing slot for this
    // directory.
    return getEntryLockInfos((NdWorkspaceEntry[]) entries, false, includeThis);
  }

  public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] entries, boolean changeOthers, boolean changeThis)
      throws NdRepositoryException {
    checkEntries(entries);

    // Create result array with extra entry for this entry if flag is set
    NdRepositoryVersionHistory[][] result;
    if (changeOthers) {
      result = new NdRepositoryVersionHistory[entries.length + 1][];
      // Same layout as `getEntryLockInfos`; the directory's own slot holds an empty history array.
      result[entries.length] = new NdRepositoryVersionHistory[0];
    } else {
      result = new NdRepositoryVersionHistory[entries.length][];
    }

    // Calculate locations
    NdLocation[] locations = new NdLocation[entries.length];
    for (int i = 0; i < locations.length; i++) {
      locations[i] = ((DeletedItemEntry) entries[i]).getVersionLocation();
    }

    // Query the system version manager
    if (locations.length != 0) {
      NdRepositoryVersionHistory[][] histories = systemVersionManager.getHistories(locations);
      System.arraycopy(histories, 0, result, 0, histories.length);
    }

    return result;
  }

  public NdRepositoryVersionHistory[][] getHistories(boolean includeThis) throws NdRepositoryException {
    // Get all repository entries
    NdRepositoryEntry[] entries = getRepositoryEntries();
    return getHistories((NdWorkspaceEntry[]) entries, false, includeThis);
  }

  public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean changeOthers, boolean changeThis)
      throws NdRepositoryException {
    checkEntries(entries);

    // Create result array with extra entry for this entry if flag is set
    NdRepositoryVersionLabel[][] result;
    if (changeOthers) {
      result = new NdRepositoryVersionLabel[entries.length + 1][];
      // Same layout again; the directory itself has no labels, so its trailing slot is empty.
      result[entries.length] = new NdRepositoryVersionLabel[0];
    } else {
      result = new NdRepositoryVersionLabel[entries.length][];
    }

    // Calculate locations
    NdLocation[] locations = new NdLocation[entries.length];
    for (int i = 0; i < locations.length; i++) {
      locations[i] = ((DeletedItemEntry) entries[i]).getVersionLocation();
    }

    // Query the system version manager
    if (locations.length != 0) {
      NdRepositoryVersionLabel[][] labels = systemVersionManager.getLabels(locations);
      System.arraycopy(labels, 0, result, 0, labels.length);
    }

    return result;
  }

  public NdRepositoryVersionLabel[][] getLabels(boolean includeThis) throws NdRepositoryException {
    // Get all repository entries
    NdRepositoryEntry[] entries = getRepositoryEntries();
    return getLabels((NdWorkspaceEntry[]) entries, false, includeThis);
  }

  public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean changeOthers, boolean changeThis)
      throws NdRepositoryException {
    checkEntries(entries);

    NdRepositoryVersionResultSet[] result;
    if (changeOthers) {
      result = new NdRepositoryVersionResultSet[entries.length + 1];
      // The trailing slot reuses `getStatusInfo`, so it carries the fixed values built there.
      result[entries.length] = getStatusInfo();
    } else {
      result = new NdRepositoryVersionResultSet[entries.length];
    }

    // Calculate locations
    NdLocation[] locations = new NdLocation[entries.length];
    for (int i = 0; i < locations.length; i++) {
      locations[i] = ((DeletedItemEntry) entries[i]).getVersionLocation();
    }

    // Query the system version manager and mark results as globally deleted
    if (locations.length != 0) {
      NdRepositoryVersionResultSet[] infos = systemVersionManager.getStatusInfos(locations);
      for (int i = 0; i < infos.length; i++) {
        // Each server result is paired with `entries[i]` by index, so this relies on the manager
        // answering in the order of `locations`.
        NdWorkspaceSupport.initStatusInfo(entries[i], infos[i]);
        infos[i].setVersionStatus(5);
        infos[i].setGloballyDeleted(true);
        // The location is swapped from the version location that was queried to the entry's own
        // virtual location, so callers see paths under this directory.
        infos[i].setLocation(entries[i].getLocation());
      }
      System.arraycopy(infos, 0, result, 0, infos.length);
    }

    return result;
  }

  public NdRepositoryVersionResultSet[] getStatusInfos(boolean includeThis) throws NdRepositoryException {
    // Get all repository entries
    NdRepositoryEntry[] entries = getRepositoryEntries();
    return getStatusInfos((NdWorkspaceEntry[]) entries, false, includeThis);
  }

  // ----------------------------------------------------------------------
  // NdDeletedItemsDirectory specific methods
  // ----------------------------------------------------------------------

  public void resetEntries() {
    needsReload = true;
  }

  public void setLabel(NdWorkspaceEntry[] entry, String label, boolean c1, boolean c2) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
  }

  public void setLabel(String label, boolean c) throws NdRepositoryException {
    throw new NdRepositoryException(NdStrings.getString("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
  }

  public void update(NdWorkspaceEntry[] entries, boolean c1, boolean c2) throws NdRepositoryException {
    // Check that all entries belong to this directory and still exist
    checkEntries(entries);

    // Entries are validated first, so a foreign or vanished entry makes this throw without marking
    // the cache dirty.
    resetEntries();
  }

  public void update(boolean includeThis) throws NdRepositoryException {
    resetEntries();
  }

  public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException {
    // Check that all entries belong to this directory and still exist
    checkEntries(entries);

    // `restore` needs the concrete parent type; a container of another type raises
    // `ClassCastException` here.
    NdAbstractWorkspaceDirectory parent = (NdAbstractWorkspaceDirectory) getContainerDirectory();
    // This local map shadows the field. It maps each restored item's location to the pair
    // {restored item, deleted entry} so that events can be fired and failures removed.
    NdHashMap entryMap = new NdHashMap(entries.length, 1.0F);

    try {
      NdWorkspaceItem[] restored = new NdWorkspaceItem[entries.length];

      for (int i = 0; i < entries.length; i++) {
        DeletedItemEntry entry = (DeletedItemEntry) entries[i];

        // Add the item to the parent repository
        NdWorkspaceItem item = parent.createWorkspaceItem(entries[i].getName(), false);

        // The deleted entry supplies both the content and the attributes for the new item in the
        // parent.
        parent.addRepositoryItem(item, entry.getContent(), entry.getAttributes());

        // See if update is needed
        NdWorkspaceVersionManager manager = parent.getWorkspace().getWorkspaceVersionManager();
        // If the workspace version manager supports feature 1 and the new item's status says an
        // update is needed, attributes and content are reloaded from the system repository at the
        // item's location, replacing what came from the deleted entry.
        if (manager.isFeatureSupported(1) && NdRepositorySupport.isUpdateNeeded(manager.getStatusInfos(new NdRepositoryEntry[] { item })[0])) {
          // Refresh attributes and content from the system repository
          NdVersioningSystemVersionManager sysManager = parent.getWorkspace().getSystemVersionManager();

          NdLocation location = item.getLocation();
          NdRepositoryEntryAttribute[] attributes = sysManager.getAttributes(location);
          parent.setRepositoryEntryAttributes(item, attributes);

          NdRepositoryItemContent content = new NdRepositoryItemContent(sysManager.getContent(location));
          item.setContent(content);
        }
        restored[i] = item;
        // The item is recorded only after it has been added and refreshed, so a failure earlier in
        // this iteration leaves it out of the events.
        entryMap.put(item.getLocation(), new NdWorkspaceEntry[] { item, entry });
      }

      // Check out workspace items which forces a check out of the system repository items
      parent.checkOut(restored, false, false);
    } catch (NdRepositoryVersionException rve) {
      // Remove the items that failed
      NdLocation[] failedLocations = rve.getLocations();
      for (int i = 0; i < failedLocations.length; i++) {
        // Each failed item is found in the parent by the last component of its location, that is,
        // its name, and removed so that no half-restored item stays behind.
        parent.removeRepositoryItem((NdWorkspaceItem) parent.lookupRepositoryEntry(
            failedLocations[i].getComponent(failedLocations[i].getComponentLength() - 1)));
        // Dropping the location here keeps the `finally` block from announcing items that were
        // rolled back.
        entryMap.remove(failedLocations[i]);
      }
      // The original exception is rethrown after cleanup, so callers still see which locations
      // failed.
      throw rve;
    } finally {
      // Runs on success and on any exception. Items added before a failure of another exception
      // type stay in the parent and are still announced.
      NdWorkspace workspace = NdRepositorySupport.getWorkspace(containerDirectory);
      Enumeration en = entryMap.keys();
      while (en.hasMoreElements()) {
        // For each pair, one event is fired for the new item in the parent, with the parent's
        // attributes, and one for the deleted entry that left this directory.
        NdWorkspaceEntry[] pair = (NdWorkspaceEntry[]) entryMap.get(en.nextElement());

        // Notify about the restored item
        NdWorkspaceEvent event =
            new NdWorkspaceEvent(workspace, pair[0], parent.getRepositoryEntryAttributes(pair[0]), 2, true);
        NdWorkspaceSupport.fireEvent(event);

        // Notify about the deleted item entry
        DeletedItemEntry entry = (DeletedItemEntry) pair[1];
        event = new NdWorkspaceEvent(workspace, entry, entry.getAttributes(), 3, true);
        // After all events, `resetEntries` makes the next listing drop the restored names from the
        // server comparison.
        NdWorkspaceSupport.fireEvent(event);
      }

      // Force reload of virtual folder
      resetEntries();
    }
  }

  // ----------------------------------------------------------------------
  // Friendly methods
  // ----------------------------------------------------------------------

  boolean containsEntry(String entryName) throws NdRepositoryException {
    // Same lazy load as `getRepositoryEntries`, needed because `entryMap` may still be null or
    // stale.
    if (needsReload) {
      loadEntries();
      needsReload = false;
    }
    // Tests the key only. A weak reference whose entry has been collected still counts as present.
    return entryMap.get(entryName) != null;
  }

  // ----------------------------------------------------------------------
  // Private helper methods
  // ----------------------------------------------------------------------

  private void checkEntries(NdWorkspaceEntry[] entries) throws NdRepositoryException {
    // Collect an error for each entry that is not a child of this directory or no longer exists
    Vector errorVector = new Vector(entries.length);
    Vector locationVector = new Vector(entries.length);
    // Collects every problem instead of stopping at the first, so the thrown exception names all
    // bad entries at once. An empty array never throws.
    for (int i = 0; i < entries.length; i++) {
      // Identity test: an entry from another instance of this class is rejected even if its
      // location is equal.
      if (entries[i].getContainerDirectory() != this) {
        NdLocation location = entries[i].getLocation();
        errorVector.addElement(new NdRepositoryException(NdStrings.getString("EntryNotChildOfDirectory", location, getLocation())));
        locationVector.addElement(location);
        continue;
      }
      if (!containsEntry(entries[i].getName())) {
        // The entry is no longer among the deleted items
        NdLocation location = entries[i].getLocation();
        errorVector.addElement(new NdRepositoryEntryNotFoundException(location));
        locationVector.addElement(location);
      }
    }
    if (errorVector.size() != 0) {
      NdRepositoryException[] causes = new NdRepositoryException[errorVector.size()];
      errorVector.copyInto(causes);
      NdLocation[] locations = new NdLocation[locationVector.size()];
      locationVector.copyInto(locations);
      // `causes` and `locations` are parallel arrays, so the i-th location belongs to the i-th
      // cause.
      throw new NdRepositoryVersionException(causes, locations);
    }
  }

  private void loadEntries() throws NdRepositoryException {
    // The map is created once and then updated in place, so entries already handed out keep their
    // weak references across reloads.
    if (entryMap == null) {
      entryMap = new NdHashMap(11, 1.0F);
    }

    // Get real repository entries
    NdRepositoryEntry[] real = containerDirectory.getRepositoryEntries();
    // Only names are needed; a name that still exists in the container hides the matching deleted
    // server entry.
    NdHashMap realMap = new NdHashMap(real.length, 1.0F);
    for (int i = 0; i < real.length; i++) {
      realMap.put(real[i].getName(), Boolean.TRUE);
    }

    // Get entries from the system repository
    NdVersioningSystemEntry[] system = systemVersionManager.getServerEntries(containerDirectory.getLocation());
    NdHashMap systemMap = new NdHashMap(system.length, 1.0F);
    for (int i = 0; i < system.length; i++) {
      NdVersioningSystemEntry entry = system[i];
      // Keep deleted non-directory entries that do not exist in the container
      if (entry.isDeleted() && !entry.isDirectory()) {
        // Example: the container holds a.txt and the server reports a.txt deleted, b.txt deleted,
        // directory c deleted and d.txt not deleted. Only b.txt passes these checks.
        if (realMap.containsKey(entry.getName())) {
          continue;
        }
        systemMap.put(entry.getName(), entry);
      }
    }

    // Remove entries which are no longer needed
    Enumeration en = entryMap.keys();
    // Stale names are collected first and removed after the enumeration ends, so `entryMap` is not
    // changed while its keys are being enumerated.
    Vector removeList = new Vector();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      if (!systemMap.containsKey(name)) {
        removeList.addElement(name);
      }
    }
    int removeSize = removeList.size();
    for (int i = 0; i < removeSize; i++) {
      entryMap.remove(removeList.elementAt(i));
    }

    // Add new entries
    NdWeakReferenceFactory factory = NdWeakReferenceFactory.getFactory();
    en = systemMap.keys();
    while (en.hasMoreElements()) {
      String name = (String) en.nextElement();
      // Existing names keep their current entry; only names new to the deleted set get a fresh
      // `DeletedItemEntry`.
      if (!entryMap.containsKey(name)) {
        createEntry(name, factory);
      }
    }
  }

  private DeletedItemEntry createEntry(String name, NdWeakReferenceFactory factory) throws NdRepositoryException {
    // The entry gets two locations: its virtual path under this directory and its version path
    // under the real container, which the batch queries send to the server.
    DeletedItemEntry entry =
        new DeletedItemEntry(getLocation().appendExternalComponent(name), containerDirectory.getLocation().appendExternalComponent(
            name), this);
    // The map holds the entry only weakly. The caller's returned reference keeps it alive, and
    // `getRepositoryEntries` rebuilds it once it has been collected.
    entryMap.put(name, factory.createReference(entry));
    return entry;
  }

}
