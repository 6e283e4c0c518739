/*
 * Carries out version-control operations on a single wrapped file: update, check-out, cancel
 * check-out, check-in, fetching an older version, promoting it and restore. Each operation takes
 * the lock of the entry's project around the repository call, releases it in finally, and converts
 * NdRomException into NdRMAException. Afterwards the wrapper's cached state is brought back in
 * line: update, restore and check-in of a logically deleted file reload the entry from its parent
 * directory, check-out refreshes content, and cancel check-out reloads it. Version objects made by
 * getVersion remember their version string and tip entry, which promote later uses to write that
 * version onto the tip.
 */
package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;

public class RmaEntryVersioning implements NdRmaEntryVersioningOperations {
    private final NdRmaFile file;

    public RmaEntryVersioning(NdRmaEntry entry) {
        // Any entry that is not an NdRmaFile fails here with ClassCastException.
        file = (NdRmaFile) entry;
    }

    protected final NdRmaFile getFile() {
        return file;
    }

    protected final NdPromEntry getPromEntry() {
        return ((RmaFileBase) file).getEntry();
    }

    /**
     * Overridable; getRomDirectory and the check-out, cancel, check-in and restore calls all go
     * through it.
     */
    protected NdRomEntry getRomEntry() {
        return getPromEntry();
    }

