/*
 * Keeps version history for repository items inside the repository itself. Each directory gets an
 * "__Attic" subdirectory that holds one stored copy per version, named item name plus "_" plus
 * version id, next to the version-info tables. Those tables are read and written through a
 * serializer whose class is named in the configuration. A table records an item's current version,
 * its history and its lock owner. checkOut sets the owner to the current user, checkIn stores a
 * new copy and clears the owner, and update, cancelCheckOut and releases copy the stored current
 * version back over the working item. Status, lock and history queries compare the working item
 * with its table and stored copy without changing the table, while checkOut, checkIn,
 * cancelCheckOut and lock releases save the table back after acting.
 */
package com.quarilix.repository.generic.version;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntryName;
import com.quarilix.repository.base.NdRepositoryEntryNameManager;
import com.quarilix.repository.base.NdRepositoryEntryUnlockAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionAuthorizationException;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistoryResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLabelResultSet;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionStatusResultSet;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.tools.NdRepositoryUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Every identity check in this class compares against the single user name fixed at construction,
 * so one instance acts on behalf of one user for all lock and authorship decisions.
 */
public class NdNativeRepositoryVersionManager implements NdRepositoryVersionManager {
    /**
     * Whether Private Workspace is supported or not.
     *
     * @return <code>true</code> if Private Workspace is supported, otherwise return <code>false</code>.
     */
    public boolean isPrivateWorkspaceSupported() {
        // Versions live in attic directories beside the working entries of the same repository,
        // and nothing here sets up a per-user copy, so the answer is fixed.
        return false;
    }

    /**
     * Check Out a linked resource.
     *
     * @param resource - The linked resource to be checked out.
     * @return Result set for the check out operation.
     */
    public NdRepositoryVersionResultSet checkOut(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        // The explicit lock authorization request is sent only when the repository supplies a
        // non-default authorization manager; with the default one, checkout is limited only by the
        // owner test in lockEntry. Any refusal is rethrown as a version authorization exception.
        if (!(authorizationManager instanceof NdRepositoryDefaultAuthorizationManager)) {
            try {
                authorizationManager.checkAuthorizationRequest(new NdRepositoryEntryLockAuthorizationRequest(repository, resource));
            } catch (NdRepositoryException ex) {
                throw new NdRepositoryVersionAuthorizationException(ex);
            }
        }

        NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        // A null table means the item has never been checked in, so it cannot be checked out;
        // checkIn is what first puts an item under version control.
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        if (table == null) {
            throw new NdRepositoryVersionException(NdStrings.format1("CouldNotFindItemInCM", itemName));
        }
        try {
            // Locking happens before the refresh, so updateWorkingCopy sees a non-null owner: if
            // the working data differs from the stored current version, the local edits are kept
            // and reported as locally modified rather than overwritten. Locking again when this
            // user already owns the lock succeeds.
            String string = lockEntry(table);
            resultSet = updateWorkingCopy(resource, atticDirectory, table, false);
            // updateWorkingCopy leaves slot 2 of its three-slot output empty for the caller, and
            // here it receives the lock message. The result is marked successful even when
            // updateWorkingCopy only reported a local modification.
            resultSet.getCommandOutput()[2] = string;
            resultSet.setSuccessful(true);
        } finally {
            // The table is written back even when locking or refreshing throws, so the saved state
            // reflects whatever owner value the table holds at that point.
            saveVersionInfo(atticDirectory, table);
        }
        return resultSet;
    }

    /**
     * Check In a linked resource.
     *
     * @param resource - The linked resource to be check in the repository.
     * @param comment  - Comment associated with the check-in.
     * @return Result set for the check in operation.
     */
    public NdRepositoryVersionResultSet checkIn(NdRepositoryItem resource, String comment)
            throws NdRepositoryVersionException {
        if (!(authorizationManager instanceof NdRepositoryDefaultAuthorizationManager)) {
            try {
                // Same gate as in checkOut, but with an unlock request instead of a lock request.
                authorizationManager.checkAuthorizationRequest(new NdRepositoryEntryUnlockAuthorizationRequest(repository, resource));
            } catch (NdRepositoryException ex) {
                throw new NdRepositoryVersionAuthorizationException(ex);
            }
        }

        NdRepositoryVersionResultSet resultSet = null;
        String itemName = getEntryName(resource);
        // A null comment is stored as the literal text None, so every history entry added here
        // carries some comment.
        if (comment == null)
            comment = "None";
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        try {
            // With no table the item is new: a fresh table is built and the first version is
            // stored without any lock check. Because table is assigned before the return, the
            // finally block still serializes this new table once addInitialVersion returns.
            if (table == null) {
                table = new NdNativeRepositoryVersionInfoTable(itemName);
                return addInitialVersion(resource, atticDirectory, table, comment);
            }
            // Checking in needs the lock held by this user; an unlocked item has a null owner,
            // which also fails the equals test and is rejected with the same message.
            if (!userName.equals(table.getOwner()))
                throw new NdRepositoryVersionException(NdStrings.format2("CheckInFailedNotLocked", itemName, userName));
            resultSet = new NdRepositoryVersionResultSet();
            String[] commandOutput = new String[3];
            String version = table.createVersionId();
            // Stored copies are named item name, underscore, version id: if createVersionId
            // returned 3 for report.txt, the copy would be report.txt_3 in the attic.
            // getEntryByVersion, buildStatusInfo and updateWorkingCopy rebuild the same name to
            // find a version.
            String systemItemName = itemName + "_" + version;
            try {
                NdRepositoryItem item = atticDirectory.createRepositoryItem(systemItemName);
                // The stored copy takes the working item's attributes, except that its
                // innovatorName attribute is set to the stored copy's own name by
                // getEntryAttributes.
                NdRepositoryEntryAttribute[] attrs = getEntryAttributes(resource, systemItemName);
                atticDirectory.addRepositoryItem(item, resource.getContent(), attrs);
                // A pending deletion set by delete is recorded by prefixing the history comment
                // with DELETE_COMMENT; the stored content is still the working item's content.
                if (resource.isDeleted())
                    comment = NdRepositoryVersionManager.DELETE_COMMENT + " " + comment;
                // The history entry is added only after the copy was stored, so a failure while
                // storing adds no entry to the table.
                table.addVersion(userName, comment);
            } catch (NdRepositoryException ex) {
                throw new NdRepositoryVersionException(NdStrings.format1("CheckinItemFailed", itemName), ex);
            }
            commandOutput[0] = NdStrings.format1("CheckInCompleted", itemName);
            commandOutput[1] = version;
            // Unlocking last clears the owner, so a successful check-in also releases the
            // checkout; if unlocking throws, the stored copy and history entry remain and the
            // finally block still saves the table.
            commandOutput[2] = unlockEntry(table);
            resultSet.setCurrentVersionId(version);
            resultSet.setEntryPath(getEntryPath(resource));
            resultSet.setSuccessful(true);
            resultSet.setCommandOutput(commandOutput);
        } finally {
            saveVersionInfo(atticDirectory, table);
        }
        return resultSet;
    }

