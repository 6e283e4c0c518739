/*
 * Intermediate base for workspace items that binds the delegated entry operations of
 * NdAbstractWorkspaceEntry to a read-only helper.
 */
package com.quarilix.repository.local;

import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.internal.NdInternalWorkspaceItem;
import com.quarilix.repository.base.internal.WorkspaceEntryOperations;
import com.quarilix.repository.base.internal.ReadOnlyWorkspaceItem;

public abstract class NdAbstractWorkspaceItem
    extends NdAbstractWorkspaceEntry
    implements NdInternalWorkspaceItem
{
    NdAbstractWorkspaceItem(NdRepositoryItem item)
    {
        super(item);
    }

    NdAbstractWorkspaceItem(NdRepositoryItem item, boolean markedForDeletion)
    {
        super(item, markedForDeletion);
    }

    /**
     * Override this method if necessary, when creating entries with a specific kind of helpers.
     */
    public WorkspaceEntryOperations createWorkspaceEntryHelper()
    {
        // Each call returns a fresh ReadOnlyWorkspaceItem wrapping this item, so every delegated
        // operation in the base class runs on a new helper instance.
        return new ReadOnlyWorkspaceItem(this);
    }
}
