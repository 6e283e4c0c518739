/*
 * Serializable record of one version, holding an identifier, a user, a timestamp and a comment,
 * with a getter and setter for each.
 */
package com.quarilix.repository.base;

import java.io.Serializable;
import java.util.Date;

public class NdRepositoryVersionHistory implements Serializable {

    /**
     * The Date is stored by reference, so changing the caller's Date afterwards changes this
     * record's timestamp too.
     */
    public NdRepositoryVersionHistory(String versionId, String userId, Date timestamp, String comment) {
        this.versionId = versionId;
        this.userId = userId;
        this.timestamp = timestamp;
        this.comment = comment;
    }

    /**
     * The no-argument constructor leaves all four fields null, to be filled through the setters.
     */
    public NdRepositoryVersionHistory() {
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    private String versionId;
    private String userId;
    private Date timestamp;
    private String comment;

}
