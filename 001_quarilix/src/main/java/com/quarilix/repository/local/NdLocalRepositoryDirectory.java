/*
 * Wraps a physical repository directory as a workspace directory and keeps a lazily built,
 * per-name cache of child wrappers and their attributes. ensureCacheLoaded builds entryCache on
 * first use from the filtered physical listing, the deleted folder, a "Globally Deleted Items"
 * pseudo-directory and the helper's external entries; once cacheStale is set, later calls merge
 * against a fresh listing through refreshEntries. Lookups and listings go through that cache and
 * call loadEntry for names whose reference was cleared or set to UNLOADED_MARKER. Add, rename,
 * remove and attribute writes change the physical directory under an implicit lock, then update
 * both caches so later reads see the change.
 */
package com.quarilix.repository.local;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryAttributeFilter;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.internal.NdDeletedItemsDirectory;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.base.internal.VersioningEntryOperations;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * Every child lookup, listing and attribute read needs entryCache, so those public methods call
 * ensureCacheLoaded before touching it, while the reset and cache-inspection methods work only on
 * whatever is already cached.
 */
public class NdLocalRepositoryDirectory extends NdAbstractWorkspaceDirectory
{
    /**
     * The marker object used to detect unloaded values in the cache.
     */
    private static final Object UNLOADED_MARKER = new Object();

    /**
     * Sentinel stored in attributeCache by clearCachedEntry; getEntryAttributesInternal and
     * updateCachedAttributes compare against it by identity and treat it as "nothing cached", so
     * it must never be handed out as a real attribute array.
     */
    private static final NdRepositoryEntryAttribute[] EMPTY_ATTRIBUTES2 = new NdRepositoryEntryAttribute[0];

    /**
     * Filled from the physical entry on the first getName call and reused afterwards.
     */
    private java.lang.String name;

    /**
     * Maps child name to a weak reference holding either the child wrapper or UNLOADED_MARKER; it
     * stays null until ensureCacheLoaded first builds it, and uncacheAllEntries sets it back to
     * null.
     */
    private com.quarilix.util.NdHashMap entryCache;

    /**
     * Maps child name to a weak reference to that child's attribute array, or to EMPTY_ATTRIBUTES2
     * as a miss marker; it is created on demand and dropped wholesale by uncacheAllEntries and
     * applyProtectedState.
     */
    private com.quarilix.util.NdHashMap attributeCache;

    /**
     * When true and entryCache exists, the next ensureCacheLoaded merges the physical listing into
     * the cache instead of trusting it; ensureCacheLoaded resets it to false after either path.
     */
    private boolean cacheStale;

    /**
     * Creates a workspace version of a physical repository directory.
     */
    NdLocalRepositoryDirectory(com.quarilix.repository.base.NdRepositoryDirectory physicalEntry)
    {
        super(physicalEntry);
    }

    /**
     * The deletion flag passed here is also handed to every child wrapper this directory creates
     * for its live entries, so a whole subtree built under a deleted directory is marked for
     * deletion.
     */
    NdLocalRepositoryDirectory(com.quarilix.repository.base.NdRepositoryDirectory physicalEntry, boolean markedForDeletion)
    {
        super(physicalEntry, markedForDeletion);
    }

    /**
     * Does not load the cache; it returns true only when the reference is still live and holds a
     * real wrapper, so a cleared reference, the marker or an unbuilt cache all give false.
     */
    boolean isEntryCached(java.lang.String entryName)
    {
        boolean isEntryCached = false;
        if (entryCache != null) {
            NdWeakReference entryRef = (NdWeakReference) entryCache.get(entryName);
            if (entryRef != null) {
                Object entry = entryRef.get();
                if (entry != null && entry != UNLOADED_MARKER) {
                    isEntryCached = true;
                }
            }
        }
        return isEntryCached;
    }

    /**
     * {@inheritDoc}
     */
    public void reset()
    {
        // The parent reset runs first; the three workspace caches keyed by this directory are then
        // cleared by passing null.
        super.reset();
        // Clear the cached values for version status, version history, and lock info.
        NdLocalRepository workspace = (NdLocalRepository) NdRepositorySupport.getWorkspace(this);
        workspace.setCachedVersionStatus(this, null);
        workspace.setCachedVersionHistory(this, null);
        workspace.setCachedLockInfo(this, null);
    }

    /**
     * After this the next ensureCacheLoaded sees a null entryCache and rebuilds from scratch, so
     * wrappers handed out earlier are no longer held by this directory.
     */
    public void uncacheAllEntries()
    {
        entryCache = null;
        attributeCache = null;
        cacheStale = true;
    }

    /**
     * Keeps the name in the cache but marks it unloaded, so hasEntryNamed still reports it while
     * lookups rebuild the wrapper through loadEntry; the attribute marker makes the next attribute
     * read fetch again. Nothing happens to a map that has not been created yet.
     */
    void clearCachedEntry(java.lang.String entryName)
    {
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        if (entryCache != null) {
            entryCache.put(entryName, factory.createReference(UNLOADED_MARKER));
        }
        if (attributeCache != null) {
            attributeCache.put(entryName, factory.createReference(EMPTY_ATTRIBUTES2));
        }
    }

