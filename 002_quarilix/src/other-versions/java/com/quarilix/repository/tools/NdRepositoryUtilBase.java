/*
 * Abstract base holding steps shared by its subclasses. Its methods check a proposed configuration
 * against a repository's current version and authorization managers, seed version history, and
 * erase that history. They also print or cancel checkouts as fixed-width console tables.
 * validateConfigChanges must run before isDropVersionHistory and isReleaseVersionLocks are read,
 * since it resets and then sets the two flags they return. Directory walks recurse depth first
 * through getRepositoryEntries; output goes to System.out, and the history-dropping prompt reads
 * System.in.
 */
package com.quarilix.repository.tools;

import com.quarilix.dynobj.NdFactoryBase;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryVersionLockResultSet;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Vector;

public abstract class NdRepositoryUtilBase {

    /**
     * These tag strings are offered to subclasses; nothing in this class reads them.
     */
    protected static final String CKECKED_OUT_ENTRY_PATH_TAG = "com.quarilix.checkedout.entry.path";
    protected static final String CKECKED_OUT_USER_ID_TAG = "com.quarilix.checkedout.user.id";

    /**
     * Walks the directory tree depth first and checks in every item with a fixed comment, giving
     * each existing item an entry in the version manager; a null or empty listing ends that
     * branch.
     */
    protected void initializeVersioning(NdRepositoryDirectory directory, NdRepositoryVersionManager manager)
        throws NdRepositoryException {
        NdRepositoryEntry[] entries = directory.getRepositoryEntries();

        if (entries == null || entries.length == 0)
            return;
        else {
            for (int i=0; i<entries.length; i++) {
                if (entries[i] instanceof NdRepositoryDirectory) {
                    initializeVersioning((NdRepositoryDirectory)entries[i],
                                         manager);
                } else {
                   // Any entry that is not a directory is cast to an item, so the listing is
                   // expected to hold only those two kinds.
                   manager.checkIn((NdRepositoryItem)entries[i], "Initializing Repository Versioning");
                }
            }
        }
    }

    /**
     * Reads the attributes named in versionAttributeNames and keeps only those with a non-null
     * value; returns null, not an empty array, when nothing is kept, e.g. when all six values are
     * null.
     */
    protected NdRepositoryEntryAttribute[] getItemAttributes(NdRepositoryDirectory repositoryDirectory, NdRepositoryItem item) throws NdRepositoryException {
        NdRepositoryEntryAttribute[] attributes = null;
        NdRepositoryEntryAttribute[] allAttributes = repositoryDirectory.getRepositoryEntryAttributes(item, versionAttributeNames);

        Vector keepers = new Vector();

		if (allAttributes != null && allAttributes.length > 0) {
			for (int i=0; i<allAttributes.length; i++) {
				if (allAttributes[i].getAttbValue() != null)
					keepers.addElement(allAttributes[i]);
			}

			if (keepers.size() > 0) {
				attributes = new NdRepositoryEntryAttribute[keepers.size()];
				keepers.copyInto(attributes);
			}
		}

		return attributes;
    }

