/*
 * Decides whether one operation type may run on a ROM entry. It builds a repository authorization
 * request for the entry's workspace entry and passes it to the workspace's authorization manager.
 * An NdRepositoryException raised while building or checking the request turns into false.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntriesListAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryItemContentWriteAuthorizationRequest;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomOperation;

public class RomOperationImpl implements NdRomOperation
{
    private int operationType;

    public RomOperationImpl(int operationType)
    {
        this.operationType = operationType;
    }

    public int getOperationType()
    {
        return operationType;
    }

    /**
     * Prom entries are unwrapped to their underlying ROM entry; both paths cast to RomEntryBase.
     */
    public boolean isAllowed(NdRomEntry entry) throws NdRomException
    {
        RomEntryBase romEntry;

        if(entry instanceof PromEntryBase)
            romEntry = (RomEntryBase)((PromEntryBase)entry).getRomEntry();
        else
            romEntry = (RomEntryBase)entry;

        NdWorkspace workspace = romEntry.getWorkspace();
        // Called outside the try block, so a failure to get the manager propagates as
        // NdRomException instead of returning false.
        NdRepositoryAuthorizationManager authorizationManager = romEntry.getAuthorizationManager();
        NdRepositoryEntryAuthorizationRequest request = null;
        NdWorkspaceEntry workspaceEntry = romEntry.getWorkspaceEntry();

        try
        {
            // Types handled: 0 reads content, 1 writes content, 4 locks, 5 unlocks and 7 lists
            // directory entries. Any other type leaves request null and returns true with no
            // check.
            switch(operationType)
            {
                case 0:
                    // Directories have no item content, so reading or writing it is refused at
                    // once.
                    if(workspaceEntry instanceof NdRepositoryDirectory)
                        return false;

                    request = new NdRepositoryItemContentReadAuthorizationRequest(workspace, (NdRepositoryItem)workspaceEntry);
                    break;

                case 1:
                    if(workspaceEntry instanceof NdRepositoryDirectory)
                        return false;

                    // With the default manager, write permission is just the item's writable flag
                    // and no request is built.
                    if(authorizationManager instanceof NdRepositoryDefaultAuthorizationManager)
                        return ((NdRepositoryItem)workspaceEntry).isWritable();

                    NdRepositoryItemContent content = null;
                    try
                    {
                        // The current content goes into the write request; a failure here is
                        // rethrown as an NdRomException by the inner catch.
                        content = ((NdRepositoryItem)workspaceEntry).getContent();
                    }
                    catch (NdRepositoryException e)
                    {
                        throw new NdRomException(e);
                    }

                    request = new NdRepositoryItemContentWriteAuthorizationRequest(workspace, (NdRepositoryItem)workspaceEntry, content);
                    break;

                case 4:
                    request = new NdRepositoryEntryLockAuthorizationRequest(workspace, workspaceEntry);
                    break;

                case 5:
                    request = new NdRepositoryEntryUnlockAuthorizationRequest(workspace, workspaceEntry);
                    break;

                case 7:
                    request = new NdRepositoryDirectoryEntriesListAuthorizationRequest(workspace, (NdRepositoryDirectory)workspaceEntry);
                    break;
            }

            // Reaching the return true below means this check completed without throwing.
            if(request != null)
                authorizationManager.checkAuthorizationRequest(request);
        }
        catch(NdRepositoryException e)
        {
            return false;
        }
        return true;
    }
}