    /**
     * Loads the cache first, then counts any stored reference, including the unloaded marker and a
     * cleared reference, so a name cleared by clearCachedEntry still counts as present.
     */
    boolean hasEntryNamed(java.lang.String entryName) throws com.quarilix.repository.base.NdRepositoryException
    {
        boolean hasEntry = false;
        ensureCacheLoaded();
        if (entryCache.get(entryName) != null) {
            hasEntry = true;
        }
        return hasEntry;
    }

    /**
     * {@inheritDoc}
     */
    public java.lang.String getName() throws com.quarilix.repository.base.NdRepositoryException
    {
        if (name == null) {
            name = getPhysicalRepositoryEntry().getName();
        }
        return name;
    }

    /**
     * {@inheritDoc}
     */
    public void resetEntries()
    {
        // Passing true for both flags resets every currently held child directory and entry, not
        // just this directory's own caches.
        applyProtectedState(true, true);
    }

    /**
     * Marks the listing stale and drops all cached attributes, then walks only the children
     * currently held in entryCache; names whose reference was cleared or holds the marker are
     * skipped, because instanceof fails for null and for the plain marker object.
     */
    void applyProtectedState(boolean reapplyToDirectories, boolean reapplyToItems)
    {
        cacheStale = true;
        attributeCache = null;
        if (reapplyToDirectories || reapplyToItems) {
            if (entryCache != null) {
                for (Enumeration i = entryCache.keys(); i.hasMoreElements();) {
                    java.lang.String entryName = (java.lang.String) i.nextElement();
                    NdWeakReference entryRef = (NdWeakReference) entryCache.get(entryName);
                    Object entry = entryRef.get();
                    // A child directory gets resetEntries, which recurses into its own cached
                    // children through this same method.
                    if (reapplyToDirectories && entry instanceof NdWorkspaceDirectory) {
                        ((NdWorkspaceDirectory) entry).resetEntries();
                    }
                    if (reapplyToItems && entry instanceof NdWorkspaceEntry) {
                        ((NdWorkspaceEntry) entry).reset();
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void resetVersionInfoForUpdate(boolean recurse) throws com.quarilix.repository.base.NdRepositoryException
    {
        // Resets this directory's own version info first, then each cached child: items are reset
        // directly and directories only when recurse is true, in which case they repeat this walk
        // on their own caches.
        NdInternalWorkspace workspace = getWorkspace();
        workspace.resetCachedVersionInfo(this);
        if (entryCache != null) {
            for (Enumeration i = entryCache.keys(); i.hasMoreElements();) {
                java.lang.String entryName = (java.lang.String) i.nextElement();
                NdWeakReference entryRef = (NdWeakReference) entryCache.get(entryName);
                Object entry = entryRef.get();
                if (entry instanceof NdAbstractWorkspaceDirectory) {
                    if (recurse) {
                        ((NdAbstractWorkspaceDirectory) entry).resetVersionInfoForUpdate(true);
                    }
                } else if (entry instanceof NdAbstractWorkspaceItem) {
                    workspace.resetCachedVersionInfo((NdAbstractWorkspaceItem) entry);
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    public void ensureEntryIsCached(com.quarilix.repository.base.internal.NdInternalWorkspaceEntry entry)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // Only registers the wrapper when the cache already exists; if it does not, the next full
        // load creates a fresh wrapper from the physical listing instead. An existing reference
        // under the same name is overwritten.
        java.lang.String entryName = entry.getName();
        if (entryCache != null) {
            NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
            entryCache.put(entryName, factory.createReference(entry));
        }
    }

    /**
     * {@inheritDoc}
     */
    public void resetCachedEntryAttributes(java.lang.String entryName)
    {
        // Removing the mapping makes the next getEntryAttributesInternal call fetch the attributes
        // again.
        if (attributeCache != null) {
            attributeCache.remove(entryName);
        }
    }

    /**
     * {@inheritDoc}
     */
    void addRepositoryDirectoryInternal(NdRepositoryDirectory directory,
        NdRepositoryEntryAttribute[] attributes, boolean sendEvents) throws NdRepositoryException
    {
        // The checks run in a fixed order before any change: detached, this directory marked for
        // deletion, the new directory being virtual, then add authorization, so a rejected call
        // leaves the physical directory untouched.
        ensureNotDetached();
        if (this.isMarkedForDeletion()) {
            throw new com.quarilix.repository.base.NdRepositoryException(NdStrings.getStringWithTwoArgs(
                "OperationNotAllowedOnDeletedItem", "addRepositoryDirectoryWithLocking", this.getLocation()));
        } else if (((NdWorkspaceDirectory) directory).isVirtual()) {
            throw new com.quarilix.repository.base.NdRepositoryException(NdStrings.getStringWithTwoArgs(
                "OperationNotAllowedOnVirtualEntry", "addRepositoryDirectoryWithLocking",
                ((NdWorkspaceDirectory) directory).getLocation()));
        }
        this.checkAddAuthorization((NdWorkspaceEntry) directory, attributes);
        if (this.getWorkspace().isVersioned()) {
            // In a versioned workspace the caller's array is copied with one extra slot for the
            // locally-created marker, for example two caller attributes become a three-element
            // array whose last element is that attribute with value "true"; the caller's own array
            // is not modified.
            NdRepositoryEntryAttribute[] newAttbs = new NdRepositoryEntryAttribute[attributes.length + 1];
            System.arraycopy(attributes, 0, newAttbs, 0, attributes.length);
            newAttbs[attributes.length] = new NdRepositoryEntryAttribute(
                "com.quarilix.repository.local.locallycreated", "true");
            attributes = newAttbs;
        }
        // The cache is loaded inside the lock because the put into entryCache below relies on it
        // being non-null after a successful add.
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            ensureCacheLoaded();
            // The attributes returned by addPhysicalDirectory replace the local array, so both the
            // event and the attribute cache use what the physical layer reports rather than what
            // was passed in.
            attributes = this.addPhysicalDirectory(directory, attributes);
        } finally {
            releaseImplicitLock(lock);
            // The notification sits in the finally block, so when sendEvents is true it is sent
            // whether or not the physical add threw.
            if (sendEvents) {
                notifyEntryAttributesChanged((NdWorkspaceEntry) directory, attributes, 2);
            }
        }
        NdLocalRepositoryDirectory dirEntry = (NdLocalRepositoryDirectory) directory;
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        entryCache.put(dirEntry.getName(), factory.createReference(dirEntry));
        // When the physical directory is an NdRepositoryEntryAttributeFilter nothing is cached
        // here, so the next read goes through fetchEntryAttributes.
        if (!(((NdRepositoryDirectory) getPhysicalRepositoryEntry()) instanceof NdRepositoryEntryAttributeFilter)) {
            cacheEntryAttributes(dirEntry, attributes);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void addRepositoryItem(NdRepositoryItem item, NdRepositoryItemContent content,
        NdRepositoryEntryAttribute[] attributes) throws NdRepositoryException
    {
        // Same order of checks as for directories, except that whether events are sent comes from
        // the workspace setting instead of a parameter.
        ensureNotDetached();
        if (this.isMarkedForDeletion()) {
            throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem",
                "addRepositoryItemWithLocking", this.getLocation()));
        } else if (((NdWorkspaceItem) item).isVirtual()) {
            throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnVirtualEntry",
                "addRepositoryItemWithLocking", ((NdWorkspaceItem) item).getLocation()));
        }
        this.checkAddAuthorization((NdWorkspaceEntry) item, attributes);
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            ensureCacheLoaded();
            this.addPhysicalItem(item, content, attributes);
        } finally {
            releaseImplicitLock(lock);
            boolean sendEvents = NdRepositorySupport.getWorkspace(this).isEventSendingEnabled();
            if (sendEvents) {
                notifyEntryAttributesChanged((NdWorkspaceEntry) item, attributes, 2);
            }
        }
        NdLocalRepositoryItem localItem = (NdLocalRepositoryItem) item;
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        entryCache.put(localItem.getName(), factory.createReference(localItem));
        // The item keeps the content it was added with, and the cached attributes are read back
        // from the physical directory rather than taken from the caller's array.
        localItem.cacheContent(content);
        NdRepositoryDirectory dir = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
        if (!(dir instanceof NdRepositoryEntryAttributeFilter)) {
            cacheEntryAttributes(localItem,
                (dir).getRepositoryEntryAttributes(localItem.getPhysicalRepositoryEntry()));
        }
    }

    /**
     * {@inheritDoc}
     */
    public NdWorkspaceDirectory createWorkspaceDirectory(java.lang.String name, boolean virtual)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // The duplicate-name check runs only for virtual entries; for other names creating the
        // physical entry decides. The reserved name is always rejected because the cache uses it
        // for the deleted-items pseudo-directory.
        this.ensureNotDetached();
        if (virtual && hasEntryNamed(name)) {
            throw new NdRepositoryEntryAlreadyExistsException(NdStrings.getStringWithTwoArgs("EntryAlreadyExists", name, this.getName()));
        } else if ("Globally Deleted Items".equals(name)) {
            throw new NdRepositoryException(NdStrings.getStringWithArg("ReservedName", "Globally Deleted Items"));
        }
        NdRepositoryDirectory dir = ((NdRepositoryDirectory) getPhysicalRepositoryEntry());
        // The new wrapper takes this directory's deletion flag and is not put into entryCache
        // here; addRepositoryDirectoryInternal does that when the directory is added.
        return new NdLocalRepositoryDirectory(dir.createRepositoryDirectory(name), this.isMarkedForDeletion());
    }

    /**
     * {@inheritDoc}
     */
    public NdWorkspaceItem createWorkspaceItem(java.lang.String name, boolean virtual)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        this.ensureNotDetached();
        if (virtual && hasEntryNamed(name)) {
            throw new NdRepositoryEntryAlreadyExistsException(NdStrings.getStringWithTwoArgs("EntryAlreadyExists", name, this.getName()));
        } else if ("Globally Deleted Items".equals(name)) {
            throw new NdRepositoryException(NdStrings.getStringWithArg("ReservedName", "Globally Deleted Items"));
        }
        NdRepositoryDirectory dir = ((NdRepositoryDirectory) getPhysicalRepositoryEntry());
        // Like createWorkspaceDirectory, the item is created physically but only enters entryCache
        // when addRepositoryItem is called.
        return new NdLocalRepositoryItem(dir.createRepositoryItem(name), this
            .isMarkedForDeletion());
    }

    NdAbstractWorkspaceItem wrapPhysicalItem(NdRepositoryItem item)
    {
        // Uses the single-argument constructor, so no deletion flag from this directory is passed
        // on.
        return new NdLocalRepositoryItem(item);
    }

    /**
     * {@inheritDoc}
     */
    public com.quarilix.repository.base.NdWorkspaceEntry[] getAllWorkspaceEntries()
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // Passing true returns virtual entries as well; getRepositoryEntries passes false and
        // leaves them out.
        return collectEntries(true);
    }

    /**
     * {@inheritDoc}
     */
    public com.quarilix.repository.base.NdRepositoryEntry[] getRepositoryEntries()
        throws com.quarilix.repository.base.NdRepositoryException
    {
        return collectEntries(false);
    }

    private com.quarilix.repository.base.NdWorkspaceEntry[] collectEntries(boolean sendNonVirtualItems)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        ensureNotDetached();
        checkListAuthorization();
        ensureCacheLoaded();
        // Names and referents are copied into arrays before any loading, because loadEntry puts
        // new references into entryCache and the key enumeration must not see the map change under
        // it.
        Object[] entries = new Object[entryCache.size()];
        java.lang.String[] entryNames = new java.lang.String[entryCache.size()];
        int index = 0;
        for (Enumeration i = entryCache.keys(); i.hasMoreElements();) {
            entryNames[index] = (java.lang.String) i.nextElement();
            entries[index] = ((NdWeakReference) entryCache.get(entryNames[index]))
                .get();
            index++;
        }
        java.util.Vector results = new java.util.Vector(entries.length);
        for (int i = 0; i < entries.length; i++) {
            Object entry = entries[i];
            // A cleared reference or the unloaded marker triggers loadEntry; if that returns null
            // the name is dropped from the result, so the array can be shorter than the cache.
            if (entry == null || entry == UNLOADED_MARKER) {
                entry = loadEntry(entryNames[i]);
            }
            // With sendNonVirtualItems true every loaded entry is kept; with false only entries
            // whose isVirtual is false are kept.
            if (entry != null && (sendNonVirtualItems || !((NdWorkspaceEntry) entry).isVirtual())) {
                results.addElement(entry);
            }
        }
        NdWorkspaceEntry[] entryArray = new NdWorkspaceEntry[results.size()];
        results.copyInto(entryArray);
        return entryArray;
    }

