/*
 * Reports versioning status and lock information for a repository directory, returning empty
 * arrays when the project's repository is not under version control. The status lookup holds the
 * project lock and releases it in a finally block, while the lock lookup takes no lock. Both
 * convert repository NdRomException failures into NdRMAException.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

public class RmaDirectoryVersioningInfos implements NdRmaDirectoryVersioningInfos {
    /**
     * Shared zero-length results for the not-version-controlled case, so callers get an empty
     * array rather than null.
     */
    private static final NdRepositoryVersionResultSet[] EMPTY_VERSION_RESULTS = new NdRepositoryVersionResultSet[0];
    private static final NdRepositoryEntryLockInfo[] EMPTY_LOCK_INFOS = new NdRepositoryEntryLockInfo[0];

    private final RepositoryDirectory directory;

    public RmaDirectoryVersioningInfos(NdRmaDirectory directory) {
        // The cast means any NdRmaDirectory that is not a RepositoryDirectory fails here with
        // ClassCastException.
        this.directory = (RepositoryDirectory) directory;
    }

    public NdRepositoryVersionResultSet[] getVersioningStatusInfos() throws NdRMAException {
        if (!directory.getProject().getRepository().isVersionControlled()) {
            return EMPTY_VERSION_RESULTS;
        }
        // The version-control check above runs before the lock is taken, so the unversioned path
        // never locks.
        NdPromProject project = directory.getPromProject();
        project.acquireLock();

        try {
            return RepositoryEntryUtil.getDirectoryStatusInfos((NdPromDirectory) directory.getEntry(), false);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            project.releaseLock();
        }
    }

    public NdRepositoryEntryLockInfo[] getVersioningLockInfos() throws NdRMAException {
        if (!directory.getProject().getRepository().isVersionControlled()) {
            return EMPTY_LOCK_INFOS;
        }
        // This local shadows the field, which is reached through this.directory.
        NdPromDirectory directory = (NdPromDirectory) this.directory.getEntry();

        try {
            return RepositoryEntryUtil.getDirectoryLockInfos(directory);
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }
}