    /**
     * Cancel Check Out a linked resource.
     *
     * @param resource - The linked resource to be cancel check out.
     * @return Result set for the cancel check out operation.
     */
    public NdRepositoryVersionResultSet cancelCheckOut(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        // Unlike checkOut and checkIn, no authorization request is made before cancelling.
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        NdRepositoryVersionResultSet resultSet = null;
        try {
            // force=true copies the stored current version over the working item whatever its data
            // or lock state, discarding local edits, and only then is the lock released and the
            // table saved.
            resultSet = updateWorkingCopy(resource, atticDirectory, table, true);
            resultSet.getCommandOutput()[2] = unlockEntry(table);
            resultSet.setSuccessful(true);
        } finally {
            saveVersionInfo(atticDirectory, table);
        }
        return resultSet;
    }

    /**
     * Get the stored item of a specific version of a linked resource.
     *
     * @param resource - The linked resource.
     * @param version  - The version to be got.
     * @return The stored item of the given version.
     */
    public NdRepositoryItem getEntryByVersion(NdRepositoryItem resource, String version)
            throws NdRepositoryVersionException {
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        // Only the table's existence is checked here; whether the requested version exists is
        // decided by looking up the stored copy named item name, underscore, version.
        if (table == null)
            throw new NdRepositoryVersionException(NdStrings.format1("NothingKnownAbout", itemName));
        String systemItemName = itemName + "_" + version;
        NdRepositoryItem item;
        try {
            // Attic entries are assumed to be items; the lookup result is cast without a type
            // check.
            item = (NdRepositoryItem) atticDirectory.lookupRepositoryEntry(systemItemName);
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        if (item == null)
            throw new NdRepositoryVersionException(NdStrings.format2("VersionNotExist", itemName, version));
        else
            return item;
    }

    /**
     * Update a linked resource to the latest version in the repository.
     * If the repository have a newer version of the resource,
     * update it, else to do nothing.
     *
     * @param resource - The linked resource to be updated.
     * @param recursive - Whether process the entries in the entry recursively to update all linked items.
     * @return Result set of the update operation for each linked item.
     */
    public NdRepositoryVersionResultSet[] update(NdRepositoryEntry resource, boolean recursive)
            throws NdRepositoryVersionException {
        // Directories go to updateEntries, which also recreates items that exist only in the
        // attic; a single item is refreshed without force, so a checked-out item with local edits
        // is left as it is.
        if (resource instanceof NdRepositoryDirectory)
            return updateEntries((NdRepositoryDirectory) resource, recursive);
        NdRepositoryVersionResultSet[] resultSet = new NdRepositoryVersionResultSet[1];
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        // A non-directory entry is cast to an item; a null table gives an UpdateNewEntry result
        // with version N/A instead of an error.
        resultSet[0] = updateWorkingCopy((NdRepositoryItem) resource, atticDirectory, table, false);
        return resultSet;
    }

    /**
     * Not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionResultSet create(Hashtable resource)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionCreateNotSupported"));
    }

    /**
     * Delete a linked resource.
     *
     * @param resource - The linked resource to be deleted.
     * @return Result set of the delete operation for each linked item.
     */
    public NdRepositoryVersionResultSet delete(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
        String resourceName = getEntryName(resource);
        NdRepositoryDirectory atticDir = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDir, resourceName);
        try {
            // Items that were never checked in are removed from their parent directory at once,
            // with no lock check. Versioned items are only flagged as deleted; checkIn turns the
            // flag into a history comment, and the stored copies stay in the attic.
            if (table == null) {
                NdRepositoryDirectory pDir = getParentDirectory(resource);
                try {
                    pDir.removeRepositoryItem(resource);
                } catch (NdRepositoryException ex) {
                    throw new NdRepositoryVersionException(ex);
                }
            } else {
                String owner = table.getOwner();
                // A versioned item must be checked out by this user before it can be deleted: no
                // owner, another owner and an already set deleted flag each raise a different
                // error.
                if (owner == null)
                    throw new NdRepositoryVersionException(NdStrings.format1("CouldNotDeleteNotCheckedOut", resourceName));
                if (!table.getOwner().equals(userName))
                    throw new NdRepositoryVersionException(NdStrings.format2("CouldNotDeleteEntryLocked", resourceName, table.getOwner()));
                if (resource.isDeleted())
                    throw new NdRepositoryVersionException(NdStrings.format1("CouldNotDeleteEntryAlreadyDeleted", resourceName));
                // The table is neither changed nor saved here; only the working item's deleted
                // flag records the deletion until the next check-in.
                resource.setDeleted(true);
                String[] commandOutput = new String[1];
                commandOutput[0] = NdStrings.format1("DeleteCompleted", resourceName);
                resultSet.setCurrentVersionId(table.getCurrentVersionId());
                resultSet.setCommandOutput(commandOutput);
                resultSet.setEntryPath(getEntryPath(resource));
                resultSet.setSuccessful(true);
            }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        return resultSet;
    }

    /**
     * Not supported by the native repository version manager.
     *
     * @param workspaceInfo - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionResultSet populateRepository(Hashtable workspaceInfo)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException();
    }

    /**
     * Get status information of a linked resource.
     * Therefore status information, we can know that the resource
     * is checked out or checked in, and whether the resource is updated
     * to the latest version in the repository.
     *
     * @param resource   - The linked resource which status information to be got.
     * @return Result set for the status information get operation.
     */
    public NdRepositoryVersionStatusResultSet getStatusInfo(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet resultSet = new NdRepositoryVersionStatusResultSet();
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        // Status is computed from the table and the stored current copy by buildStatusInfo; a null
        // table yields an unversioned status rather than an error.
        return buildStatusInfo(resource, table);
    }

    /**
     * Differences are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param version  - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem resource, String version)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionDifferenceNotSupported"));
    }

    /**
     * Differences are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param fromVersion - Ignored.
     * @param toVersion - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem resource, String fromVersion, String toVersion)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionDifferenceNotSupported"));
    }

    /**
     * Differences are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionResultSet difference(NdRepositoryItem resource) throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionDifferenceNotSupported"));
    }

    /**
     * Get History of a linked resource.
     * Information in the History would be changed because of new version committed by anyone.
     *
     * @param resource - The linked resource history to be got.
     * @return Result set for the history get operation.
     */
    public NdRepositoryVersionHistoryResultSet getHistory(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        NdRepositoryVersionHistoryResultSet resultSet = new NdRepositoryVersionHistoryResultSet();
        String itemName = getEntryName(resource);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        // Unlike status, history needs version info, so an item with no table is an error.
        if (table != null) {
            resultSet.setCurrentVersionId(table.getCurrentVersionId());
            resultSet.setEntryPath(getEntryPath(resource));
            resultSet.setVersionHistory(table.getVersionHistory());
            resultSet.setSuccessful(true);
        } else
            throw new NdRepositoryVersionException(NdStrings.format1("CouldNotGetHistoryNotExist", itemName));
        return resultSet;
    }

    /**
     * Restore a deleted item to its previous state.
     *
     * @param resource - The linked object destined to be restored.
     * @param version  - Ignored by this implementation.
     * @return Result set for the restore operation.
     */
    public NdRepositoryVersionResultSet restore(NdRepositoryItem resource, String version)
            throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
        String resourceName = getEntryName(resource);
        NdRepositoryDirectory atticDir = getAtticDirectory(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDir, resourceName);
        try {
            resultSet.setEntryPath(getEntryPath(resource));
            String[] commandOutput = new String[1];
            // The preconditions mirror those of delete: the item must have a table, be checked out
            // by this user and carry the deleted flag. Clearing the flag undoes a delete that has
            // not yet been checked in; the table is not saved.
            if (table == null)
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotRestoreNotExist", resourceName));
            if (!userName.equals(table.getOwner()))
                throw new NdRepositoryVersionException(NdStrings.format2("CouldNotRestoreNotCheckoutByUser", resourceName, userName));
            if (!resource.isDeleted())
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotRestoreNotDeleted", resourceName));
            resource.setDeleted(false);
            commandOutput[0] = NdStrings.format1("RestoreCompleted", resourceName);
            resultSet.setCommandOutput(commandOutput);
            resultSet.setCurrentVersionId(table.getCurrentVersionId());
            resultSet.setSuccessful(true);
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        return resultSet;
    }

    /**
     * Labels are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param type     - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem resource, String type)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionSetLabelNotSupported"));
    }

    /**
     * Labels are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param type     - Ignored.
     * @param version  - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem resource, String type, String version)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionSetLabelNotSupported"));
    }

    /**
     * Labels are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionLabelResultSet getLabel(NdRepositoryItem resource)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionGetLabelNotSupported"));
    }

    /**
     * Labels are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param type     - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem resource, String type)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionDeleteLabelNotSupported"));
    }

    /**
     * Labels are not supported by the native repository version manager.
     *
     * @param resource - Ignored.
     * @param type     - Ignored.
     * @param version  - Ignored.
     * @throws NdRepositoryVersionException always.
     */
    public NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem resource, String type, String version)
            throws NdRepositoryVersionException {
        throw new NdRepositoryVersionException(NdStrings.get("VersionDeleteLabelNotSupported"));
    }