    /**
     * {@inheritDoc}
     */
    NdRepositoryEntryAttribute[] getEntryAttributesInternal(
        NdRepositoryEntry entry) throws NdRepositoryException
    {
        // Authorization is checked before the lock and before any cache work, so a denied read
        // does not fill the cache.
        checkAttributesReadAuthorization((NdWorkspaceEntry) entry);
        NdRepositoryEntryAttribute[] cachedAttbs = null;
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            ensureCacheLoaded();
            java.lang.String entryName = entry.getName();
            if (attributeCache != null) {
                NdWeakReference attbsRef = (NdWeakReference) attributeCache.get(entryName);
                if (attbsRef != null) {
                    cachedAttbs = (NdRepositoryEntryAttribute[]) attbsRef.get();
                }
            }
            // A missing mapping, a cleared reference and the EMPTY_ATTRIBUTES2 marker all count as
            // a miss; the fetched array is stored, and the attribute map is sized from the current
            // entry count when first created.
            if (cachedAttbs == null || cachedAttbs == EMPTY_ATTRIBUTES2) {
                if (attributeCache == null) {
                    attributeCache = new NdHashMap(entryCache.size(), 1.0F);
                }
                cachedAttbs = super.fetchEntryAttributes((NdWorkspaceEntry) entry);
                NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
                attributeCache.put(entryName, factory.createReference(cachedAttbs));
            }
        } finally {
            releaseImplicitLock(lock);
        }
        // Callers always get a copy, so changing the returned array never alters the cached one.
        NdRepositoryEntryAttribute[] attbs = new NdRepositoryEntryAttribute[cachedAttbs.length];
        System.arraycopy(cachedAttbs, 0, attbs, 0, cachedAttbs.length);
        return attbs;
    }

    /**
     * {@inheritDoc}
     */
    public com.quarilix.repository.base.NdRepositoryEntryAttribute[] setAttributes(
        com.quarilix.repository.base.internal.NdInternalWorkspaceEntry entry,
        com.quarilix.repository.base.NdRepositoryEntryAttribute[] attbs)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // The versioning helper may rewrite the attributes before they are written, and the
        // rewritten array is what gets stored, cached and returned.
        VersioningEntryOperations helper = (VersioningEntryOperations) this.createWorkspaceEntryHelper();
        attbs = helper.setAttributes(entry, attbs);
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            ensureCacheLoaded();
            this.setPhysicalEntryAttributes(entry, attbs);
        } finally {
            // The entry's protected status is reset in the finally block, so it is recomputed even
            // if the physical write fails.
            entry.resetCachedProtectedStatus();
            releaseImplicitLock(lock);
        }
        NdAbstractWorkspaceEntry localEntry = (NdAbstractWorkspaceEntry) entry;
        updateCachedAttributes(localEntry, attbs);
        NdRepositoryEntry physicalEntry = localEntry.getPhysicalRepositoryEntry();
        NdRepositoryDirectory parentDir = physicalEntry.getContainerDirectory();
        // When the parent filters attributes, the filtered view is read back after a
        // read-authorization check and merged into the cache on top of the values just written.
        if (parentDir instanceof NdRepositoryEntryAttributeFilter) {
            checkAttributesReadAuthorization(entry);
            updateCachedAttributes(localEntry, ((NdRepositoryEntryAttributeFilter) parentDir)
                .getFilteredAttributes(physicalEntry));
        }
        return attbs;
    }

    /**
     * Looks for a repository entry with the name specified.
     * 
     * @param name
     *            The name of the entry being searched for.
     * @return The NdWorkspaceEntry or NdWorkspaceItem if one exists that matches the name parameter. Returns null if
     *         not found.
     */
    public com.quarilix.repository.base.NdRepositoryEntry lookupRepositoryEntry(java.lang.String name)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // Only names already in the cache are resolved; an unknown name returns null without
        // asking the physical directory, which relies on ensureCacheLoaded having listed every
        // child.
        ensureNotDetached();
        checkLookupAuthorization(name);
        ensureCacheLoaded();
        Object entry = null;
        NdWeakReference ref = (NdWeakReference) entryCache.get(name);
        if (ref != null) {
            entry = ref.get();
            if (entry == null || entry == UNLOADED_MARKER) {
                entry = loadEntry(name);
            }
        }
        return (NdWorkspaceEntry) entry;
    }

    /**
     * Never loads anything: it returns null when the cache is unbuilt, the name is absent, the
     * reference was cleared or it holds the unloaded marker.
     */
    NdAbstractWorkspaceEntry getCachedEntry(java.lang.String name)
    {
        Object entry = null;
        if (entryCache != null) {
            NdWeakReference ref = (NdWeakReference) entryCache.get(name);
            if (ref != null) {
                entry = ref.get();
                if (entry == UNLOADED_MARKER) {
                    entry = null;
                }
            }
        }
        return (NdAbstractWorkspaceEntry) entry;
    }

    /**
     * {@inheritDoc}
     */
    public void rename(NdRepositoryEntry entry, java.lang.String name, NdRepositoryEntryAttribute[] attbs)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // The old name is removed from both caches before the rename; the new name is marked
        // unloaded after it, so the next lookup loads the entry under its new name.
        uncacheEntry(entry.getName());
        super.rename(entry, name, attbs);
        clearCachedEntry(name);
    }

    /**
     * {@inheritDoc}
     */
    public void removeDirectory(com.quarilix.repository.base.internal.NdInternalWorkspaceDirectory directory)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        NdLocalRepositoryDirectory localDir = (NdLocalRepositoryDirectory) directory;
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            // The cache entries go first, inside the lock, so the name is no longer cached once
            // the physical removal runs.
            uncacheEntry(localDir.getName());
            // The physical directory is only removed if it is not already marked for deletion.
            if (!directory.isMarkedForDeletion()) {
                removePhysicalDirectory(directory);
            }
            ((NdAbstractWorkspaceEntry) directory).setDetached(true);
        } finally {
            releaseImplicitLock(lock);
        }
    }

    /**
     * {@inheritDoc}
     */
    public void removeItem(com.quarilix.repository.base.internal.NdInternalWorkspaceItem item)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        NdLocalRepositoryItem localItem = (NdLocalRepositoryItem) item;
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            // Unlike removeDirectory, the physical item is removed whatever its deletion flag.
            uncacheEntry(localItem.getName());
            removePhysicalItem(item);
            ((NdAbstractWorkspaceEntry) item).setDetached(true);
        } finally {
            releaseImplicitLock(lock);
        }
    }

    /**
     * Removes the name from both maps completely, unlike clearCachedEntry, so hasEntryNamed
     * reports it absent until a refresh or load puts it back.
     */
    private void uncacheEntry(java.lang.String name)
    {
        if (entryCache != null) {
            entryCache.remove(name);
        }
        if (attributeCache != null) {
            attributeCache.remove(name);
        }
    }

    private void ensureCacheLoaded()
        throws com.quarilix.repository.base.NdRepositoryException
    {
        NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
        NdRepositoryImplicitLockManager lockManager = workspace.getImplicitLockManager();
        NdRepositoryImplicitLock implicitLock = null;
        // Without a lock manager the cache is loaded without any lock; with one, the lock is taken
        // on the physical directory and released in the finally block even if loading fails.
        if (lockManager != null) {
            implicitLock = lockManager.acquireLock(getPhysicalRepositoryEntry());
        }
        try {
            if (entryCache != null) {
                if (cacheStale) {
                    refreshEntries(workspace);
                }
            } else {
                NdRepositoryEntryFilter[] filters = workspace.getEntryFilters();
                NdRepositoryDirectory dir = (NdRepositoryDirectory) getPhysicalRepositoryEntry();

                NdRepositoryEntry[] entries = dir.getRepositoryEntries();
                // The initial capacity is made odd: four entries give 5, three give 3, and an
                // empty directory gives 1.
                int capacity = ((entries.length & 1) == 0) ? entries.length + 1 : entries.length;
                entryCache = new NdHashMap(capacity, 1.0F);
                NdWeakReferenceFactory factory = NdWeakReferenceFactory
                    .getInstance();
                for (int i = 0; i < entries.length; i++) {
                    NdRepositoryEntry entry = entries[i];
                    // An entry is only added if every filter accepts it.
                    boolean add = true;
                    // Filters run in array order and the first one that rejects the entry stops
                    // the check; with no filters every entry is kept.
                    for (int f = 0; f < filters.length; f++) {
                        if (!filters[f].accepts(entry)) {
                            add = false;
                            break;
                        }
                    }
                    if (add) {
                        NdAbstractWorkspaceEntry wkspaceEntry;
                        if (entry instanceof NdRepositoryItem) {
                            wkspaceEntry = new NdLocalRepositoryItem((NdRepositoryItem) entry,
                                isMarkedForDeletion());
                        } else {
                            wkspaceEntry = new NdLocalRepositoryDirectory((NdRepositoryDirectory) entry,
                                isMarkedForDeletion());
                        }
                        // Each new wrapper is attached to this directory before it is cached, so a
                        // wrapper handed out from the cache already has its parent set.
                        wkspaceEntry.attachToDirectory(this);
                        entryCache.put(wkspaceEntry.getName(), factory.createReference(wkspaceEntry));
                    }
                }
                // Looks for a deleted entries folder and adds them to the cache unless this directory is
                // marked for deletion or the workspace is not versioned.
                if (!isMarkedForDeletion() && workspace.isVersioned()) {
                    NdRepositoryEntry deletedDirEntry = dir
                        .lookupRepositoryEntry("com_quarilix_deleted_folder");
                    if (deletedDirEntry instanceof NdRepositoryDirectory) {
                        NdRepositoryEntry[] deletedEntries = ((NdRepositoryDirectory) deletedDirEntry)
                            .getRepositoryEntries();
                        // Entries from the deleted folder are not passed through the workspace
                        // filters here and are always created marked for deletion; they are stored
                        // under their own names after the live entries.
                        for (int i = 0; i < deletedEntries.length; i++) {
                            NdRepositoryEntry deletedEntry = deletedEntries[i];
                            NdAbstractWorkspaceEntry wkspaceEntry;
                            if (deletedEntry instanceof NdRepositoryItem) {
                                wkspaceEntry = new NdLocalRepositoryItem((NdRepositoryItem) deletedEntry,
                                    true);
                            } else {
                                wkspaceEntry = new NdLocalRepositoryDirectory(
                                    (NdRepositoryDirectory) deletedEntry, true);
                            }
                            wkspaceEntry.attachToDirectory(this);
                            entryCache.put(wkspaceEntry.getName(), factory.createReference(wkspaceEntry));
                        }
                    }
                }
                // The reserved pseudo-directory is added only in versioned workspaces;
                // createWorkspaceDirectory and createWorkspaceItem refuse its name so no real
                // child can take it.
                if (workspace.isVersioned()) {
                    NdDeletedItemsDirectory deletedItemsDir = new NdDeletedItemsDirectory(
                        "Globally Deleted Items", this);
                    entryCache.put("Globally Deleted Items", factory.createReference(deletedItemsDir));
                }

                VersioningEntryOperations helper = (VersioningEntryOperations) this.createWorkspaceEntryHelper();
                // External entries from the helper are put last, without filtering and without
                // attachToDirectory.
                NdWorkspaceEntry[] externalEntries = helper.getExternalEntries();
                for (int i = 0; i < externalEntries.length; i++) {
                    NdWorkspaceEntry e = externalEntries[i];
                    entryCache.put(e.getName(), factory.createReference(e));
                }
            }
            // Reached on both paths, including an existing cache that was not stale, so one
            // successful load or refresh clears the flag.
            cacheStale = false;
        } finally {
            if (implicitLock != null) {
                lockManager.releaseLock(implicitLock);
            }
        }
    }

    private void refreshEntries(NdWorkspace workspace)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        NdRepositoryEntryFilter[] filters = workspace.getEntryFilters();
        NdRepositoryDirectory dir = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
        NdRepositoryEntry[] entries = dir.getRepositoryEntries();
        // Holds name to physical entry for every child the filters accept; deletedEntryNames
        // records which of those names came from the deleted folder.
        NdHashMap entryNames = new NdHashMap(entries.length, 1.0F);
        NdHashMap deletedEntryNames = new NdHashMap(entries.length, 1.0F);
        NdRepositoryEntry deletedEntryAttachments = null;
        for (int i = 0; i < entries.length; i++) {
            // The deleted folder is recognised by being a directory with the reserved folder name
            // and is still put through the filters like any other entry.
            if (entries[i] instanceof NdRepositoryDirectory
                && "com_quarilix_deleted_folder".equals(entries[i].getName())) {
                deletedEntryAttachments = entries[i];
            }
            boolean ignore = false;
            for (int f = 0; f < filters.length; f++) {
                if (!filters[f].accepts(entries[i])) {
                    ignore = true;
                    break;
                }
            }
            if (!ignore) {
                entryNames.put(entries[i].getName(), entries[i]);
            }
        }
        // Contents of the deleted folder are merged only when this directory itself is not marked
        // for deletion; a name found in both places is stored from the deleted folder last and
        // flagged in deletedEntryNames.
        if (!isMarkedForDeletion() && deletedEntryAttachments != null) {
            NdRepositoryEntry[] deletedEntries = ((NdRepositoryDirectory) deletedEntryAttachments)
                .getRepositoryEntries();
            for (int i = 0; i < deletedEntries.length; i++) {
                boolean ignore = false;
                for (int f = 0; f < filters.length; f++) {
                    if (!filters[f].accepts(deletedEntries[i])) {
                        ignore = true;
                        break;
                    }
                }
                if (!ignore) {
                    entryNames.put(deletedEntries[i].getName(), deletedEntries[i]);
                    deletedEntryNames.put(deletedEntries[i].getName(), Boolean.TRUE);
                }
            }
        }
        // Collect the names to remove first, then remove them after enumerating the cache.
        java.util.Vector removedNames = new java.util.Vector();
        for (Enumeration i = entryCache.keys(); i.hasMoreElements();) {
            java.lang.String name = (java.lang.String) i.nextElement();
            // A cached name that is no longer listed is dropped unless it is the reserved
            // pseudo-directory or the helper recognises it as an external entry.
            if (!entryNames.containsKey(name) && !"Globally Deleted Items".equals(name)) {
                VersioningEntryOperations helper = (VersioningEntryOperations) this.createWorkspaceEntryHelper();
                if (!helper.isExternalEntry(name, (NdWeakReference) entryCache.get(name),
                    this)) {
                    removedNames.addElement(name);
                }
            }
        }
        int removedCount = removedNames.size();
        // Removal is done after the enumeration ends, since removing keys while enumerating the
        // same map could disturb the enumeration.
        for (int i = 0; i < removedCount; i++) {
            entryCache.remove(removedNames.elementAt(i));
        }
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        for (Enumeration i = entryNames.keys(); i.hasMoreElements();) {
            java.lang.String name = (java.lang.String) i.nextElement();
            // Example: this directory not deleted and the name came only from the live listing
            // gives false; the same name found in the deleted folder gives true.
            boolean isMarkedForDeletion = isMarkedForDeletion() || deletedEntryNames.containsKey(name);
            NdWeakReference existingRef = (NdWeakReference) entryCache.get(name);
            // Names that are new since the last load get a fresh wrapper carrying the computed
            // deletion flag.
            if (existingRef == null) {
                NdRepositoryEntry entry = (NdRepositoryEntry) entryNames.get(name);
                NdAbstractWorkspaceEntry wkspaceEntry;
                if (entry instanceof NdRepositoryItem) {
                    wkspaceEntry = new NdLocalRepositoryItem((NdRepositoryItem) entry,
                        isMarkedForDeletion);
                } else {
                    wkspaceEntry = new NdLocalRepositoryDirectory((NdRepositoryDirectory) entry,
                        isMarkedForDeletion);
                }
                wkspaceEntry.attachToDirectory(this);
                entryCache.put(wkspaceEntry.getName(), factory.createReference(wkspaceEntry));
            } else {
                Object existingEntry = existingRef.get();
                // An existing wrapper is kept so callers holding it stay valid; if its deletion
                // state changed, for example an item moved into the deleted folder, the flag and
                // the physical entry it wraps are both switched. Cleared references and the marker
                // are left for loadEntry.
                if (existingEntry instanceof NdAbstractWorkspaceEntry) {
                    NdAbstractWorkspaceEntry wkspaceEntry = (NdAbstractWorkspaceEntry) existingEntry;
                    if (isMarkedForDeletion != wkspaceEntry.isMarkedForDeletion()) {
                        wkspaceEntry.setMarkedForDeletion(isMarkedForDeletion);
                        wkspaceEntry.setPhysicalEntry((NdRepositoryEntry) entryNames.get(name));
                    }
                }
            }
        }
    }

    private void cacheEntryAttributes(NdAbstractWorkspaceEntry entry,
            NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException
    {
        // The array is copied before caching, so later changes to the caller's array do not reach
        // the cache.
        NdRepositoryEntryAttribute[] usersValues = new NdRepositoryEntryAttribute[attbs.length];
        System.arraycopy(attbs, 0, usersValues, 0, attbs.length);
        if (attributeCache == null) {
            attributeCache = new NdHashMap(entryCache.size(), 1.0F);
        }
        NdWeakReferenceFactory factory = NdWeakReferenceFactory.getInstance();
        attributeCache.put(entry.getName(), factory.createReference(usersValues));
    }

    /**
     * Merges new attribute values by attribute id into the cached array: a null value removes that
     * id and null array elements are ignored. Example: cached {a=1, b=2} with new {b=null, c=3}
     * gives {a=1, c=3}, in the order the merge map enumerates its keys.
     */
    private void updateCachedAttributes(NdAbstractWorkspaceEntry entry,
        NdRepositoryEntryAttribute[] attbs) throws com.quarilix.repository.base.NdRepositoryException
    {
        if (attributeCache != null) {
            java.lang.String entryName = entry.getName();
            NdWeakReference attbsRef = (NdWeakReference) attributeCache.get(entryName);
            NdRepositoryEntryAttribute[] origAttbs = attbsRef != null ? (NdRepositoryEntryAttribute[]) attbsRef
                .get() : null;
            // With nothing usable cached, a merge would give an incomplete set, so the mapping is
            // removed instead and the next read fetches the full attributes.
            if (origAttbs != null && origAttbs != EMPTY_ATTRIBUTES2) {
                NdHashMap result = new NdHashMap(origAttbs.length + attbs.length, 1.0F);
                for (int i = 0; i < origAttbs.length; i++) {
                    result.put(origAttbs[i].getAttbId(), origAttbs[i]);
                }
                for (int i = 0; i < attbs.length; i++) {
                    if (attbs[i] != null) {
                        if (attbs[i].getAttbValue() == null) {
                            result.remove(attbs[i].getAttbId());
                        } else {
                            result.put(attbs[i].getAttbId(), attbs[i]);
                        }
                    }
                }
                NdRepositoryEntryAttribute[] newValues = new NdRepositoryEntryAttribute[result
                    .size()];
                int index = 0;
                for (Enumeration i = result.keys(); i.hasMoreElements();) {
                    Object attbKey = i.nextElement();
                    newValues[index++] = (NdRepositoryEntryAttribute) result.get(attbKey);
                }
                attributeCache
                    .put(entryName, NdWeakReferenceFactory.getInstance().createReference(newValues));
            } else {
                attributeCache.remove(entryName);
            }
        }
    }

    private NdWorkspaceEntry loadEntry(java.lang.String name)
        throws com.quarilix.repository.base.NdRepositoryException
    {
        // The reserved name is answered before any physical lookup, so a physical child with that
        // name is never loaded under it.
        if ("Globally Deleted Items".equals(name)) {
            NdDeletedItemsDirectory deletedItemsDir = new NdDeletedItemsDirectory(
                "Globally Deleted Items", this);
            entryCache.put("Globally Deleted Items", NdWeakReferenceFactory
                .getInstance().createReference(deletedItemsDir));
            return deletedItemsDir;
        }

        NdRepositoryDirectory dir = (NdRepositoryDirectory) getPhysicalRepositoryEntry();
        NdRepositoryEntry physicalEntry = dir.lookupRepositoryEntry(name);
        NdWorkspaceEntry result = null;
        if (physicalEntry instanceof NdRepositoryItem) {
            // Entries found directly in this directory take this directory's deletion flag;
            // entries from the deleted folder are always created marked for deletion.
            result = new NdLocalRepositoryItem((NdRepositoryItem) physicalEntry, isMarkedForDeletion());
        } else if (physicalEntry instanceof NdRepositoryDirectory) {
            result = new NdLocalRepositoryDirectory((NdRepositoryDirectory) physicalEntry, isMarkedForDeletion());
        } else {
            // A name missing from the live listing is looked up in the deleted folder next, and
            // only when both fail does the helper try to create an external entry; a null result
            // is returned without caching.
            NdRepositoryEntry deletedEntryAttachments = dir
                .lookupRepositoryEntry("com_quarilix_deleted_folder");
            if (deletedEntryAttachments instanceof NdRepositoryDirectory) {
                physicalEntry = ((NdRepositoryDirectory) deletedEntryAttachments)
                    .lookupRepositoryEntry(name);
                if (physicalEntry instanceof NdRepositoryItem) {
                    result = new NdLocalRepositoryItem((NdRepositoryItem) physicalEntry,
                        true);
                } else if (physicalEntry instanceof NdRepositoryDirectory) {
                    result = new NdLocalRepositoryDirectory(
                        (NdRepositoryDirectory) physicalEntry, true);
                }
            }
        }
        if (result == null) {
            VersioningEntryOperations helper = (VersioningEntryOperations) this.createWorkspaceEntryHelper();
            result = helper.createExternalEntry(name);
        }
        if (result != null) {
            // Only wrappers of this package's base type are attached; other entry types, such as
            // those from the helper, are cached as they are.
            if (result instanceof NdAbstractWorkspaceEntry) {
                ((NdAbstractWorkspaceEntry) result).attachToDirectory(this);
            }
            // The result is cached under the name it reports, which loadEntry does not compare
            // with the requested name.
            entryCache.put(result.getName(), NdWeakReferenceFactory
                .getInstance()
                .createReference(result));
        }
        return result;
    }

    /**
     * {@inheritDoc}
     */
    public NdInternalWorkspaceEntry[] getCachedEntries()
    {
        NdAbstractWorkspaceEntry[] entries = null;
        if (entryCache != null) {
            java.util.Vector results = new java.util.Vector(entryCache.size());
            for (Enumeration i = entryCache.keys(); i.hasMoreElements();) {
                java.lang.String name = (java.lang.String) i.nextElement();
                Object entry = ((NdWeakReference) entryCache.get(name)).get();
                // Never loads the cache. Cleared references, the unloaded marker and virtual
                // entries are skipped, as are entries of other wrapper types, and an empty array is
                // returned before the first load.
                if (entry instanceof NdAbstractWorkspaceEntry && !((NdWorkspaceEntry) entry).isVirtual()) {
                    results.addElement(entry);
                }
            }
            entries = new NdAbstractWorkspaceEntry[results.size()];
            results.copyInto(entries);
        } else {
            entries = new NdAbstractWorkspaceEntry[0];
        }
        return entries;
    }

    /**
     * {@inheritDoc}
     */
    void resetCachedLocation()
    {
        // Only children currently held in the cache have their location reset; getCachedEntries
        // never loads, so nothing new is created here.
        super.resetCachedLocation();
        NdInternalWorkspaceEntry[] entries = getCachedEntries();
        for (int i = 0; i < entries.length; i++) {
            ((NdAbstractWorkspaceEntry) entries[i]).resetCachedLocation();
        }
    }
}