    protected NdRomDirectory getRomDirectory() throws NdRMAException {
        NdRomEntry entry = getRomEntry();
        try {
            return entry.getParentDirectory();
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }

    public NdRmaEntry update() throws NdRMAException {
        RmaFileBase fileBase = (RmaFileBase) file;
        // Rejects version objects made by getVersion; check-out, cancel check-out, check-in and
        // getVersion open with the same guard.
        fileBase.assertNotFileVersion("update()"); //NON-NLS

        // REMIND: is this method assumed to only work with private
        // work space?
        if (!fileBase.getProject().getRepository().isPrivateWorkspaceUsed()) {
            // Update is refused without a private workspace, before any lock is taken or anything
            // is reloaded.
            throw new NdAssertionException(NdStrings.formatOne(
                    "MethodNotAllowedNoWorkspace", "update()")); //NON-NLS
        }

        NdRmaEntry reloaded;
        try {
            try {
                NdPromEntry entry = getPromEntry();
                NdRomEntry[] entries = new NdRomEntry[]{entry};
                NdPromProject project = entry.getProject();
                project.acquireLock();

                try {
                    NdRomVersioningDirectory directory = (NdRomVersioningDirectory) getRomDirectory();
                    // Only this one entry is updated, passed as an explicit entry set on its
                    // parent directory.
                    directory.update(new NdRomExplicitEntrySet(directory, false, entries));

                    // For items, revert runs after the directory update while the lock is still
                    // held.
                    if (entry instanceof NdPromItem) {
                        ((NdPromItem) entry).revert();
                    }
                } finally {
                    project.releaseLock();
                }
                // Project wrappers keep their current entry; any other wrapper is pointed at the
                // entry used for the update.
                if (!(fileBase instanceof NdRmaProject)) {
                    fileBase.setEntry(entry);
                }
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
        } finally {
            // The entry is reloaded even when the update fails. Any NdRMAException raised above
            // is still thrown.
            reloaded = reloadEntry();
        }
        return reloaded;
    }

    public void checkOut() throws NdRMAException {
        ((RmaFileBase) file).assertNotFileVersion("checkOut()"); //NON-NLS

        try {
            NdPromProject project = getPromEntry().getProject();
            project.acquireLock();

            try {
                RepositoryEntryUtil.checkOutEntry(getRomEntry());
            } finally {
                project.releaseLock();
            }
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            ((RmaFileBase) file).refreshContent();
        }
    }

    public void cancelCheckOut() throws NdRMAException {
        ((RmaFileBase) file).assertNotFileVersion("cancelCheckOut()"); //NON-NLS

        // Read before the cancel runs; when true, the content reload in finally is skipped.
        boolean locallyRestored = file.getVersioningInfo().getVersioningStatusInfo().isLocallyRestored();

        try {
            NdPromProject project = getPromEntry().getProject();
            project.acquireLock();

            try {
                RepositoryEntryUtil.cancelCheckOutEntry(getRomEntry());
            } finally {
                project.releaseLock();
            }
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            if (!locallyRestored) {
                file.reloadContent();
            }
        }
    }

    public NdRmaEntry checkIn(String comment) throws NdRMAException {
        ((RmaFileBase) file).assertNotFileVersion("checkIn()"); //NON-NLS

        // Returned unchanged unless the file is logically deleted and still has a parent, in which
        // case the reloaded entry, possibly null, replaces it.
        NdRmaEntry entry = file;
        try {
            try {
                NdPromProject project = getPromEntry().getProject();
                project.acquireLock();

                try {
                    RepositoryEntryUtil.checkInEntry(getRomEntry(), comment);
                } finally {
                    project.releaseLock();
                }

                if (file instanceof RmaEditableFileBase) {
                    ((RmaEditableFileBase) file).setModified(false);
                }
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
        } finally {
            // can not ask file directory in case it was deleted
            if (file.isLogicallyDeleted() &&
                    (file.getParentDirectory() != null)) {
                // If lookup by location finds nothing, the parent directory resets its list of
                // globally deleted files.
                entry = reloadEntry();
                if (entry == null) {
                    file.getParentDirectory().resetGloballyDeletedFiles();
                }
            } else {
                ((RmaFileBase) file).clearCachedVersioningInfo();
            }
        }

        return entry;
    }

    protected NdRomVersioningEntrySet getVersionEntrySet(String version) throws NdRMAException {
        // Version sets are built from the tip: the original tip when this file is itself a
        // version, otherwise the file.
        RmaEntryBase tipEntry = (RmaEntryBase) getTipEntry();
        NdPromProject project = tipEntry.getPromProject();
        project.acquireLock();

        try {
            // The directory comes from this file's own parent, while the entry and location come
            // from the tip.
            NdRomDirectory directory = getRomDirectory();
            NdRomEntry entry = tipEntry.getEntry();
            NdRomEntry[] entries = new NdRomEntry[]{entry};
            NdLocation location = entry.getLocation();
            return new NdRomVersioningLoadingContextEntrySet(directory, entries, location, version);
        } finally {
            project.releaseLock();
        }
    }

    private NdRmaEntry getTipEntry() throws NdRMAException {
        NdRmaEntry originalTipEntry = file.getOriginalTipEntry();
        if (originalTipEntry == null) {
            originalTipEntry = file;
        }
        return originalTipEntry;
    }

    protected NdRmaEntry reloadEntry() throws NdRMAException {
        NdRmaEntry entry = file;

        // With no parent directory the same wrapper is returned unchanged.
        NdRmaDirectory parentDirectory = entry.getParentDirectory();
        if (parentDirectory != null) {
            parentDirectory.resetEntries();
            // just need for physical files
            if (!(entry instanceof RmaSeparateStorageFile)) {
                // After the parent's entries are reset, other files are looked up again by
                // location, so the result may be a new wrapper or null; RmaSeparateStorageFile
                // keeps the existing wrapper.
                entry = entry.getProject().lookupEntryByLocation(entry.getLocation());
            }
        }

        return entry;
    }

    public NdRmaEntry getVersion(String version) throws NdRMAException {
        ((RmaFileBase) file).assertNotFileVersion("getVersion()"); //NON-NLS

        NdPromProject project = getPromEntry().getProject();
        // getVersionEntrySet acquires a project lock again while this one is held.
        project.acquireLock();

        NdRomEntry entry;
        try {
            NdRomVersioningEntrySet set = getVersionEntrySet(version);
            // Only the first entry returned for the version set is used.
            entry = ((NdRomVersioningDirectory) getRomDirectory()).getEntriesByVersion(set)[0];
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            project.releaseLock();
        }
        // wrapEntry may give null, which is passed straight back to the caller.
        NdRmaEntry versionEntry = ((RepositoryDirectory) file.getParentDirectory()).wrapEntry((NdPromEntry) entry);
        if (versionEntry == null) {
            return null;
        }
        ((RmaFileBase) versionEntry).setFileVersion(version);
        ((RmaFileBase) versionEntry).setOriginalTipEntry(file);

        return versionEntry;
    }

    private NdRmaEntry promoteVersion(String version) throws NdRMAException {
        NdRmaEntry originalTipEntry = file.getOriginalTipEntry();
        NdPromProject project = getPromEntry().getProject();
        project.acquireLock();
        try {
            // Promotion works on the tip's entry, and the tip wrapper is then repointed at the
            // entry returned.
            NdRomEntry entry = RepositoryEntryUtil.promoteEntry(((RmaFileBase) originalTipEntry).getEntry(), version);
            ((RmaFileBase) originalTipEntry).setEntry((NdPromEntry) entry);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            project.releaseLock();
        }

        return originalTipEntry;
    }

    public NdRmaEntry promote() throws NdRMAException {
        String version = ((RmaFileBase) file).getFileVersion();
        // A file with no version tag is already the tip and is returned unchanged.
        if (version == null) {
            return file;
        }
        NdRmaEntry entry = promoteVersion(version);
        // Only editable tips carry a modified flag; other tips are returned without it.
        if (entry instanceof RmaEditableFileBase) {
            ((RmaEditableFileBase) entry).setModified(true);
        }
        return entry;
    }

    public NdRmaEntry restore() throws NdRMAException {
        NdRmaEntry reloaded;
        try {
            try {
                // Restore skips the version-object guard and workspace check used by update.
                NdPromProject project = getPromEntry().getProject();
                project.acquireLock();

                try {
                    RepositoryEntryUtil.restoreEntry(getRomEntry());
                } finally {
                    project.releaseLock();
                }
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            }
        } finally {
            // As in update, the entry is reloaded even on failure, and any exception thrown
            // above still propagates.
            reloaded = reloadEntry();
        }
        return reloaded;
    }

}
