/*
 * Lists the files that the versioning system reports as deleted under a workspace directory, but
 * that have no matching item in that directory, as a read-only virtual directory of items. Entries
 * are built lazily. refreshEntries compares the container's workspace items with the server's
 * deleted non-directory entries and keeps a name-keyed cache of weak references.
 * getRepositoryEntries and containsEntry rebuild that cache whenever update or resetEntries has
 * marked it stale. Bulk queries for lock info, histories, labels and status first validate their
 * entries with checkEntries, then ask the system version manager about each entry's location in
 * the container and copy the results in entry order. Most mutating operations throw; restore
 * recreates the items in the container, checks them out and fires workspace events.
 */
package com.quarilix.repository.base.internal;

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
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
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

/**
 * Reports itself as virtual and globally deleted while exists() is false, and has no physical
 * description or physical entry, so callers can only read it or restore its items.
 */
public class NdDeletedItemsDirectory implements NdWorkspaceDirectory
{
    /**
     * Shared zero-length arrays returned by getHistory and getLabels, because this directory has
     * no version history or labels of its own.
     */
    private static final NdRepositoryVersionHistory[] EMPTY_HISTORIES = new NdRepositoryVersionHistory[0];
    private static final NdRepositoryVersionLabel[]   EMPTY_LABELS    = new NdRepositoryVersionLabel[0];
    /**
     * Last path component appended to the container's location to form this directory's location.
     */
    private String                                    name;
    /**
     * Directory whose deleted items are listed here; its location is also the prefix of each
     * entry's system location, which is the location sent to the server.
     */
    private NdWorkspaceDirectory                      containerDirectory;
    /**
     * Fetched once in the constructor from the container's workspace; every server query in this
     * class goes through it.
     */
    private NdVersioningSystemVersionManager          systemVersionManager;
    /**
     * Maps an entry name to a weak reference to its SystemVersionItem; it stays null until the
     * first refresh, so every reader must refresh before touching it.
     */
    private NdHashMap                                 entryCache;
    /**
     * Starts true and is set again by resetEntries; readers clear it only after refreshEntries
     * returns normally, so a refresh that throws is retried on the next read.
     */
    private boolean                                   entriesStale;
    /**
     * Compared with the locally created attribute; calling equals on the constant gives false
     * rather than failing when the attribute value is null.
     */
    private static final String                       TRUE_VALUE      = "true";

    /**
     * The container must already belong to a workspace, because its system version manager is
     * looked up here; setting the stale flag delays the first server query until the first read.
     */
    public NdDeletedItemsDirectory(String name, NdWorkspaceDirectory containerDirectory)
    {
        this.name = name;
        this.containerDirectory = containerDirectory;
        this.systemVersionManager = NdRepositorySupport.getWorkspace(containerDirectory).getSystemVersionManager();
        this.entriesStale = true;
    }

    public NdRepositoryDirectory getContainerDirectory()
    {
        return containerDirectory;
    }

    public String getName() throws NdRepositoryException
    {
        return name;
    }

    public Object getPhysicalDescription()
    {
        return null;
    }

    public boolean exists()
    {
        return false;
	}

    public boolean isDeleted()
    {
        return true;
    }

    /**
     * Does nothing: unlike update, it leaves the entry cache and its stale flag untouched.
     */
    public void reset()
    {
    }

    public boolean isProtected()
    {
        return false;
    }

    public void setProtected(boolean isProtected) throws NdRepositoryException
    {
        // Each unsupported operation throws with the same message key, the operation name and this
        // directory's location; if resolving the location throws, that exception propagates
        // instead.
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
    }

