package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.io.Serializable;

/**
 * A set of results from a version operation.
 */
public class NdRepositoryVersionResultSet implements Serializable {

    /**
     * Constant indicating a file is being referenced.
     */
    public static final int FILE = 1;

    /**
     * Constant indicating a directory is being referenced.
     */
    public static final int DIRECTORY = 2;

    /**
     * Constant indicating that this type of entry is unknown.
     */
    public static final int UNKNOWN = -1;

    /**
     * Constant indicating an entry's status is undefined.
     */
    public final static int STATUS_UNDEFINED = -1;

    /**
     * A repository entry that was created locally by this user.
     */
    public final static int LOCALLY_CREATED_BY_THIS_USER = 1;

    /**
     * A repository entry that was created locally by another user.
     */
    public final static int LOCALLY_CREATED_BY_ANOTHER_USER = 2;

    /**
     * A repository entry that was locally modified by this user.
     */
    public final static int LOCALLY_MODIFIED_BY_THIS_USER = 3;

    /**
     * A repository entry that was locally modified by another user.
     */
    public final static int LOCALLY_MODIFIED_BY_ANOTHER_USER = 4;

    /**
     * A repository entry that is up to date.
     */
    public final static int UP_TO_DATE = 5;

    /**
     * A repository entry that is not local.
     */
    public final static int IS_NOT_LOCAL = 6;

    /**
     * A repository entry that needs to be updated.
     */
    public final static int NEEDS_UPDATE = 7;

    /**
     * A repository entry that has an unresolved conflict.
     */
    public final static int UNRESOLVED_CONFLICT = 8;

    /**
     * A repository entry in a previous version.
     */
    public final static int PREVIOUS_VERSION = 9;

    /**
     * Create object and set value of <code>{@link #successful}</code>
     * to <code>true</code>.
     */
    public NdRepositoryVersionResultSet() {
        // Starts as successful. Setting a failure reason does not clear this flag, so a failed
        // operation must also call setSuccessful(false).
        super();
        successful = true;
    }

    /**
     * Was the operation ultimately successful?
     *
     * @return <code>true</code> if successful; <code>false</code> if not successful.
     */
    public boolean isSuccessful() {
        // This flag is independent of getFailureReason; a result can be successful and still carry
        // a reason, or fail without one.
        return successful;
    }

    /**
     * Set whether the operation was successful.
     *
     * @param successful <code>true</code> if successful; <code>false</code> if not successful.
     */
    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    /**
     * Get the reason for the failure.
     *
     * @return The reason for the failure.
     */
    public NdRepositoryException getFailureReason() {
        return failureReason;
    }

    /**
     * Set the reason for the failure.
     *
     * @param failureReason The reason for the failure.
     */
    public void setFailureReason(NdRepositoryException failureReason) {
        this.failureReason = failureReason;
    }

    /**
     * Get the current version ID.
     *
     * @return The current version ID.
     */
    public String getCurrentVersionId() {
        return currentVersionId;
    }

    /**
     * Set the current version ID.
     *
     * @param currentVersionId The current version ID.
     */
    public void setCurrentVersionId(String currentVersionId) {
        this.currentVersionId = currentVersionId;
    }

    /**
     * Get the command output, if a command was run by the external SCM server corresponding to the operation.
     *
     * @return The command output.
     */
    public String[] getCommandOutput() {
        // Null when no output was set. The array is returned as stored, not copied.
        return commandOutput;
    }

    /**
     * Set the command output, if a command was run by the external SCM server corresponding to the operation.
     *
     * @param commandOutput The command output.
     */
    public void setCommandOutput(String[] commandOutput) {
        this.commandOutput = commandOutput;
    }

    /**
     * Get the location affected by the version operation.
     *
     * @return The location.
     */
    public NdLocation getLocation() {
        return location;
    }

    /**
     * Set the location affected by the version operation.
     *
     * @param location The location.
     */
    public void setLocation(NdLocation location) {
        this.location = location;
    }

