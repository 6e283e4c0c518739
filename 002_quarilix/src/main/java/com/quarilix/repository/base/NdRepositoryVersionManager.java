package com.quarilix.repository.base;

import java.util.Hashtable;

public interface NdRepositoryVersionManager
{
	/**
	 * Indicates if entry is under version control or not.
	 * 
	 * @param entryFullPaths
	 *            String[] holding full paths of all entries to be checked.
	 * @return a boolean true if all entries are under version control, false
	 *         otherwise
	 * @throws NdRepositoryVersionException .
	 */
	public boolean isVersioned(String[] entryFullPaths)
			throws NdRepositoryVersionException;

	/**
	 * Puts resources under version control.
	 * 
	 * @param entry
	 *            table describing the resources to perform action on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet create(Hashtable entry)
			throws NdRepositoryVersionException;

	/**
	 * Removes entry from repository.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet delete(NdRepositoryItem entry)
			throws NdRepositoryVersionException;

	/**
	 * Checks out entry from repository.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 * @see NdRepositoryVersionManager#cancelCheckOut(NdRepositoryItem)
	 * @see NdRepositoryVersionManager#checkIn(NdRepositoryItem, String)
	 */

	public NdRepositoryVersionResultSet checkOut(NdRepositoryItem entry)
			throws NdRepositoryVersionException;

	/**
	 * Cancels check out operation and restores entry as of last version at
	 * checkout time.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 * @see NdRepositoryVersionManager#checkIn(NdRepositoryItem, String)
	 * @see NdRepositoryVersionManager#checkOut(NdRepositoryItem)
	 */
	public NdRepositoryVersionResultSet cancelCheckOut(NdRepositoryItem entry)
			throws NdRepositoryVersionException;

	/**
	 * Checks in entry into repository with comment that will be set on changes
	 * in repository server history view.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @param comment
	 *            Comment which will be logged along with changes on item.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 * @see NdRepositoryVersionManager#cancelCheckOut(NdRepositoryItem)
	 */
	public NdRepositoryVersionResultSet checkIn(NdRepositoryItem entry,
			String comment) throws NdRepositoryVersionException;

	/**
	 * Returns lock information for the specified resource(s)
	 * 
	 * @param ndRepositoryEntry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionLockResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionLockResultSet getEntryLockInfo(
			NdRepositoryEntry ndRepositoryEntry)
			throws NdRepositoryVersionException;

	/**
	 * Populates repository with entries along specified paths.
	 * 
	 * @param entry
	 *            table describing the entries to perform actions on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet populateRepository(Hashtable entry)
			throws NdRepositoryVersionException;

	/**
	 * Retrieves repository entry based on specified item and version number.
	 * 
	 * @param item
	 *            Repository item to perform actions on.
	 * @param versionInfo
	 *            Version of the item to retrieve.
	 * @return {@link NdRepositoryItem} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryItem getEntryByVersion(NdRepositoryItem item,
			String versionInfo) throws NdRepositoryVersionException;

	/**
	 * Retrieves integration specific history log for resource.
	 * 
	 * @param ndRepositoryEntry
	 *            - resource entry to perform action on.
	 * @return {@link NdRepositoryVersionHistoryResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionHistoryResultSet getHistory(
			NdRepositoryItem ndRepositoryEntry)
			throws NdRepositoryVersionException;

	/**
	 * Returns status information of multiple resources, both regular source
	 * files (not modules) and SIMs, represented in form of
	 * NdRepositoryVersionStatusResultSet object.
	 * 
	 * This method calls setVersionStatus() method of
	 * NdRepositoryVersionStatusResultSet with one of the following constants
	 * defined in NdRepositoryVersionStatusResultSet :
	 * 
	 * LOCALLY_CREATED_BY_THIS_USER - LOCALLY_CREATED_BY_ANOTHER_USER -
	 * LOCALLY_MODIFIED_BY_THIS_USER LOCALLY_MODIFIED_BY_ANOTHER_USER
	 * UP_TO_DATE IS_NOT_LOCAL NEEDS_UPDATE
	 * 
	 * setCheckoutStatus() method of NdRepositoryVersionStatusResultSet class
	 * with one of the following constants defined in
	 * NdRepositoryVersionStatusResultSet :
	 * 
	 * CHECKED_OUT_BY_THIS_USER - CHECKED_OUT_BY_THIS_USER_IN_ANOTHER_WORKSPACE -
	 * CHECKED_OUT_BY_ANOTHER_USER - NOT_CHECKED_OUT
	 * 
	 * setCurrentVersionId() method of NdRepositoryVersionStatusResultSet class
	 * with the current version ID.
	 * 
	 * setWorkingVersionId() method of NdRepositoryVersionStatusResultSet class
	 * with the working version ID.
	 * 
	 * setCheckedOutUserId() method of NdRepositoryVersionStatusResultSet class
	 * with the user id who checked out the file.
	 * 
	 * setCheckedOutTimestamp() method of NdRepositoryVersionStatusResultSet
	 * class with the time stamp when the file was checked out.
	 * 
	 * 
	 * @param ndRepositoryEntry
	 *            Repository directory to perform actions on.
	 * @param recursive
	 *            sets whether to go recursively or not
	 * @return NdRepositoryVersionStatusResultSet[]
	 * @throws NdRepositoryVersionException .
	 * @see NdRepositoryVersionStatusResultSet
	 */
	public NdRepositoryVersionStatusResultSet[] getStatusInfos(
			NdRepositoryDirectory ndRepositoryEntry, boolean recursive)
			throws NdRepositoryVersionException;

