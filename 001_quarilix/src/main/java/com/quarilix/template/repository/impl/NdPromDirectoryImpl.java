/*
 * Wraps a ROM directory as a directory entry of a PROM project. It keeps a cache of wrapped child
 * entries that is loaded lazily and guarded by the project lock, resolves relative locations
 * through that cache, and keeps the template manager's templates, instantiations and directory
 * index in step as items are added, removed or reindexed. Versioning calls receive entry sets made
 * of wrapped entries, translate them with toRomEntrySet into sets over the underlying ROM entries,
 * and forward them to the wrapped ROM directory. For non-recursive sets, check-out, cancel,
 * check-in, update and delete first run classifyEntries, which splits the entries into three
 * groups stored in instance fields, so those calls on one instance must not overlap. Several
 * mutating calls run inside the project's workspace operation manager under a scheduling rule, and
 * several public calls wrap their work in an authorization request when project authorization is
 * enabled.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromItemStorageContent;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectVisitor;
import com.quarilix.template.repository.NdPromRunnable;
import com.quarilix.template.repository.NdPromWorkspaceOperationManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomDirectoryOperation;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.events.NdRomDirectoryUpdatedEvent;
import com.quarilix.template.repository.events.NdRomEntryAddedEvent;
import com.quarilix.template.repository.events.NdRomEntryRemovedEvent;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdPromDirectoryEntriesListAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryCreateAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryDeleteAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemAddAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryItemRemoveAuthorizationRequest;
import com.quarilix.template.repository.security.NdPromDirectoryVersioningAuthorizationRequest;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdWrappedExceptionSupport;

import java.util.Vector;

/**
 * Each instance wraps one ROM directory. Child directories are wrapped as new instances of this
 * class with this instance as their parent, so a tree of wrappers is built to match the ROM tree
 * as it is visited.
 */
