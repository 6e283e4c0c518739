/*
 * Local workspace item that wraps a repository item and caches its name, decrypted content,
 * modification time, and readable and writable flags. Content reads and writes follow a fixed
 * sequence: a detachment check (plus a deletion check for writes), an authorization check against
 * the workspace, and an implicit lock held around the physical access. When the item is protected
 * and the workspace enables encryption, content is also decrypted on read or encrypted on write.
 * The raw content methods skip the checks and the cipher step and work on the physical item
 * directly. reset() clears the local caches together with the version status, history and lock
 * info that the workspace keeps for this item.
 */
package com.quarilix.repository.local;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.objects.base.NdWeakReferenceFactory;
import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryImplicitLock;
import com.quarilix.repository.base.NdRepositoryImplicitLockManager;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;

import java.util.Date;

public class NdLocalRepositoryItem
    extends NdAbstractWorkspaceItem
{
    private String cachedName;
    /**
     * Weak reference to the decrypted content; getContent treats a missing reference or a null
     * referent as a cache miss and reloads.
     */
    private NdWeakReference cachedContent;
    private Date cachedLastModified;
    private Boolean cachedReadable;
    private Boolean cachedWritable;

    public NdLocalRepositoryItem(NdRepositoryItem item)
    {
        super(item);
    }

    NdLocalRepositoryItem(NdRepositoryItem item, boolean markedForDeletion)
    {
        super(item, markedForDeletion);
    }

    public void reset()
    {
        super.reset();

        cachedName = null;
        cachedContent = null;
        cachedLastModified = null;
        cachedReadable = null;
        cachedWritable = null;

        // Version status, history and lock info are cached on the workspace per item, so they are
        // cleared there. The cast requires the workspace to be an NdLocalRepository.
        NdLocalRepository workspace = (NdLocalRepository)NdRepositorySupport.getWorkspace(this);
        workspace.setCachedVersionStatus(this, null);
        workspace.setCachedVersionHistory(this, null);
        workspace.setCachedLockInfo(this, null);
    }

    public String getName()
        throws NdRepositoryException
    {
        if (cachedName == null)
            cachedName = getPhysicalRepositoryEntry().getName();
        return cachedName;
    }

    public NdRepositoryItemContent getContent()
        throws NdRepositoryException
    {
        ensureNotDetached();
        checkReadAuthorization();

        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            NdRepositoryItemContent content = cachedContent != null
                ? (NdRepositoryItemContent)cachedContent.getReferent() : null;

            if (content == null) {
                content = ((NdRepositoryItem)getPhysicalRepositoryEntry()).getContent();

                // Decryption happens before caching, so the cache holds plain content and later
                // hits skip decryption.
                if (isProtected() && isEncryptionEnabled())
                    content = createWorkspaceEntryHelper().decryptContent(content);

                cachedContent = NdWeakReferenceFactory.getInstance().createWeakReference(content);
            }

            return content;
        }
        finally {
            releaseImplicitLock(lock);
        }
    }

    public NdRepositoryItemContent getRawContent()
        throws NdRepositoryException
    {
        // Unlike getContent, there is no detachment or authorization check, no cache and no
        // decryption, so a protected item returns its stored form.
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            return ((NdRepositoryItem)getPhysicalRepositoryEntry()).getContent();
        }
        finally {
            releaseImplicitLock(lock);
        }
    }

    public Date getLastModified()
        throws NdRepositoryException
    {
        ensureNotDetached();

        if (cachedLastModified == null)
            cachedLastModified = ((NdRepositoryItem)getPhysicalRepositoryEntry()).getLastModified();

        return cachedLastModified;
    }

    public boolean isReadable()
        throws NdRepositoryException
    {
        ensureNotDetached();

        // Authorization is checked on every call and only the item's own readable flag is cached.
        // A refusal returns false, while other repository exceptions propagate.
        try {
            checkReadAuthorization();
        }
        catch (NdRepositoryAuthorizationException e) {
            return false;
        }

        if (cachedReadable == null)
            cachedReadable = ((NdRepositoryItem)getPhysicalRepositoryEntry()).isReadable() ? Boolean.TRUE : Boolean.FALSE;

        return cachedReadable == Boolean.TRUE;
    }

    public boolean isWritable()
        throws NdRepositoryException
    {
        ensureNotDetached();
        if (isMarkedForDeletion())
            return false;

        try {
            // Write authorization is probed with the shared empty content, since no real content
            // is being written.
            checkWriteAuthorization(emptyContent);
        }
        catch (NdRepositoryAuthorizationException e) {
            return false;
        }

        if (cachedWritable == null)
            cachedWritable = ((NdRepositoryItem)getPhysicalRepositoryEntry()).isWritable() ? Boolean.TRUE : Boolean.FALSE;

        return cachedWritable == Boolean.TRUE;
    }

    public void setContent(NdRepositoryItemContent content)
        throws NdRepositoryException
    {
        ensureNotDetached();
        if (isMarkedForDeletion())
            throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem",
                "setContent", getLocation()));
        // Authorization is checked against the plain content, before any encryption.
        checkWriteAuthorization(content);

        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            // Caches are cleared before the write so that, if the write throws, later reads go
            // back to the physical item.
            cachedLastModified = null;
            cachedContent = null;

            NdRepositoryItem physicalRepositoryEntry = (NdRepositoryItem)getPhysicalRepositoryEntry();

            if (isProtected() && isEncryptionEnabled())
                physicalRepositoryEntry.setContent(createWorkspaceEntryHelper().encryptContent(content));
            else
                physicalRepositoryEntry.setContent(content);

            // The plain content is cached, not the encrypted form, which matches what getContent
            // caches.
            cacheContent(content);

            // Version status and the container's cached attributes for this name were derived from
            // the old content, so both are dropped.
            getWorkspace().setCachedVersionStatus(this, null);
            ((NdAbstractWorkspaceDirectory)getContainerDirectory()).resetCachedEntryAttributes(getName());
        }
        finally {
            releaseImplicitLock(lock);
            // This runs in the finally block, so a location update of kind 1 is sent even when the
            // write threw.
            updateLocation(getLocation(), 1);
        }
    }

    public void setRawContent(NdRepositoryItemContent content)
        throws NdRepositoryException
    {
        NdRepositoryImplicitLock lock = acquireImplicitLock(this);
        try {
            // Content is stored as given, with no checks or encryption. The content cache stays
            // empty, so the next getContent reads and decrypts from storage, and no location
            // update is sent.
            cachedLastModified = null;
            cachedContent = null;

            ((NdRepositoryItem)getPhysicalRepositoryEntry()).setContent(content);

            getWorkspace().setCachedVersionStatus(this, null);
            ((NdAbstractWorkspaceDirectory)getContainerDirectory()).resetCachedEntryAttributes(getName());
        }
        finally {
            releaseImplicitLock(lock);
        }
    }

    void cacheContent(NdRepositoryItemContent content)
    {
        cachedContent = NdWeakReferenceFactory.getInstance().createWeakReference(content);
    }

    public void setLastModified(Date date)
        throws NdRepositoryException
    {
        ensureNotDetached();
        if (isMarkedForDeletion())
            throw new NdRepositoryException(NdStrings.getStringWithTwoArgs("OperationNotAllowedOnDeletedItem",
                "setLastModified", getLocation()));

        NdRepositoryImplicitLockManager implicitLockManager =
            NdRepositorySupport.getWorkspace(this).getImplicitLockManager();

        // The lock is taken from the manager directly instead of through acquireImplicitLock. The
        // deletion skip there could not apply anyway, because deletion-marked items were rejected
        // above.
        NdRepositoryImplicitLock lock = implicitLockManager != null
            ? implicitLockManager.acquireLock(getPhysicalRepositoryEntry()) : null;

        try {
            // Cleared so that the next getLastModified rereads the stored timestamp.
            cachedLastModified = null;
            ((NdRepositoryItem)getPhysicalRepositoryEntry()).setLastModified(date);
        }
        finally {
            if (lock != null)
                implicitLockManager.releaseLock(lock);
        }
    }
}