    /**
     * Get lock information from linked Entry, such as locked by who, when etc.
     *
     * @param entry - The linked Entry which lock information to be got.
     * @return - Result set for the locked information get operation.
     */
    public NdRepositoryVersionLockResultSet getEntryLockInfo(NdRepositoryEntry entry)
            throws NdRepositoryVersionException {
        String itemName = getEntryName(entry);
        NdRepositoryDirectory atticDirectory = getAtticDirectory(entry);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
        NdRepositoryVersionLockResultSet resultSet = new NdRepositoryVersionLockResultSet();
        if (table == null)
            throw new NdRepositoryVersionException(NdStrings.format1("CouldNotGetLockInfoEntryNotExist", itemName));
        // lock type: -1 unlocked, 1 locked by this user, 4 locked by another user
        int lockType;
        String user = null;
        // The lock time from the table is passed through in every case, including the unlocked
        // one.
        if (table.getOwner() == null)
            lockType = -1;
        else if (table.getOwner().equals(userName)) {
            lockType = 1;
            user = userName;
        } else {
            lockType = 4;
            user = table.getOwner();
        }
        NdVersionEntryLockInfo lockInfo = new NdVersionEntryLockInfo(lockType, user, table.getLocktime());
        resultSet.setCurrentVersionId(table.getCurrentVersionId());
        resultSet.setEntryPath(getEntryPath(entry));
        resultSet.setLockInfo(lockInfo);
        resultSet.setSuccessful(true);
        return resultSet;
    }

