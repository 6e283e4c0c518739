/*
 * Lazily fetches and caches the versioning data of one file: its status result set, its lock info
 * and its version histories. Each value is computed on first request and kept until it is cleared
 * or replaced. Lock info is derived from the status, so asking for the lock can also trigger a
 * status fetch. History is read while holding the project's lock. Repository and ROM failures
 * surface as NdRMAException, and nothing is cached when a fetch fails, so the next call tries
 * again.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

/**
 * Versioning information that applies to an NdRmaFile.
 * 
 * @see com.quarilix.rma.NdRmaEntryVersioningInfo
 */
public class EntryVersioningInfo implements NdRmaEntryVersioningInfo {
    /**
     * Cached when no history is found, so an empty result is non-null and is not fetched again.
     */
    private static final NdRepositoryVersionHistory[] EMPTY_HISTORY = new NdRepositoryVersionHistory[0];
    private final RmaFileBase file;
    private NdRepositoryVersionResultSet versionResultSet;
    private NdRepositoryEntryLockInfo lockInfo;
    private NdRepositoryVersionHistory[] versionHistories;

    /**
     * Construct and set the entity to perform the operations on.
     * 
     * @param info the entity. Must not be null.
     */
    public EntryVersioningInfo(NdRmaFile info) {
        // The file must be a RmaFileBase; any other NdRmaFile implementation fails here with
        // ClassCastException.
        file = (RmaFileBase) info;
    }

    /**
     * Return the underlying repository entry.
     */
    protected NdRomEntry getEntry() {
        return file.getEntry();
    }

    /**
     * The next getVersioningStatusInfo call fetches the status again; any cached lock info is left
     * in place.
     */
    public void clearVersionResultSet() {
        versionResultSet = null;
    }

    public void setVersionResultSet(NdRepositoryVersionResultSet set) {
        versionResultSet = set;
    }

    /**
     * @see com.quarilix.rma.NdRmaEntryVersioningInfo#getVersioningStatusInfo()
     */
    public NdRepositoryVersionResultSet getVersioningStatusInfo() throws NdRMAException {
        // The status is cached until it is cleared or replaced.
        if (versionResultSet == null) {
            try {
                // If this throws, versionResultSet stays null, so the next call retries the fetch.
                versionResultSet = RepositoryEntryUtil.getStatus(getEntry());
            }
            catch (NdRomException e) {
                throw new NdRMAException(e);
            }
        }
        return versionResultSet;
    }

    /**
     * Set the cached lock information.
     */
    public void setLockInfo(NdRepositoryEntryLockInfo info) {
        lockInfo = info;
    }

    /**
     * @see com.quarilix.rma.NdRmaEntryVersioningInfo#getVersioningLockInfo()
     */
    public NdRepositoryEntryLockInfo getVersioningLockInfo() throws NdRMAException {
        if (lockInfo == null) {
            // On the first call this may fetch the status as well; if null comes back, the next
            // call recomputes it.
            lockInfo = RmaEntryUtil.getEntryLockInfo(getVersioningStatusInfo(), getEntry());
        }
        return lockInfo;
    }

    /* (non-Javadoc)
     * @see com.quarilix.rma.NdRmaEntryVersioningInfo#refreshHistory()
     */
    public void refreshHistory() {
        // The next getVersioningHistory call recomputes the histories.
        versionHistories = null;
    }

    /**
     * @see com.quarilix.rma.NdRmaEntryVersioningInfo#getVersioningHistory()
     */
    public NdRepositoryVersionHistory[] getVersioningHistory() throws NdRMAException {
        if (versionHistories == null) {
            NdRepositoryVersionHistory[] histories = null;
            NdPromProject promProject = file.getPromProject();
            // The lock is taken before the try, so the finally releases it only after a successful
            // acquire.
            promProject.acquireLock();
            try {
                NdRomEntry entry = getEntry();
                NdWorkspaceEntry workspaceEntry = entry.getWorkspaceEntry();
                // For a virtual workspace entry, histories come from the system version manager
                // for the single location; the result is used only when exactly one history array
                // comes back.
                if (workspaceEntry != null && workspaceEntry.isVirtual()) {
                    NdRepositoryVersionHistory[][] hist = entry.getWorkspace().getSystemVersionManager().getHistories(new NdLocation[]{entry.getLocation()});
                    if (hist != null && hist.length == 1) {
                        histories = hist[0];
                    }
                }
                // This is reached for non-virtual entries, and also when the system version
                // manager returned null, a length other than 1, or a null first element. The entry
                // is reset before its history is read.
                if (histories == null) {
                    entry.reset();
                    histories = RepositoryEntryUtil.getHistory(entry);
                }
            }
            catch (NdRepositoryException e) {
                throw new NdRMAException(e);
            }
            catch (NdRomException e) {
                throw new NdRMAException(e);
            }
            finally {
                promProject.releaseLock();
            }
    
            // An exception thrown above skips this line, so a failed read leaves the cache empty.
            versionHistories = (histories == null ? EMPTY_HISTORY : histories);
        }
        return (versionHistories);
    }

}