    /**
     * Compares the new configuration with the repository's current managers and records in two
     * flags what the change implies; both flags are reset first, so they reflect only the latest
     * call. Throws when either side uses a version manager other than the native class, and may
     * end the process if the user declines.
     */
    protected void validateConfigChanges(NdRepository repository, NdRepositoryConfig repositoryConfig, boolean isCodeGen)
        throws NdRepositoryException {

        dropVersionHistory = false;
        releaseVersionLocks = false;
        // sameSetting stays true when both sides have versioning or both lack it; only switching
        // versioning on or off counts as a change here, other version settings are not compared.
        boolean sameSetting = true;

        if (hasNoneBlazeVersioning(repositoryConfig))
            throw new NdRepositoryException("Change configuration failed. None BVS version manager configuration is detected in the new repository configuration");

        NdRepositoryVersionManager repositoryVersionManager = repository.getRepositoryVersionManager();
        NdRepositoryVersionManagerConfig repositoryVersionManagerConfig = repositoryConfig.getRepositoryVersionManagerConfig();

        if (repositoryVersionManager != null) {
            if (!nativeVersionManagerClassName.equals(repositoryVersionManager.getClass().getName()))
                throw new NdRepositoryException("Change configuration failed. Non-BVS version manager is detected in the target repository");

            // Versioned now but no version manager in the new configuration: history is to be
            // dropped, so dropVersionHistory becomes true and sameSetting false.
            if (repositoryVersionManagerConfig == null) {
                dropVersionHistory = true;
                sameSetting = false;
            }
        } else {
            // Versioning is being turned on; nothing needs dropping, but the setting differs.
            if (repositoryVersionManagerConfig != null)
                sameSetting = false;
        }

        // Without an authorization manager factory in the new configuration, the default manager's
        // class name is the one compared against.
        String repositoryAuthorizationManagerClassName = repository.getRepositoryAuthorizationManager().getClass().getName();
        String freshRepositoryAuthorizationManagerClassName = defaultAuthorizationManagerClassName;

        NdFactoryBase freshRepositoryAuthorizationManagerFactory = repositoryConfig.getRepositoryAuthorizationManagerFactory();

        if (freshRepositoryAuthorizationManagerFactory != null)
            freshRepositoryAuthorizationManagerClassName = freshRepositoryAuthorizationManagerFactory.getJavaName();

        // A different authorization manager class sets releaseVersionLocks and skips the
        // same-setting check, so processing continues even when versioning is unchanged. Only when
        // both the class and the versioning state match does it warn and return early, leaving
        // both flags false.
        if (!repositoryAuthorizationManagerClassName.equals(freshRepositoryAuthorizationManagerClassName)) {
            releaseVersionLocks = true;
        } else {
            if (sameSetting) {
                System.out.println("Warning: Same configuration has been provided. Nothing to change!");
                return;
            }
         }

        // With isCodeGen the prompt is skipped and only a notice is printed; otherwise the user
        // must confirm on standard input.
        if (dropVersionHistory) {
            if (isCodeGen) {
                System.out.println("Message: The existing version history in repository \"" + repository.getName() + "\" has been cleaned up.");
            } else {
                try {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(System.in));
                    System.out.print("Warning: This change will clean up the existing version history in repository \"" + repository.getName() + "\". \nDo you want to continue? (y/n):");
                    String resp = reader.readLine();

                    // An answer of y or yes in any case, or end of input (null), continues; any
                    // other answer prints a notice and ends the JVM with status -1 instead of
                    // throwing. Read failures are wrapped in NdRepositoryException.
                    if (!(resp == null || resp.equalsIgnoreCase("y") || resp.equalsIgnoreCase("yes"))) {
                         System.out.println("\nStopped. No configuration has been changed.");
                         System.exit(-1);
                    }
                } catch (Exception ee) {
                    throw new NdRepositoryException(ee);
                }
             }
        }
    }

    /**
     * Returns true only when the configuration names a version manager whose factory Java name is
     * not the native manager class; a configuration without a version manager yields false.
     */
    protected boolean hasNoneBlazeVersioning(NdRepositoryConfig configInfo) {
        NdRepositoryVersionManagerConfig versionManagerConfig = configInfo.getRepositoryVersionManagerConfig();

        if (versionManagerConfig != null) {
            String versionManagerClassName = ((NdFactoryBase) versionManagerConfig.getRepositoryVersionManagerFactory()).getJavaName();
            if (!nativeVersionManagerClassName.equals(versionManagerClassName))
                return true;
        }

        return false;
    }

    /**
     * Removes each "__Attic" directory, first at the repository root and then in every directory
     * below it, emptying each before removing it; opens a connection at the start and closes it at
     * the end.
     */
    protected void cleanVersionHistory(NdRepository repository) throws NdRepositoryException {
        repository.openConnection(1);
        NdRepositoryDirectory atticDirectory = (NdRepositoryDirectory)repository.lookupRepositoryEntry("__Attic");
        if (atticDirectory !=null) {
            removeAllItems(atticDirectory);
            repository.removeRepositoryDirectory(atticDirectory);
        }

        // The root is listed after its attic is removed, so the recursion does not visit the
        // removed directory.
        NdRepositoryEntry[] entries = repository.getRepositoryEntries();

        if (entries != null && entries.length > 0) {
            for (int i=0; i< entries.length; i++) {
                if (entries[i] instanceof NdRepositoryDirectory)
                    removeAtticDirectories((NdRepositoryDirectory)entries[i]);
            }
        }

        repository.closeConnection();
    }

    /**
     * Releases the checkouts under entry for userId and prints one row per result, with the path
     * in the first 60 columns followed by the time of printing, or N/A for a failed release.
     */
    protected void cancelCheckouts(NdRepositoryVersionManager versionManager, NdRepositoryEntry entry, String userId) throws NdRepositoryException {
        NdRepositoryVersionResultSet[] results = versionManager.releaseCheckedOutItems(entry, userId);
        if (results != null && results.length > 0) {
            System.out.println("\n\n\t\t\t\t\t Canceled checkout List ");
            System.out.println(separatorLine);

            // Header labels are inserted into the blank template at the same offsets as the rows
            // and then trimmed; rows keep their trailing padding.
            StringBuffer header = new StringBuffer(paddingTemplate);
            header.insert(0, "Entry Path & Name");
            header.insert(cancelDateColumn, "  Cancel checkout Date\\Time");
            System.out.println(header.toString().trim());
            System.out.println(separatorLine);

            for (int i=0; i<results.length; i++) {
                String[] repositoryEntryPath = results[i].getEntryPath();
                String entryPahtName = "";
                // Path segments are joined with "/", the last one without a trailing slash; e.g.
                // {"a","b","c"} gives a/b/c.
                for (int j=0; j<repositoryEntryPath.length-1; j++) {
                    entryPahtName += repositoryEntryPath[j] + "/";
                }
                entryPahtName += repositoryEntryPath[repositoryEntryPath.length-1];
                // The shown time is taken when the row is printed, not a time reported by the
                // version manager.
                String cancelCheckoutTime = new Date().toString();
                if (!results[i].isSuccessful()) {
                    cancelCheckoutTime = "N/A";
                }
                StringBuffer lineGenerator = new StringBuffer(paddingTemplate);

                // Paths longer than 60 characters keep their last 57 behind "...", so the time
                // column starts at 60; e.g. a 70-character path becomes "..." plus characters 13
                // to 69.
                if (entryPahtName.length() > cancelDateColumn)
                    entryPahtName = "..." + entryPahtName.substring(entryPahtName.length()-cancelDateColumn+3, entryPahtName.length());

                lineGenerator.insert(0, entryPahtName);
                lineGenerator.insert(cancelDateColumn, "  " + cancelCheckoutTime);
                System.out.println(lineGenerator.toString());
            }
        } else {
            System.out.println("\n*** No Checkeout has been canceled.");
        }
    }

    /**
     * Prints locked items under entry, either the single item or every locked item below a
     * directory, as a table of path, user id and lock time; a null or empty userId lists all
     * locks.
     */
    protected void listCheckedOutItemInfos(NdRepositoryVersionManager versionManager, NdRepositoryEntry entry, String userId)
        throws NdRepositoryException {

        Vector lockInfos = new Vector();

        // A failed lock lookup counts as not checked out. Only a locked item is listed; with a
        // filter it is listed only if it is locked by that user.
        if (entry instanceof NdRepositoryItem) {
            NdRepositoryVersionLockResultSet lockResult = null;
            try {
                lockResult = versionManager.getEntryLockInfo(entry);
            } catch (NdRepositoryException ex) {}

            if (lockResult == null) {
                System.out.println("\n*** No checked out item has been found.");
                return;
            } else {
                NdRepositoryEntryLockInfo lockInfo = lockResult.getLockInfo();
                if (!(lockInfo.isEntryLocked() && (userId == null || userId.length()<=0 || userId.equals(lockInfo.getUserId())))) {
                    System.out.println("\n*** No checked out item has been found.");
                    return;
                } else {
                    lockInfos.addElement(lockResult);
                }
            }
        } else {
            // Any entry that is not an item is treated as a directory and searched recursively.
            lockInfos = collectLockedEntries(versionManager, (NdRepositoryDirectory)entry, userId);
        }

        if (lockInfos.size() > 0) {
            System.out.println("\n\n\t\t\t\t\t Checked Out Entity List ");
            System.out.println(separatorLine);

            StringBuffer header = new StringBuffer(paddingTemplate);
            header.insert(0, "Entry Path & Name");
            header.insert(userIdColumn, "  User Id");
            // The lock time column is placed at the literal offset 75, while the user column uses
            // userIdColumn.
            header.insert(75, "  CheckedOut Date\\Time");
            System.out.println(header.toString().trim());
            System.out.println(separatorLine);

            for (int i=0; i<lockInfos.size(); i++) {
                NdRepositoryVersionLockResultSet lockResultSet = (NdRepositoryVersionLockResultSet)lockInfos.elementAt(i);
                String[] repositoryEntryPath = lockResultSet.getEntryPath();
                String entryPahtName = "";
                for (int j=0; j<repositoryEntryPath.length-1; j++) {
                    entryPahtName += repositoryEntryPath[j] + "/";
                }
                entryPahtName += repositoryEntryPath[repositoryEntryPath.length-1];
                String name = lockResultSet.getLockInfo().getUserId();
                // User ids longer than 12 characters keep their first 12 behind "...", so the cell
                // is at most 15 wide; 55 + 2 + 15 = 72 stays below the time column at 75, keeping
                // it aligned.
                if (name.length() > maxUserIdLength)
                    name = "..." +  name.substring(0, maxUserIdLength);
                String checkedOutTime = lockResultSet.getLockInfo().getLockTime().toString();
                StringBuffer lineGenerator = new StringBuffer(paddingTemplate);

                // Paths over 55 characters are cut to "..." plus their last 52, so the user id
                // column starts at 55.
                if (entryPahtName.length() > userIdColumn)
                    entryPahtName = "..." + entryPahtName.substring(entryPahtName.length()-userIdColumn+3, entryPahtName.length());

                lineGenerator.insert(0, entryPahtName);
                lineGenerator.insert(userIdColumn, "  " + name);
                lineGenerator.insert(75, "  " + checkedOutTime);
                System.out.println(lineGenerator.toString());
            }
        } else {
            System.out.println("\n*** No checked out item has been found.");
        }
    }

    /**
     * Collects lock results depth first in listing order, splicing each subdirectory's results in
     * where that subdirectory appears; items whose lookup fails or returns null are skipped, and
     * unlocked items are never added.
     */
    private Vector collectLockedEntries(NdRepositoryVersionManager versionManager, NdRepositoryDirectory repositoryDirectory, String userId)
        throws NdRepositoryException {

        Vector lockEntries = new Vector();

        NdRepositoryEntry[] entries = repositoryDirectory.getRepositoryEntries();

        if (entries != null && entries.length > 0) {
            for (int i=0; i<entries.length; i++) {
                if (entries[i] instanceof NdRepositoryItem) {
                    NdRepositoryVersionLockResultSet lockResult = null;
                    try {
                        lockResult = versionManager.getEntryLockInfo(entries[i]);
                    } catch (NdRepositoryException ex) {}

                    if (lockResult == null) {
                        continue;
                    } else {
                        NdRepositoryEntryLockInfo lockInfo = lockResult.getLockInfo();
                        if (lockInfo.isEntryLocked()) {
                            if (userId != null && userId.length()>0) {
                                if (userId.equals(lockInfo.getUserId()))
                                    lockEntries.addElement(lockResult);
                            } else {
                                lockEntries.addElement(lockResult);
                            }
                        }
                    }
                } else {
                    Vector subVector = collectLockedEntries(versionManager, (NdRepositoryDirectory)entries[i], userId);
                    if (subVector != null && subVector.size() > 0) {
                        for (int j=0; j<subVector.size(); j++)
                            lockEntries.addElement(subVector.elementAt(j));
                    }
                }
            }
        } else {
            return lockEntries;
        }

        return lockEntries;
    }

    /**
     * Same attic removal as cleanVersionHistory, applied to one directory and then recursively to
     * the subdirectories listed after the removal.
     */
    private void removeAtticDirectories(NdRepositoryDirectory repositoryDirectory) throws NdRepositoryException {
        NdRepositoryDirectory atticDirectory = (NdRepositoryDirectory)repositoryDirectory.lookupRepositoryEntry("__Attic");
        if (atticDirectory !=null) {
            removeAllItems(atticDirectory);
            repositoryDirectory.removeRepositoryDirectory(atticDirectory);
        }

        NdRepositoryEntry[] entries = repositoryDirectory.getRepositoryEntries();

        if (entries != null && entries.length > 0) {
            for (int i=0; i< entries.length; i++) {
                if (entries[i] instanceof NdRepositoryDirectory)
                    removeAtticDirectories((NdRepositoryDirectory)entries[i]);
            }
        }
    }

    /**
     * Every entry is cast to an item and removed, so the directory must hold only items.
     */
    private void removeAllItems(NdRepositoryDirectory repositoryDirectory) throws NdRepositoryException {
        NdRepositoryEntry[] entries = repositoryDirectory.getRepositoryEntries();

        if (entries == null || entries.length == 0)
            return;
        else {
            for (int i=0; i<entries.length; i++)
                repositoryDirectory.removeRepositoryItem((NdRepositoryItem)entries[i]);
        }
    }

    protected boolean isDropVersionHistory() {
        return dropVersionHistory;
    }

    protected boolean isReleaseVersionLocks() {
        return releaseVersionLocks;
    }

    /**
     * Set by validateConfigChanges and read back through the two accessors above.
     */
    private boolean dropVersionHistory = false;
    private boolean releaseVersionLocks = false;

    /**
     * Each row is built by inserting text into a copy of this blank template at fixed offsets, so
     * the template sets the minimum row width.
     */
    private String separatorLine = "==========================================================================================================";
    private String paddingTemplate = "                                                                                                 ";

    /**
     * Column starts for the tables; path cells are cut before insertion so they end before these
     * offsets.
     */
    private static final int cancelDateColumn = 60;
    private static final int userIdColumn = 55;
    private static final int maxUserIdLength = 12;

    /**
     * Attribute names read by getItemAttributes.
     */
    private static final String[] versionAttributeNames = {
        "innovatorName",
        "innovatorShortDesc",
        "innovatorItemType",
        "innovatorTemplateRef",
        "innovatorItemDeletedFlag",
        "innovatorItemCreationId" };

    /**
     * Class names used for comparison: the version manager on either side must be the first one,
     * and the authorization manager compared in validateConfigChanges defaults to the second.
     */
    private static final String nativeVersionManagerClassName = "com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager";
    private static final String defaultAuthorizationManagerClassName = "com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager";
}
