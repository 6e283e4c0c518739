/*
 * Collects what an instantiation source needs from the repository: its location and matching
 * project entry and, in a version-controlled repository, the requested version, its status, its
 * lock info and a matching history entry. The main constructor stops early at each missing piece
 * (no source info, no location, no version control, or no folder info requested), leaving the
 * later fields null. Status and lock info can instead be supplied afterwards through initialize,
 * and needHistoryInfo tells whether fetching a history array is worthwhile. The is... predicates
 * return false when their data is missing, but the working-version, creator and checked-out-user
 * getters read that data directly.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.source.NdInstantiationSourceInfo;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.impl.PromRepositoryOperations;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.web.NdHttpSession;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Shared implementation of the common instantiation state.
 */
public class NdRepositoryInstantiationInfo
    implements NdIRepositoryInstantiationInfo
{
    //------------------------------
    // Saved instantiation info.
    //------------------------------

    public NdLocation location;
    public NdPromEntry item;
    /**
     * Stays null unless the main constructor reached its status query or initialize set it.
     */
    public NdRepositoryVersionResultSet itemStatus;
    public NdRepositoryEntryLockInfo lockInfo;
    /**
     * Version named by the source info. It is set only for a version-controlled repository and may
     * itself be null, in which case no version is resolved.
     */
    public String versionId;
    /**
     * History entry whose version id matches the resolved version; null when nothing matched or no
     * history was applied.
     */
    public NdRepositoryVersionHistory itemHistory;

    //================================================================================
    // NdRepositoryInstantiationInfo
    //________________________________________________________________________________

    public NdRepositoryInstantiationInfo(
        NdHttpSession session,
        NdInstantiationSourceInfo sourceInfo,
        boolean hasEditContent)
        throws NdRMAException
    {
        // The project is taken from the session, and the next constructor always requests folder
        // info.
        this(session, NdGenericRMASupport.getCurrentProject(session), sourceInfo, hasEditContent);
    }

    public NdRepositoryInstantiationInfo(
        NdHttpSession session,
        NdPromProject project,
        NdInstantiationSourceInfo sourceInfo,
        boolean hasEditContent)
        throws NdRMAException
    {
        this(session, project, sourceInfo, true, hasEditContent);
    }

    public NdRepositoryInstantiationInfo(
        NdHttpSession session,
        NdPromProject project,
        NdInstantiationSourceInfo sourceInfo)
        throws NdRMAException
    {
        // Requests neither folder info nor history; both can be supplied later through initialize.
        this(session, project, sourceInfo, false, false);
    }

    NdRepositoryInstantiationInfo(
        NdHttpSession session,
        NdPromProject project,
        NdInstantiationSourceInfo sourceInfo,
        boolean getFolderInfo,
        boolean hasEditContent)
        throws NdRMAException
    {
        // The session goes no further; only the project drives the lookups.
        this(project, sourceInfo, getFolderInfo, hasEditContent);
    }

    public NdRepositoryInstantiationInfo(
        NdPromProject project,
        NdInstantiationSourceInfo sourceInfo,
        boolean getFolderInfo,
        boolean hasEditContent)
        throws NdRMAException
    {
        // A null source info or location leaves every field null without raising an error.
        if (sourceInfo == null) {
            return;
        }

        this.location = sourceInfo.getRepositoryLocation();

        if (location == null) {
            return;
        }

        try {
            NdRomConnectionContext connectionContext = project.getRomConnectionContext();

            // Null when the location is not an entry of this project.
            item = project.lookupEntryByAbsoluteLocation(location);

            // Outside version control, only location and item are set.
            if (!connectionContext.isVersionControlledRepository()) {
                return;
            }

            // select the version named by the source info.
            versionId = sourceInfo.getVersionId();

            // if the entry is not found in the project, but a location and version are known, look it up.
            if (item == null && location != null && versionId != null) {
                // Reached only when a version id is known; without one, a missing item stays null.
                try {
                    item = PromRepositoryOperations.findItemByLocation(project, location);
                } catch (NdRomException e) {
                    throw new NdRMAException(e);
                }
            }

            if (!getFolderInfo) {
                return;
            }

            // query the status and lock info of the entry.
            itemStatus = RepositoryEntryUtil.getStatus(item);
            lockInfo = RmaEntryUtil.getEntryLockInfo(itemStatus, item);

            // select the history entry of the version.
            if (hasEditContent) {
                // History is fetched only for edit content. The item's full history is queried and
                // the entry matching the resolved version is kept.
                applyVersionHistory(itemStatus, versionId);
            }
        }
        catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }

    public boolean needHistoryInfo(
        NdRepositoryVersionResultSet result)
    {
        // True only when a version resolves for the given status, so callers can skip fetching
        // history otherwise.
        return (resolveVersionId(result, versionId) != null);
    }

    public void initialize(
        NdRepositoryVersionResultSet itemStatus,
        NdRepositoryEntryLockInfo lockInfo,
        NdRepositoryVersionHistory[] history)
    {
        // Overwrites both fields even with null, after which the matching is... predicates return
        // false.
        this.itemStatus = itemStatus;
        this.lockInfo = lockInfo;

        if (history != null) {
            // Resolves against the status just passed in and the versionId set by the constructor.
            String resolvedVersionId = resolveVersionId(itemStatus, versionId);
            if (resolvedVersionId != null) {
                this.selectHistoryEntry(resolvedVersionId, history);
            }
        }
    }

    private void applyVersionHistory(
        NdRepositoryVersionResultSet itemStatus,
        String versionId)
        throws NdRMAException
    {
        String resolvedVersionId = resolveVersionId(itemStatus, versionId);

        if (resolvedVersionId == null) {
            return;
        }

        NdRepositoryVersionHistory[] history = NdGenericRMASupport.getHistory(item);
        this.selectHistoryEntry(resolvedVersionId, history);
    }

    /**
     * Returns versionId unchanged when a status exists and the entry was not created locally by
     * any user, and null otherwise. For example, versionId "3" with an ordinary status gives "3",
     * while a null versionId gives null.
     */
    private String resolveVersionId(
        NdRepositoryVersionResultSet itemStatus,
        String versionId)
    {
        if (itemStatus == null
            || NdRepositorySupport.isLocallyCreatedByThisUser(itemStatus)
            || NdRepositorySupport.isLocallyCreatedByAnotherUser(itemStatus))
        {
            return null;
        }

        String resolvedVersionId = (versionId == null)
            ? itemStatus.getWorkingVersionId()
            : versionId;

        if (versionId != null) {
            return resolvedVersionId;
        }

        return null;
    }

    private void selectHistoryEntry(
        String versionId,
        NdRepositoryVersionHistory[] history)
    {
        if (history != null) {
            for (int i = 0; i < history.length; i++) {
                // The first entry with an equal id wins. If none matches, itemHistory keeps its
                // previous value.
                if (history[i].getVersionId().equals(versionId)) {
                    itemHistory = history[i];
                    return;
                }
            }
        }
    }

    //================================================================================
    // NdIRepositoryInstantiationInfo
    //________________________________________________________________________________

    public NdLocation getLocation()
    {
        return location;
    }

    public NdPromEntry getItem()
    {
        return item;
    }

    public NdRepositoryVersionResultSet getItemStatus()
    {
        return itemStatus;
    }

    public NdRepositoryEntryLockInfo getLockInfo()
    {
        return lockInfo;
    }

    public String getVersionId()
    {
        return versionId;
    }

    public NdRepositoryVersionHistory getItemHistory()
    {
        return itemHistory;
    }

    public boolean isNotCheckedOut()
    {
        // This predicate and the ones below return false when the status or lock object they read
        // is null.
        boolean result = false;
        if (lockInfo != null) {
          result = NdRepositorySupport.isNotCheckedOut(lockInfo);
        }
        return result;
    }

    public boolean isCheckedOutByThisUser()
    {
        boolean result = false;
        if (lockInfo != null) {
          result = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
        }
        return result;
    }

    public boolean isLocallyCreatedByThisUser()
    {
        boolean result = false;
        if (itemStatus != null) {
          result = NdRepositorySupport.isLocallyCreatedByThisUser(itemStatus);
        }
        return result;
    }

    public boolean isLocallyCreatedByAnotherUser()
    {
        boolean result = false;
        if (itemStatus != null) {
          result = NdRepositorySupport.isLocallyCreatedByAnotherUser(itemStatus);
        }
        return result;
    }

    public boolean isCheckedOutByThisUserInAnotherWorkspace()
    {
        boolean result = false;
        if (lockInfo != null) {
          result = NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo);
        }
        return result;
    }

    public boolean isCheckedOutByAnotherUser()
    {
        boolean result = false;
        if (lockInfo != null) {
          result = NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo);
        }
        return result;
    }

    public boolean isLocallyModifiedByThisUser()
    {
        boolean result = false;
        if (itemStatus != null) {
          result = NdRepositorySupport.isLocallyModifiedByThisUser(itemStatus);
        }
        return result;
    }

    public String getWorkingVersionId()
    {
        // Unlike the predicates, this getter and the next two do not check for null, so itemStatus
        // or lockInfo must already be set.
        return itemStatus.getWorkingVersionId();
    }

    public String getCreationUserId()
    {
        return itemStatus.getCreationUserId();
    }

    public String getCheckedOutUserId()
    {
        return lockInfo.getUserId();
    }

    public String getUserId()
    {
        // Empty string rather than null when no history entry was selected.
        String userId = "";
        if (itemHistory != null) {
            userId = itemHistory.getUserId();
        }
        return userId;
    }

    public String getFormattedLastModifiedDate(
        NdHttpSession session)
        throws NdRMAException
    {
        // Stays empty when there is no item.
        String dateString = "";
        if (item != null) {
            NdRomItem romItem = (NdRomItem)item;
            Date lastModDate;
            // Version control is checked through the session's connection context, not the project
            // used at construction.
            if (!NdGenericRMASupport.isVersionControlledRepository(NdGenericRMASupport.getConnectionContext(session))) {
                lastModDate = getItemLastModified(romItem);
            } else {
                if (versionId == null) {
                    lastModDate = getItemLastModified(romItem);
                } else {
                    // With a version selected, the history entry's timestamp replaces the item's
                    // last-modified date. This requires itemHistory to have been matched for
                    // versionId.
                    lastModDate = itemHistory.getTimestamp();
                }
            }
            // The no-argument SimpleDateFormat uses the default pattern and date symbols of the
            // default locale.
            SimpleDateFormat formatter = new SimpleDateFormat();
            dateString = formatter.format(lastModDate);
        }
        return dateString;
    }

    private Date getItemLastModified(
        NdRomItem item)
        throws NdRMAException
    {
        try {
            return item.getLastModified();
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        }
    }
}
