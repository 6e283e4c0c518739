package com.quarilix.template.repository.admin.extensions;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.tools.NdEntryUpdateInfo;
import com.quarilix.template.repository.NdRomConnectionManager;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomFactory;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomVersioningDirectory;

/**
 *  Extensions that implement this class modify the objects in a ROM.
 */
public abstract class NdRomItemAdminExtension implements NdRomAdminExtension {
    /**
     * Analyzes the command line arguments.  The sub-class has the
     * burden of parsing and interpreting the command line arguments.
     */
    protected abstract void processArgs(String[] arguments)
            throws NdRomException;
    /**
     * Implements the update method used by this extension.
     * Returns <code>true</code> if the entry was updated, <code>false</code> if 
     * an error occurred or nothing was done.
     */
    protected abstract boolean updateItem(NdRomItem entry);
    /**
     * Updates the rom.  This implementation calls
     * {@link #updateDirectory NdRomItemAdminExtension.updateDirectory} to update
     * the contents of the root directory of the selected ROM.
     */
    protected boolean updateRom() throws NdRomException {
        // Walks the whole ROM from its root, including all subdirectories.
        return updateDirectory(
                connectionManager.getConnectionContext().getRoot(), true);
    }
    /**
     * Returns the NdRomAdminExtensionContext object
     * that was passed to this extension through the
     * {@link #execute execute} method.
     */
    protected final NdRomAdminExtensionContext getRomAdminExtensionContext() {
        return adminContext;
    }
    /**
     * Returns the {@link NdRomConnectionManager} for
     * managing the selected repository connection.
     * The returned connection manager is only valid
     * while in the {@link #updateRom} method.  
     */
    protected final NdRomConnectionManager getRomConnectionManager() {
        return connectionManager;
    }
    /**
     * Indicates whether the ROM being administered is versioning.
     * This field is only available during a call to the {@link #updateRom} method.
     */
    protected final boolean isVersioned() {
        return versioned;
    }
    /**
     *  Updates all entries contained by the specified NdRomDirectory.
     *
     *  @param directory  the directory whose content is to be updated.
     *  @param recursive if true, also updates the subdirectories.
     */
    protected boolean updateDirectory(NdRomDirectory directory, boolean recursive) {
        // result turns false at the first failed item or subdirectory and stays false, but the
        // remaining entries are still processed. Only a failure to list this directory is reported
        // here, with status 4 against the directory's location.
        boolean result = true;
        try {
            NdRomEntry[] entries = directory.getEntries();
            for (int i = 0; i < entries.length; i++) {
                if (entries[i] instanceof NdRomDirectory) {
                    if (recursive) {
                        boolean traverseResult = updateDirectory((NdRomDirectory) entries[i],
                                recursive);
                        if (result) {
                            result = traverseResult;
                        }
                    }
                } else {
                    boolean updateResult = updateItem((NdRomItem) entries[i]);
                    if (result) {
                        result = updateResult;
                    }
                }
            }
        } catch (NdRomException e) {
            NdEntryUpdateInfo info = new NdEntryUpdateInfo(directory.getLocation(),
                    4, e);
            adminContext.addUpdateInfo(info);
            result = false;
        }
        return result;
    }
    /**
     *  Updates the contents of a ROM item, returning an NdEntryUpdateInfo
     *  indicating the success or failure of the operation.
     *  If the item is in a versioning ROM, this method properly invokes
     *  NdRomVersioningDirectory operations in order to preserve the state
     *  of the version history.
     */
    protected NdEntryUpdateInfo updateItemContent(NdRomItem entry, String content,
            String checkInComment) {
        NdLocation location = entry.getLocation();
        NdEntryUpdateInfo info;
        try {
            if (versioned) {
                // In a versioned ROM the parent must be an NdRomVersioningDirectory for this cast.
                // The status and lock lookups each use the single-entry set, so index 0 is this
                // entry.
                NdRomVersioningDirectory directory = (NdRomVersioningDirectory) entry
                        .getParentDirectory();
                NdRomExplicitEntrySet entrySet = new NdRomExplicitEntrySet(directory,
                        false, new NdRomEntry[] { entry });
                NdRepositoryVersionResultSet versionStatusInfo = directory
                        .getStatusInfos(entrySet)[0];
                NdRepositoryEntryLockInfo lockStatusInfo = directory
                        .getLockInfos(entrySet)[0];
                // With version status 1 or lock status 2, the content is written directly and this
                // method does no check-out or check-in. Otherwise the item is checked out, written
                // and checked in with checkInComment, so each such update creates its own version.
                if (versionStatusInfo.getVersionStatus() == 1) {
                    ((NdRomMutableItem) entry).setContent(content);
                } else if (lockStatusInfo.getLockStatus() == 2) {
                    ((NdRomMutableItem) entry).setContent(content);
                } else {
                    directory.checkOut(entrySet);
                    ((NdRomMutableItem) entry).setContent(content);
                    directory.checkIn(checkInComment, entrySet);
                }
            } else {
                ((NdRomMutableItem) entry).setContent(content);
            }
            // Success is reported with status 0. A failure is reported with 3 in a versioned ROM
            // and 4 otherwise, and carries the exception.
            info = new NdEntryUpdateInfo(location,
                    0);
        } catch (NdRomException e) {
            int statusCode = (versioned ? 3
                    : 4);
            info = new NdEntryUpdateInfo(location, statusCode, e);
        }
        return info;
    }
    private NdRomConnectionManager connectionManager;
    private boolean versioned;
    private NdRomAdminExtensionContext adminContext;

    /*
     * This method connects the ROM connection manager to the ROM.
     * 
     */
    protected void connect() throws NdRomException {
        // A context that already holds a connection manager lends it: the manager is reused as is,
        // and disconnect leaves it open. Otherwise a new manager is created and owned by this
        // extension.
        if (adminContext instanceof NdConnectedRomAdminExtensionContext) {
            connectionManager = ((NdConnectedRomAdminExtensionContext)
                    adminContext).getRomConnectionManager();
        } else {
            NdRomConnectionManager newConnectionManager =
                    NdRomFactory.newRepositoryConnectionManager(
                    adminContext.getWorkspaceConnection());
            newConnectionManager.connect(1);
            // Assigned only after connect succeeds, so disconnect never closes a manager that
            // failed to connect.
            connectionManager = newConnectionManager;
        }
    }

    /*
     * Disconnects the ROM connection manager from the ROM.
     * 
     */
    protected void disconnect()
            throws NdRomException {
        if (adminContext instanceof NdConnectedRomAdminExtensionContext) {
            return;
        }
        if (connectionManager != null) {
            connectionManager.disconnect();
            connectionManager = null;
        }
    }

    /*
     * Apply a modification to the ROM
     * 
     */
    public boolean execute(NdRomAdminExtensionContext adminContext, String[] args)
            throws NdRomException {
        // The context is set before processArgs, so subclasses can read it while parsing
        // arguments. versioned is read after connect because it needs the connection context.
        this.adminContext = adminContext;
        processArgs(args);
        connect();
        versioned = connectionManager.getConnectionContext()
                .isVersionControlledRepository();
        try {
            return updateRom();
        } finally {
            // The fields are cleared even if disconnect throws, so no state from this run carries
            // into the next call.
            try {
                disconnect();
            } finally {
                this.adminContext = null;
                this.versioned = false;
            }
        }
    }
}
