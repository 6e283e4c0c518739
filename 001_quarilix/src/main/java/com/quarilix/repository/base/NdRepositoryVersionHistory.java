package com.quarilix.repository.base;

import com.quarilix.repository.naming.NdLocation;

import java.io.Serializable;
import java.util.Date;

/**
 * A history of a version or delete operation.
 */
public class NdRepositoryVersionHistory implements Serializable {

    /**
     * Configure with a version ID, a user ID, a timestamp, and a comment.
     *
     * @param versionId The version ID.
     * @param userId    The user ID of the user who committed the version to the repository.
     * @param timestamp The timestamp.
     * @param comment   The comment.
     * @param deleted   <code>true</code> if the entry was deleted; <code>false</code> if not deleted.
     */
    public NdRepositoryVersionHistory(String versionId, String userId, Date timestamp, String comment, boolean deleted) {
        // The short form leaves location null; it can be set later with setLocation.
        this(versionId, userId, timestamp, comment, deleted, null);
    }

    /**
     * Configure with a version ID, a user ID, a timestamp, a comment, and location.
     *
     * @param versionId The version ID.
     * @param userId    The user ID of the user who committed the version to the repository.
     * @param timestamp The timestamp.
     * @param comment   The comment.
     * @param deleted   <code>true</code> if the entry was deleted; <code>false</code> if not deleted.
     * @param location  The location of the version.
     */
    public NdRepositoryVersionHistory(String versionId, String userId, Date timestamp, String comment, boolean deleted, NdLocation location) {
        // All values are stored as given. The Date is kept by reference, so if the caller later
        // changes it, getTimestamp shows the change.
        this.versionId = versionId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.comment = comment;
        this.deleted = deleted;
        this.location = location;
    }

    /**
     * Get the version ID.
     *
     * @return The version ID.
     */
    public String getVersionId() {
        return versionId;
    }

    /**
     * Get the user ID of the committing user.
     *
     * @return The committing user ID.
     */
    public String getUserId() {
        return userId;
    }

    /**
     * Get the version timestamp.
     *
     * @return The version timestamp.
     */
    public Date getTimestamp() {
        return timestamp;
    }

    /**
     * Get the version comment.
     *
     * @return The version comment.
     */
    public String getComment() {
        return comment;
    }

    /**
     * Get the version location.
     *
     * @return The version location.
     */
    public NdLocation getLocation() {
        return location;
    }

    /**
     * Set the version location.
     */
    public void setLocation(NdLocation location) {
        this.location = location;
    }

    /**
     * Was the item/directory deleted at this version?
     */
    public boolean isDeleted() {
        return deleted;
    }

    /**
     * Set whether or not the item/directory was deleted at this version.
     * @param deleted <code>true</code> if deleted; <code>false</code> if not.
     */
    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * Version ID, user, timestamp and comment are fixed at construction. Only location and the
     * deleted flag can change afterwards.
     */
    private String versionId;
    private String userId;
    private Date timestamp;
    private String comment;
    private NdLocation location;
    private boolean deleted;
}