    /**
     * Check whether the entry at the given path is under version control.
     *
     * @param path - Name components of the entry path.
     * @return <code>true</code> if the entry exists or has version information.
     */
    public boolean isVersioned(String[] path) throws NdRepositoryVersionException {
        NdRepositoryEntryNameManager emf = repository.getRepositoryEntryNameManager();
        try {
            NdRepositoryEntryName name = emf.createName();
            // A null or empty path is rejected before any lookup is made.
            if (path == null || path.length <= 0)
                throw new NdRepositoryVersionException(NdStrings.format1("InvalidNameComponents", ""));
            for (int i = 0; i < path.length; i++)
                name.appendNameComponent(path[i]);
            try {
                // Any exception from the direct lookup is ignored and treated like a missing
                // entry, so the search goes on to the parent's attic.
                Object object = repository.lookupRepositoryEntry(name);
                if (object != null)
                    return true;
            } catch (Exception ex) {
            }
            // An entry that no longer exists in its directory still counts as versioned if the
            // parent's attic holds version info for its last name component, such as an item
            // removed from the working directory after a check-in. Resolving the attic creates it
            // when the parent has none.
            name.removeLastNameComponent();
            Object parentObject = repository.lookupRepositoryEntry(name);
            if (parentObject != null) {
                // The parent found by name is assumed to be a directory and is cast without a
                // check.
                NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(getAtticDirectory((NdRepositoryDirectory) parentObject), path[path.length - 1]);
                if (table != null)
                    return true;
            } else {
                // A missing parent is an error rather than false, and the message names the parent
                // path.
                String pathstr = emf.convertName(name);
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotFindParentDir", pathstr));
            }
            return false;
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
    }

    /**
     * Get status information of a linked resource. Collecting information of all the
     * directories under the passed directory(or recursively all of the sub-directories
     * in the passed directory).
     *
     * @param suite         - The Repository Entry which versioning information to be got.
     * @param sendChildInfo - If the linked resource is a directory representation,
     *                      send the information for all of the children items under the directory.
     * @return Result set for the versioning information of all the items under current directory.
     */
    public NdRepositoryVersionStatusResultSet[] getStatusInfos(NdRepositoryDirectory suite, boolean sendChildInfo)
            throws NdRepositoryVersionException {
        // getEntryName rejects a null directory with a version exception before collection starts.
        String resourceName = getEntryName(suite);
        return collectStatusInfos(suite, sendChildInfo);
    }

    /**
     * This function aims to get the local workspace information that should be updated to the newest
     * version. We only return recursively all of the items under the passed directory which are not
     * up to date, others will be filtered by this function.
     *
     * @param resource      - The Repository Entry which versioning information to be got.
     * @param sendChildInfo - If the linked resource is a directory representation,
     *                      send the information for all of the children items under the directory.
     * @return <code>NdResultSet</code> for the versioning information of all the items under current directory.
     */
    public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(NdRepositoryEntry resource, boolean sendChildInfo)
            throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet resultSet = null;
        // A directory returns every outdated entry below it; a single item returns a one-element
        // array, or an empty array when getOutdatedStatusInfo reports it up to date.
        if (resource instanceof NdRepositoryDirectory)
            return collectOutdatedStatusInfos((NdRepositoryDirectory) resource, sendChildInfo);
        else {
            String itemName = getEntryName(resource);
            NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
            NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, itemName);
            resultSet = getOutdatedStatusInfo((NdRepositoryItem) resource, table);
            if (resultSet != null) {
                NdRepositoryVersionStatusResultSet[] ar = new NdRepositoryVersionStatusResultSet[1];
                ar[0] = resultSet;
                return ar;
            } else
                return new NdRepositoryVersionStatusResultSet[0];
        }
    }

    /**
     * Release all items checked out by a specific user under the container directory recursively.
     * If the user name is null or empty, release all checked out items recursively.
     *
     * @param resource - The Repository Entry which checked out items under current directory to be released.
     * @param uname  - If the user name is null, release all checked out items in the directory recursively,
     *                   otherwise only release those checked out by the given user.
     * @return - <code>NdResultSet</code> for the information of all the items which were released.
     */
    public NdRepositoryVersionResultSet[] releaseCheckedOutItems(NdRepositoryEntry resource, String uname)
            throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet[] resultSets = null;
        // Any entry that is not an item is cast to a directory and walked recursively. A single
        // item gets exactly one result, successful or not, while the directory walk keeps only the
        // successful releases.
        if (resource instanceof NdRepositoryItem) {
            NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
            resultSets = new NdRepositoryVersionResultSet[1];
            resultSets[0] = releaseCheckedOutItem((NdRepositoryItem) resource, uname, atticDirectory);
            return resultSets;
        } else
            return releaseCheckedOutEntries((NdRepositoryDirectory) resource, uname);
    }

    /**
     * Check if the remote repository server is connected.
     *
     * @return  always <code>true</code>.
     */
    public boolean isScmServerConnected() throws NdRepositoryVersionException {
        // No remote server is involved; versions are held in the repository itself.
        return true;
    }

    /**
     * The user name and serializer are set before anything else because parent lookups, loading
     * and saving all go through the serializer, and every lock check compares against userName.
     */
    public NdNativeRepositoryVersionManager(NdRepository repository, NdRepositoryVersionManagerConfig config) throws NdRepositoryVersionException {
        userName = config.getRepositoryUser();
        if (userName == null || userName.length() == 0)
            userName = System.getProperty("user.name");
        initVersionInfoSerializer(config);
        this.repository = repository;
        // Without a repository the authorization manager stays null.
        if (this.repository != null) {
            try {
                authorizationManager = this.repository.getRepositoryAuthorizationManager();
            } catch (NdRepositoryException ex) {
                throw new NdRepositoryVersionException(ex);
            }
        }
    }

    /**
     * Clears the lock on one item when its owner matches uname, or for any owner when uname is
     * null or empty; an item with no table or no owner is left alone. For example, owner u1 with
     * uname u2 is left locked, while an empty uname clears it. A released item is saved and then
     * forcibly refreshed from the stored current version; otherwise a result with only the entry
     * path and successful=false is returned and nothing is saved.
     */
    private NdRepositoryVersionResultSet releaseCheckedOutItem(NdRepositoryItem resource, String uname, NdRepositoryDirectory atticDirectory)
            throws NdRepositoryVersionException {
        boolean successful = false;
        String resourceName = getEntryName(resource);
        NdNativeRepositoryVersionInfoTable table = lookupVersionInfo(atticDirectory, resourceName);
        if (table != null) {
            String owner = table.getOwner();
            if (owner != null && owner.length() > 0)
                if (uname != null && uname.length() > 0) {
                    if (owner.equals(uname)) {
                        table.resetLock();
                        successful = true;
                    }
                } else {
                    table.resetLock();
                    successful = true;
                }
        }
        // The table is saved before the working copy is overwritten, so a failure while copying
        // still leaves the lock released.
        if (successful) {
            saveVersionInfo(atticDirectory, table);
            return updateWorkingCopy(resource, atticDirectory, table, true);
        } else {
            NdRepositoryVersionResultSet result = new NdRepositoryVersionResultSet();
            result.setEntryPath(getEntryPath(resource));
            result.setSuccessful(false);
            return result;
        }
    }

    /**
     * Walks one directory: items are released against this directory's attic, subdirectories other
     * than __Attic are walked recursively, and only successful releases are kept, flattened into
     * one array. An empty directory gives an empty array, never null.
     */
    private NdRepositoryVersionResultSet[] releaseCheckedOutEntries(NdRepositoryDirectory suite, String uname) throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet[] resultSetArray = null;
        Vector vector = new Vector();
        NdRepositoryDirectory atticDirectory = getAtticDirectory(suite);
        try {
            NdRepositoryEntry[] repositoryEntries = suite.getRepositoryEntries();
            if (repositoryEntries != null && repositoryEntries.length > 0)
                for (int i = 0; i < repositoryEntries.length; i++)
                    if (repositoryEntries[i] instanceof NdRepositoryItem) {
                        NdRepositoryVersionResultSet newResultSet = releaseCheckedOutItem((NdRepositoryItem) repositoryEntries[i], uname, atticDirectory);
                        if (newResultSet.isSuccessful())
                            vector.addElement(newResultSet);
                    } else if (repositoryEntries[i] instanceof NdRepositoryDirectory && !"__Attic".equals(getEntryName(repositoryEntries[i]))) {
                        NdRepositoryVersionResultSet[] innerArray = releaseCheckedOutEntries((NdRepositoryDirectory) repositoryEntries[i], uname);
                        if (innerArray != null && innerArray.length > 0)
                            for (int n = 0; n < innerArray.length; n++)
                                vector.addElement(innerArray[n]);
                    }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        resultSetArray = new NdRepositoryVersionResultSet[vector.size()];
        if (vector.size() > 0)
            vector.copyInto(resultSetArray);
        return resultSetArray;
    }

    /**
     * Stores the first copy of a new item and records its first history entry, synchronized on
     * this manager like loading and saving. The result reports version 1 without reading the
     * table, and output slot 1 holds the stored copy name rather than the bare version id that
     * checkIn puts there. No lock is set or cleared here.
     */
    private synchronized NdRepositoryVersionResultSet addInitialVersion(NdRepositoryItem resource, NdRepositoryDirectory atticDirectory, NdNativeRepositoryVersionInfoTable table, String comment) throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
        String itemName = getEntryName(resource);
        String version = table.createVersionId();
        String systemItemName = itemName + "_" + version;
        try {
            NdRepositoryItem item = atticDirectory.createRepositoryItem(systemItemName);
            NdRepositoryEntryAttribute[] attrs = getEntryAttributes(resource, systemItemName);
            atticDirectory.addRepositoryItem(item, resource.getContent(), attrs);
            table.addVersion(userName, comment);
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        String[] commandOutput = new String[2];
        commandOutput[0] = NdStrings.format1("AddCompleted", itemName);
        commandOutput[1] = systemItemName;
        resultSet.setEntryPath(getEntryPath(resource));
        resultSet.setCommandOutput(commandOutput);
        resultSet.setCurrentVersionId("1");
        resultSet.setSuccessful(true);
        return resultSet;
    }

    /**
     * Derives status codes for one working item by comparing it with its table and with the stored
     * copy of the table's current version. Checkout status is 4 when not checked out, 1 when
     * checked out by this user and 3 when checked out by another user. Deletion state comes from
     * comparing the stored copy's deleted flag with the working item's, and version status then
     * depends on whether the data match, whether a delete or restore is pending, and who holds the
     * lock.
     */
    private NdRepositoryVersionStatusResultSet buildStatusInfo(NdRepositoryItem resource, NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet resultSet = new NdRepositoryVersionStatusResultSet();
        NdRepositoryDirectory atticDirectory = getAtticDirectory(resource);
        String resourceName = getEntryName(resource);
        String[] commandout = new String[1];
        // numeric codes are the checkout and version status values of the status result set
        try {
            if (table == null) {
                // An item without a table is reported as unversioned: the output line starts with
                // ?, the version is N/A, and version status is 1 if this user created the item, 2
                // otherwise.
                commandout[0] = "?" + resourceName + "\n";
                resultSet.setCommandOutput(commandout);
                if (userName.equals(resource.getCreationUserId())) {
                    resultSet.setVersionStatus(1);
                } else {
                    resultSet.setVersionStatus(2);
                }
                resultSet.setCurrentVersionId("N/A");
                resultSet.setSuccessful(true);
            } else {
                String currentVersion = table.getCurrentVersionId();
                NdRepositoryItem cm = (NdRepositoryItem) atticDirectory.lookupRepositoryEntry(resourceName + "_" + currentVersion);
                // A table whose current version has no stored copy raises an error instead of
                // producing a status.
                if (cm == null) {
                    throw new NdRepositoryVersionException(NdStrings.format1("CurrentVersionItemNotFind", resourceName));
                } else {
                    resultSet.setCurrentVersionId(currentVersion);
                    // The working version is always reported equal to the current version, since
                    // this class keeps no separate record of which version the working copy came
                    // from.
                    resultSet.setWorkingVersionId(currentVersion);
                    int newCheckoutStatus;
                    if (table.getOwner() == null) {
                        newCheckoutStatus = 4;
                    } else if (userName.equals(table.getOwner())) {
                        newCheckoutStatus = 1;
                        resultSet.setCheckedOutUserId(userName);
                        resultSet.setCheckedOutTimestamp(table.getLocktime());
                    } else {
                        newCheckoutStatus = 3;
                        resultSet.setCheckedOutUserId(table.getOwner());
                        resultSet.setCheckedOutTimestamp(table.getLocktime());
                    }
                    resultSet.setCheckoutStatus(newCheckoutStatus);
                    resultSet.setGloballyDeleted(cm.isDeleted());
                    // Locally restored means the stored copy is flagged deleted but the working
                    // item is not; locally deleted is the reverse. When both flags agree, neither
                    // is set.
                    if (resultSet.isGloballyDeleted()){
                        if(!resource.isDeleted())
                            resultSet.setLocallyRestored(true);   
                    } else{
                        if (resource.isDeleted())
                            resultSet.setLocallyDeleted(true);
                    }
                    int newVersionStatus = -1;
                    // Worked cases: equal data with nothing pending gives 5 whoever holds the
                    // lock; equal data with a pending delete or restore gives 3 for the lock
                    // holder and 4 otherwise, even when nobody holds it. Different data gives 7
                    // when unlocked, 3 when this user holds the lock and 4 when someone else does.
                    // So an item checked out by this user and then edited yields checkout status 1
                    // and version status 3.
                    if (resource.getContent().getData().equals(cm.getContent().getData())) {
                        if (resultSet.isLocallyDeleted() || resultSet.isLocallyRestored())
                            if (userName.equals(table.getOwner()))
                                newVersionStatus = 3;
                            else
                                newVersionStatus = 4;
                        else
                            newVersionStatus = 5;
                    } else {
                        if (newCheckoutStatus == 4)
                            newVersionStatus = 7;
                        else if (newCheckoutStatus == 1)
                            newVersionStatus = 3;
                        else if (newCheckoutStatus == 3)
                            newVersionStatus = 4;
                    }
                    resultSet.setVersionStatus(newVersionStatus);
                    resultSet.setSuccessful(true);
                }
            }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        // The entry path is set for both the versioned and the unversioned case.
        resultSet.setEntryPath(getEntryPath(resource));
        return resultSet;
    }

    /**
     * Returns null when the result set reports the item up to date, which is how
     * getOutdatedStatusInfos and collectOutdatedStatusInfos filter entries out.
     */
    private NdRepositoryVersionStatusResultSet getOutdatedStatusInfo(NdRepositoryItem resource, NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet resultSet = buildStatusInfo(resource, table);
        if (resultSet.isUpToDate()) {
            return null;
        }
        return resultSet;
    }

    /**
     * Builds one status per item in this directory, recursing into subdirectories other than
     * __Attic when sendChildInfo is set. It then adds a status for each item that has version info
     * in the attic but no entry in the directory. Any entry that is not an item is treated as a
     * directory.
     */
    private NdRepositoryVersionStatusResultSet[] collectStatusInfos(NdRepositoryDirectory suite, boolean sendChildInfo) throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet[] resultSetArray = null;
        Vector vector = new Vector();
        NdNativeRepositoryVersionInfoTable table = null;
        NdRepositoryDirectory atticDirectory = getAtticDirectory(suite);
        try {
            NdRepositoryEntry[] repositoryEntries = suite.getRepositoryEntries();
            if (repositoryEntries != null && repositoryEntries.length > 0)
                for (int i = 0; i < repositoryEntries.length; i++) {
                    NdRepositoryEntry entry = repositoryEntries[i];
                    if (entry instanceof NdRepositoryItem) {
                        String itemLabel = getEntryName(entry);
                        table = lookupVersionInfo(atticDirectory, itemLabel);
                        NdRepositoryVersionStatusResultSet resultSet = buildStatusInfo((NdRepositoryItem) entry, table);
                        if (resultSet != null)
                            vector.addElement(resultSet);
                    } else if (sendChildInfo && !"__Attic".equals(getEntryName(entry))) {
                        NdRepositoryVersionStatusResultSet[] raSet = collectStatusInfos((NdRepositoryDirectory) entry, sendChildInfo);
                        if (raSet != null && raSet.length > 0)
                            for (int n = 0; n < raSet.length; n++)
                                vector.addElement(raSet[n]);
                    }
                }
            // Version info entries are recognised by the _version_info.xml suffix appearing after
            // at least one character: for report.txt_version_info.xml, idx is 10 and realName is
            // report.txt. Stored version copies lack the suffix and are skipped. Every attic entry
            // is cast to an item.
            NdRepositoryEntry[] allEntries = atticDirectory.getRepositoryEntries();
            if (allEntries != null && allEntries.length > 0)
                for (int m = 0; m < allEntries.length; m++) {
                    NdRepositoryItem sentry = (NdRepositoryItem) allEntries[m];
                    String label = sentry.getName();
                    int idx = label.indexOf("_version_info.xml");
                    if (idx > 0) {
                        String realName = label.substring(0, idx);
                        Object robj = suite.lookupRepositoryEntry(realName);
                        // An item known only to the attic is reported as not checked out with
                        // version status 7, and its globally deleted flag is taken from the
                        // version info entry itself.
                        if (robj == null) {
                            table = lookupVersionInfo(atticDirectory, realName);
                            NdRepositoryVersionStatusResultSet resultSet = new NdRepositoryVersionStatusResultSet();
                            resultSet.setCurrentVersionId(table.getCurrentVersionId());
                            resultSet.setCheckoutStatus(4);
                            resultSet.setGloballyDeleted(sentry.isDeleted());
                            resultSet.setVersionStatus(7);
                            resultSet.setSuccessful(true);
                            String[] rPath = null;
                            // The repository root contributes no path components. The entry path
                            // puts realName at index 0, followed by the directory's path from
                            // getEntryPath; for an item missing from directory a/b it is realName,
                            // a, b.
                            if (!(suite instanceof NdRepository)) {
                                rPath = getEntryPath(suite);
                            }
                            if (rPath != null && rPath.length > 0) {
                                String[] entrypath = new String[(rPath.length + 1)];
                                entrypath[0] = realName;
                                System.arraycopy(rPath, 0, entrypath, 1, rPath.length);
                                resultSet.setEntryPath(entrypath);
                            } else {
                                String[] entrypath = new String[1];
                                entrypath[0] = realName;
                                resultSet.setEntryPath(entrypath);
                            }
                            vector.addElement(resultSet);
                        }
                    }
                }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        resultSetArray = new NdRepositoryVersionStatusResultSet[vector.size()];
        if (vector.size() > 0)
            vector.copyInto(resultSetArray);
        return resultSetArray;
    }

    /**
     * Same walk as collectStatusInfos, but working items pass through getOutdatedStatusInfo so
     * up-to-date ones are dropped; attic-only items are always included, since they get version
     * status 7 without any up-to-date test.
     */
    private NdRepositoryVersionStatusResultSet[] collectOutdatedStatusInfos(NdRepositoryDirectory suite, boolean sendChildInfo) throws NdRepositoryVersionException {
        NdRepositoryVersionStatusResultSet resultSet = null;
        NdRepositoryVersionStatusResultSet[] resultSetArray = null;
        Vector vector = new Vector();
        NdNativeRepositoryVersionInfoTable table = null;
        NdRepositoryDirectory atticDirectory = getAtticDirectory(suite);
        try {
            NdRepositoryEntry[] repositoryEntries = suite.getRepositoryEntries();
            if (repositoryEntries != null && repositoryEntries.length > 0)
                for (int i = 0; i < repositoryEntries.length; i++) {
                    NdRepositoryEntry entry = repositoryEntries[i];
                    if (entry instanceof NdRepositoryItem) {
                        String itemLabel = getEntryName(entry);
                        table = lookupVersionInfo(atticDirectory, itemLabel);
                        resultSet = getOutdatedStatusInfo((NdRepositoryItem) entry, table);
                        if (resultSet != null)
                            vector.addElement(resultSet);
                    } else if (sendChildInfo && !"__Attic".equals(getEntryName(entry))) {
                        NdRepositoryVersionStatusResultSet[] raSet = collectOutdatedStatusInfos((NdRepositoryDirectory) entry, sendChildInfo);
                        if (raSet != null && raSet.length > 0)
                            for (int n = 0; n < raSet.length; n++)
                                vector.addElement(raSet[n]);
                    }
                }
            NdRepositoryEntry[] allEntries = atticDirectory.getRepositoryEntries();
            if (allEntries != null && allEntries.length > 0)
                for (int m = 0; m < allEntries.length; m++) {
                    NdRepositoryItem sentry = (NdRepositoryItem) allEntries[m];
                    String label = sentry.getName();
                    int idx = label.indexOf("_version_info.xml");
                    if (idx > 0) {
                        String realName = label.substring(0, idx);
                        Object robj = suite.lookupRepositoryEntry(realName);
                        if (robj == null) {
                            table = lookupVersionInfo(atticDirectory, realName);
                            resultSet = new NdRepositoryVersionStatusResultSet();
                            resultSet.setCurrentVersionId(table.getCurrentVersionId());
                            resultSet.setCheckoutStatus(4);
                            resultSet.setGloballyDeleted(sentry.isDeleted());
                            resultSet.setVersionStatus(7);
                            resultSet.setSuccessful(true);
                            String[] rPath = null;
                            if (!(suite instanceof NdRepository)) {
                                rPath = getEntryPath(suite);
                            }
                            if (rPath != null && rPath.length > 0) {
                                String[] entrypath = new String[(rPath.length + 1)];
                                entrypath[0] = realName;
                                System.arraycopy(rPath, 0, entrypath, 1, rPath.length);
                                resultSet.setEntryPath(entrypath);
                            } else {
                                String[] entrypath = new String[1];
                                entrypath[0] = realName;
                                resultSet.setEntryPath(entrypath);
                            }
                            vector.addElement(resultSet);
                        }
                    }
                }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        resultSetArray = new NdRepositoryVersionStatusResultSet[vector.size()];
        if (vector.size() > 0)
            vector.copyInto(resultSetArray);
        return resultSetArray;
    }

    /**
     * Brings a working item in line with the stored copy of the table's current version and
     * reports the outcome in a three-slot output: a message, the version id, and an empty slot 2
     * that checkOut and cancelCheckOut fill. Without force, equal data means up to date, and
     * differing data is overwritten only when nobody holds the lock; with force, stored content
     * and attributes are always copied over.
     */
    private NdRepositoryVersionResultSet updateWorkingCopy(NdRepositoryItem resource, NdRepositoryDirectory atticDirectory, NdNativeRepositoryVersionInfoTable table, boolean force) throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
        String[] commandOutput = new String[3];
        String itemName = getEntryName(resource);
        try {
            resultSet.setEntryPath(getEntryPath(resource));
            if (table != null) {
                NdRepositoryItem versionItem = (NdRepositoryItem) atticDirectory.lookupRepositoryEntry(itemName + "_" + table.getCurrentVersionId());
                // With force set, even identical data is copied again, so the attributes are reset
                // as well.
                if (versionItem.getContent().getData().equals(resource.getContent().getData()) && !force) {
                    commandOutput[0] = NdStrings.format1("EntryIsUpToDate", itemName);
                    resultSet.setSuccessful(true);
                } else {
                    // Any owner blocks the overwrite, including this user, so a checked-out item
                    // keeps its edits through update; success is left unset on this path.
                    if (table.getOwner() != null && !force)
                        commandOutput[0] = NdStrings.format1("EntryLocalModified", itemName);
                    else {
                        resource.setContent(versionItem.getContent());
                        // Passing null as the copy name drops the innovatorName attribute, so the
                        // working item keeps its own name attribute while the others are replaced
                        // from the stored copy.
                        NdRepositoryEntryAttribute[] attributes = getEntryAttributes(versionItem, null);
                        setEntryAttributes(resource, attributes);
                        resultSet.setSuccessful(true);
                        commandOutput[0] = NdStrings.format1("EntryIsUpDated", itemName);
                    }
                }
                commandOutput[1] = table.getCurrentVersionId();
                commandOutput[2] = "";
            } else {
                // An item with no table has nothing stored to copy, so it is reported as new with
                // version N/A and success is not set.
                commandOutput[0] = NdStrings.format1("UpdateNewEntry", itemName);
                commandOutput[1] = "N/A";
                commandOutput[2] = "";
            }
            resultSet.setCommandOutput(commandOutput);
            // The reported current version is taken from slot 1, so it is N/A for an unversioned
            // item.
            resultSet.setCurrentVersionId(commandOutput[1]);
        } catch (NdRepositoryException e) {
            throw new NdRepositoryVersionException(NdStrings.format1("UpdateItemFailed", itemName), e);
        }
        return resultSet;
    }

    /**
     * Refreshes every item in the directory without force and collects one result per item,
     * recursing into subdirectories other than __Attic when recursive is set. Recursive calls
     * always return an array, so their results are appended without a null check.
     */
    private NdRepositoryVersionResultSet[] updateEntries(NdRepositoryDirectory suite, boolean recursive) throws NdRepositoryVersionException {
        NdRepositoryVersionResultSet[] resultSetArray = null;
        Vector vector = new Vector();
        NdNativeRepositoryVersionInfoTable table = null;
        NdRepositoryDirectory atticDirectory = getAtticDirectory(suite);
        try {
            NdRepositoryEntry[] repositoryEntries = suite.getRepositoryEntries();
            if (repositoryEntries != null && repositoryEntries.length > 0)
                for (int i = 0; i < repositoryEntries.length; i++) {
                    NdRepositoryEntry entry = repositoryEntries[i];
                    if (entry instanceof NdRepositoryItem) {
                        String newLabel = getEntryName(entry);
                        table = lookupVersionInfo(atticDirectory, newLabel);
                        NdRepositoryVersionResultSet newResultSet = updateWorkingCopy((NdRepositoryItem) entry, atticDirectory, table, false);
                        vector.addElement(newResultSet);
                    } else if (recursive && !"__Attic".equals(getEntryName(entry))) {
                        NdRepositoryVersionResultSet[] innerArray = updateEntries((NdRepositoryDirectory) entry, recursive);
                        if (innerArray.length > 0)
                            for (int n = 0; n < innerArray.length; n++)
                                vector.addElement(innerArray[n]);
                    }
                }
            // Items that have version info in the attic but no working copy here are recreated by
            // copying their stored current version into the directory under the bare name. No result set is
            // added for them.
            NdRepositoryEntry[] allEntries = atticDirectory.getRepositoryEntries();
            if (allEntries != null && allEntries.length > 0)
                for (int m = 0; m < allEntries.length; m++) {
                    NdRepositoryItem sentry = (NdRepositoryItem) allEntries[m];
                    String label = sentry.getName();
                    int idx = label.indexOf("_version_info.xml");
                    if (idx > 0) {
                        String realName = label.substring(0, idx);
                        Object robj = suite.lookupRepositoryEntry(realName);
                        if (robj == null) {
                            table = lookupVersionInfo(atticDirectory, realName);
                            NdRepositoryItem versionItem = (NdRepositoryItem) atticDirectory.lookupRepositoryEntry(realName + "_" + table.getCurrentVersionId());
                            new NdRepositoryUtil().copyRepositoryItem(atticDirectory, versionItem, suite, realName);
                        }
                    }
                }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        resultSetArray = new NdRepositoryVersionResultSet[vector.size()];
        if (vector.size() > 0)
            vector.copyInto(resultSetArray);
        return resultSetArray;
    }

    /**
     * Takes the lock for this user; taking it again when this user already holds it succeeds,
     * while a lock held by anyone else fails with the owner's name in the message.
     */
    private String lockEntry(NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException {
        if (table.getOwner() != null && !userName.equals(table.getOwner()))
            throw new NdRepositoryVersionException(NdStrings.format2("LockFailed2", table.getItemName(), table.getOwner()));
        table.setOwner(userName);
        return NdStrings.format1("LockCompleted", table.getItemName());
    }

    /**
     * Releases only a lock held by this user; an unlocked item and one locked by another user fail
     * with different messages. Other users' locks are cleared only through releaseCheckedOutItem.
     */
    private String unlockEntry(NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException {
        if (table.getOwner() == null)
            throw new NdRepositoryVersionException(NdStrings.format1("UnlockFailedNotLocked", table.getItemName()));
        if (!userName.equals(table.getOwner()))
            throw new NdRepositoryVersionException(NdStrings.format2("UnlockFailed2", table.getItemName(), table.getOwner()));
        table.setOwner(null);
        return NdStrings.format1("UnlockCompleted", table.getItemName());
    }

    /**
     * A directory uses its own __Attic subdirectory, while an item uses its parent's. The attic is
     * created and added on first use, so any operation that resolves it, even a read-only query,
     * can add an __Attic directory; the recursive walks skip entries with that name.
     */
    private NdRepositoryDirectory getAtticDirectory(NdRepositoryEntry resource) throws NdRepositoryVersionException {
        NdRepositoryDirectory pd = null;
        if (resource instanceof NdRepositoryDirectory)
            pd = (NdRepositoryDirectory) resource;
        else
            pd = getParentDirectory(resource);
        try {
            NdRepositoryDirectory atticDirectory = (NdRepositoryDirectory) pd.lookupRepositoryEntry("__Attic");
            if (atticDirectory != null)
                return atticDirectory;
            else {
                atticDirectory = pd.createRepositoryDirectory("__Attic");
                pd.addRepositoryDirectory(atticDirectory, null);
                NdNativeRepositoryVersionInfoTable table = new NdNativeRepositoryVersionInfoTable(pd.getName());
                return atticDirectory;
            }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
    }

    /**
     * Loads the serializer class named in the configuration by reflection and builds it through
     * its no-argument constructor. A missing name, an unknown class, a failing constructor or a
     * class that does not implement NdRepositoryVersionInfoStateSerializer each raise a version
     * exception; the last shows up as a ClassCastException caught by the generic handler.
     */
    private void initVersionInfoSerializer(NdRepositoryVersionManagerConfig vconfig) throws NdRepositoryVersionException {
        if (vconfig != null) {
            String serializerClassName = vconfig.getVersionInfoSerializerClassName();
            if (serializerClassName == null) {
                throw new NdRepositoryVersionException(NdStrings.get("SerializerClassNameNotFound"));
            }
            Class serializerClass = null;
            try {
                serializerClass = Class.forName(serializerClassName);
            } catch (ClassNotFoundException ex) {
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotFindClass", serializerClassName), ex);
            }
            if (serializerClass == null) {
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotFindClass", serializerClassName));
            }
            try {
                Object serializerObj = serializerClass.newInstance();
                versionInfoSerializer = (NdRepositoryVersionInfoStateSerializer) serializerObj;
            } catch (Exception ex) {
                throw new NdRepositoryVersionException(NdStrings.format1("CouldNotInstantiateClass", serializerClassName), ex);
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.get("CouldNotSetSerializerNullVCConfig"));
        }
    }

    /**
     * Saving and loading are synchronized on this manager, so serializer reads and writes of one
     * instance do not overlap; the monitor is not held across a whole operation between its load
     * and its save.
     */
    private synchronized void saveVersionInfo(NdRepositoryDirectory atticDirectory, NdNativeRepositoryVersionInfoTable table) throws NdRepositoryVersionException {
        if (versionInfoSerializer != null)
            versionInfoSerializer.serializeVersionInfoState(atticDirectory, table);
        else
            throw new NdRepositoryVersionException(NdStrings.get("NoneVersionInfoStateSerializer"));
    }

    private synchronized NdNativeRepositoryVersionInfoTable loadVersionInfo(NdRepositoryDirectory atticDirectory, String entryName) throws NdRepositoryVersionException {
        if (versionInfoSerializer != null) {
            try {
                return versionInfoSerializer.deserializeVersionInfoState(atticDirectory, entryName);
            } catch (NdRepositoryVersionException ex) {
                // Deserialization failures are rewrapped so that the message names the entry; a
                // null return is passed through, and callers treat it as an item without version
                // info.
                throw new NdRepositoryVersionException(NdStrings.format1("DeserializationFailed", entryName), ex);
            }
        } else {
            throw new NdRepositoryVersionException(NdStrings.get("NoneVersionInfoStateSerializer"));
        }
    }

    /**
     * Every lookup goes straight to the serializer; nothing is cached in this class, so each call
     * reads through the serializer again.
     */
    private NdNativeRepositoryVersionInfoTable lookupVersionInfo(NdRepositoryDirectory atticDirectory, String entryName) throws NdRepositoryVersionException {
        return loadVersionInfo(atticDirectory, entryName);
    }

    /**
     * Keeps the null check and the wrapping of name lookup failures in one place for all callers.
     */
    private String getEntryName(NdRepositoryEntry entry) throws NdRepositoryVersionException {
        String str = null;
        if (entry == null)
            throw new NdRepositoryVersionException(NdStrings.get("NullEntryIsDetected"));
        try {
            str = entry.getName();
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        return str;
    }

    /**
     * Walks parent directories up to, but not including, the repository root, collecting names
     * leaf first, then reverses them: for file f in directory b inside a, the result is a, b, f.
     * The array always holds at least the entry's own name.
     */
    private String[] getEntryPath(NdRepositoryEntry entry) throws NdRepositoryVersionException {
        String[] pathName = null;
        Vector vectorPath = new Vector();
        try {
            vectorPath.addElement(entry.getName());
            NdRepositoryEntry nextEntry = getParentDirectory(entry);
            while (!(nextEntry instanceof NdRepository)) {
                vectorPath.addElement(nextEntry.getName());
                nextEntry = getParentDirectory(nextEntry);
            }
            if (vectorPath.size() > 0) {
                pathName = new String[vectorPath.size()];
                for (int i = 0; i < vectorPath.size(); i++) {
                    pathName[i] = (String) vectorPath.elementAt(vectorPath.size() - i -1);
                }
            }
        } catch (NdRepositoryException ex) {
            throw new NdRepositoryVersionException(ex);
        }
        return pathName;
    }

    /**
     * Containment comes from the serializer rather than from the entry, so the serializer's notion
     * of a parent decides which attic an item uses.
     */
    private NdRepositoryDirectory getParentDirectory(NdRepositoryEntry entry) throws NdRepositoryVersionException {
        if (versionInfoSerializer != null) {
            return versionInfoSerializer.getContainerDirectory(entry);
        } else {
            throw new NdRepositoryVersionException(NdStrings.get("NoneVersionInfoStateSerializer"));
        }
    }

    /**
     * Reads the listed attributes of an item from its parent directory, drops those with null
     * values and rewrites innovatorName: with a copy name it takes that name, with null it is left
     * out. Returns null rather than an empty array when nothing is kept. During check-in, cmName
     * is the stored copy name, such as report.txt_3.
     */
    private NdRepositoryEntryAttribute[] getEntryAttributes(NdRepositoryItem resource, String cmName) throws NdRepositoryException {
        NdRepositoryDirectory pDir = getParentDirectory(resource);
        NdRepositoryEntryAttribute[] eattributes = null;
        NdRepositoryEntryAttribute[] tmpAttrs = pDir.getRepositoryEntryAttributes(resource, attributeNames);
        Vector attrVector = new Vector();
        if (tmpAttrs != null && tmpAttrs.length > 0) {
            for (int i = 0; i < tmpAttrs.length; i++) {
                if (tmpAttrs[i].getAttbValue() != null) {
                    if (!tmpAttrs[i].getAttbId().equals("innovatorName")) {
                        attrVector.addElement(tmpAttrs[i]);
                    } else if (cmName != null) {
                        // attributeNames[0] must stay innovatorName for this replacement to target
                        // the same attribute it replaces.
                        tmpAttrs[i] = new NdRepositoryEntryAttribute(attributeNames[0], cmName);
                        attrVector.addElement(tmpAttrs[i]);
                    }
                }
            }
            if (attrVector.size() > 0) {
                eattributes = new NdRepositoryEntryAttribute[attrVector.size()];
                attrVector.copyInto(eattributes);
            }
        }
        return eattributes;
    }

    /**
     * Clears every listed attribute except innovatorName (indexes 1 to 5, so five null-valued
     * attributes) and then applies the given ones, so attributes absent from the stored copy end
     * up cleared instead of keeping their old working values.
     */
    private void setEntryAttributes(NdRepositoryItem resource, NdRepositoryEntryAttribute[] eattributes) throws NdRepositoryException {
        NdRepositoryDirectory pDir = getParentDirectory(resource);
        //initialize attr
        NdRepositoryEntryAttribute[] lattributes = new NdRepositoryEntryAttribute[attributeNames.length - 1];
        for (int i = 1; i < attributeNames.length; i++)
            lattributes[i - 1] = new NdRepositoryEntryAttribute(attributeNames[i], null);
        pDir.setRepositoryEntryAttributes(resource, lattributes);
        //set the entry
        pDir.setRepositoryEntryAttributes(resource, eattributes);
    }

    /**
     * Order matters: index 0 is the name attribute that getEntryAttributes replaces and
     * setEntryAttributes never clears.
     */
    private static final String[] attributeNames = new String[]{
        "innovatorName",
        "innovatorShortDesc",
        "innovatorItemType",
        "innovatorTemplateRef",
        "innovatorItemDeletedFlag",
        "innovatorItemCreationId"
    };
    /**
     * When this is the default implementation, checkOut and checkIn skip their explicit
     * authorization requests.
     */
    private NdRepositoryAuthorizationManager authorizationManager;
    /**
     * The repository whose name manager and lookups isVersioned uses to resolve paths.
     */
    private NdRepository repository;
    protected static final String lockKeyPrefix = "com.quarilix.version.lockkey.";
    /**
     * Set once by the constructor; every load, save and parent lookup depends on it.
     */
    private NdRepositoryVersionInfoStateSerializer versionInfoSerializer;
    /**
     * The identity compared with table owners in every lock check and recorded as the author of
     * new versions.
     */
    private String userName;
}