public class NdPromDirectoryImpl extends PromEntryBase
        implements NdPromDirectory, NdRomSchemaConstants {
    /**
     * Items that classifyEntries sends through PromRepositoryOperations: those whose instance has
     * an external sub-instance, or for which an instance directory can be found. The field is set
     * by classification and read by the versioning call that asked for it.
     */
    private NdPromItem[] selectedItems = null;
    /**
     * Items that classifyEntries marks by their isSeparateStoredSubInstance attribute. Versioning
     * calls handle these through the items' ROM parent directories or in their own ROM call.
     */
    private NdPromItem[] separateItems = null;
    /**
     * Every other PromItemBase entry found by classifyEntries. Each versioning call handles these
     * together in a single ROM call.
     */
    private NdPromEntry[] otherEntries = null;
    /**
     * True when cachedEntries has to be rebuilt from the ROM directory the next time loadEntries
     * runs. It starts true and reindexAndReset sets it again.
     */
    private boolean entriesStale;
    /**
     * Wrapped children of this directory, with ROM project entries left out, guarded by the
     * project lock. Between full reloads, findChildEntry, addItem and createDirectory append to it
     * and the removal methods drop from it.
     */
    private Vector cachedEntries;
    /**
     * Storage names of items removed through removeItem whose ROM entry still exists.
     * findChildEntry reports these names as absent until a full reload clears the map or
     * removeRemovedName drops a single name.
     */
    private NdHashMap removedNames;
    /**
     * Authorization exception class, shared by all instances. It is resolved by name the first
     * time loadEntries needs it and then cached here.
     */
    static Class authorizationExceptionClass;

    /**
     * Package-private, so instances come from wrapEntry, createDirectory or other classes in this
     * package. The cache starts empty and marked stale, so the first read loads it from the ROM
     * directory.
     */
    NdPromDirectoryImpl(NdRomDirectory romDirectory,
                        NdPromDirectory parentDirectory, NdPromProject parentProject) {
        super(romDirectory, parentDirectory, parentProject);
        cachedEntries = new Vector();
        removedNames = new NdHashMap();
        entriesStale = true;
    }

    /**
     * Runs loadEntries under the project lock. The finally block releases the lock even when
     * loading throws.
     */
    private void refreshEntriesLocked() throws NdRomException {
        NdPromProject project = getProject();

        project.acquireLock();
        try {
            loadEntries();
        } finally {
            project.releaseLock();
        }
    }

    /**
     * Rebuilds the cache from the ROM listing, but only when it is marked stale. Otherwise it
     * returns at once, so callers can invoke it before every read.
     */
    private void loadEntries() throws NdRomException {
        if (!entriesStale)
            return;

        NdRomDirectory romDirectory;
        NdRomEntry[] entries;
        NdPromEntry entry;
        int i;

        // Obtain the list of entries from the ROM
        try {
            // An authorization failure matched inside the ROM exception is treated as an empty
            // directory rather than an error. Any other ROM failure propagates and leaves the
            // cache stale and unchanged.
            romDirectory = (NdRomDirectory) getRomEntry();
            entries = romDirectory.getEntries();
        } catch (NdRomException e) {
            // The conditional expression resolves the authorization exception class on first use
            // and stores it in the static field, so later calls reuse the cached Class.
            if (NdWrappedExceptionSupport.getMatchingSourceThrowable(e,
                    authorizationExceptionClass != null ? authorizationExceptionClass
                            : (authorizationExceptionClass =
                                    classForName("com.quarilix.repository.base.NdRepositoryAuthorizationException")))
                    != null)
                entries = new NdRomEntry[0];
            else
                throw e;
        }

        // Existing wrappers are thrown away, so after a reload the cache holds only wrappers
        // created by this pass.
        cachedEntries.removeAllElements();
        // ROM project entries are skipped, so nested projects never show up among this directory's
        // cached children.
        for (i = 0; i < entries.length; i++)
            if (!(entries[i] instanceof NdRomProject)) {
                entry = wrapEntry(entries[i]);
                cachedEntries.addElement(entry);
            }

        // After a full reload the cache matches the ROM listing. Names hidden after removeItem are
        // therefore forgotten, the cache is marked current, and the template manager's
        // provider-values cache is reset because the visible entries may have changed.
        removedNames.clear();
        entriesStale = false;
        getProject().getTemplateManager().
                resetProviderValuesCache();
    }

    /**
     * Directories become new NdPromDirectoryImpl children of this directory. Every other entry is
     * cast to NdRomItem and wrapped by wrapItem.
     */
    private NdPromEntry wrapEntry(NdRomEntry romEntry)
            throws NdRomException {
        NdPromEntry promEntry;

        if (romEntry instanceof NdRomDirectory)
            promEntry = new NdPromDirectoryImpl((NdRomDirectory) romEntry,
                    this,
                    getProject());
        else
            promEntry = wrapItem((NdRomItem) romEntry);

        return promEntry;
    }

    /**
     * Looks up the ROM item's schema element through the project's schema manager and builds the
     * typed wrapper with that element's item factory. Items without a schema element become an
     * UnsupportedPromItem, so an unknown item type does not stop the listing.
     */
    private NdPromItem wrapItem(
            NdRomItem romItem) throws NdRomException {
        NdPromProject project = getProject();
        NdRomSchemaElement schemaElt =
                project.getRomConnectionContext().getSchemaManager().lookupSchemaElement(romItem);

        return schemaElt != null ?
                schemaElt.getItemFactory().newItem(romItem, this, project) :
                new UnsupportedPromItem(romItem, this, project);
    }

    /**
     * Drops a wrapper from the cache under the project lock. When the cache is stale nothing is
     * removed, because the next reload rebuilds the whole list anyway.
     */
    void removeCachedEntry(NdPromEntry promEntry) {
        NdPromProject project =
                getProject();

        project.acquireLock();
        try {
            if (!entriesStale)
                cachedEntries.removeElement(promEntry);
        } finally {
            project.releaseLock();
        }
    }

    /**
     * Makes a name hidden by removeItem visible to findChildEntry again without a full reload. The
     * map is changed under the project lock.
     */
    void removeRemovedName(String name) {
        NdPromProject project =
                getProject();

        project.acquireLock();
        try {
            removedNames.remove(name);
        } finally {
            project.releaseLock();
        }
    }

    /**
     * Reindexes and invalidates this directory, then notifies directory-updated listeners. If
     * reindexing throws, no event is fired.
     */
    public void resetEntries() throws NdRomException {
        reindexAndReset();
        getProject().getEventManager().
                fireDirectoryUpdatedEvent(new NdRomDirectoryUpdatedEvent(this));
    }

    /**
     * Releases the templates of the current wrappers, rebuilds the template manager's index for
     * this directory's location, resets the ROM directory's entries, and finally marks the cache
     * stale so the next read reloads it.
     */
    void reindexAndReset() throws NdRomException {
        // This runs before entriesStale is set, so the walk goes through getEntries over the
        // wrappers already cached, not over freshly loaded ones.
        releaseTemplates();
        NdLocation[] locations;
        NdTemplateManager templateManager;

        try {
            locations = new NdLocation[]{getLocation()};
            templateManager = getProject().getTemplateManager();
            // Unindexing and then indexing the single location rebuilds the template manager's
            // index for this directory. NdRepositoryException from either call is rethrown wrapped
            // as NdRomException.
            templateManager.unindexDirectories(locations);
            templateManager.indexDirectories(locations);
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
        ((NdRomDirectory) getRomEntry()).resetEntries();
        entriesStale = true;
    }

    /**
     * Unregisters template and instantiation content for every item below this directory,
     * recursing into subdirectories. It lists through getEntries, so a listing denied by
     * authorization leaves nothing to release.
     */
    private void releaseTemplates() throws NdRomException {
        NdRomEntry[] entries;
        int i;

        entries = getEntries();
        for (i = 0; i < entries.length; i++)
            if (entries[i] instanceof NdPromDirectoryImpl)
                ((NdPromDirectoryImpl) entries[i]).releaseTemplates();
            else
                unregisterItemContent((NdPromItem) entries[i]);
    }

    /**
     * Builds the same kind of entry set over ROM entries: the PROM directory is replaced by its
     * ROM entry, and the directory-included flag is kept. Implicit sets keep their recursive flag.
     * Every other set is treated as explicit, and only members whose getRomEntry is non-null are
     * kept. Versioning sets also carry over their version ids. Example: an explicit set of three
     * items where one has no ROM entry becomes an explicit set of two ROM items.
     */
    private NdRomEntrySet toRomEntrySet(NdRomEntrySet oldEntrySet) {
        // Substitute PROM directory with the ROM one
        NdRomEntrySet newEntrySet;
        // The set's directory must be a PROM directory, because its ROM entry is read through the
        // NdPromDirectory cast.
        NdPromDirectory rootDirectory = (NdPromDirectory)
                oldEntrySet.getDirectory();
        NdRomDirectory romDirectory =
                (NdRomDirectory) rootDirectory.getRomEntry();
        boolean directoryIncluded =
                oldEntrySet.isDirectoryIncluded();

        // Substitute entries (PROM -> ROM)
        if (oldEntrySet instanceof NdRomImplicitEntrySet)
            // Implicit entry set
            newEntrySet = new NdRomImplicitEntrySet(romDirectory,
                    directoryIncluded,
                    oldEntrySet.isRecursive());
        else {
            // Explicit entry set
            NdRomEntry[] oldExplicitEntries =
                    ((NdRomExplicitEntrySet) oldEntrySet).getEntries();
            NdRomEntry[] newExplicitEntries;
            Vector newExplicitEntries2 = new Vector();

            // Null or empty member arrays produce an empty ROM array rather than null.
            if (oldExplicitEntries != null && oldExplicitEntries.length > 0)
                for (int i = 0; i < oldExplicitEntries.length; i++) {
                    NdRomEntry romEntry =
                            ((NdPromEntry) oldExplicitEntries[i]).getRomEntry();

                    if (romEntry != null)
                        newExplicitEntries2.addElement(romEntry);
                }

            newExplicitEntries = new NdRomEntry[newExplicitEntries2.size()];
            newExplicitEntries2.copyInto(newExplicitEntries);

            // The versioning check sits inside the non-implicit branch, so a versioning set keeps
            // its version ids next to the filtered ROM entries.
            if (oldEntrySet instanceof NdRomVersioningEntrySet) {
                // Versioning explicit entry set
                String[] versionIds =
                        ((NdRomVersioningEntrySet) oldEntrySet).getVersionIds();

                newEntrySet = new NdRomVersioningEntrySet(romDirectory,
                        directoryIncluded,
                        newExplicitEntries,
                        versionIds);
            } else
                // Non-versioning explicit entry set
                newEntrySet = new NdRomExplicitEntrySet(romDirectory,
                        directoryIncluded,
                        newExplicitEntries);
        }

        return newEntrySet;
    }

    /**
     * Sorts the entries of the set into the three group fields. Only PromItemBase entries are
     * considered at all; entries of any other type, such as directories, end up in no group. Only
     * items whose getKeyThree is 3 are checked for sub-instances. Example: two plain items and one
     * item whose instance has an external sub-instance give selectedItems of length 1,
     * separateItems of length 0, otherEntries of length 2, and a result of true.
     */
    private boolean classifyEntries(NdRomEntrySet entrySet) throws NdRomException {
        boolean makeTwoOperations = false;
        boolean willBeChecked;
        NdPromEntry[] entries = expandEntries(entrySet);
        Vector selectedItems2 = new Vector();
        Vector separateItems2 = new Vector();
        Vector otherEntries2 = new Vector();

        if (entries != null && entries.length > 0) {
            for (int i = 0; i < entries.length; i++) {
                willBeChecked = true;
                NdPromEntry entry = entries[i];

                if (entry instanceof PromItemBase) {
                    // Items whose getKeyThree is not 3 skip the sub-instance checks and fall
                    // through to otherEntries.
                    if (((PromItemBase) entry).getKeyThree() == 3) {
                        NdRepositoryEntryAttribute[] attbs = null;
                        NdPromInstance instance = null;
                        try {
                            // If the item content cannot be read, the entry is treated as an
                            // ordinary entry, and continue skips the checks that follow.
                            instance = (NdPromInstance) ((PromItemBase) entry).getItemContent();
                        } catch (NdRomException e) {
                            otherEntries2.addElement(entry);
                            continue;
                        }
                        if (NdPromInstanceUtil.hasExternalSubInstance(instance)) {
                            selectedItems2.addElement(entry);
                            willBeChecked = false;
                        } else {
                            NdRomDirectory instanceDirectory = null;
                            try {
                                // A normal return from findInstanceDirectory selects the item. If
                                // that return, or the catch, leaves instanceDirectory null, the
                                // separate-storage attribute is still checked below.
                                instanceDirectory = PromRepositoryOperations.
                                        findInstanceDirectory(entry);
                                selectedItems2.addElement(entry);
                                willBeChecked = false;
                            } catch (NdRomException e) {
                                instanceDirectory = null;
                            }
                            if (instanceDirectory == null) {
                                // The attribute is requested by name. Only a single non-null
                                // result whose value equals "true", ignoring case, marks the item
                                // as separately stored.
                                attbs = entry.getEntryAttributes(new String[] {"isSeparateStoredSubInstance"});
                                if (attbs.length == 1 && attbs[0] != null &&
                                        "true".equalsIgnoreCase(attbs[0].getAttbValue())) {
                                    separateItems2.addElement(entry);
                                    willBeChecked = false;
                                }
                            }
                        }
                    }
                    if (willBeChecked) {
                        otherEntries2.addElement(entry);
                    }
                }
            }
        }
        // The fields are replaced only when at least one selected or separate item was found. In
        // that case all three arrays are non-null, possibly empty, and true sends the caller down
        // the split path. Otherwise the fields keep their previous values and false tells the
        // caller to pass the whole set on unchanged.
        if (selectedItems2.size() > 0 || separateItems2.size() > 0) {
            selectedItems = new NdPromItem[selectedItems2.size()];
            if (selectedItems2.size() > 0)
                selectedItems2.copyInto(selectedItems);
            separateItems = new NdPromItem[separateItems2.size()];
            if (separateItems2.size() > 0)
                separateItems2.copyInto(separateItems);
            otherEntries = new NdPromEntry[otherEntries2.size()];
            if (otherEntries2.size() > 0)
                otherEntries2.copyInto(otherEntries);
            makeTwoOperations = true;
        }

        return makeTwoOperations;
    }

    /**
     * Flattens an entry set into the wrapped entries it covers. Implicit sets list their
     * directory's entries, recursively through collectRecursiveEntries when the set is recursive.
     * Explicit sets are copied member by member. A null set is rejected with NdRomException.
     */
    private NdPromEntry[] expandEntries(NdRomEntrySet romEntrySet) throws NdRomException {
        NdPromEntry[] entries;

        if (romEntrySet == null)
            throw new NdRomException(NdStrings.getString("EntrySetCouldNotBeNull"));

        if (romEntrySet instanceof NdRomImplicitEntrySet) {
            if (romEntrySet.isRecursive()) {
                entries = collectRecursiveEntries(romEntrySet.getDirectory());
            } else {
                entries =
                        (NdPromEntry[]) RepositoryEntryUtil.getAllEntries(romEntrySet.getDirectory(), false);
            }
        } else {
            NdRomEntry[] explicitEntries = ((NdRomExplicitEntrySet) romEntrySet).getEntries();
            int size = explicitEntries.length;
            NdPromEntry[] result = new NdPromEntry[size];

            for (int i = 0; i < size; i++) {
                // Each explicit member is cast to NdPromEntry, so the caller must pass a set built
                // from wrapped entries.
                result[i] = (NdPromEntry) explicitEntries[i];
            }
            entries = result;
        }

        return entries;
    }

    /**
     * Returns the directory's direct entries followed by everything found below its
     * subdirectories, depth first. Example: a directory holding items a and b and subdirectory d,
     * where d holds item c, yields a, b, d, c.
     */
    private NdPromEntry[] collectRecursiveEntries(NdRomDirectory topDirectory) throws NdRomException {
        NdPromEntry[] mainEntries;
        NdPromEntry[] innerEntries;
        NdPromEntry[] entries;

        mainEntries = (NdPromEntry[]) RepositoryEntryUtil.getAllEntries(topDirectory, false);
        final Vector resultEntries = new Vector();
        if (mainEntries.length != 0) {
            for (int i = 0; i < mainEntries.length; i++) {
                NdPromEntry mainEntry = mainEntries[i];
                if (mainEntry instanceof NdRomDirectory) {
                    innerEntries = collectRecursiveEntries((NdRomDirectory) mainEntry);
                    if (innerEntries != null && innerEntries.length > 0) {
                        for (int j = 0; j < innerEntries.length; j++) {
                            resultEntries.addElement(innerEntries[j]);
                        }
                    }
                }
            }
        }
        // When no subdirectory contributed anything, the array of direct entries is returned as it
        // is, without copying.
        if (resultEntries.size() > 0) {
            innerEntries = new NdPromEntry[resultEntries.size()];
            resultEntries.copyInto(innerEntries);
            entries = new NdPromEntry[mainEntries.length + innerEntries.length];
            System.arraycopy(mainEntries, 0, entries, 0, mainEntries.length);
            System.arraycopy(innerEntries, 0, entries, mainEntries.length, innerEntries.length);
        } else {
            entries = mainEntries;
        }

        return entries;
    }

    /**
     * Maps ROM entries back to wrappers. Each absolute location is turned into one relative to
     * this directory and resolved with lookupEntry. Null or empty input gives an empty array, and
     * an entry that cannot be resolved becomes a null element.
     */
    private NdPromEntry[] lookupEntries(NdRomEntry[] romEntries) throws NdRomException {
        NdPromEntry[] promEntries;
        int i;

        if (romEntries != null && romEntries.length > 0) {
            promEntries = new NdPromEntry[romEntries.length];
            for (i = 0; i < romEntries.length; i++)
                promEntries[i] = (NdPromEntry) lookupEntry(
                        toRelativeLocation(romEntries[i].getLocation()));
        } else
            promEntries = new NdPromEntry[0];

        return promEntries;
    }

    /**
     * Keeps the components that come after the first one equal to this directory's storage name.
     * Example: with storage name lib, components proj, lib, sub, x give sub, x. With proj, lib,
     * sub, lib, x the result is sub, lib, x, because collecting starts at the first match. If the
     * name never occurs, the result has no components.
     */
    private NdLocation toRelativeLocation(
            NdLocation absoluteLocation) {
        String[] components = absoluteLocation.getComponents();
        Vector tmpCollector = new Vector();
        int i;
        boolean startCollecting = false;

        // Collect the components that follow this directory's storage name
        for (i = 0; i < components.length; i++) {
            if (startCollecting)
                tmpCollector.addElement(components[i]);
            if (components[i].equals(getStorageName()))
                startCollecting = true;
        }

        String[] relativeComponents = new String[tmpCollector.size()];

        tmpCollector.copyInto(relativeComponents);

        return NdLocationFactory.createLocation(relativeComponents, false);
    }

    /**
     * Drops explicit members whose ROM entry is null. A set with no members is returned unchanged.
     * A set with some members left becomes a new explicit set. A set where every member was
     * dropped becomes null, which deleteInternal reads as nothing left to delete in the
     * repository.
     */
    private NdRomEntrySet filterAttachedEntries(
            NdRomExplicitEntrySet oldEntrySet) {
        NdRomEntrySet newEntrySet;
        NdRomEntry[] oldEntries = oldEntrySet.getEntries();
        NdRomEntry[] newEntries;
        Vector collector = new Vector();

        if (oldEntries != null && oldEntries.length > 0) {
            for (int i = 0; i < oldEntries.length; i++)
                if (((PromEntryBase) oldEntries[i]).getRomEntry() != null)
                    collector.addElement(oldEntries[i]);

            if (collector.size() > 0) {
                newEntries = new NdRomEntry[collector.size()];
                collector.copyInto(newEntries);

                newEntrySet = new NdRomExplicitEntrySet(
                        oldEntrySet.getDirectory(),
                        oldEntrySet.isDirectoryIncluded(),
                        newEntries);
            } else
                newEntrySet = null;
        } else
            newEntrySet = oldEntrySet;

        return newEntrySet;
    }

    /**
     * Authorizes the listing when authorization is enabled, makes sure the cache is loaded, and
     * returns a copy of it taken under the project lock, so callers can iterate while the cache
     * changes. A denied authorization returns an empty array instead of throwing. The request is
     * removed in finally whenever authorization is enabled.
     */
    public NdRomEntry[] getEntries() throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryEntriesListAuthorizationRequest authorizationRequest =
                null;
        NdPromEntry[] retVal;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryEntriesListRequest(this);
                checkAuthorization(authorizationRequest);
            }

            NdPromProject project = getProject();
            // refreshEntriesLocked takes and releases the lock by itself, so the copy below is
            // made under a second acquisition of the lock.
            refreshEntriesLocked();
            project.acquireLock();
            try {
                retVal = new NdPromEntry[cachedEntries.size()];
                cachedEntries.copyInto(retVal);
            } finally {
                project.releaseLock();
            }
        } catch (NdPromAuthorizationException e) {
            retVal = new NdPromEntry[0];
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }

        return retVal;
    }

    /**
     * Resolves a relative location with actualize set. A stale cache is reloaded first, and a name
     * missing from the cache is looked up in the ROM directory.
     */
    public NdRomEntry lookupEntry(NdLocation location) throws NdRomException {
        return findEntry(location, true);
    }

    /**
     * Turns the single name into a location and resolves it the same way as the location form.
     */
    public NdRomEntry lookupEntry(String name) throws NdRomException {
        return findEntry(NdLocationFactory.createLocation(name, true, false, false), true);
    }

    /**
     * Walks the location one component at a time, starting from this directory, and asks each
     * directory's findChildEntry while holding the project lock. Absolute locations are rejected,
     * and a missing component stops the walk with null. An empty location returns this directory
     * itself. When actualize is false, only cached entries are consulted and nothing is reloaded.
     */
    public NdRomEntry findEntry(NdLocation location,
                                boolean actualize) throws NdRomException {
        NdBaseObject.advAssert(location != null);
        if (location.isAbsolute())
            throw new NdRomException(NdStrings.formatString(
                    "IsNotARelativeLocation", TemplateLocationNames.describeLocation(location,
                            getProject().getTemplateManager().getWorkspace())));

        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryEntryLookupAuthorizationRequest authorizationRequest =
                null;

        try {
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryEntryLookupRequest(this, location);
                checkAuthorization(authorizationRequest);
            }

            // The first step always starts from this directory, so the cast to NdPromDirectoryImpl
            // can only fail from the second component on. components[i - 1] then names the entry
            // that was reached. Example: with lib, sub, x where sub is an item, the third step
            // fails and the IsNotADirectory message names sub.
            NdPromEntry currentEntry = this;
            String[] components = location.getComponents();
            for (int i = 0; i < components.length; i++) {
                try {
                    NdPromDirectoryImpl currentDirectory = (NdPromDirectoryImpl) currentEntry;
                    NdPromProject project = getProject();
                    project.acquireLock();
                    try {
                        currentEntry = currentDirectory.
                                findChildEntry(components[i], actualize);
                    } finally {
                        project.releaseLock();
                    }
                    if (currentEntry == null)
                        break;
                } catch (ClassCastException e) {
                    throw new NdRomException(NdStrings.formatString(
                            "IsNotADirectory", components[i - 1]));
                }
            }
            return currentEntry;
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Expects the caller to hold the project lock. Names hidden by removeItem give null even if
     * they are still cached or in the ROM. Otherwise the cache is searched by storage name. On a
     * miss with actualize set, the ROM directory is asked for the name directly, and a result that
     * is not a project is wrapped.
     */
    private NdPromEntry findChildEntry(String name,
                                       boolean actualize) throws NdRomException {
        if (actualize)
            refreshEntriesLocked();

        if (removedNames.containsKey(name))
            return null;

        NdPromEntry found = null;
        for (int i = 0; i < cachedEntries.size(); i++) {
            NdPromEntry entry = (NdPromEntry) cachedEntries.elementAt(i);
            if (name.equals(entry.getStorageName())) {
                found = entry;
                break;
            }
        }

        if (actualize && found == null) {
            NdRomEntry romEntry =
                    ((NdRomDirectory) getRomEntry()).lookupEntry(NdLocationFactory.
                            createLocation(new String[]{name}, false));

            if (romEntry != null && !(romEntry instanceof NdRomProject)) {
                found = wrapEntry(romEntry);
                // A globally deleted items directory is returned to this caller but not cached. It
                // shows up in getEntries only after a full reload lists it.
                if (!(found instanceof NdPromDirectory) ||
                        !((NdPromDirectory) found).isGloballyDeletedItemsDirectory())
                    cachedEntries.addElement(found);
            }
        }

        return found;
    }

    /**
     * Attaches an item that has no parent to this directory. The steps are: authorize, refuse an
     * item that already has a parent, set this directory as parent, append the item to the loaded
     * cache, register its storage content with the template manager, and fire an entry-added event
     * unless this directory has a containerInstanceStorageName attribute value.
     */
    public void addItem(NdPromItem promItem) throws NdRomException {
        NdPromProject project = getProject();
        NdTemplateManager templateManager = project.getTemplateManager();

        // The provider-values cache is reset before authorization and the parent check, so even a
        // refused add clears it.
        templateManager.resetProviderValuesCache();

        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryItemAddAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryItemAddRequest(this, promItem);
                checkAuthorization(authorizationRequest);
            }

            if (promItem.getParentDirectory() != null)
                throw new NdRomException(NdStrings.formatString2(
                        "ItemAlreadyHaveParent", promItem.getStorageName(),
                        TemplateLocationNames.describeLocation(promItem.getParentDirectory().
                                getLocation(), getProject().getTemplateManager().getWorkspace())));

            ((PromItemBase) promItem).setParentDirectory(this);
            // The cache is loaded before the append. If it were still stale, a later reload would
            // rebuild the list and drop the appended item.
            refreshEntriesLocked();
            project.acquireLock();
            try {
                cachedEntries.addElement(promItem);
            } finally {
                project.releaseLock();
            }

            try {
                NdPromItemStorageContent itemStorageContent =
                        promItem.getItemStorageContent();
                // Templates are registered directly, and instantiations are registered with the
                // item's location. Other content types are not registered. NdTemplateException is
                // rethrown as NdRomException with the same message.
                if (itemStorageContent instanceof NdTemplate)
                    templateManager.addTemplate((NdTemplate) itemStorageContent);
                else if (itemStorageContent instanceof NdInstantiation)
                    templateManager.addInstantiation(
                            (NdInstantiation) itemStorageContent,
                            promItem.getLocation());
            } catch (NdTemplateException e) {
                throw new NdRomException(e.getMessage(), e);
            }

            // Fire the event only when this directory has no container instance storage name
            if (getEntryAttributes(new String[]{"containerInstanceStorageName"})[0].getAttbValue() == null)
                project.getEventManager().fireEntryAddedEvent(
                        new NdRomEntryAddedEvent(this, promItem.getLocation(), true));
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Runs inside the workspace operation manager under the item's delete rule. The item is
     * unregistered, dropped from the cache and marked removed. If it still has a ROM entry, its
     * storage name is hidden from findChildEntry until a full reload clears removedNames.
     */
    public void removeItem(final NdPromItem promItem) throws NdRomException {
        NdPromProject project = getProject();
        NdPromWorkspaceOperationManager opManager =
                project.getRomConnectionContext().getPromWorkspaceOperationManager();

        opManager.run(new NdPromRunnable() {
                          public void run() throws NdRomException {
                              boolean authorizationEnabled =
                                      isPromAuthorizationEnabled();
                              NdPromDirectoryItemRemoveAuthorizationRequest authorizationRequest =
                                      null;

                              try {
                                  // Authorize operation, if needed
                                  if (authorizationEnabled) {
                                      authorizationRequest =
                                              NdRomAuthorizationRequestFactory.
                                                      newPromDirectoryItemRemoveRequest(NdPromDirectoryImpl.this, promItem);
                                      checkAuthorization(authorizationRequest);
                                  }

                                  // Passing false for permanently means the wrapper is always
                                  // dropped from the cache and marked removed.
                                  removeItemInternal(promItem, false);
                                  // Only items that exist in the ROM need hiding, because only
                                  // they could come back through a ROM lookup in findChildEntry.
                                  if (promItem.getRomEntry() != null)
                                      removedNames.put(promItem.getStorageName(), Boolean.TRUE);
                              } finally {
                                  if (authorizationEnabled)
                                      removeAuthorizationRequest(authorizationRequest);
                              }
                          }
                      },
                opManager.deleteRule(promItem));
    }

    /**
     * Shared by removeItem, with permanently false, and removeItemsCollectingErrors, with
     * permanently true. A permanent removal of an item that has a ROM entry leaves the wrapper in
     * the cache and does not mark it removed. The removed event fires unless the
     * containerInstanceStorageName attribute has a value, and it also fires when no attribute
     * comes back.
     */
    private void removeItemInternal(NdPromItem promItem, boolean permanently) throws NdRomException {
        getProject().getTemplateManager().resetProviderValuesCache();
        unregisterItemContent(promItem);

        // Loads the cache before removeElement, so the removal applies to the current list rather
        // than being lost to a rebuild of a stale one.
        refreshEntriesLocked();
        if (promItem.getRomEntry() == null || !permanently)
            cachedEntries.removeElement(promItem);
        if (!permanently)
            ((PromItemBase) promItem).markRemoved();

        NdRepositoryEntryAttribute[] unpublishAttributes =
                getEntryAttributes(new String[]{"containerInstanceStorageName"});

        if (unpublishAttributes.length == 0 || unpublishAttributes[0].getAttbValue() == null)
            getProject().getEventManager().fireEntryRemovedEvent(new NdRomEntryRemovedEvent(
                    this, promItem));
    }

    /**
     * Items for which hasStorageContent is false are skipped. Templates are removed from the
     * template manager with the true flag. Instantiations lose their template-manager reference
     * and are unlinked from their template element when one is set.
     */
    private void unregisterItemContent(NdPromItem promItem) throws NdRomException {
        if (((PromItemBase) promItem).hasStorageContent()) {
            NdTemplateManager templateManager =
                    getProject().getTemplateManager();

            NdPromItemStorageContent itemStorageContent =
                    promItem.getItemStorageContent();
            if (itemStorageContent instanceof NdTemplate) {
                NdTemplate template = (NdTemplate) itemStorageContent;

                try {
                    templateManager.removeTemplate(template, true);
                } catch (NdTemplateException e) {
                    throw new NdRomException(e);
                }
            } else if (itemStorageContent instanceof NdInstantiation) {
                NdInstantiation instance =
                        (NdInstantiation) itemStorageContent;

                templateManager.removeInstantiationReference(instance);

                NdTemplate template =
                        (NdTemplate) instance.getTemplateElement();

                if (template != null)
                    template.removeLinkedInstantiation(instance);
            }
        }
    }

    /**
     * Authorizes a versioning request, translates the set into ROM entries and labels them in the
     * ROM directory. The wrapped entry must be an NdRomVersioningDirectory, or the cast fails.
     */
    public void addLabel(String label, NdRomEntrySet versioningEntrySet) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryVersioningAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryVersioningRequest(this, versioningEntrySet);
                checkAuthorization(authorizationRequest);
            }

            NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
            NdRomVersioningDirectory romDirectory =
                    (NdRomVersioningDirectory) getRomEntry();

            romDirectory.addLabel(label, romEntrySet);
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Same order as addLabel: authorize, translate the set, then remove the label in the
     * versioning ROM directory.
     */
    public void removeLabel(String label, NdRomEntrySet versioningEntrySet) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryVersioningAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryVersioningRequest(this, versioningEntrySet);
                checkAuthorization(authorizationRequest);
            }

            NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
            NdRomVersioningDirectory romDirectory =
                    (NdRomVersioningDirectory) getRomEntry();

            romDirectory.removeLabel(label, romEntrySet);
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Read-only label query. It translates the set and forwards it without any authorization
     * request.
     */
    public NdRepositoryVersionLabel[][] getLabels(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        return romDirectory.getLabels(romEntrySet);
    }

    /**
     * For a non-recursive set that holds selected or separate items, check-out happens piece by
     * piece. Selected items go through PromRepositoryOperations.checkOutItem and separate items
     * through their ROM parent's checkOutEntry. The remaining entries go in one ROM checkOut, and
     * last comes this directory itself through its ROM parent when the set includes it. Every
     * other set goes to the ROM directory unchanged.
     */
    public void checkOut(NdRomEntrySet versioningEntrySet) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryVersioningAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryVersioningRequest(this, versioningEntrySet);
                checkAuthorization(authorizationRequest);
            }

            if (!versioningEntrySet.isRecursive() &&
                    classifyEntries(versioningEntrySet)) {

                if (selectedItems.length > 0)
                    for (int i = 0; i < selectedItems.length; i++)
                        PromRepositoryOperations.checkOutItem(selectedItems[i]);

                if (separateItems.length > 0) {
                    // The index advances only after a successful check-out. A failure stops the
                    // loop, and the exception is rethrown with the sub-instance's SRL entity name.
                    // Items checked out earlier in the loop stay checked out.
                    for (int i = 0; i < separateItems.length; ) {
                        NdPromItem promItem = separateItems[i];
                        NdRomEntry romEntry = promItem.getRomEntry();
                        NdRomDirectoryImpl parentDirectory =
                                (NdRomDirectoryImpl) romEntry.
                                        getParentDirectory();

                        try {
                            parentDirectory.checkOutEntry(romEntry);
                            i++;
                        } catch (NdRomException e) {
                            NdPromInstance instance =
                                    (NdPromInstance) promItem.getItemContent();

                            throw new NdRomException(NdStrings.formatString("FailedToCheckOutSubInstance",
                                    instance.getSRLEntityName()), e);
                        }
                    }
                }
                if (otherEntries.length > 0) {
                    // otherEntries holds wrapped entries, so they are placed in an explicit set on
                    // the caller's directory and translated to ROM entries before the single ROM
                    // call.
                    NdRomEntrySet romEntries = toRomEntrySet(new NdRomExplicitEntrySet(
                            versioningEntrySet.getDirectory(),
                            versioningEntrySet.isDirectoryIncluded(),
                            otherEntries));
                    ((NdRomVersioningDirectory) getRomEntry()).checkOut(romEntries);
                }

                // The directory is checked out through its own ROM parent, and only when it has
                // one. A directory without a ROM parent is skipped.
                if (versioningEntrySet.isDirectoryIncluded() &&
                        ((NdRomDirectoryImpl) getRomEntry().
                                getParentDirectory()) != null) {
                    ((NdRomDirectoryImpl) getRomEntry().getParentDirectory()).
                            checkOutEntry(getRomEntry());
                }

                // The three groups are dropped once this call has used them.
                selectedItems = null;
                separateItems = null;
                otherEntries = null;
            } else {
                NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);

                ((NdRomVersioningDirectory) getRomEntry()).checkOut(romEntrySet);
            }
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }


    /**
     * Follows checkOut but without authorization. Selected items are cancelled through
     * PromRepositoryOperations and separate items through their ROM parent's cancelItemCheckOut,
     * and each of them is reverted. The rest goes in one ROM cancelCheckOut. The items among the
     * explicit members are reverted afterwards, and in the split path only when otherEntries is
     * not empty.
     */
    public void cancelCheckOut(NdRomEntrySet versioningEntrySet) throws NdRomException {
        if (!versioningEntrySet.isRecursive() &&
                classifyEntries(versioningEntrySet)) {

            if (selectedItems.length > 0)
                for (int i = 0; i < selectedItems.length; i++) {
                    NdPromItem promItem = selectedItems[i];
                    // Each selected item is reverted right after its own cancel, before the next
                    // item is processed.
                    PromRepositoryOperations.cancelCheckOutInstance(promItem);
                    promItem.revert();
                }

            if (separateItems.length > 0)
                for (int i = 0; i < separateItems.length; i++) {
                    NdPromItem promItem = separateItems[i];
                    NdRomEntry romEntry = promItem.getRomEntry();

                    ((NdRomDirectoryImpl) romEntry.
                            getParentDirectory()).
                            cancelItemCheckOut((NdRomItem) romEntry);

                    // Separate items are cancelled one at a time through their own ROM parent,
                    // which may differ from this directory, and then reverted.
                    promItem.revert();
                }
            if (otherEntries.length > 0) {
                NdRomEntrySet romEntries = toRomEntrySet(new NdRomExplicitEntrySet(
                        versioningEntrySet.getDirectory(),
                        versioningEntrySet.isDirectoryIncluded(),
                        otherEntries));
                ((NdRomVersioningDirectory) getRomEntry()).cancelCheckOut(romEntries);
                if (versioningEntrySet instanceof NdRomExplicitEntrySet) {
                    NdRomEntry[] oldEntries = ((NdRomExplicitEntrySet) versioningEntrySet).getEntries();
                    for (int i = 0; i < oldEntries.length; i++)
                        if (oldEntries[i] instanceof NdPromItem)
                            ((NdPromItem) oldEntries[i]).revert();
                }
            }

            selectedItems = null;
            otherEntries = null;
        } else {
            NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
            ((NdRomVersioningDirectory) getRomEntry()).cancelCheckOut(romEntrySet);
            if (versioningEntrySet instanceof NdRomExplicitEntrySet) {
                NdRomEntry[] oldEntries = ((NdRomExplicitEntrySet) versioningEntrySet).getEntries();
                for (int i = 0; i < oldEntries.length; i++)
                    if (oldEntries[i] instanceof NdPromItem)
                        ((NdPromItem) oldEntries[i]).revert();
            }
        }
    }

    /**
     * In the split path, each selected item is checked in through
     * PromRepositoryOperations.checkInInstance. Those items are then checked in again, together
     * with otherEntries, in one ROM checkIn that uses the same label. Example: one selected item,
     * two other entries and one separate item give one instance check-in, a ROM check-in of three
     * entries, and no separate call.
     */
    public void checkIn(String label, NdRomEntrySet versioningEntrySet) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryVersioningAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryVersioningRequest(this, versioningEntrySet);
                checkAuthorization(authorizationRequest);
            }

            boolean createSeparateCheckInOperation = true;

            if (!versioningEntrySet.isRecursive() &&
                    classifyEntries(versioningEntrySet)) {

                if (selectedItems.length > 0 || otherEntries.length > 0) {
                    NdPromEntry[] tmpEntries = new NdPromEntry[selectedItems.length + otherEntries.length];
                    int tmpIndex = 0;

                    if (selectedItems.length > 0) {
                        for (int i = 0; i < selectedItems.length; i++) {
                            NdPromItem promItem = selectedItems[i];

                            PromRepositoryOperations.checkInInstance(promItem, label);
                            createSeparateCheckInOperation = false;
                            tmpEntries[tmpIndex++] = promItem;
                        }
                    }
                    for (int i = 0; i < otherEntries.length; i++) {
                        tmpEntries[tmpIndex++] = otherEntries[i];
                    }
                    NdRomEntrySet romEntrySet = toRomEntrySet(new NdRomExplicitEntrySet(
                            versioningEntrySet.getDirectory(),
                            versioningEntrySet.isDirectoryIncluded(),
                            tmpEntries));

                    ((NdRomVersioningDirectory) getRomEntry()).checkIn(label, romEntrySet);
                }
                // createSeparateCheckInOperation turns false as soon as any selected item is
                // checked in, so separate items get their own ROM checkIn only when selectedItems
                // is empty.
                if (createSeparateCheckInOperation && separateItems.length > 0) {
                    NdRomEntrySet romEntries = toRomEntrySet(new NdRomExplicitEntrySet(
                            versioningEntrySet.getDirectory(),
                            versioningEntrySet.isDirectoryIncluded(),
                            separateItems));

                    ((NdRomVersioningDirectory) getRomEntry()).checkIn(label, romEntries);
                }

                selectedItems = null;
                separateItems = null;
                otherEntries = null;
            } else {
                NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);

                ((NdRomVersioningDirectory) getRomEntry()).checkIn(label, romEntrySet);
            }
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * The split path updates selected items through PromRepositoryOperations.updateItem and
     * otherEntries with one ROM update. Separate items get a ROM update only when there are no
     * selected items: an implicit set is passed whole, otherwise an explicit set of the separate
     * items without the directory is passed. The plain path updates the whole set and then
     * refreshes the item directories of external sub-instances.
     */
    public void update(NdRomEntrySet versioningEntrySet) throws NdRomException {
        if (!versioningEntrySet.isRecursive() &&
                classifyEntries(versioningEntrySet)) {

            for (int i = 0; i < selectedItems.length; i++)
                PromRepositoryOperations.updateItem(selectedItems[i]);

            if (otherEntries.length > 0) {
                NdRomEntrySet romEntrySet = toRomEntrySet(new NdRomExplicitEntrySet(
                        versioningEntrySet.getDirectory(),
                        versioningEntrySet.isDirectoryIncluded(),
                        otherEntries));
                ((NdRomVersioningDirectory) getRomEntry()).update(romEntrySet);
            }

            if (selectedItems.length == 0 && separateItems.length > 0) {
                NdRomEntrySet romEntries;

                if (versioningEntrySet instanceof NdRomImplicitEntrySet) {
                    romEntries = toRomEntrySet(versioningEntrySet);
                } else {
                    romEntries = toRomEntrySet(new NdRomExplicitEntrySet(
                            versioningEntrySet.getDirectory(),
                            false,
                            separateItems));
                }
                ((NdRomVersioningDirectory) getRomEntry()).update(romEntries);
            }

            selectedItems = null;
            separateItems = null;
            otherEntries = null;

            if (versioningEntrySet instanceof NdRomImplicitEntrySet &&
                    versioningEntrySet.isDirectoryIncluded() &&
                    versioningEntrySet.isRecursive()) {
                NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
                ((NdRomVersioningDirectory) getRomEntry()).update(romEntrySet);
            }
        } else {
            NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
            NdRomVersioningDirectory romDirectory =
                    (NdRomVersioningDirectory) getRomEntry();

            romDirectory.update(romEntrySet);
            updateExternalSubInstances(versioningEntrySet, romDirectory);
        }
    }

    /**
     * Runs an update of a location relative to this directory in the ROM directory. It runs inside
     * the workspace operation manager under this directory's modify rule.
     */
    public void update(final NdLocation relativeLocation, final boolean recursive) throws NdRomException {
        NdPromProject project = getProject();
        NdPromWorkspaceOperationManager opManager =
                project.getRomConnectionContext().getPromWorkspaceOperationManager();

        opManager.run(new NdPromRunnable() {
                          public void run() throws NdRomException {
                              ((NdRomVersioningDirectory) getRomEntry()).
                                      update(relativeLocation, recursive);
                          }
                      },
                opManager.modifyRule(this));
    }

    /**
     * After a plain update, checks each entry of the original set, or of the set directory's
     * entries for implicit sets, that still resolves in the ROM directory. For each item whose
     * getKeyThree is 3 and whose instance has an external sub-instance, the matching "__Items
     * for__" directory is updated.
     */
    private void updateExternalSubInstances(NdRomEntrySet entrySet,
                                            NdRomVersioningDirectory romDirectory)
            throws NdRomException {
        NdRomEntry[] entries;

        if (entrySet instanceof NdRomExplicitEntrySet)
            entries = ((NdRomExplicitEntrySet) entrySet).getEntries();
        else
            entries = entrySet.getDirectory().getEntries();

        // The listing is taken once, after the update, and the items-directory search below scans
        // only this ROM directory's direct entries.
        NdRomEntry[] entriesAfter = romDirectory.getEntries();

        NdRomEntry entryAfter;
        int i, n, index, count;
        boolean updateRequired;

        try {
            for (i = 0, n = entries.length; i < n; i++) {
                // entryAfter is the original entry, not the lookup result. The lookup only decides
                // whether the entry still exists after the update.
                entryAfter = romDirectory.lookupEntry(entries[i].getLocation()) != null ?
                        entries[i] : null;
                if (entryAfter instanceof NdPromItem &&
                        ((PromItemBase) entryAfter).getKeyThree() == 3 &&
                        NdPromInstanceUtil.hasExternalSubInstance((NdPromInstance) ((PromItemBase) entryAfter).getItemContent())) {
                    updateRequired = true;
                    NdLocation location = entryAfter.getLocation();
                    String name = location.getComponent(location.getComponentLength() - 1);
                    // The items directory sits next to the item. Example: item x in directory lib
                    // gives the location lib followed by "__Items for__x".
                    NdLocation itemsLocation = location.removeLastExternalComponent()
                            .appendExternalComponent("__Items for__" + name);

                    for (index = 0, count = entriesAfter.length; index < count; index++) {
                        NdRomEntry subEntryAfter = entriesAfter[index];

                        if (subEntryAfter instanceof NdRomDirectory) {
                            NdRomVersioningDirectory subDirectory = (NdRomVersioningDirectory) subEntryAfter;

                            // A matching directory among the direct entries is updated as an
                            // implicit set that includes the directory and is recursive. The
                            // search then stops.
                            if (itemsLocation.equals(subDirectory.getLocation())) {
                                subDirectory.update(new NdRomImplicitEntrySet(subDirectory, true, true));
                                updateRequired = false;
                                break;
                            }
                        }
                    }
                    if (updateRequired) {
                        // When no direct entry matches, the location-based update is asked to
                        // handle the items location recursively, and the item is reverted
                        // afterwards.
                        update(itemsLocation, true);
                        ((NdPromItem) entryAfter).revert();
                    }
                }
            }
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Null sets are rejected. The deletion runs inside the workspace operation manager under this
     * directory's delete rule when the set includes the directory, and under its delete-child rule
     * otherwise.
     */
    public void delete(final NdRomEntrySet entrySet) throws NdRomException {
        if (entrySet != null) {
            NdPromProject project = getProject();
            NdPromWorkspaceOperationManager opManager =
                    project.getRomConnectionContext().getPromWorkspaceOperationManager();

            opManager.run(new NdPromRunnable() {
                              public void run() throws NdRomException {
                                  deleteInternal(entrySet);
                              }
                          },
                    entrySet.isDirectoryIncluded() ?
                            opManager.deleteRule(NdPromDirectoryImpl.this) :
                            opManager.deleteChildRule(NdPromDirectoryImpl.this));
        } else
            throw new NdRomException(NdStrings.getString("EntrySetCouldNotBeNull"));
    }

    /**
     * For an explicit set, members with no ROM entry are filtered out first, classification uses
     * the filtered set, and then every item member is removed from the wrapper tree permanently
     * while failures are collected. If nothing with a ROM entry remains, any collected failure is
     * thrown and the method returns. Otherwise the collected failure is held until the repository
     * delete has run.
     */
    private void deleteInternal(NdRomEntrySet entrySet) throws NdRomException {
        NdRomException pendingException = null;
        boolean makeTwoOperations = false;

        if (entrySet instanceof NdRomExplicitEntrySet) {
            NdRomExplicitEntrySet oldExplicitEntrySet = (NdRomExplicitEntrySet) entrySet;

            entrySet = filterAttachedEntries(oldExplicitEntrySet);
            if (entrySet != null)
                makeTwoOperations = classifyEntries(entrySet);

            try {
                // Gets the unfiltered members, so items without a ROM entry are still unregistered
                // and dropped from the cache.
                removeItemsCollectingErrors(oldExplicitEntrySet.getEntries());
            } catch (NdRomException e) {
                pendingException = e;
            }

            if (entrySet == null) {
                if (pendingException != null)
                    throw pendingException;
                return;
            }
        } else
            makeTwoOperations = classifyEntries(entrySet);

        Vector relativeDirectories = new Vector();

        // Collects the directories to check and the locations that must not contain the active
        // project. For an explicit set these are this directory, when included, and every
        // directory member.
        if (entrySet instanceof NdRomExplicitEntrySet) {
            NdRomEntry[] oldEntries = ((NdRomExplicitEntrySet) entrySet).getEntries();
            Vector relativeLocations = new Vector(oldEntries.length);

            if (entrySet.isDirectoryIncluded()) {
                relativeLocations.addElement(getLocation());
                relativeDirectories.addElement(this);
            }

            NdPromProject project = getProject();

            for (int i = 0; i < oldEntries.length; i++) {
                if (oldEntries[i] instanceof NdPromDirectory) {
                    relativeDirectories.addElement(oldEntries[i]);
                    relativeLocations.addElement(oldEntries[i].getLocation());
                } else if (oldEntries[i] == project)
                    throw new NdRomException(NdStrings.formatString("DeleteOfActiveProjectNotAllowed", getDisplayName()));
            }
            NdLocation[] relativeLocations2 = new NdLocation[relativeLocations.size()];

            relativeLocations.copyInto(relativeLocations2);
            checkNotActiveProjectAncestor(relativeLocations2);
        } else {
            // An implicit set always protects this directory's location. It then checks either the
            // set's directory itself or that directory's direct subdirectories.
            checkNotActiveProjectAncestor(new NdLocation[]{getLocation()});
            if (entrySet.isDirectoryIncluded())
                relativeDirectories.addElement(entrySet.getDirectory());
            else {
                NdRomEntry[] entries = entrySet.getDirectory().getEntries();

                for (int i = 0; i < entries.length; i++)
                    if (entries[i] instanceof NdRomDirectory)
                        relativeDirectories.addElement(entries[i]);
            }
        }

        NdRomDirectory[] romDirectories;

        if (relativeDirectories.size() > 0) {
            romDirectories = new NdRomDirectory[relativeDirectories.size()];
            relativeDirectories.copyInto(romDirectories);

            String timestamp;
            NdVersioningSystemVersionManager systemVersionManager;

            // Each directory's tree must contain only items, according to isItemsOnlyTree. A
            // directory with a non-empty entryLastCheckInTime is also refused when the system
            // version manager reports server items at its location, and the message asks for the
            // directory to be updated.
            for (int i = 0; i < romDirectories.length; i++) {
                if (!RepositoryEntryUtil.isItemsOnlyTree(romDirectories[i]))
                    throw new NdRomException(NdStrings.formatString("DeletingFailsBecauseTheDirectoryIsNotEmpty", romDirectories[i].getLocation()));
                try {
                    timestamp = NdRepositorySupport.
                            getAttributeValue(romDirectories[i].getWorkspaceEntry(), "entryLastCheckInTime");
                } catch (NdRepositoryException e) {
                    throw new NdRomException(e);
                }
                if (timestamp != null && timestamp.length() > 0) {
                    systemVersionManager = getProject().getWorkspace().getSystemVersionManager();
                    if (systemVersionManager != null)
                        try {
                            if (NdRepositorySupport.hasServerItems(systemVersionManager,
                                    romDirectories[i].getLocation()))
                                throw new NdRomException(NdStrings.formatString("DeletingFailsBecauseTheDirectoryIsNotEmptyPleaseUpdateTheDirectory",
                                        romDirectories[i].getLocation()));
                        } catch (NdRepositoryException e) {
                            throw new NdRomException(e);
                        }
                }
            }
        }

        // The split path removes selected instance items through PromRepositoryOperations.
        // Separate items are deleted only when there are no selected items. otherEntries go in one
        // ROM delete.
        if (makeTwoOperations) {
            for (int i = 0; i < selectedItems.length; i++) {
                PromRepositoryOperations.removeInstanceItem(selectedItems[i]);
            }

            if (selectedItems.length == 0) {
                if (separateItems.length > 0) {
                    NdRomEntrySet romEntries;

                    if (entrySet instanceof NdRomImplicitEntrySet) {
                        Vector tmpParents = new Vector();
                        NdRomDirectory[] parents;

                        // For an implicit set, the distinct parent directories of the separate
                        // items are deleted instead of the items. Vector.contains removes
                        // duplicates, so three separate items in one directory produce a single
                        // parent entry.
                        for (int i = 0; i < separateItems.length; i++) {
                            NdPromDirectory parentDirectory =
                                    (NdPromDirectory) separateItems[i].getParentDirectory();

                            if (!tmpParents.contains(parentDirectory))
                                tmpParents.addElement(parentDirectory);
                        }
                        parents = new NdRomDirectory[tmpParents.size()];
                        tmpParents.copyInto(parents);
                        romEntries =
                                new NdRomExplicitEntrySet(entrySet.getDirectory(),
                                        entrySet.isDirectoryIncluded(), parents);
                    } else {
                        romEntries =
                                new NdRomExplicitEntrySet(entrySet.getDirectory(),
                                        entrySet.isDirectoryIncluded(), separateItems);
                    }

                    NdRomEntrySet romEntrySet = toRomEntrySet(romEntries);

                    ((NdRomVersioningDirectory) getRomEntry()).delete(romEntrySet);
                }
            }
            if (otherEntries.length > 0) {
                NdRomEntrySet romEntries = toRomEntrySet(new NdRomExplicitEntrySet(
                        entrySet.getDirectory(),
                        entrySet.isDirectoryIncluded(),
                        otherEntries));
                ((NdRomVersioningDirectory) getRomEntry()).delete(romEntries);
            }
            selectedItems = null;
            otherEntries = null;
        } else {
            NdRomEntrySet romEntrySet = toRomEntrySet(entrySet);
            ((NdRomVersioningDirectory) getRomEntry()).delete(romEntrySet);
        }

        // A failure collected while removing wrappers is thrown only after the repository delete
        // has finished.
        if (pendingException != null)
            throw pendingException;
    }

    /**
     * Removes every item member permanently, keeps going past failures, and joins their messages
     * with "; " into one NdRomException. Example: failures with messages a and b produce the
     * message "a; b". Members that are not items are skipped.
     */
    private void removeItemsCollectingErrors(NdRomEntry[] romEntries) throws NdRomException {
        StringBuffer errorMessage = new StringBuffer();

        for (int i = 0; i < romEntries.length; i++)
            if (romEntries[i] instanceof NdPromItem)
                try {
                    removeItemInternal((NdPromItem) romEntries[i], true);
                } catch (NdRomException e) {
                    if (errorMessage.length() > 0)
                        errorMessage.append("; ");
                    errorMessage.append(e.getMessage());
                }

        if (errorMessage.length() > 0)
            throw new NdRomException(errorMessage.toString());
    }

    /**
     * Walks up from the active project's ROM parent to the root and refuses the delete if any
     * ancestor's location equals one of the given locations. The project's own location is not
     * compared. If the project has no ROM entry, there is nothing to check.
     */
    private void checkNotActiveProjectAncestor(NdLocation[] disabledLocations)
            throws NdRomException {
        NdRomEntry activeProject = getProject().getRomEntry();

        if (activeProject == null)
            return;

        NdRomDirectory parentDirectory = activeProject.getParentDirectory();
        NdLocation currentLocation;

        while (parentDirectory != null) {
            currentLocation = parentDirectory.getLocation();
            for (int i = 0; i < disabledLocations.length; i++)
                if (currentLocation.equals(disabledLocations[i]))
                    throw new NdRomException(NdStrings.formatString("DeleteOfActiveProjectNotAllowed", getDisplayName()));
            parentDirectory = parentDirectory.getParentDirectory();
        }
    }

    /**
     * Translates a non-null set and restores it to the given version id in the versioning ROM
     * directory. A null set is rejected.
     */
    public void restore(String versionId,
                        NdRomEntrySet versioningEntrySet)
            throws NdRomException {
        if (versioningEntrySet != null) {
            NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
            NdRomVersioningDirectory romDirectory =
                    (NdRomVersioningDirectory) getRomEntry();

            romDirectory.restore(versionId, romEntrySet);
        } else
            throw new NdRomException(NdStrings
                    .getString("EntrySetCouldNotBeNull"));
    }

    /**
     * Asks the ROM directory for the entries of the translated versioning set and wraps each one
     * as an item of the set's own directory. Each item gets a loading context: the set's context
     * when it is a loading-context set, otherwise a new context built from the workspace and the
     * item's cached location and version id. A null result gives an empty array.
     */
    public NdRomEntry[] getEntriesByVersion(
            NdRomVersioningEntrySet versioningEntrySet)
            throws NdRomException {
        NdRomVersioningEntrySet romEntrySet = (NdRomVersioningEntrySet)
                toRomEntrySet(versioningEntrySet);
        NdRomEntry[] tmpEntries =
                ((NdRomVersioningDirectory) getRomEntry()).
                        getEntriesByVersion(romEntrySet);
        NdPromItem[] entries;

        if (tmpEntries != null) {
            NdWorkspace workspace =
                    getProject().getRomConnectionContext().
                            getWorkspace();
            NdWorkspaceItemLoadingContext loadingContext = null;

            if (versioningEntrySet instanceof NdRomVersioningLoadingContextEntrySet)
                loadingContext = ((NdRomVersioningLoadingContextEntrySet)
                        versioningEntrySet).getLoadingContext();

            entries = new NdPromItem[tmpEntries.length];
            for (int i = 0; i < entries.length; i++) {
                // Every entry returned is cast to RomMutableItemImpl, because its cached location
                // and version id build the loading context.
                RomMutableItemImpl romEntry =
                        (RomMutableItemImpl) tmpEntries[i];
                NdWorkspaceItemLoadingContext localContext =
                        loadingContext != null ?
                                loadingContext :
                                new NdWorkspaceItemLoadingContext(
                                        workspace,
                                        romEntry.getCachedLocation(),
                                        romEntry.getCachedVersionId());

                // Wrapping through the set's directory makes that directory the parent of each
                // item. These wrappers are not added to any cache.
                entries[i] =
                        ((NdPromDirectoryImpl) versioningEntrySet.
                                getDirectory()).wrapItem(romEntry);
                ((PromItemBase) entries[i]).setLoadingContext(localContext);
            }
        } else
            entries = new NdPromItem[0];

        return entries;
    }

    /**
     * Status query; the translated set is forwarded without authorization.
     */
    public NdRepositoryVersionResultSet[] getStatusInfos(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        return romDirectory.getStatusInfos(romEntrySet);
    }

    /**
     * Lock query; it works the same way as getStatusInfos.
     */
    public NdRepositoryEntryLockInfo[] getLockInfos(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        return romDirectory.getLockInfos(romEntrySet);
    }

    /**
     * ROM entries reported as outdated are mapped back to wrappers relative to this directory
     * through lookupEntries. Entries that do not resolve become null.
     */
    public NdRomEntry[] getOutdatedEntries(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        return lookupEntries(romDirectory.getOutdatedEntries(romEntrySet));
    }

    /**
     * Outdated status query, forwarded with the translated set.
     */
    public NdRepositoryVersionResultSet[] getOutdatedStatusInfos(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        return romDirectory.getOutdatedStatusInfos(romEntrySet);
    }

    /**
     * Requires the ROM directory to be mutable. The protected flag is applied to the translated
     * set.
     */
    public void setProtected(boolean isProtected, NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomMutableDirectory romDirectory =
                (NdRomMutableDirectory) getRomEntry();

        romDirectory.setProtected(isProtected, romEntrySet);
    }

    /**
     * Replaces the current item's content with that of another version's wrapper. The entry must
     * be an item. The last component of its ROM entry's cached location is appended to this
     * directory's project-relative location to find the current item. That item must exist and
     * must have a ROM entry.
     */
    public NdRomEntry promote(NdRomEntry promotedEntry)
            throws NdRomException {
        if (!(promotedEntry instanceof NdPromItem))
            throw new NdRomException(NdStrings.formatString("CannotPromoteDirectory", promotedEntry.getStorageName()));

        try {
            PromItemBase targetEntry = (PromItemBase) promotedEntry;

            String[] locationComponents = ((RomEntryBase) targetEntry.getRomEntry()).getCachedLocation().getComponents();

            // Example: promoting a version of item x while this directory is lib gives lib
            // followed by x, which is then looked up from the project.
            NdLocation originalItemLocation =
                    NdPromProjectUtil.getRelativeLocation(this).
                            appendExternalComponent(locationComponents[locationComponents.length - 1]);
            PromItemBase originalItem = (PromItemBase) getProject().lookupEntry(originalItemLocation);

            if (originalItem == null)
                throw new NdRomException(NdStrings.
                        formatString("CouldNotFindCurrentVersionFor", originalItemLocation.toString()));
            if (originalItem.getRomEntry() == null)
                throw new NdRomException(NdStrings.
                        formatString("NotAVersionControlledItem", originalItem.getStorageName()));

            NdPromItemStorageContent oldStorageContent = originalItem.getItemStorageContent();
            NdPromItemStorageContent newStorageContent = targetEntry.getItemStorageContent();

            Vector involvedLocations = new Vector();
            // Only when both contents are instances are differing sub-instance locations computed.
            // Otherwise the list stays empty, and no lock check or check-out happens.
            if (oldStorageContent instanceof NdPromInstance && newStorageContent instanceof NdPromInstance)
                involvedLocations = PromRepositoryOperations.diffRepositoryLocations((NdPromInstance) oldStorageContent,
                        (NdPromInstance) newStorageContent);

            RomEntryBase originalRom = (RomEntryBase) originalItem.getRomEntry();
            RomEntryBase promotedRom = (RomEntryBase) targetEntry.getRomEntry();

            NdWorkspace workspace = originalRom.getWorkspace();
            for (int i = 0; i < involvedLocations.size(); i++) {
                NdWorkspaceItem workspaceItem =
                        (NdWorkspaceItem) NdRepositorySupport.lookupEntry(workspace,
                                (NdLocation) involvedLocations.elementAt(i));
                NdRepositoryEntryLockInfo lockInfo =
                        workspaceItem.getEntryLockInfo();
                // Every involved location must be either not checked out or checked out by this
                // user before anything changes. The NdRepositoryException thrown here is wrapped
                // as NdRomException by the outer catch.
                if (!NdRepositorySupport.isNotCheckedOut(lockInfo) &&
                        !NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
                    throw new NdRepositoryException(NdStrings.formatString("PromotionNotPossibleDueToSubInstanceCheckoutState",
                            originalItem.getStorageName()));
            }

            // Set new content to the original item
            originalItem.setItemStorageContent(newStorageContent);
            // The item is flagged as promoted only when sub-instance locations are involved. Its
            // cached attributes become the difference between the current and the promoted ROM
            // entries, as computed by diffAttributes.
            originalItem.setPromoted(involvedLocations.size() > 0);
            originalItem.setCachedAttributes(originalRom.diffAttributes(promotedRom));

            // Only after the content has been replaced are the involved locations that are not yet
            // checked out checked out. The first pass has already refused locations held by other
            // users.
            for (int i = 0; i < involvedLocations.size(); i++) {
                NdWorkspaceItem workspaceItem =
                        (NdWorkspaceItem) NdRepositorySupport.lookupEntry(workspace,
                                (NdLocation) involvedLocations.elementAt(i));
                NdRepositoryEntryLockInfo lockInfo =
                        workspaceItem.getEntryLockInfo();
                if (NdRepositorySupport.isNotCheckedOut(lockInfo))
                    workspaceItem.checkOut();
            }

            return originalItem;
        } catch (NdRepositoryException e) {
            throw new NdRomException(e);
        }
    }

    /**
     * Forwards release of checked-out entries, with the label, to the versioning ROM directory
     * using the translated set.
     */
    public void releaseCheckedOutEntries(
            String label,
            NdRomEntrySet versioningEntrySet)
            throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomVersioningDirectory romDirectory =
                (NdRomVersioningDirectory) getRomEntry();

        romDirectory.releaseCheckedOutEntries(label, romEntrySet);
    }

    /**
     * Authorizes creation of dirName and loads the cache. It then creates the ROM directory inside
     * the workspace operation manager under the create rule, wraps it as a child, appends it to
     * the cache and passes it new entry management properties. The entry-added event fires after
     * the operation returns. The one-element array carries the result out of the anonymous
     * runnable, because locals used by an inner class must be final.
     */
    public NdRomDirectory createDirectory(
            final String dirName,
            final boolean isSmart) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryEntryCreateAuthorizationRequest authorizationRequest =
                null;
        final NdPromDirectory[] retVal = new NdPromDirectory[1];

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryEntryCreateRequest(this,
                                        null,
                                        NdLocationFactory.createLocation(dirName, true, false, false));
                checkAuthorization(authorizationRequest);
            }

            // refresh list of entries
            refreshEntriesLocked();

            NdPromProject project = getProject();
            NdPromWorkspaceOperationManager opManager =
                    project.getRomConnectionContext().getPromWorkspaceOperationManager();

            // The cache was loaded just before, so the new wrapper is appended to a current list
            // and not to one that a reload would replace.
            opManager.run(new NdPromRunnable() {
                              public void run() throws NdRomException {
                                  NdRomDirectory romDirectory =
                                          ((NdRomMutableDirectory) getRomEntry()).
                                                  createDirectory(dirName, isSmart);

                                  NdPromProject project =
                                          getProject();

                                  retVal[0] = new NdPromDirectoryImpl(romDirectory,
                                          NdPromDirectoryImpl.this,
                                          project);

                                  cachedEntries.addElement(retVal[0]);

                                  retVal[0].setEntryManagementProperties(project.
                                          getManagementPropertiesManager().
                                          createEntryManagementProperties(project));
                              }
                          },
                    opManager.createRule(this, dirName));

            // Fires event once the directory has been created
            getProject().getEventManager().fireEntryAddedEvent(
                    new NdRomEntryAddedEvent(
                            this,
                            getLocation().appendExternalComponent(dirName),
                            false));
        } catch (NdRepositoryException e) {
            // An NdRepositoryException raised in this block is rethrown wrapped as NdRomException.
            throw new NdRomException(e);
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }

        return retVal[0];
    }

    /**
     * Creates each missing intermediate directory, goes through existing ones found by
     * lookupEntry, and then creates the last component in the deepest one. Example: for a, b, c
     * where only a exists, a is found, b is created in a, and c is created in b. The location
     * needs at least one component, and an existing non-directory entry fails the cast.
     */
    public NdRomDirectory createDirectory(
            NdLocation dirLocation, boolean isSmart) throws NdRomException {
        String[] components = dirLocation.getComponents();
        NdPromDirectory currentDirectory = this;
        NdPromDirectory newDirectory;
        int i;

        for (i = 0; i < components.length - 1; i++) {
            newDirectory = (NdPromDirectory)
                    currentDirectory.lookupEntry(components[i]);
            if (newDirectory != null) {
                currentDirectory = newDirectory;
                continue;
            } else {
                currentDirectory = (NdPromDirectory) currentDirectory.
                        createDirectory(components[i], isSmart);
            }
        }

        return currentDirectory.createDirectory(components[components.length - 1],
                isSmart);
    }

    /**
     * Creates the item in the mutable ROM directory and then resolves it by name. lookupEntry
     * wraps and caches it from the ROM when the cache misses. A name still hidden by an earlier
     * removeItem makes this return null.
     */
    public NdRomItem createItem(final String itemName,
                                final String itemTypeStorageName,
                                final NdRepositoryEntryAttribute[] itemTypeAttrs,
                                final boolean isSmart) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryEntryCreateAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryEntryCreateRequest(this,
                                        null,
                                        NdLocationFactory.createLocation(itemName, true, false, false));
                checkAuthorization(authorizationRequest);
            }

            ((NdRomMutableDirectory) getRomEntry()).createItem(
                    itemName, itemTypeStorageName, itemTypeAttrs, isSmart);

            return (NdPromItem) lookupEntry(itemName);
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * Finds the named child, reloading and asking the ROM as needed, and removes it from the cache
     * under the project lock. If it is a directory, it is unindexed from the template manager. The
     * entry is then deleted in the ROM directory, and the removed event fires under the same
     * containerInstanceStorageName condition as in addItem. A name that is not found still reaches
     * the ROM deleteEntry.
     */
    public void deleteEntry(String entryName) throws NdRomException {
        boolean authorizationEnabled =
                isPromAuthorizationEnabled();
        NdPromDirectoryEntryDeleteAuthorizationRequest authorizationRequest =
                null;

        try {
            // Authorize operation, if needed
            if (authorizationEnabled) {
                authorizationRequest =
                        NdRomAuthorizationRequestFactory.
                                newPromDirectoryEntryDeleteRequest(this, entryName);
                checkAuthorization(authorizationRequest);
            }

            NdPromEntry deletedEntry;
            NdPromProject project = getProject();

            refreshEntriesLocked();
            project.acquireLock();
            try {
                deletedEntry = findChildEntry(entryName, true);
                cachedEntries.removeElement(deletedEntry);
            } finally {
                project.releaseLock();
            }

            if (deletedEntry instanceof NdPromDirectory) {
                NdLocation[] deletedLocations = new NdLocation[]{deletedEntry.getLocation()};

                project.getTemplateManager().unindexDirectories(deletedLocations);
            }

            ((NdRomMutableDirectory) getRomEntry()).deleteEntry(entryName);

            // Fire the event only when this directory has no container instance storage name
            if (getEntryAttributes(new String[]{"containerInstanceStorageName"})[0].getAttbValue() == null)
                getProject().getEventManager().fireEntryRemovedEvent(
                        new NdRomEntryRemovedEvent(this, deletedEntry));
        } finally {
            if (authorizationEnabled)
                removeAuthorizationRequest(authorizationRequest);
        }
    }

    /**
     * History query, forwarded with the translated set to the ROM directory.
     */
    public NdRepositoryVersionHistory[][] getHistories(NdRomEntrySet versioningEntrySet) throws NdRomException {
        NdRomEntrySet romEntrySet = toRomEntrySet(versioningEntrySet);
        NdRomDirectory romDirectory = (NdRomDirectory) getRomEntry();

        return romDirectory.getHistories(romEntrySet);
    }

    /**
     * The decision is left entirely to the ROM directory.
     */
    public boolean isOperationAllowed(NdRomDirectoryOperation operation, NdRomEntry entry) throws NdRomException {
        NdRomDirectory romDirectory = (NdRomDirectory) getRomEntry();

        return romDirectory.isOperationAllowed(operation, entry);
    }

    /**
     * This class keeps no entry management properties. It returns null here, and the setter
     * ignores its argument.
     */
    public NdInstantiation getEntryManagementProperties() throws NdRomException {
        return null;
    }

    public void setEntryManagementProperties(NdInstantiation entryManagementProperties) throws NdRomException {
        // Do nothing by default
    }

    /**
     * The visitor receives only this directory; children are not visited by this method.
     */
    public void accept(NdPromProjectVisitor visitor) throws NdRomException {
        visitor.visit(this);
    }

    /**
     * The name must be non-null and is set on the mutable ROM directory.
     */
    public void setDisplayName(String name) throws NdRomException {
        NdBaseObject.advAssert(name != null);

        ((NdRomMutableDirectory) getRomEntry()).setDisplayName(name);
    }

    /**
     * Answers from the ROM directory rather than from the cache. It therefore loads nothing and
     * does not take names hidden by removeItem into account.
     */
    public boolean hasEntries() throws NdRomException {
        return ((NdRomDirectory) getRomEntry()).hasEntries();
    }

    /**
     * Only a versioning ROM directory can be a globally deleted items directory; any other ROM
     * entry gives false.
     */
    public boolean isGloballyDeletedItemsDirectory() {
        NdRomEntry romDirectory = getRomEntry();
        boolean result = romDirectory instanceof NdRomVersioningDirectory ?
                ((NdRomVersioningDirectory) romDirectory).isGloballyDeletedItemsDirectory() :
                false;

        return result;
    }

    /**
     * Loads a class by name and turns a missing class into NoClassDefFoundError carrying the
     * original message. loadEntries uses it to resolve the authorization exception class.
     */
    static Class classForName(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

}
