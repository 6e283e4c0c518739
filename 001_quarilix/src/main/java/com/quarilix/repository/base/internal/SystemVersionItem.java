/*
 * A virtual workspace item whose data lives at a separate system location in the versioning
 * system. Attributes are loaded lazily from the workspace's system version manager on first access
 * and then kept. Decoded content is fetched once, decrypted when the attributes mark the item
 * protected, and kept as a string, while raw content is fetched again on each call. Lock, history,
 * label and status queries and restore go through the container directory with a one-element array
 * holding this item. The item always reports itself as globally deleted.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryEntryNotFoundException;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemVersionManager;
import com.quarilix.repository.base.NdVirtualWorkspaceItem;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;

/**
 * Virtual workspace item backed by an item at a location in the versioning
 * system; attributes and content are read through the workspace's system
 * version manager.
 */
 
public class SystemVersionItem extends NdVirtualWorkspaceItem
{
    /**
     * Differs from the location given to the superclass; every read from the version manager uses
     * this one.
     */
    private NdLocation systemLocation;

    SystemVersionItem(NdLocation location, NdLocation systemLocation, NdWorkspaceDirectory parent)
    {
        // Passes null for the last two superclass arguments, so the attributes and content start
        // unset and fill lazily.
        super(location, parent, null, null);

        this.systemLocation = systemLocation;
    }

    NdLocation getSystemLocation()
    {
        return systemLocation;
    }

    /**
     * @inheritDoc
     */
    protected NdRepositoryEntryAttribute[] getAttributes() throws NdRepositoryException
    {
        // Loads attributes only when none are held yet, so the version manager is asked at most
        // once while they stay set.
        if (!hasAttributes())

            loadAttributes();

        return super.getAttributes();
    }

    /**
     * If the entry is not found, an empty array is stored, so callers see no attributes instead of
     * an error; any other exception is passed on.
     */
    private void loadAttributes() throws NdRepositoryException
    {
        NdVersioningSystemVersionManager manager = NdRepositorySupport.getWorkspace(this).getSystemVersionManager();

        try
        {
            setAttributes(manager.getAttributes(systemLocation));
        }

        catch (NdRepositoryEntryNotFoundException enfe)
        {
            setAttributes(new NdRepositoryEntryAttribute[0]);
        }
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryEntryAttribute[] getRepositoryEntryAttributes(String[] names) throws NdRepositoryException
    {
        // Makes sure attributes are loaded before the superclass filters them by the requested
        // names.
        if (!hasAttributes())

            loadAttributes();

        return super.getRepositoryEntryAttributes(names);
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryItemContent getContent() throws NdRepositoryException
    {
        // A null string triggers a fetch; if the manager itself returns null, the fetch runs again
        // on the next call.
        if (getStringContent() == null)
        {
            NdWorkspace workspace = NdRepositorySupport.getWorkspace(this);
            String terminant = workspace.getSystemVersionManager().getContent(systemLocation);

            // getAttributes may load attributes from the manager here, so the protection check
            // works even on a first call.
            if (NdRepositorySupport.isProtected(getAttributes()))

                terminant = WorkspaceEntryHelper.decryptValue(workspace, terminant);

            // The decrypted text is what gets cached, so later calls skip both the fetch and the
            // decryption.
            setStringContent(terminant);
        }

        return new NdRepositoryItemContent(getStringContent());
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryItemContent getRawContent() throws NdRepositoryException
    {
        NdVersioningSystemVersionManager manager = NdRepositorySupport.getWorkspace(this).getSystemVersionManager();

        // Not cached and not decrypted: each call asks the manager again and returns the content
        // in the form it is stored.
        return new NdRepositoryItemContent(manager.getContent(systemLocation));
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryEntryLockInfo getEntryLockInfo() throws NdRepositoryException
    {
        // Wraps this item in a one-element array and returns element 0. The cast throws
        // ClassCastException if the container is not an NdWorkspaceDirectory.
        return ((NdWorkspaceDirectory)getContainerDirectory()).getEntryLockInfos(new NdWorkspaceEntry[] {this}, false, false)[0];
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryVersionHistory[] getHistory() throws NdRepositoryException
    {
        // Uses the same one-element pattern and the same false flags as the lock query.
        return ((NdWorkspaceDirectory)getContainerDirectory()).getHistories(new NdWorkspaceEntry[] {this}, false, false)[0];
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryVersionLabel[] getLabels() throws NdRepositoryException
    {
        return ((NdWorkspaceDirectory)getContainerDirectory()).getLabels(new NdWorkspaceEntry[] {this}, false, false)[0];
    }

    /**
     * @inheritDoc
     */
    public NdRepositoryVersionResultSet getStatusInfo() throws NdRepositoryException
    {
        return ((NdWorkspaceDirectory)getContainerDirectory()).getStatusInfos(new NdWorkspaceEntry[] {this}, false, false)[0];
    }

    /**
     * @inheritDoc
     */
    public void restore() throws NdRepositoryException
    {
        ((NdWorkspaceDirectory)getContainerDirectory()).restore(new NdWorkspaceEntry[] {this});
    }

    /**
     * This method always returns true for the SystemVersionItem.
     */
    public boolean isGloballyDeleted()
    {
        // A constant, whatever the item's state or attributes.
        return true;
    }
}
