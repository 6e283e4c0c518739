/*
 * Copies a project like the update copier, but turns on stale removal in both constructors so that
 * target entries with no source counterpart are deleted after syncing. onEntriesSynced picks out
 * those keys, unwraps a project entry to its ROM entry, and passes it to removeFromParent. That
 * method sends items to removeItem and mutable directories to removeDirectory, which empties
 * directories depth-first before deleting them. Each removal happens only after a successful
 * checkout and is recorded in the shared session data with a null second argument. Sub-project
 * copiers are replace copiers too and share that session data.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntryIsDetachedException;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * The NdPromProjectReplaceCopier assumes that the target is read from an existing project.
 * It will delete all the stale items from the target that have no corresponding entry in the source project.
 */
public class NdPromProjectReplaceCopier extends NdPromProjectUpdateCopier {

    public NdPromProjectReplaceCopier(NdPromProjectReleaseManagerContext context,
                                      NdPromProjectPublicationManagerConfig config,
                                      NdPromPublishedTargetContext targetContext) {
        super(context, config, targetContext);
        this.setRemoveStale(true);
    }

    public NdPromProjectReplaceCopier(NdPromProjectReleaseManagerContext context,
                                      NdPromProjectPublicationManagerConfig config,
                                      NdPromPublishedTargetContext targetContext,
                                      NdPromProjectCopierSessionData data) {
        super(context, config, targetContext, data);
        this.setRemoveStale(true);
    }

    /**
     * Maps an item inside an items directory back to the entry that owns it. It strips the
     * "__Items for__" prefix from the parent directory's last location component and looks up the
     * resulting absolute path in the project, so [a, "__Items for__x"] becomes [a, "x"]. The
     * prefix is not checked, so a last component shorter than the prefix makes substring throw.
     */
    private NdPromEntry findEntryForItemsDirectory(NdRomEntry childEntry, NdPromProject p) throws NdRomException {
        String[] comps = childEntry.getParentDirectory().getLocation().getComponents();
        String parentName = comps[comps.length - 1].substring("__Items for__".length());
        String[] adjusted = new String[comps.length];
        System.arraycopy(comps, 0, adjusted, 0, comps.length - 1);
        adjusted[comps.length - 1] = parentName;
        return p.lookupEntryByAbsoluteLocation(NdLocationFactory.createLocation(adjusted, true));
    }