    public void setProtected(NdWorkspaceEntry[] entries, boolean isProtected, boolean onlyCheckedOut, boolean recursive)
	throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
	}

    public void setProtected(boolean isProtected, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setProtected", getLocation()));
	}

    public void cancelCheckOut() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
	}

    public void cancelDelete() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "cancelDelete", getLocation()));
	}

    public void checkIn(String comment) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
	}

    public void checkOut() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
	}

    public void delete() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "delete", getLocation()));
	}

    public void deleteLabel(String label) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
	}

    public void rename(NdRepositoryEntry entry, String name, NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "rename", getLocation()));
	}

    public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException
    {
        // Built locally for this directory's own location with fixed arguments and no server call;
        // getEntryLockInfos uses the same construction for its includeSelf slot.
        return new NdDefaultRepositoryEntryLockInfo(1, null, getLocation());
    }

    public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException
    {
        return EMPTY_HISTORIES;
    }

    public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
    {
        return EMPTY_LABELS;
    }

    public NdLocation getLocation() throws NdRepositoryException
    {
        // Recomputed on each call from the container's current location rather than stored, so it
        // always reflects what the container reports now.
        return containerDirectory.getLocation().appendExternalComponent(name);
    }

    public NdRepositoryEntry getPhysicalRepositoryEntry()
    {
        return null;
    }

    public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException
    {
        // Answered without contacting the server: the version status -1 and success flag are
        // fixed; getStatusInfos appends this result as its self slot when includeSelf is set.
        NdRepositoryVersionResultSet stats = new NdRepositoryVersionResultSet();
        stats.setLocation(getLocation());
        stats.setVersionStatus(-1);
        stats.setSuccessful(true);
        return stats;
    }

    public boolean isItemOutdated() throws NdRepositoryException
    {
        return false;
    }

    public boolean isMarkedForDeletion()
    {
        return false;
    }

    public boolean isMarkedForAddition()
    {
        return false;
    }

    public boolean isVirtual()
    {
        return true;
	}

    public boolean isGloballyDeleted()
    {
        return true;
    }

    public void lock() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "lock", getLocation()));
	}

    public void setLabel(String label) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
	}

    public void unlock() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "unlock", getLocation()));
	}

    public void update() throws NdRepositoryException
    {
        // Only marks the cache stale; the server is queried lazily on the next read, not here.
        resetEntries();
    }

    public void restore() throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "restore", getLocation()));
	}

    public void addRepositoryDirectory(NdRepositoryDirectory directory, NdRepositoryEntryAttribute[] attributes)
	throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "addRepositoryDirectoryWithLocking", getLocation()));
	}

    public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content, NdRepositoryEntryAttribute[] attributes)
	throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "addRepositoryItemWithLocking", getLocation()));
	}

    public NdRepositoryDirectory createRepositoryDirectory(String name) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "createRepositoryDirectory", getLocation()));
	}

    public NdWorkspaceDirectory createWorkspaceDirectory(String name, boolean locallyCreated) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "createWorkspaceDirectory", getLocation()));
	}

    public NdRepositoryItem createRepositoryItem(String name) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "createRepositoryItem", getLocation()));
	}

    public NdWorkspaceItem createWorkspaceItem(String name, boolean locallyCreated) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "createWorkspaceItem", getLocation()));
    }

    public NdWorkspaceItem attachPhysicalItem(NdRepositoryItem item) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "attachPhysicalItem", getLocation()));
    }

    public NdWorkspaceEntry[] getAllWorkspaceEntries() throws NdRepositoryException
    {
        // The cast succeeds only if SystemVersionItem is a subtype of NdWorkspaceEntry, because
        // the array returned has runtime type SystemVersionItem[].
        return (NdWorkspaceEntry[])getRepositoryEntries();
    }

    /**
     * Returns a new array on each call, in the cache's enumeration order, refreshing first when
     * stale. An entry whose weak reference has been cleared is rebuilt and put back into the
     * cache, so no element of the result is null. The returned array holds strong references,
     * which keeps those items alive while a caller holds it.
     */
    public NdRepositoryEntry[] getRepositoryEntries() throws NdRepositoryException
    {
        if (this.entriesStale)
        {
            refreshEntries();
            // Cleared only after refreshEntries returns; if it throws, the flag stays true and the
            // next call tries again.
            this.entriesStale = false;
        }
        // Both arrays are sized from the cache and filled in one pass, so allKeys[i] names the
        // entry in slot i; the loop relies on the enumeration yielding exactly size() keys.
        SystemVersionItem[] allRepositoryEntries = new SystemVersionItem[this.entryCache.size()];
        String[] allKeys = new String[this.entryCache.size()];
        boolean foundReferenceCollected = false;
        Enumeration keyEnumeration = this.entryCache.keys();
        for (int i = 0; keyEnumeration.hasMoreElements(); i++)
        {
            String key = (String)keyEnumeration.nextElement();
            allKeys[i] = key;
            // A null from get() means the item was collected. It is only noted here and rebuilt in
            // a second pass after the enumeration ends, because createEntry puts into this same
            // map.
            allRepositoryEntries[i] = (SystemVersionItem)((NdWeakReference)this.entryCache.get(key)).get();
            if (allRepositoryEntries[i] == null)
            {
                foundReferenceCollected = true;
            }
        }
        // Recreate entries whose weak references have been collected
        if (foundReferenceCollected)
        {
            NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
            for (int i = 0; i < allRepositoryEntries.length; i++)
            {
                if (allRepositoryEntries[i] == null)
                {
                    String entryName = allKeys[i];
                    // createEntry overwrites the cleared reference under the same key with a
                    // reference to the new item.
                    allRepositoryEntries[i] = createEntry(entryName, factory);
                }
            }
        }
        return allRepositoryEntries;
    }

    /**
     * Rebuilds the cache to match the server. A name is kept when the server reports a deleted
     * file of that name and the container has no workspace item of that name, not counting locally
     * created items. Names that stay keep their existing cache entries; names that no longer
     * qualify are dropped, and new ones are added. Example: the container holds a.txt; the server
     * reports a.txt, b.txt and the directory docs as deleted, and d.txt as live; the cache held
     * b.txt and e.txt. Only b.txt qualifies, so e.txt is removed, b.txt is kept unchanged and
     * nothing is added.
     */
    private void refreshEntries() throws NdRepositoryException
    {
        // Initial scenario
        if (this.entryCache == null)
        {
            // Created on the first refresh only; later refreshes edit this same map so that
            // surviving entries keep their weak references.
            this.entryCache = new NdHashMap(11, 1.0f);
        }
        // First, create a quick hash of all the entries in the container directory
        NdRepositoryEntry[] containerEntries = this.containerDirectory.getRepositoryEntries();
        // Used as a set of names: only containsKey is ever called, and the Boolean value is never
        // read.
        NdHashMap containerDirectoryEntries = new NdHashMap(containerEntries.length, 1.0f);
        for (int i = 0; i < containerEntries.length; i++)
        {
            // Only workspace items occupy a name, and items marked as locally created are skipped,
            // so a deleted server file whose name matches a locally created item still appears in
            // this directory.
            if ((containerEntries[i] instanceof NdWorkspaceItem) &&
                    !TRUE_VALUE.equals(NdRepositorySupport.getRepositoryEntryAttributeValue(containerEntries[i],
                        "com.quarilix.repository.local.locallycreated")))
            {
                containerDirectoryEntries.put(containerEntries[i].getName(), Boolean.TRUE);
            }
        }
        // Query the versioning system for the files that fell out of the workspace
        NdVersioningSystemEntry[] entries = new NdVersioningSystemEntry[0];
        // If the server cannot be reached, the workspace is told it is offline and the refresh
        // goes on with no server entries, which removes every cached name below.
        try
        {
            entries = this.systemVersionManager.getServerEntries(this.containerDirectory.getLocation());
        }
        catch (NdRepositoryVersionScmConnectionException ex)
        {
            ((NdInternalWorkspaceDirectory)this.getContainerDirectory()).getWorkspace().versioningSystemOffline(true, ex);
        }
        // Add them to the hash
        NdHashMap versioningSystemEntries = new NdHashMap(entries.length, 1.0f);
        for (int i = 0; i < entries.length; i++)
        {
            NdVersioningSystemEntry entry = entries[i];
            // Keeps deleted files only; directories are never listed, and a name still held by a
            // counted container item is skipped.
            if (entry.isDeleted() && !entry.isDirectory() &&
                !containerDirectoryEntries.containsKey(entry.getName()))
            {
                versioningSystemEntries.put(entry.getName(), entry);
            }
        }
        // Now we have two hash maps -- 1 containing the entries in the container directory,
        // and one containing entries that don't exist in the container directory.
        // We want to remove any keys that don't exist in the versioningSystemEntries hash,
        // then add anything new from that hash.
        // Remove elements that don't exist anymore
        Enumeration entryCacheKeys = this.entryCache.keys();
        // Keys are gathered first and removed in a second loop, so the cache is not changed while
        // its keys are being enumerated.
        Vector keysToRemove = new Vector();
        // Enumerate throught the cache keys, and flag any that don't exist anymore
        while (entryCacheKeys.hasMoreElements())
        {
            String key = (String)entryCacheKeys.nextElement();
            if (!versioningSystemEntries.containsKey(key))
            {
                keysToRemove.addElement(key);
            }
        }
        // Remove the keys from the cache that we flagged for removal before
        int keysToRemoveCount = keysToRemove.size();
        for (int i = 0; i < keysToRemoveCount; i++)
        {
            this.entryCache.remove(keysToRemove.elementAt(i));
        }
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        // Now add the new keys (existing keys are left as they are)
        Enumeration keyEnumeration = versioningSystemEntries.keys();
        while (keyEnumeration.hasMoreElements())
        {
            String key = (String)keyEnumeration.nextElement();
            if (!this.entryCache.containsKey(key))
            {
                // The new item is held only weakly by the cache and the returned object is dropped
                // here; if it is collected before the next read, getRepositoryEntries builds it
                // again.
                createEntry(key, factory);
            }
        }
    }

    /**
     * Gives each entry two locations: its virtual location under this directory, and its system
     * location under the container, which bulk queries send to the server. It overwrites the cache
     * entry for that name, and needs entryCache to be non-null, which holds once a refresh has
     * run.
     */
    private SystemVersionItem createEntry(String entryName, NdWeakReferenceFactory factory) throws NdRepositoryException
    {
        SystemVersionItem entry = new SystemVersionItem(getLocation().appendExternalComponent(entryName),
                this.containerDirectory.getLocation().appendExternalComponent(entryName), this);
        this.entryCache.put(entryName, factory.createReference(entry));
        return entry;
    }

    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(NdRepositoryEntry entry) throws NdRepositoryException
    {
        // Works only for entries created by this directory; any other entry type fails the cast
        // with a ClassCastException.
        return ((SystemVersionItem)entry).getAttributes();
    }

    /**
     * Linear scan over getRepositoryEntries, which may refresh from the server first; returns the
     * first entry with that name or null, and name must not be null.
     */
    public NdRepositoryEntry lookupRepositoryEntry(String name) throws NdRepositoryException
    {
        NdRepositoryEntry targetEntry = null;
        NdRepositoryEntry[] entries = getRepositoryEntries();
        for (int i = 0; i < entries.length; i++)
        {
            if (name.equals(entries[i].getName()))
            {
                targetEntry = entries[i];
                break;
            }
        }
        return targetEntry;
    }

    public void removeRepositoryDirectory(NdRepositoryDirectory directory) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "deleteDirectory", getLocation()));
    }

    public void removeRepositoryItem(NdRepositoryItem item) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "deleteItem", getLocation()));
    }

    public void setRepositoryEntryAttributes(NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attributes)
        throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setRepositoryEntryAttributes", getLocation()));
    }

    public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean configRspec, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
    }

    public void cancelCheckOut(boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "cancelCheckOut", getLocation()));
    }

    public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "cancelDelete", getLocation()));
    }

    public void checkIn(NdWorkspaceEntry[] entries, String comment, boolean recursive, boolean uptodate) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
    }

    public void checkIn(String comment, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkIn", getLocation()));
    }

    public void checkOut(NdWorkspaceEntry[] entries, boolean configRspec, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
    }

    public void checkOut(boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "checkOut", getLocation()));
    }

    public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "delete", getLocation()));
    }

    public void deleteLabel(NdWorkspaceEntry[] entries, String label, boolean force, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
    }

    public void deleteLabel(String label, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "deleteLabel", getLocation()));
    }

    /**
     * The result is indexed like entries, with one extra last slot for this directory when
     * includeSelf is set. For example, two entries with includeSelf give length 3: slots 0 and 1
     * come from the server and slot 2 is built locally. The copy assumes the manager returns one
     * result per location, in input order. With no entries the server is not called, and without
     * includeSelf an empty array comes back.
     */
    public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdWorkspaceEntry[] entries, boolean includeSelf, boolean configRspec) throws NdRepositoryException
    {
        checkEntries(entries);
        NdRepositoryEntryLockInfo[] infos = null;
        if (includeSelf)
        {
            infos = new NdRepositoryEntryLockInfo[entries.length + 1];
            infos[entries.length] = new NdDefaultRepositoryEntryLockInfo(1,
                                                                         null, getLocation());
        }
        else
        {
            infos = new NdRepositoryEntryLockInfo[entries.length];
        }
        NdLocation[] systemLocations = new NdLocation[entries.length];
        for (int i = 0; i < systemLocations.length; ++i)
        {
            // Every entry must be a SystemVersionItem; checkEntries has only confirmed that each
            // one names this directory as its container and is present in the cache.
            systemLocations[i] = ((SystemVersionItem)entries[i]).getSystemLocation();
        }
        if (systemLocations.length != 0)
        {
            NdRepositoryEntryLockInfo[] repositoryInfos = this.systemVersionManager.getEntryLockInfos(systemLocations);
            System.arraycopy(repositoryInfos, 0, infos, 0, repositoryInfos.length);
        }
        return infos;
    }

    public NdRepositoryEntryLockInfo[] getEntryLockInfos(boolean configRspec) throws NdRepositoryException
    {
        // Queries every current entry with no self slot; getRepositoryEntries has just cleared the
        // stale flag, so the checkEntries call inside does not refresh again.
        return getEntryLockInfos((NdWorkspaceEntry[])getRepositoryEntries(), false, configRspec);
    }

    /**
     * Same layout as getEntryLockInfos: one row per entry in input order, plus an empty last row
     * for this directory when includeSelf is set.
     */
    public NdRepositoryVersionHistory[][] getHistories(NdWorkspaceEntry[] entries, boolean includeSelf, boolean recursive) throws NdRepositoryException
    {
        checkEntries(entries);
        NdRepositoryVersionHistory[][] histories = null;
        if (includeSelf)
        {
            histories = new NdRepositoryVersionHistory[entries.length + 1][];
            histories[entries.length] = new NdRepositoryVersionHistory[0];
        }
        else
        {
            histories = new NdRepositoryVersionHistory[entries.length][];
        }
        NdLocation[] systemLocations = new NdLocation[entries.length];
        for (int i = 0; i < systemLocations.length; ++i)
        {
            systemLocations[i] = ((SystemVersionItem)entries[i]).getSystemLocation();
        }
        if (systemLocations.length != 0)
        {
            NdRepositoryVersionHistory[][] repositoryHistories = this.systemVersionManager.getHistories(systemLocations);
            System.arraycopy(repositoryHistories, 0, histories, 0, repositoryHistories.length);
        }
        return histories;
    }

    public NdRepositoryVersionHistory[][] getHistories(boolean recursive) throws NdRepositoryException
    {
        return getHistories((NdWorkspaceEntry[])getRepositoryEntries(), false, recursive);
    }

    /**
     * Same layout as getHistories, with an empty label row as the self slot.
     */
    public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean includeSelf, boolean recursive) throws NdRepositoryException
    {
        checkEntries(entries);
        NdRepositoryVersionLabel[][] labels = null;
        if (includeSelf)
        {
            labels = new NdRepositoryVersionLabel[entries.length + 1][];
            labels[entries.length] = new NdRepositoryVersionLabel[0];
        }
        else
        {
            labels = new NdRepositoryVersionLabel[entries.length][];
        }
        NdLocation[] systemLocations = new NdLocation[entries.length];
        for (int i = 0; i < systemLocations.length; ++i)
        {
            systemLocations[i] = ((SystemVersionItem)entries[i]).getSystemLocation();
        }
        if (systemLocations.length != 0)
        {
            NdRepositoryVersionLabel[][] repositoryLabels = this.systemVersionManager.getLabels(systemLocations);
            System.arraycopy(repositoryLabels, 0, labels, 0, repositoryLabels.length);
        }
        return labels;
    }

    public NdRepositoryVersionLabel[][] getLabels(boolean recursive) throws NdRepositoryException
    {
        return getLabels((NdWorkspaceEntry[])getRepositoryEntries(), false, recursive);
    }

    /**
     * Same layout, with getStatusInfo() as the self slot. WorkspaceEntryHelper first completes
     * each server result. The result's version status is then set to 5, it is marked globally
     * deleted, and it is given the entry's virtual location instead of its system location, so it
     * describes the item under this directory.
     */
    public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean includeSelf, boolean recursive) throws NdRepositoryException
    {
        checkEntries(entries);
        NdRepositoryVersionResultSet[] stats = null;
        if (includeSelf)
        {
            stats = new NdRepositoryVersionResultSet[entries.length + 1];
            stats[entries.length] = getStatusInfo();
        }
        else
        {
            stats = new NdRepositoryVersionResultSet[entries.length];
        }
        NdLocation[] systemLocations = new NdLocation[entries.length];
        for (int i = 0; i < systemLocations.length; ++i)
        {
            systemLocations[i] = ((SystemVersionItem)entries[i]).getSystemLocation();
        }
        if (systemLocations.length != 0)
        {
            NdRepositoryVersionResultSet[] repositoryStats = this.systemVersionManager.getStatusInfos(systemLocations);
            for (int i = 0; i < repositoryStats.length; i++)
            {
                WorkspaceEntryHelper.fillStatusInfo(entries[i], repositoryStats[i]);

                repositoryStats[i].setVersionStatus(5);
                repositoryStats[i].setGloballyDeleted(true);
                repositoryStats[i].setLocation(entries[i].getLocation());

                //If there is no creation information then pull it from the attributes.
                if (repositoryStats[i].getCreationUserId() == null || repositoryStats[i].getCreationUserId().length() == 0)
                {
                  NdRepositoryEntryAttribute[] attributes = this.systemVersionManager.getAttributes(systemLocations[i]);
                  for (int j = 0; j < attributes.length; j++)
                  {
                    if ("innovatorItemCreationId".equals(attributes[j].getAttbId()))
                    {
                      repositoryStats[i].setCreationUserId(attributes[j].getAttbValue());
                      break;
                    }
                  }
                }
            }
            // Copies the server results to the front of stats, leaving the self slot from
            // getStatusInfo, if any, at the end.
            System.arraycopy(repositoryStats, 0, stats, 0, repositoryStats.length);
        }
        return stats;
	}

    public NdRepositoryVersionResultSet[] getStatusInfos(boolean recursive) throws NdRepositoryException
    {
        return getStatusInfos((NdWorkspaceEntry[])getRepositoryEntries(), false, recursive);
    }

    /**
     * Only flips the flag; the cache keeps its contents until the next read refreshes it, so weak
     * references to items still in use survive that refresh.
     */
    public void resetEntries()
    {
        this.entriesStale = true;
    }

    public void setLabel(NdWorkspaceEntry[] entries, String label, boolean force, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
	}

    public void setLabel(String label, boolean recursive) throws NdRepositoryException
    {
        throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry", "setLabel", getLocation()));
	}

    // Checks that the entries belong to this directory, then marks the entry cache as stale.
    public void update(NdWorkspaceEntry[] entries, boolean recursive, boolean force) throws NdRepositoryException
    {
        checkEntries(entries);
        resetEntries();
	}

    public void update(boolean recursive) throws NdRepositoryException
    {
        resetEntries();
    }

    /**
     * Loops until the container has no name collision. An existing entry with version status 1 or
     * 2 is collected as a conflict; any other status aborts with RestoreCollision. With no
     * conflicts, each entry is recreated as a workspace item from its stored content and
     * attributes, refreshed from the server when needed, and all are checked out together. With
     * conflicts, the workspace resolver is called and the loop checks again; without a resolver, a
     * name conflict exception is thrown.
     */
    public void restore(NdWorkspaceEntry[] entries) throws NdRepositoryException
    {
        // Runs before beginVersioningOperation, so invalid entries fail without starting an
        // operation and without reaching the catch and cleanup below.
        checkEntries(entries);
        NdInternalWorkspaceDirectory parentDir = (NdInternalWorkspaceDirectory)getContainerDirectory();
        NdInternalWorkspace workspace = parentDir.getWorkspace();
        workspace.beginVersioningOperation();
        // Maps each restored item's location to the pair of new workspace item and deleted item;
        // the finally block fires events from it, and the catch removes failed locations from it.
        NdHashMap restoredItems = new NdHashMap(entries.length, 1.0f);
        try
        {
            while (true)
            {
                // The container's entries are reread on every pass, so changes made by the
                // conflict resolver are seen on the next pass.
                NdHashMap repositoryEntries = new NdHashMap();
                NdRepositoryEntry[] parentEntries = parentDir.getRepositoryEntries();
                for (int i = 0; i < parentEntries.length; i++)
                {
                    repositoryEntries.put(parentEntries[i].getName(), parentEntries[i]);
                }
                Vector existingEntries = new Vector();
                for (int i = 0; i < entries.length; i++)
                {
                    NdWorkspaceEntry existingEntry = (NdWorkspaceEntry)repositoryEntries.get(entries[i].getName());
                    if (existingEntry != null)
                    {
                        // Only version statuses 1 and 2 are gathered for the resolver; any other
                        // status ends the restore at the first such entry.
                        int status = existingEntry.getStatusInfo().getVersionStatus();
                        if (status == 1 || status == 2)
                        {
                            existingEntries.addElement(existingEntry);
                        }
                        else
                        {
                            throw new NdRepositoryException(NdStrings.formatWithOne("RestoreCollision", entries[i].getLocation()));
                        }
                    }
                }
                if (existingEntries.size() == 0)
                {
                    // We already know there aren't any collisions
                    NdWorkspaceItem[] restoredWorkspaceItems = new NdWorkspaceItem[entries.length];
                    for (int i = 0; i < entries.length; i++)
                    {
                        SystemVersionItem deletedItem = (SystemVersionItem)entries[i];
                        NdWorkspaceItem workspaceItem = parentDir.createWorkspaceItem(entries[i].getName(), false);
                        // Encryption is turned off only while the content is added, and the
                        // earlier setting is put back in finally even if adding fails.
                        boolean allowEncryption = workspace.isEncryptionEnabled();
                        workspace.enableEncryption(false);
                        try
                        {
                            parentDir.addRepositoryItem(workspaceItem, deletedItem.getContent(), deletedItem.getAttributes());
                        }
                        finally
                        {
                            workspace.enableEncryption(allowEncryption);
                        }
                        // If the version manager supports it, fetch the latest attributes and content when an update is needed
                        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
                        // When feature 1 is supported and the new item's status says an update is
                        // needed, its attributes and content are replaced with those the server
                        // holds for its location.
                        if (versionManager.isFeatureSupported(1))
                        {
                            workspace.executingVersioningCommand();
                            if (NdRepositorySupport.isUpdateNeeded(versionManager.getStatusInfos(new NdRepositoryEntry[] {workspaceItem})[0]))
                            {
                                NdVersioningSystemVersionManager systemManager = workspace.getSystemVersionManager();
                                parentDir.setRepositoryEntryAttributes(workspaceItem, systemManager.getAttributes(workspaceItem.getLocation()));
                                workspaceItem.setContent(new NdRepositoryItemContent(systemManager.getContent(workspaceItem.getLocation())));
                            }
                        }
                        restoredWorkspaceItems[i] = workspaceItem;
                        restoredItems.put(workspaceItem.getLocation(), new NdWorkspaceEntry[] {workspaceItem, deletedItem});
                    }
                    // Check out all the restored items
                    parentDir.checkOut(restoredWorkspaceItems, false, false);
                    break;
                }
                else
                {
                    NdRepositoryEntry[] conflictEntries = new NdRepositoryEntry[existingEntries.size()];
                    existingEntries.copyInto(conflictEntries);
                    // Carries every colliding container entry, so the resolver or the caller sees
                    // all the conflicts at once.
                    NdRepositoryVersionNameConflictException exception = new NdRepositoryVersionNameConflictException(NdStrings.getMessage("RestoreCollisionEntries"), conflictEntries);
                    // Make sure there's a resolver
                    if (workspace.getNameConflictResolver() != null)
                    {
                        // After the resolver returns, the loop repeats and checks the container
                        // again.
                        WorkspaceEntryHelper.resolveNameConflicts(exception, workspace, null);
                    }
                    else
                    {
                        // Without a resolver, the collected conflicts are thrown with conflict
                        // type 3 and no item is created.
                        exception.setConflictType(3);
                        throw exception;
                    }
                }
            }
        }
        catch (NdRepositoryVersionException exception)
        {
            // Remove the items created for the failed locations
            NdLocation[] deletedLocations = exception.getLocations();
            // For each failed location, the container entry named by its last path component is
            // looked up and removed, and its pair is dropped so that no events fire for it.
            for (int i = 0; i < deletedLocations.length; i++)
            {
                parentDir.removeRepositoryItem((NdWorkspaceItem)parentDir.lookupRepositoryEntry(deletedLocations[i].getComponent(deletedLocations[i].getComponentLength() - 1)));
                restoredItems.remove(deletedLocations[i]);
            }
            // A connection failure also marks the workspace offline before the exception is
            // rethrown.
            if (exception instanceof NdRepositoryVersionScmConnectionException)
            {
                workspace.versioningSystemOffline(true, exception);
            }
            throw exception;
        }
        finally
        {
            // Now reset the entry cache, and queue up the workspace events
            try
            {
                // Runs on success and on failure: the cache is marked stale so the next read
                // recomputes the list against the container's new items, and events fire only for
                // pairs still in restoredItems.
                resetEntries();
                Enumeration keys = restoredItems.keys();
                while (keys.hasMoreElements())
                {
                    NdWorkspaceEntry[] items = (NdWorkspaceEntry[])restoredItems.get(keys.nextElement());
                    // Fire 2 events, one for the new workspace item and one for the deleted entry.
                    workspace.fireWorkspaceEvent(new NdWorkspaceEvent(workspace, items[0], parentDir.getRepositoryEntryAttributes(items[0]), 2, true));
                    // Each restored pair fires two events, type 2 for the new workspace item with
                    // its container attributes and type 3 for the deleted item with its own
                    // attributes.
                    SystemVersionItem originalItem = (SystemVersionItem)items[1];
                    workspace.fireWorkspaceEvent(new NdWorkspaceEvent(workspace, originalItem, originalItem.getAttributes(), 3, true));
                }
            }
            finally
            {
                // The nested finally ends the versioning operation begun above even if marking the
                // cache or firing an event throws.
                workspace.endVersioningOperation();
            }
        }
    }

    /**
     * Refreshes the same way getRepositoryEntries does, but if refreshEntries throws a connection
     * exception, the workspace is notified and the exception is rethrown with the flag still set.
     * Only the key's presence is tested, so a name whose item has been collected still counts as
     * contained.
     */
    public boolean containsEntry(String entryName) throws NdRepositoryException
    {
        if (this.entriesStale)
        {
            try
            {
                refreshEntries();
            }
            catch (NdRepositoryVersionScmConnectionException ex)
            {
                // Notify the workspace connection is offline
                NdWorkspace parentWorkspace = NdRepositorySupport.getWorkspace(this.containerDirectory);
                // The offline notice goes out only when the workspace is an NdInternalWorkspace;
                // the exception is rethrown either way.
                if (parentWorkspace instanceof NdInternalWorkspace)
                {
                    ((NdInternalWorkspace)parentWorkspace).versioningSystemOffline(true, ex);
                }
                throw ex;
            }
            this.entriesStale = false;
        }
        return this.entryCache.get(entryName) != null;
    }

    /**
     * Checks every entry instead of stopping at the first failure. An entry whose container is not
     * this exact object gets EntryNotChildOfDirectory, and one whose name is missing from the
     * cache gets a not-found exception. All failures are thrown together as one versioning
     * exception whose exceptions and locations are parallel arrays; restore's catch reads the
     * locations. An empty array passes, and containsEntry may refresh from the server here.
     */
    private void checkEntries(NdWorkspaceEntry[] entries) throws NdRepositoryException
    {
        Vector errors = new Vector(entries.length);
        Vector locations = new Vector(entries.length);
        for (int i = 0; i < entries.length; ++i)
        {
            if (entries[i].getContainerDirectory() != this)
            {
                NdLocation entryLocation = entries[i].getLocation();
                errors.addElement(new NdRepositoryException(NdStrings.formatWithTwo("EntryNotChildOfDirectory",
                                                                                    entryLocation, getLocation())));
                locations.addElement(entryLocation);
            }
            else if (!containsEntry(entries[i].getName()))
            {
                NdLocation entryLocation = entries[i].getLocation();
                errors.addElement(new NdRepositoryEntryNotFoundException(entryLocation));
                locations.addElement(entryLocation);
            }
        }
        if (errors.size() != 0)
        {
            NdRepositoryException[] exceptions = new NdRepositoryException[errors.size()];
            errors.copyInto(exceptions);
            NdLocation[] exceptionLocations = new NdLocation[locations.size()];
            locations.copyInto(exceptionLocations);
            throw new NdRepositoryVersionException(exceptions, exceptionLocations);
        }
    }
}
