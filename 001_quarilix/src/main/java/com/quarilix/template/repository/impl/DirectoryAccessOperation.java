/*
 * Decides whether an operation of this object's type may be applied to an entry in a ROM directory
 * by asking the repository authorization manager. isAllowed first unwraps PROM wrappers to their
 * ROM objects. It then maps the operation type to a directory authorization request built from the
 * workspace, the workspace directory and the entry, and treats a rejected request as not allowed.
 * Operation types with no mapped request are always allowed.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryAuthorizationException;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAddAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryLookupAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryVersionAuthorizationRequest;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomDirectoryOperation;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;

/**
 * ROM operation to determine access to ROM directory.
 */
public class DirectoryAccessOperation extends RomOperationImpl implements NdRomDirectoryOperation {
    /**
     * Constructor.
     *
     * @param type one of the directory-related operations
     */
    public DirectoryAccessOperation(int type) {
        super(type);
    }

    public boolean isAllowed(NdRomDirectory directory, NdRomEntry entry) throws NdRomException {

        // A PROM directory wraps a ROM directory, and the workspace directory is read from the
        // wrapped one, so it is swapped in before getWorkspaceEntry is called.
        if (directory instanceof NdPromDirectoryImpl)
            directory = (NdRomDirectory) ((NdPromDirectoryImpl) directory).getRomEntry();

        // The entry must be a PromEntryBase or a RomEntryBase; any other type makes the cast throw
        // ClassCastException instead of returning false.
        RomEntryBase entryImpl = entry instanceof PromEntryBase
            ? (RomEntryBase) ((PromEntryBase) entry).getRomEntry() : (RomEntryBase) entry;
        NdWorkspace workspace = entryImpl.getWorkspace();
        NdRepositoryAuthorizationManager authManager = entryImpl.getAuthorizationManager();
        NdRepositoryDirectoryAuthorizationRequest request = null;
        // The directory's workspace entry must be an NdRepositoryDirectory, otherwise this cast
        // fails before any request is built.
        NdRepositoryDirectory workspaceDir = (NdRepositoryDirectory) directory.getWorkspaceEntry();
        NdWorkspaceEntry wsEntry = entryImpl.getWorkspaceEntry();

        // operation types without a matching request need no authorization check
        switch (getOperationType()) {
            case 2:
                request = new NdRepositoryDirectoryEntryAttributesReadAuthorizationRequest(workspace, workspaceDir,
                    wsEntry, null);
                break;

            case 3:
                request = new NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest(workspace, workspaceDir,
                    wsEntry, null);
                break;

            case 6:
                request = new NdRepositoryDirectoryEntryVersionAuthorizationRequest(workspace,
                    workspaceDir, wsEntry);
                break;

            case 8:
                request = new NdRepositoryDirectoryEntryAddAuthorizationRequest(workspace, workspaceDir,
                    wsEntry, null);
                break;

            case 9:
                request = new NdRepositoryDirectoryEntryRemoveAuthorizationRequest(workspace, workspaceDir, wsEntry);
                break;

            case 10:
                // Unlike the other requests, the lookup request takes the location of the entry as
                // passed in, which may be the PROM wrapper, not the unwrapped workspace entry.
                request = new NdRepositoryDirectoryEntryLookupAuthorizationRequest(workspace, workspaceDir,
                    entry.getLocation());
                break;

            default:
                break;
        }

        try {
            if (request != null) {
                authManager.checkAuthorizationRequest(request);
            }
        } catch(NdRepositoryAuthorizationException authException) {
            // A denial is reported as false rather than thrown; any other exception raised by the
            // check is not caught here and reaches the caller.
            return false;
        }

        // Reached when the check passed, or when request stayed null because the type has no case,
        // for example type 4.
        return true;
    }
}