    private void removeItem(NdRomEntry child, NdRomMutableDirectory parent) throws NdRomException {
        // Nothing is recorded or removed unless the checkout succeeds.
        if (checkOutEntry(child)) {
            try {
                // The entry is recorded in the session data before any workspace change, so the
                // record exists even when the removal later is skipped or fails.
                getInternalSessionData().recordEntry(new NdEntryDataStore(child), null);
                NdWorkspaceItem entry = (NdWorkspaceItem) child.getWorkspaceEntry();
                NdWorkspaceDirectory parentEntry = (NdWorkspaceDirectory) parent.getWorkspaceEntry();
                NdWorkspace ws = child.getWorkspace();
                NdRepositoryVersionResultSet status = entry.getStatusInfo();
                NdRepositoryEntryLockInfo lockInfo = entry.getEntryLockInfo();
                // In a non-versioned workspace an external sub-instance item is always removed. In
                // a versioned one, if the owning entry is found, the item is removed only when
                // both it and that entry were created locally by this user. Otherwise it is
                // removed only when the item itself was created locally.
                if (NdPromInstanceUtil.isEntryExternalSubInstance(child)) {
                    if (!ws.isVersioned()) {
                        //we've got local non-versioned sub-project
                        parentEntry.removeRepositoryItem(entry);
                    } else {
                        //special handling for the sub-instance - we should be able to remove ONLY sub-instance related dirs
                        NdPromEntry e = findEntryForItemsDirectory(child, getProject());
                        if (e != null) {
                            NdRepositoryVersionResultSet parentStatus = e.getWorkspaceEntry().getStatusInfo();
                            if (NdRepositorySupport.isLocallyCreatedByThisUser(status) &&
                                NdRepositorySupport.isLocallyCreatedByThisUser(parentStatus)) {
                                parentEntry.removeRepositoryItem(entry);
                            }

                        } else {
                            //we've got local versioned sub-project; only locally created items are removed
                            if (NdRepositorySupport.isLocallyCreatedByThisUser(status)) {
                                parentEntry.removeRepositoryItem(entry);
                            }
                        }
                    }
                } else {
                    // a locally created entry is removed from the workspace, one checked out by this user is deleted
                    if (NdRepositorySupport.isLocallyCreatedByThisUser(status)) {
                        parentEntry.removeRepositoryItem(entry);
                    } else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo) && !entry.isMarkedForDeletion()) {
                        entry.delete();
                    }
                }
            } catch (NdRepositoryException e) {
                // An entry that is detached or no longer found counts as already gone, so removal
                // carries on. Other repository errors are wrapped.
                if (!isDetachedOrMissing(e)) throw new NdRomException(e);
            } catch (NdRomException e) {
                // A ROM exception is judged by its source throwable, so a wrapped detached or
                // not-found error is swallowed the same way.
                if (!isDetachedOrMissing(e.getSourceThrowable())) throw e;
            }
        }
    }

    private boolean isDetachedOrMissing(Throwable e) {
        return e instanceof NdWorkspaceEntryIsDetachedException || e instanceof NdRepositoryEntryNotFoundException;
    }

    /**
     * Entries that are neither items nor mutable directories are ignored.
     */
    private void removeEntry(NdRomEntry child, NdRomMutableDirectory parent) throws NdRomException {
        if (child instanceof NdRomItem) {
            removeItem(child, parent);
        } else if (child instanceof NdRomMutableDirectory) {
            removeDirectory((NdRomMutableDirectory) child, parent);
        }
    }

    /**
     * Children are removed before the directory is recorded and then deleted from its parent by
     * storage name. A null entry array counts as empty. If the directory cannot be checked out,
     * none of its children are touched.
     */
    private void removeDirectory(NdRomMutableDirectory tDir, NdRomMutableDirectory tParent) throws NdRomException {
        if (checkOutEntry(tDir)) {
            NdRomEntry[] targetEntries = tDir.getEntries();
            int l = (targetEntries != null) ? targetEntries.length : 0;
            for (int i = 0; i < l; ++i) {
                removeEntry(targetEntries[i], tDir);
            }
            getInternalSessionData().recordEntry(new NdEntryDataStore(tDir), null);
            tParent.deleteEntry(tDir.getStorageName());
        }
    }

    private void removeFromParent(NdRomEntry entry) throws NdRomException {
        // The cast assumes every stale entry's parent is mutable; any other parent type raises
        // ClassCastException.
        NdRomMutableDirectory tParent = (NdRomMutableDirectory) entry.getParentDirectory();
        removeEntry(entry, tParent);
    }

    /**
     * The sub-project gets a fresh existing-target context that copies this copier's
     * target-context properties. The same session data is passed, so entries recorded by the
     * sub-copier accumulate with this copier's.
     */
    protected NdPromProjectCopier createSubProjectCopier(NdPromProject proj, NdPromProjectReleaseManagerContext context) {
        NdPromPublishedTargetContext targetContext = NdPromPublishedTargetContextFactory.createExistingTargetContext(proj);
        targetContext.copyProperties(getPublishedTargetContext());
        return new NdPromProjectReplaceCopier(context, (NdPromProjectPublicationManagerConfig) getServiceConfig(), targetContext, getInternalSessionData());
    }

    /**
     * Only target keys are walked, so source-only entries are never seen here. With target keys
     * {a, b} and source keys {a}, only b is removed.
     */
    protected void onEntriesSynced(Hashtable sourceTbl, Hashtable targetTbl) throws NdRomException {
        for (Enumeration iter = targetTbl.keys(); iter.hasMoreElements();) {
            String key = (String) iter.nextElement();
            NdRomEntry sEntry = (NdRomEntry) sourceTbl.get(key);
            NdRomEntry tEntry = (NdRomEntry) targetTbl.get(key);
            if (tEntry != null && sEntry == null) {
                if (tEntry instanceof NdPromEntry) {
                    tEntry = ((NdPromEntry) tEntry).getRomEntry();
                }
                removeFromParent(tEntry);
            }
        }
    }
}
