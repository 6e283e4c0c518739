/*
 * Helper base for repository administration tools that walks workspace and repository directory
 * trees. It collects lock infos of checked-out items and prints them as a fixed-column table,
 * releases checkouts, deletes "__Attic" directories that hold version history, rewrites item
 * content through a new content converter, and checks in whole trees to start versioning.
 * validateConfigChanges compares a workspace's current version manager, authorization manager and
 * content converter with a new config, sets the three flags read through the is... getters, and
 * loads the new converter. changeItemContentConverter depends on that call having stored both
 * converters first.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryItemContentConverter;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdVersioningRepositoryConnection;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.config.NdRepositoryAuthorizationManagerFactory;
import com.quarilix.repository.config.NdRepositoryConfig;
import com.quarilix.repository.config.NdRepositoryItemContentConverterFactory;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Vector;

class NdRepositoryUtilBase {

	protected final static String CKECKED_OUT_ENTRY_PATH_TAG = "com.quarilix.checkedout.entry.path";
	protected final static String CKECKED_OUT_USER_ID_TAG 	= "com.quarilix.checkedout.user.id";

	/**
	 * Compared by string equality with the runtime class name of the workspace's version manager
	 * and with the factory class name in a new config.
	 */
	private static final String nativeVersionManagerName = "com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager";
	/**
	 * Authorization manager class name assumed for a new config that has no authorization manager
	 * factory.
	 */
	private static final String defaultAuthorizationManagerName = "com.quarilix.repository.base.NdRepositoryDefaultAuthorizationManager";

	/**
	 * Column where the user id starts in the checked-out listing; paths longer than this are cut
	 * from the left so they end before it.
	 */
	private static final int userIdColumn = 55;
	/**
	 * User ids longer than this keep only their first 12 characters, with "..." put in front.
	 */
	private static final int userIdMaxLength = 12;
	/**
	 * Only attributes whose value is non-null are returned by getItemAttributes.
	 */
	private static final String itemAttributeNames[] = { "innovatorName", // 0
			"innovatorShortDesc", // 1
			"innovatorItemType", // 2
			"innovatorTemplateRef", // 3
			"innovatorItemDeletedFlag", // 4
			"innovatorItemCreationId" // 5
	};

	private static final String separatorLine = "==========================================================================================================";
	/**
	 * Padding buffer for listing lines: texts are inserted into it at fixed indexes, and the
	 * blanks after each text keep the following insert index inside the buffer.
	 */
	private static final String blankLine = "                                                                                                 ";

	/**
	 * Set by validateConfigChanges when a native version manager is being removed by the new
	 * config.
	 */
	private boolean dropVersionHistory = false;
	/**
	 * Set by validateConfigChanges when the authorization manager class changes.
	 */
	private boolean releaseVersionLocks = false;
	private boolean contentConverterChanged = false;
	/**
	 * Converter of the workspace, captured in validateConfigChanges and put back on the repository
	 * after each item is rewritten.
	 */
	private NdRepositoryItemContentConverter currentContentConverter = null;
	/**
	 * Created by loadContentConverter; stays null when the new config has no converter factory.
	 */
	private NdRepositoryItemContentConverter newContentConverter = null;

	/**
	 * Depth-first gathers the lock infos of locked items under dir; a non-empty userId keeps only
	 * locks held by that user, while null or "" keeps all. Non-item entries are cast to
	 * directories. The result is an empty Vector, never null, when nothing is found.
	 */
	private Vector collectLockInfos(NdWorkspaceDirectory dir, String userId)
			throws NdRepositoryException {
		Vector lockInfos = new Vector();
		NdWorkspaceEntry[] entries = (NdWorkspaceEntry[]) dir
				.getRepositoryEntries();
		if (entries == null || entries.length <= 0)
			return lockInfos;

		for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof NdWorkspaceItem) {
				NdRepositoryEntryLockInfo lockInfo = null;
				// A failure to read one item's lock info is swallowed, so that item is skipped
				// instead of stopping the scan.
				try {
					lockInfo = entries[i].getEntryLockInfo();
				} catch (NdRepositoryException ex) {
				}
				if (lockInfo != null && lockInfo.isEntryLocked())
					if (userId != null && userId.length() > 0) {
						if (userId.equals(lockInfo.getUserId()))
							lockInfos.addElement(lockInfo);
					} else {
						lockInfos.addElement(lockInfo);
					}
			} else {
				Vector vlks = collectLockInfos((NdWorkspaceDirectory) entries[i], userId);
				if (vlks != null && vlks.size() > 0) {
					for (int j = 0; j < vlks.size(); j++) {
						lockInfos.addElement(vlks.elementAt(j));
					}
				}
			}
		}

		return lockInfos;
	}

	/**
	 * Empties and removes rdir's "__Attic" directory, found by name lookup rather than through the
	 * entry list, then repeats this in every subdirectory.
	 */
	private void removeAtticRecursively(NdRepositoryDirectory rdir)
			throws NdRepositoryException {
		NdRepositoryDirectory atticDir = (NdRepositoryDirectory) rdir
				.lookupRepositoryEntry("__Attic");
		if (atticDir != null) {
			// The attic is emptied before it is removed; removeAllItems casts each child to an
			// item, so an attic must hold only items.
			removeAllItems(atticDir);
			rdir.removeRepositoryDirectory(atticDir);
		}

		// look for sub directories
		NdRepositoryEntry[] entries = rdir.getRepositoryEntries();
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				if (!(entries[i] instanceof NdRepositoryDirectory))
					continue;
				removeAtticRecursively((NdRepositoryDirectory) entries[i]);
			}
		}
	}

	private void removeAllItems(NdRepositoryDirectory rdir)
			throws NdRepositoryException {
		NdRepositoryEntry[] entries = rdir.getRepositoryEntries();
		if (entries == null || entries.length <= 0)
			return;

		for (int i = 0; i < entries.length; i++) {
			NdRepositoryItem item = (NdRepositoryItem) entries[i];
			rdir.removeRepositoryItem(item);
		}
	}

	/**
	 * Loads the class by name and creates it through its no-argument constructor. Either failure
	 * becomes an NdRepositoryException with a localized message naming the class.
	 */
	private void loadContentConverter(String javaClassName)
			throws NdRepositoryException {
		Class converterClass = null;
		try {
			converterClass = Class.forName(javaClassName);
		} catch (Exception ex) {
			throw new NdRepositoryException(NdStrings.format(
					"CouldNotFindClass", javaClassName));
		}

		if (converterClass != null) {
			try {
				newContentConverter = (NdRepositoryItemContentConverter) converterClass
						.newInstance();
			} catch (Exception ex) {
				throw new NdRepositoryException(NdStrings.format(
						"CouldNotInstantiateClass", javaClassName));
			}
		}
	}

	/**
	 * The content is read as a string while the current converter is installed, then written back
	 * with the new converter swapped in, and the old one is restored. Reading must come before the
	 * swap, or the stored data would be decoded with the wrong converter.
	 */
	private void convertItemContent(NdRepository rep, NdRepositoryItem item)
			throws NdRepositoryException {
		String stringContent = item.getContent().getData();
		rep.setRepositoryItemContentConverter(newContentConverter);
		item.setContent(new NdRepositoryItemContent(stringContent));
		rep.setRepositoryItemContentConverter(currentContentConverter);
	}

	/**
	 * Rewrites every item below dir, recursing into subdirectories and also into dir's attic, so
	 * versioned copies get the new encoding too.
	 */
	private void convertDirectoryContent(NdRepository rep,
			NdRepositoryDirectory dir) throws NdRepositoryException {
		NdRepositoryEntry[] entries = dir.getRepositoryEntries();
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof NdRepositoryItem)
					convertItemContent(rep, (NdRepositoryItem) entries[i]);
				else
					convertDirectoryContent(rep,
							(NdRepositoryDirectory) entries[i]);
			}
		}

		NdRepositoryDirectory atticDir = (NdRepositoryDirectory) dir
				.lookupRepositoryEntry("__Attic");
		if (atticDir != null)
			convertDirectoryContent(rep, atticDir);
	}

	/**
	 * Post-order: subdirectories are initialized first, then all children of rdir, directories and
	 * items alike, are checked in together with a fixed message. getRepositoryEntries must not
	 * return null here.
	 */
	protected void initializeVersioning(NdWorkspaceDirectory rdir)
			throws NdRepositoryException {
		NdWorkspaceEntry[] childEntries = (NdWorkspaceEntry[]) rdir
				.getRepositoryEntries();

		Vector dirs = new Vector(childEntries.length);

		for (int i = 0; i < childEntries.length; i++) {
			if (childEntries[i] instanceof NdWorkspaceDirectory) {
				initializeVersioning((NdWorkspaceDirectory) childEntries[i]);
			} else {
				dirs.addElement(childEntries[i]);
			}
		}

		rdir.checkIn(childEntries, "Initializing Repository Versioning", false,
				false);
	}

	/**
	 * Reads the six named attributes of ritem and drops those without a value. Returns null rather
	 * than an empty array when none are left.
	 */
	protected NdRepositoryEntryAttribute[] getItemAttributes(
			NdRepositoryDirectory rdir, NdRepositoryItem ritem)
			throws NdRepositoryException {
		NdRepositoryEntryAttribute attbList[] = null;
		NdRepositoryEntryAttribute attbs[] = NdRepositorySupport
				.getRepositoryEntryAttributes(ritem, itemAttributeNames);

		Vector vas = new Vector();
		if (attbs != null && attbs.length > 0) {
			for (int i = 0; i < attbs.length; i++) {
				if (attbs[i].getAttbValue() != null)
					vas.addElement(attbs[i]);
			}

			if (vas.size() > 0) {
				attbList = new NdRepositoryEntryAttribute[vas.size()];
				vas.copyInto(attbList);
			}
		}

		return attbList;

	}

	/**
	 * Clears two flags, rejects unsupported version managers, decides per component whether the
	 * config changes it, loads the new converter, and in interactive mode asks for confirmation
	 * before a destructive change.
	 */
	protected void validateConfigChanges(NdWorkspace rsp,
			NdRepositoryConfig repConfig, boolean batchMode)
			throws NdRepositoryException {
		dropVersionHistory = false;
		releaseVersionLocks = false;

		boolean sameTypeVersionManager = true;
		boolean sameTypeAuthorizationManager = true;
		boolean sameTypeContentConverter = true;

		// A config that names any version manager other than the native one is refused outright.
		if (hasNoneBlazeVersioning(repConfig
				.getRepositoryVersionManagerConfig())) {
			throw new NdRepositoryException(
					NdStrings
							.get("ChangeConfigurationFailedNoVersionManager"));
		}

		// For a versioned workspace, a native manager with no manager in the new config means its
		// history must be dropped, and a non-native manager is refused. An unversioned workspace
		// gaining a manager counts only as a change.
		if (rsp.isVersioned()) {
			NdWorkspaceVersionManager wvm = rsp.getWorkspaceVersionManager();

			NdRepositoryVersionManagerConfig newVersionManagerConfig = repConfig
					.getRepositoryVersionManagerConfig();
			if (wvm != null) {
				String nvmName = wvm.getClass().getName();
				if (nativeVersionManagerName.equals(nvmName)) {
					if (newVersionManagerConfig == null) {
						dropVersionHistory = true;
						sameTypeVersionManager = false;
					}
				} else {
					throw new NdRepositoryException(
							NdStrings.get("ChangeConfigurationFailedNonBVSVersionManager"));
				}
			} else {
				if (newVersionManagerConfig != null) {
					sameTypeVersionManager = false;
				}
			}

		}

		// When the new config has no factory, the default manager name is used; any difference in
		// class names requires version locks to be released.
		String currentAuthenticationMgrName = rsp
				.getRepositoryAuthorizationManager().getClass().getName();
		String newAuthenticationMgrName = defaultAuthorizationManagerName;
		NdRepositoryAuthorizationManagerFactory newAMFactory = repConfig
				.getRepositoryAuthorizationManagerFactory();
		if (newAMFactory != null)
			newAuthenticationMgrName = newAMFactory.getJavaName();
		if (!currentAuthenticationMgrName.equals(newAuthenticationMgrName)) {
			releaseVersionLocks = true;
			sameTypeAuthorizationManager = false;
		}

		String currentConvertorName = null;
		String newConvertorName = null;
		currentContentConverter = rsp.getRepositoryItemContentConverter();
		if (currentContentConverter != null)
			currentConvertorName = currentContentConverter.getClass().getName();

		NdRepositoryItemContentConverterFactory newICFactory = repConfig
				.getRepositoryItemContentConverterFactory();
		if (newICFactory != null)
			newConvertorName = newICFactory.getJavaName();

		// A change is either two differing names or exactly one name present. For example, current
		// converter null and new factory naming a class means changed; both null means unchanged.
		if (currentConvertorName != null && newConvertorName != null) {
			if (!currentConvertorName.equals(newConvertorName)) {
				sameTypeContentConverter = false;
				contentConverterChanged = true;
			}
		} else if (currentConvertorName != null || newConvertorName != null) {
			sameTypeContentConverter = false;
			contentConverterChanged = true;
		}

		// Loading here makes a missing or non-instantiable converter class fail before any prompt
		// is shown.
		if (contentConverterChanged && (newConvertorName != null)) {
			loadContentConverter(newConvertorName);
		}

		// When all three components are unchanged, a warning is printed and no prompt follows.
		if (sameTypeVersionManager && sameTypeAuthorizationManager
				&& sameTypeContentConverter) {
			System.out.println(NdStrings.get("WarningSameConfiguration"));
			return;
		}

		// Batch mode only reports the loss; interactive mode asks, and a refusal ends the JVM
		// inside confirmContinue. I/O errors are wrapped in NdRepositoryException.
		if (dropVersionHistory) {
			if (batchMode) {
				System.out.println(NdStrings.format(
						"MessageVersionHistoryRemoved", rsp.getName()));
			} else {
				try {
					System.out.print(NdStrings.format(
							"WarningChangeWillDeleteVersionHistory", rsp
									.getName()));
					confirmContinue();
				} catch (Exception ex) {
					throw new NdRepositoryException(ex);
				}
			}

		}

		if (contentConverterChanged) {
			if (batchMode) {
				System.out.println(NdStrings
						.get("MessageContentConverterChanged"));
			} else {
				try {
					System.out.print(NdStrings
							.get("WarningOperationWillChangeContentConverter"));
					confirmContinue();
				} catch (Exception ex) {
					throw new NdRepositoryException(ex);
				}
			}

			if (newConvertorName != null) {
				loadContentConverter(newConvertorName);
			}
		}
	}

	/**
	 * Accepts the first letter of the localized "yes" or the whole word, ignoring case. With
	 * "yes", "Y" and "YES" continue, while "n" or an empty line exits with status -1. End of input
	 * (null) counts as continuing.
	 */
	private void confirmContinue() throws IOException {
		String yesStr = NdStrings.get("yes");
		String noStr = NdStrings.get("no");
		System.out.println(NdStrings.get("DoYouWantToContinue") + " (" + yesStr.charAt(0)
				+ "/" + noStr.charAt(0) + "):");
		String input = (new BufferedReader(new InputStreamReader(System.in)))
				.readLine();
		if (input != null && !input.equalsIgnoreCase(yesStr.substring(0, 1))
				&& !input.equalsIgnoreCase(yesStr)) {
			System.out.println("\n" + NdStrings.get("StoppedNoConfigurationChanged"));
			System.exit(-1);
		}
	}

	/**
	 * True only when a version manager config is given and its factory names a class other than
	 * the native manager; a null config gives false.
	 */
	protected boolean hasNoneBlazeVersioning(NdRepositoryVersionManagerConfig vmc) {
		if (vmc != null) {
			if (!nativeVersionManagerName.equals(vmc.getRepositoryVersionManagerFactory().getJavaName())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Removes version history by deleting the root "__Attic" and then every nested attic, inside
	 * one open repository connection.
	 */
	protected void cleanVersionHistory(NdRepository rep)
			throws NdRepositoryException {
		rep.openConnection(1);

		NdRepositoryDirectory atticDir = (NdRepositoryDirectory) rep
				.lookupRepositoryEntry("__Attic");
		if (atticDir != null) {
			removeAllItems(atticDir);
			rep.removeRepositoryDirectory(atticDir);
		}

		// look for sub directories
		NdRepositoryEntry[] entries = rep.getRepositoryEntries();
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				if (!(entries[i] instanceof NdRepositoryDirectory))
					continue;
				removeAtticRecursively((NdRepositoryDirectory) entries[i]);
			}
		}

		rep.closeConnection();
	}

	/**
	 * An item is released through a one-element location array; a directory is released through
	 * its single location with the boolean overload.
	 */
	protected void cancelCheckouts(NdRepositoryVersionSystemAdmin vsa,
			NdRepositoryEntry rentry, String userId,
			NdVersioningRepositoryConnection vrc) throws NdRepositoryException {
		if (rentry instanceof NdRepositoryItem) {
			vsa.releaseCheckedOutEntries(new NdLocation[] { NdRepositorySupport.getLocation(rentry) }, userId, vrc);
			return;
		}
		vsa.releaseCheckedOutEntries(NdRepositorySupport.getLocation(rentry),
				true, userId, vrc);
	}

	/**
	 * For an item, its lock is shown only if it is locked and, when userId is non-empty, held by
	 * that user; a directory delegates to collectLockInfos. Matches are printed as a table,
	 * otherwise a "not found" message is printed.
	 */
	protected void listCheckedOutItemInfos(NdWorkspaceEntry rentry,
			String userId) throws NdRepositoryException {
		Vector lks = new Vector();

		if (rentry instanceof NdRepositoryItem) {
			NdRepositoryEntryLockInfo lockInfo = null;
			try {
				lockInfo = rentry.getEntryLockInfo();
			} catch (NdRepositoryException ex) {
			}
			if (lockInfo == null || !lockInfo.isEntryLocked()) {
				System.out.println("\n*** "
						+ NdStrings.get("NoCheckedOutItemFound"));
				return;
			}

			if (userId != null
					&& userId.length() != 0
					&& (!lockInfo.isEntryLocked() || !userId
							.equals(lockInfo.getUserId()))) {
				System.out.println("\n*** "
						+ NdStrings.get("NoCheckedOutItemFound"));
				return;
			}

			lks.addElement(lockInfo);
		} else {
			lks = collectLockInfos((NdWorkspaceDirectory) rentry, userId);
		}

		if (lks.size() > 0) {
			System.out.println("\n\n\t\t\t\t\t "
					+ NdStrings.get("CheckedOutEntityList"));
			System.out.println(separatorLine);
			// Header texts are inserted at 0, at userIdColumn and at 75, the same columns used for
			// each data line below.
			StringBuffer header = new StringBuffer(blankLine);
			header.insert(0, NdStrings.get("EntryPathAndName"));
			header.insert(userIdColumn, "  " + NdStrings.get("UserId"));
			header.insert(75, "  " + NdStrings.get("CheckedOutDateTime"));
			System.out.println(header.toString().trim());
			System.out.println(separatorLine);
			for (int i = 0; i < lks.size(); i++) {
				NdRepositoryEntryLockInfo lockInfo = (NdRepositoryEntryLockInfo) lks
						.elementAt(i);
				String[] locationComponents = lockInfo.getLocation().getComponents();
				String partialPath = "";
				// Joins the location components with "/", so {"a","b","c"} becomes "a/b/c".
				for (int dirIndex = 0; dirIndex < locationComponents.length - 1; dirIndex++) {
					partialPath += locationComponents[dirIndex] + "/";
				}
				partialPath += locationComponents[locationComponents.length - 1];

				String checkedUserId = lockInfo.getUserId();
				// Example: "abcdefghijklmnop" (16 characters) becomes "...abcdefghijkl".
				if (checkedUserId.length() > userIdMaxLength) {
					checkedUserId = "..."
							+ checkedUserId
									.substring(0, userIdMaxLength);
				}

				String lockTime = lockInfo.getLockTime().toString();

				StringBuffer line = new StringBuffer(blankLine);
				// Paths over 55 characters keep their last 52 characters behind "..." to total 55.
				// For a 60-character path the offset is 60-52=8, so characters 8 to 59 are kept.
				int pp_offset = (partialPath.length() > userIdColumn) ? (partialPath
						.length() - (userIdColumn - 3))
						: 0;
				if (pp_offset > 0)
					partialPath = "..." + partialPath.substring(pp_offset, partialPath.length());
				line.insert(0, partialPath);
				line
						.insert(userIdColumn, "  " + checkedUserId);
				// The path fills at most columns 0 to 54, and the user text (at most 17
				// characters) fills at most columns 55 to 71, so index 75 falls in padding and the
				// date always starts at column 75.
				line.insert(75, "  " + lockTime);
				System.out.println(line.toString());
			}
		} else {
			System.out.println("\n*** "
					+ NdStrings.get("NoCheckedOutItemFound"));
		}
	}

	/**
	 * Rewrites every item in the repository with newContentConverter, including the root attic.
	 * validateConfigChanges must have run first so that both converter fields are set.
	 */
	protected void changeItemContentConverter(NdRepository rep)
			throws NdRepositoryException {
		NdRepositoryEntry[] entries = rep.getRepositoryEntries();
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				if (entries[i] instanceof NdRepositoryItem)
					convertItemContent(rep, (NdRepositoryItem) entries[i]);
				else
					convertDirectoryContent(rep, (NdRepositoryDirectory) entries[i]);
			}
		}

		NdRepositoryDirectory atticDir = (NdRepositoryDirectory) rep
				.lookupRepositoryEntry("__Attic");
		if (atticDir != null) {
			convertDirectoryContent(rep, atticDir);
		}
	}

	/**
	 * Read-only views of the flags computed by validateConfigChanges.
	 */
	protected boolean isDropVersionHistory() {
		return dropVersionHistory;
	}

	protected boolean isReleaseVersionLocks() {
		return releaseVersionLocks;
	}

	protected boolean isItemContentConverterChanged() {
		return contentConverterChanged;
	}

	/**
	 * Deletes everything under dir depth-first: items are removed directly, and each subdirectory
	 * is emptied before it is removed. The attic, reached by name lookup, is then emptied and
	 * removed too; dir itself stays.
	 */
	void removeAllEntries(NdRepositoryDirectory dir)
			throws NdRepositoryException {
		NdRepositoryEntry entries[] = dir.getRepositoryEntries();
		if (entries != null && entries.length > 0) {
			for (int i = 0; i < entries.length; i++) {
				NdRepositoryEntry childEntry = entries[i];
				if (childEntry instanceof NdRepositoryItem) {
					dir.removeRepositoryItem((NdRepositoryItem) childEntry);
				} else {
					removeAllEntries((NdRepositoryDirectory) childEntry);
					dir.removeRepositoryDirectory((NdRepositoryDirectory) childEntry);
				}
			}
		}

		NdRepositoryDirectory dirLamps = (NdRepositoryDirectory) dir
				.lookupRepositoryEntry("__Attic");
		if (dirLamps != null) {
			removeAllEntries(dirLamps);
			dir.removeRepositoryDirectory(dirLamps);
		}
	}
}
