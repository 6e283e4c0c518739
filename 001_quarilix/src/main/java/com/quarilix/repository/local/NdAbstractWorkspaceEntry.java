/*
 * Base workspace view of a repository entry: it wraps a physical repository entry, keeps lazily
 * filled cached flags (marked for addition, protected, location) plus a detached state, and
 * forwards most version-control operations to a helper from createWorkspaceEntryHelper(). An entry
 * starts detached and becomes usable only after attachToDirectory sets its container directory.
 * getWorkspace, event forwarding and the encryption query reach the workspace by climbing that
 * container chain. reset() clears the flag caches, and setPhysicalEntry calls it whenever the
 * wrapped entry is replaced.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceEntryIsDetachedException;
import com.quarilix.repository.base.NdWorkspaceEvent;
import com.quarilix.repository.base.internal.NdInternalWorkspace;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.util.NdBaseObject;

public abstract class NdAbstractWorkspaceEntry
    implements NdInternalWorkspaceEntry
{
    /**
     * Shared empty content that isWritable hands to the write-authorization check, so a
     * writability probe can build a write request without any real content.
     */
    static final NdRepositoryItemContent emptyContent = new NdRepositoryItemContent("");

    /**
     * Parent directory set by attachToDirectory and null until then; getWorkspace climbs upward
     * through it.
     */
    private NdWorkspaceDirectory containerDirectory;
    private NdRepositoryEntry physicalEntry;
    private boolean markedForDeletion;
    /**
     * Tri-state cache: null means unknown and triggers a refresh in isMarkedForAddition. Otherwise
     * it holds exactly Boolean.TRUE or Boolean.FALSE, which is what makes the identity comparison
     * with Boolean.TRUE correct.
     */
    private Boolean cachedMarkedForAddition;
    /**
     * Result of NdRepositorySupport.getLocation. reset() does not clear it; only
     * resetCachedLocation does.
     */
    private NdLocation cachedLocation;
    /**
     * True from construction until attachToDirectory; isDeleted reports this same flag.
     */
    private boolean detached;
    /**
     * Same tri-state scheme as cachedMarkedForAddition, filled from the helper in isProtected or
     * directly through setCachedProtectedStatus.
     */
    private Boolean cachedProtected;

    NdAbstractWorkspaceEntry(NdRepositoryEntry entry)
    {
        this(entry, false);
    }

    NdAbstractWorkspaceEntry(NdRepositoryEntry entry, boolean markedForDeletion)
    {
        physicalEntry = entry;
        setMarkedForDeletion(markedForDeletion);
        // entries stay detached until attached to a container directory
        setDetached(true);
    }

    public boolean exists()
    {
        return getPhysicalRepositoryEntry().exists();
    }

    public boolean isVirtual()
    {
        return false;
    }

    public boolean isGloballyDeleted()
    {
        return false;
    }

    public boolean isMarkedForDeletion()
    {
        return markedForDeletion;
    }

    public boolean isMarkedForAddition()
        throws NdRepositoryException
    {
        // Nothing here assigns the cache; only a call back into setMarkedForAddition during the
        // refresh can fill it. If it stays null, the comparison below yields false and the next
        // call refreshes again.
        if (cachedMarkedForAddition == null)
            createWorkspaceEntryHelper().refreshMarkedForAddition();
        return cachedMarkedForAddition == Boolean.TRUE;
    }

    public boolean isProtected()
        throws NdRepositoryException
    {
        if (cachedProtected == null)
            cachedProtected = createWorkspaceEntryHelper().isProtected() ? Boolean.TRUE : Boolean.FALSE;
        return cachedProtected == Boolean.TRUE;
    }

    public void setProtected(boolean protectedStatus)
        throws NdRepositoryException
    {
        // cachedProtected is not touched here, so isProtected reflects the change only once
        // setCachedProtectedStatus or resetCachedProtectedStatus runs.
        createWorkspaceEntryHelper().setProtected(protectedStatus);
    }

    public void setCachedProtectedStatus(boolean protectedStatus)
    {
        cachedProtected = protectedStatus ? Boolean.TRUE : Boolean.FALSE;
    }

    public void resetCachedProtectedStatus()
    {
        cachedProtected = null;
    }

    void resetCachedMarkedForAddition()
    {
        cachedMarkedForAddition = null;
    }

    /**
     * Clears only the lazily filled flags; markedForDeletion, the detached state and the cached
     * location survive. NdLocalRepositoryItem overrides this to drop its own caches as well.
     */
    public void reset()
    {
        resetCachedProtectedStatus();
        resetCachedMarkedForAddition();
    }

    public void setMarkedForDeletion(boolean markedForDeletion)
    {
        this.markedForDeletion = markedForDeletion;
    }

    public void setMarkedForAddition(boolean markedForAddition)
    {
        cachedMarkedForAddition = markedForAddition ? Boolean.TRUE : Boolean.FALSE;
    }

    public void setPhysicalEntry(NdRepositoryEntry entry)
    {
        // The caches that reset() clears were derived from the old entry, so they must be
        // invalidated when it is swapped.
        physicalEntry = entry;
        reset();
    }

    public boolean isDeleted()
    {
        // Deletion is judged only by detachment; markedForDeletion has no effect on the result.
        return isDetached();
    }

    boolean isDetached()
    {
        return detached;
    }

    void setDetached(boolean detached)
    {
        this.detached = detached;
    }

    public void ensureNotDetached()
        throws NdWorkspaceEntryIsDetachedException
    {
        if (isDetached())
            throw new NdWorkspaceEntryIsDetachedException(this);
    }

    public NdInternalWorkspace getWorkspace()
    {
        // Resolves the workspace by recursing up the container chain, and the recursion ends only
        // at an ancestor whose class overrides this method. A never-attached entry has a null
        // container and fails here with a NullPointerException.
        return ((NdAbstractWorkspaceEntry) containerDirectory).getWorkspace();
    }

    public NdRepositoryEntry getPhysicalRepositoryEntry()
    {
        return physicalEntry;
    }

    public NdRepositoryDirectory getContainerDirectory()
    {
        return containerDirectory;
    }

    void attachToDirectory(NdWorkspaceDirectory directory)
    {
        // A null parent is rejected so that getWorkspace has something to climb to after
        // attachment.
        NdBaseObject.advAssert(directory != null);
        containerDirectory = directory;
        setDetached(false);
    }

    public NdLocation getLocation()
        throws NdRepositoryException
    {
        if (cachedLocation == null)
            cachedLocation = NdRepositorySupport.getLocation(this);
        return cachedLocation;
    }

    void resetCachedLocation()
    {
        cachedLocation = null;
    }

    public Object getPhysicalDescription()
    {
        return getPhysicalRepositoryEntry().getPhysicalDescription();
    }

    public void lock()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().lock();
    }

    public void unlock()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().unlock();
    }

    NdRepositoryImplicitLock acquireImplicitLock(NdWorkspaceEntry entry)
        throws NdRepositoryException
    {
        // No lock is taken for items marked for deletion or in a workspace without an implicit
        // lock manager. Both cases return null, which releaseImplicitLock accepts, so callers can
        // release unconditionally in a finally block.
        if (entry.isMarkedForDeletion())
            return null;

        NdRepositoryEntry physicalRepositoryEntry = entry.getPhysicalRepositoryEntry();
        // The manager comes from this entry's workspace, while the object locked is the given
        // entry's physical entry.
        NdRepositoryImplicitLockManager implicitLockManager =
            NdRepositorySupport.getWorkspace(this).getImplicitLockManager();
        return implicitLockManager != null ? implicitLockManager.acquireLock(physicalRepositoryEntry) : null;
    }

    void releaseImplicitLock(NdRepositoryImplicitLock lock)
        throws NdRepositoryException
    {
        if (lock != null) {
            NdRepositoryImplicitLockManager implicitLockManager =
                NdRepositorySupport.getWorkspace(this).getImplicitLockManager();
            if (implicitLockManager != null)
                implicitLockManager.releaseLock(lock);
        }
    }

    void checkReadAuthorization()
        throws NdRepositoryException
    {
        NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
        // The request names the workspace's physical entry as the repository and this entry's
        // physical entry as the item; each cast throws ClassCastException if the entry is not of
        // that type. Callers such as isReadable treat an NdRepositoryAuthorizationException from
        // here as a refusal.
        workspace.getRepositoryAuthorizationManager().checkAuthorizationRequest(
            new NdRepositoryItemContentReadAuthorizationRequest(
                (NdRepository)workspace.getPhysicalRepositoryEntry(),
                (NdRepositoryItem)getPhysicalRepositoryEntry()));
    }

    void checkWriteAuthorization(NdRepositoryItemContent content)
        throws NdRepositoryException
    {
        NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
        // Works like the read check but also carries the content about to be written, so the
        // decision can take it into account.
        workspace.getRepositoryAuthorizationManager().checkAuthorizationRequest(
            new NdRepositoryItemContentWriteAuthorizationRequest(
                (NdRepository)workspace.getPhysicalRepositoryEntry(),
                (NdRepositoryItem)getPhysicalRepositoryEntry(),
                content));
    }

    public void cancelCheckOut()
        throws NdRepositoryException
    {
        // This method and the operations below it only forward to the helper from
        // createWorkspaceEntryHelper(), which performs the actual work on this entry.
        createWorkspaceEntryHelper().cancelCheckOut();
    }

    public void checkIn(String comment)
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().checkIn(comment);
    }

    public void checkOut()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().checkOut();
    }

    public void delete()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().delete();
    }

    public void cancelDelete()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().cancelDelete();
    }

    public void deleteLabel(String label)
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().deleteLabel(label);
    }

    public NdRepositoryEntryLockInfo getEntryLockInfo()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getLockInfo();
    }

    public NdRepositoryEntryLockInfo getOfflineLockInfo()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getLocalLockInfo();
    }

    public NdRepositoryVersionHistory[] getHistory()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getVersionHistory();
    }

    public NdRepositoryVersionResultSet getStatusInfo()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getVersionStatus();
    }

    public NdRepositoryVersionResultSet getOfflineStatusInfo()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getLocalVersionStatus();
    }

    public boolean isItemOutdated()
        throws NdRepositoryException
    {
        // The item counts as outdated whenever NdRepositorySupport.isUpToDate rejects the helper's
        // current version status.
        return !NdRepositorySupport.isUpToDate(getStatusInfo());
    }

    public void setLabel(String label)
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().setLabel(label);
    }

    public NdRepositoryVersionLabel[] getLabels()
        throws NdRepositoryException
    {
        return createWorkspaceEntryHelper().getLabels();
    }

    public void update()
        throws NdRepositoryException
    {
        createWorkspaceEntryHelper().update();
    }

    public void restore()
        throws NdRepositoryException
    {
        // Restoring is never supported here: a detached entry fails with the detached exception,
        // and any other entry fails with a CannotRestore message naming its location.
        ensureNotDetached();
        throw new NdRepositoryException(NdStrings.getStringWithArg("CannotRestore", getLocation()));
    }

    //-- Update support --

    void updateLocation(NdLocation location, int kind)
    {
        ((NdAbstractWorkspaceDirectory) getWorkspace()).updateLocation(location, kind);
    }

    /**
     * Goes through the workspace cast to NdAbstractWorkspaceDirectory, so the workspace object
     * must be of that type.
     */
    void notifyEntryAttributesChanged(NdWorkspaceEntry entry, NdRepositoryEntryAttribute[] attributes, int kind)
    {
        ((NdAbstractWorkspaceDirectory) getWorkspace()).notifyEntryAttributesChanged(entry, attributes, kind);
    }

    void fireWorkspaceEvent(NdWorkspaceEvent event)
    {
        // Requires an attached entry, because getWorkspace climbs through the container directory.
        getWorkspace().fireWorkspaceEvent(event);
    }

    boolean isEncryptionEnabled()
    {
        return getWorkspace().isEncryptionEnabled();
    }
}