    /**
     * Was the item/directory deleted at revision of the version?
     */
    public boolean isGloballyDeleted() {
        return globallyDeleted;
    }

    /**
     * Set wheter or not the item/directory was deleted at revision of the version.
     * @param deleted <code>true</code> if deleted; <code>false</code> if not.
     */
    public void setGloballyDeleted(boolean deleted) {
        this.globallyDeleted = deleted;
    }

    /**
     * Get the entry type.
     * @return The entry type; -1 if N/A.
     */
    public int getEntryType() {
        return entryType;
    }

    /**
     * Set the entry type.
     *
     * @param entryType The entry type; -1 if N/A.  This should be one of
     *                  {@link #DIRECTORY}, {@link #FILE}, {@link #UNKNOWN}, or a value outside that set.
     */
    public void setEntryType(int entryType) {
        // Any int is kept. The value is not checked against FILE, DIRECTORY or UNKNOWN.
        this.entryType = entryType;
    }

    /**
     * Get the display name of the entry being operated on by the version operation.
     *
     * @return The display name.
     */
    public String getDisplayName() {
        return displayName;
    }

    /**
     * Set the display name of the entry being operated on by the version operation.
     *
     * @param displayName The display name.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    /**
     * Was the local version deleted at revision of the version operation?
     */
    public boolean isLocallyDeleted() {
        // This flag is independent of isGloballyDeleted, and both can be true at once.
        return locallyDeleted;
    }

    /**
     * Set wheter the item/directory was deleted locally at revision of the version operation.
     *
     * @param deleted <code>true</code> if deleted locally; <code>false</code> if not.
     */
    public void setLocallyDeleted(boolean deleted) {
        this.locallyDeleted = deleted;
    }

    public boolean isLocallyRestored() {
        return locallyRestored;
    }

    public void setLocallyRestored(boolean locallyRestored) {
        this.locallyRestored = locallyRestored;
    }

    public String getWorkingVersionId() {
        return workingVersionId;
    }

    public void setWorkingVersionId(String workingVersionId) {
        this.workingVersionId = workingVersionId;
    }

    /**
     * Returns STATUS_UNDEFINED (-1) until set. The status constants of this class run from 1 to 9,
     * and setVersionStatus does no range check.
     */
    public int getVersionStatus() {
        return versionStatus;
    }

    public void setVersionStatus(int versionStatus) {
        this.versionStatus = versionStatus;
    }

    /**
     * Get the creation user ID.  This refers to the user ID stored in the working
     * version ID, if it exists.
     *
     * @return The creation user ID.
     */
    public String getCreationUserId() {
        return creationUserId;
    }

    /**
     * Set the creation user ID.  This refers to the user ID stored in the working
     * version ID, if it exists.
     *
     * @param creationUserId The creation user ID.
     */
    public void setCreationUserId(String creationUserId) {
        this.creationUserId = creationUserId;
    }

    public NdRepositoryEntryLockInfo getEntryLockInfo() {
        return entryLockInfo;
    }

    public void setEntryLockInfo(NdRepositoryEntryLockInfo entryLockInfo) {
        this.entryLockInfo = entryLockInfo;
    }

    /**
     * Only successful is set in the constructor. The other flags start false, and the object
     * references start null.
     */
    private boolean successful;
    private boolean locallyRestored;
    private boolean globallyDeleted;
    private boolean locallyDeleted;
    /**
     * Defaults to FILE, not UNKNOWN, so a result whose type was never set reads as a file.
     */
    private int entryType = FILE;
    /**
     * STATUS_UNDEFINED and UNKNOWN are both -1 but belong to different fields, so do not mix them.
     */
    private int versionStatus = STATUS_UNDEFINED;
    private String displayName;
    private String workingVersionId;
    private String currentVersionId;
    private String creationUserId;
    private NdLocation location;
    private NdRepositoryException failureReason;
    private String commandOutput[];
    private NdRepositoryEntryLockInfo entryLockInfo;
}