	/**
	 * Returns status information of the entry as a
	 * NdRepositoryVersionStatusResultSet object.
	 * 
	 * @param ndRepositoryEntry
	 *            Repository entry to perform actions on.
	 * @return NdRepositoryVersionStatusResultSet
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionStatusResultSet getStatusInfo(
			NdRepositoryItem ndRepositoryEntry)
			throws NdRepositoryVersionException;

	/**
	 * Returns outdated status information of multiple resources represented as
	 * an array of NdRepositoryVersionStatusResultSet objects.
	 * 
	 * @param ndRepositoryEntry
	 *            Repository entry to perform actions on.
	 * @param recursive
	 *            sets whether to go recursively or not
	 * @return NdRepositoryVersionStatusResultSet[]
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionStatusResultSet[] getOutdatedStatusInfos(
			NdRepositoryEntry ndRepositoryEntry, boolean recursive)
			throws NdRepositoryVersionException;

	/**
	 * Returns differences log of entry of latest version in repository to
	 * working version in checked out workspace.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet difference(NdRepositoryItem entry)
			throws NdRepositoryVersionException;

	/**
	 * Returns differences log of resources between originVersion of repository
	 * repository to working version in checked out workspace.
	 * 
	 * @param item
	 *            Repository entry to perform actions on.
	 * @param originVersion
	 *            Version of item in repository to compare with local version.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet difference(NdRepositoryItem item,
			String originVersion) throws NdRepositoryVersionException;

	/**
	 * Returns differences log of resources between two versions of repository
	 * item.
	 * 
	 * @param item
	 *            Repository entry to perform actions on.
	 * @param revision1
	 *            beginning of range.
	 * @param revision2
	 *            end of the range.
	 * @return {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet difference(NdRepositoryItem item,
			String revision1, String revision2)
			throws NdRepositoryVersionException;

	/**
	 * Gets the update from the latest version in the repository to working
	 * version.
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @param recursive
	 *            - whether update recursively or not
	 * @return An array of {@link NdRepositoryVersionResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionResultSet[] update(NdRepositoryEntry entry,
			boolean recursive) throws NdRepositoryVersionException;

	/**
	 * Returns label information for current working version of the item
	 * defined in NdRepositoryVersionLabelResultSet.
	 * 
	 * @param ndRepositoryEntry
	 *            Repository entry to perform actions on.
	 * @return {@link NdRepositoryVersionLabelResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionLabelResultSet getLabel(
			NdRepositoryItem ndRepositoryEntry)
			throws NdRepositoryVersionException;

	/**
	 * Assigns name label on current working version of repository entry.
	 * 
	 * @param item
	 *            Repository entry to perform actions on.
	 * @param labelName
	 *            Name of the label to set.
	 * @return {@link NdRepositoryVersionLabelResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem item,
			String labelName) throws NdRepositoryVersionException;

	/**
	 * Assigns name label and message on current working version of repository
	 * entry.
	 * 
	 * @param item
	 *            Repository entry to perform actions on.
	 * @param labelName
	 *            Name of the label to set.
	 * @param comment
	 *            Comment to log on label item.
	 * @return {@link NdRepositoryVersionLabelResultSet} .
	 * @throws NdRepositoryVersionException .
	 */
	public NdRepositoryVersionLabelResultSet setLabel(NdRepositoryItem item,
			String labelName, String comment)
			throws NdRepositoryVersionException;

	/**
	 * Deletes the assigned label from its working version
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @param labelName
	 *            Name of the label to remove from this item.
	 * 
	 * @return {@link NdRepositoryVersionLabelResultSet}
	 * @throws NdRepositoryVersionException
	 *             - throws whenever exception occurs during delete label
	 *             operation.
	 */
	public NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem entry,
			String labelName) throws NdRepositoryVersionException;

	/**
	 * Deletes the assigned label from its working version
	 * 
	 * @param entry
	 *            Repository entry to perform actions on.
	 * @param labelName
	 *            Name of the label to remove from this item.
	 * 
	 * @param comment
	 *            Comment associated with this operation.
	 * 
	 * @return {@link NdRepositoryVersionLabelResultSet}
	 * @throws NdRepositoryVersionException
	 *             - throws whenever exception occurs during delete label
	 *             operation.
	 */
	public NdRepositoryVersionLabelResultSet deleteLabel(NdRepositoryItem entry,
			String labelName, String comment)
			throws NdRepositoryVersionException;

	/**
	 * Restores the version on repository entry to another version.
	 * 
	 * @param item
	 *            Repository entry to perform actions on.
	 * @param versionInfo
	 *            Information of version on repository item to be restored to.
	 * 
	 * @return {@link NdRepositoryVersionResultSet}
	 * 
	 * @throws NdRepositoryVersionException
	 */
	public NdRepositoryVersionResultSet restore(NdRepositoryItem item,
			String versionInfo) throws NdRepositoryVersionException;

	/**
	 * Helper method that takes in entry passed and see what we can release.
	 * 
	 * @param entry
	 *            Entry to recurse and release.
	 * 
	 * @param comment
	 *            Comment to associate with this update.
	 * 
	 * @return An array of {@link NdRepositoryVersionResultSet}
	 * @throws NdRepositoryVersionException
	 */

	public NdRepositoryVersionResultSet[] releaseCheckedOutItems(
			NdRepositoryEntry entry, String comment)
			throws NdRepositoryVersionException;

	/**
	 * Tells us if connection to repository server was functional.
	 * 
	 * @return boolean.
	 * @throws NdRepositoryVersionException
	 *             .
	 */
	public boolean isScmServerConnected() throws NdRepositoryVersionException;

	/**
	 * Informs if private workspace is supported by integration.
	 * 
	 * @return boolean.
	 */
	public boolean isPrivateWorkspaceSupported();

	/**
	 * Localized comment used when entries are removed logically.
	 */

	public static final String DELETE_COMMENT = NdStrings
			.getString("DeleteComment");

}
