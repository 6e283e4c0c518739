package com.quarilix.rma;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdDefaultValueException;
import com.quarilix.template.engine.NdInstanceNotReferencedException;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.provider.NdPromProviderUtil;
import com.quarilix.template.repository.query.java.diff.NdPromDiffQueryUtil;
import com.quarilix.template.repository.util.NdPromProjectUtil;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdIOUtil;
import com.quarilix.web.NdHttpSession;
import com.quarilix.web.NdPageContext;
import java.util.Calendar;
import java.util.GregorianCalendar;

/**
 * Static helpers for the RMA pages. Per-view session state is kept under keys ending in the view
 * id, "viewA" or "viewB".
 */
public class NdGenericRMASupport implements NdRomSchemaConstants,
		NdRMAConstants {
	public static void saveInstanceFile(NdHttpSession session,
			String folderLocation, String fileName, String viewId,
			String checkinComment, String message, boolean saveInPlace)
			throws NdRMAException {
		NdPromProject currentProject = getCurrentProject(session);
		NdPromInstance instance = (NdPromInstance) session
				.getAttribute("com.quarilix.session.rootInstance" + viewId);
		if (currentProject == null || instance == null) {
			return;
		}
		// Taken only after the null checks, so every path that reaches the finally block holds the
		// lock.
		currentProject.acquireLock();
		try {
			// The session may have switched to another project while this thread waited for the
			// lock. Saving then would write into a project that is no longer current, so return
			// quietly. The finally block still releases the lock taken above.
			if (getCurrentProject(session) != currentProject) {
				return;
			}
			// Reverts any check-out this user holds on the view's current root before it is saved
			// or copied. This does nothing unless the repository is implicitly versioned.
			handleCancelCheckOut(session, (String) session
					.getAttribute("com.quarilix.session.rootInstanceName"
							+ viewId), viewId);
			NdLocation itemLocation = instance.getItem().getLocation();
			if (saveInPlace) {
				saveInstanceToProject(session, instance);
			} else {
				NdPromEntry propossibleReplacedEntryForDupName = lookupProjectEntryInFolder(
						currentProject, folderLocation, fileName, false);
				// An entry already holding the target name has its check-out cancelled before the
				// copy is made.
				if (propossibleReplacedEntryForDupName != null) {
					cancelCheckOutByLocation(session,
							propossibleReplacedEntryForDupName.getLocation()
									.toString(), viewId);
				}
				// itemLocation now names the copy, so the check-in below applies to the copy, not
				// the original.
				itemLocation = copyInstanceToDirectory(session, instance,
						folderLocation, fileName);
			}
			if (isImplicitlyVersionedRepository(session)) {
				NdPromEntry entry = lookupProjectEntry(session, itemLocation
						.toString());
				try {
					checkInEntry(entry, checkinComment, true);
					session
							.removeAttribute("com.quarilix.session.rootInstanceVersionHistory");
					// Checking the entry straight back out after the check-in leaves it checked
					// out to this user again. A failure at any of these steps skips the rest, but
					// the message below is still set.
					checkOutEntry(entry);
					setEntryInView(session, entry, viewId);
				} catch (NdRMAException e) {
					// check-in failures are ignored
				}
			}
			// Reached only when the session's project was unchanged.
			session.setAttribute("message", message);
		} finally {
			currentProject.releaseLock();
		}
	}

	/**
	 * Clears the per-view working state but keeps rootInstanceName, rootInstanceDisplayName and
	 * rootInstancePath, which the full variants also remove.
	 */
	public static void removeSessionAttributesForView(NdHttpSession session,
			String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstance" + viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceIsEditable"
				+ viewId);
		session.removeAttribute("com.quarilix.session.subInstanceVersion"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.subInstanceDisplayNames"
						+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultSet"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultItems"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryErrorNodes"
				+ viewId);
		session.removeAttribute("com.quarilix.session.fileChanged" + viewId);
		session.removeAttribute("filter_object" + viewId);

		// Navigation history is cleared only for viewB.
		if (viewId.equals("viewB")) {
			session.removeAttribute("history" + viewId);
			session.removeAttribute("currentHistoryIndex" + viewId);
		}

		try {
			NdPromProject project = getCurrentProject(session);
			if (project != null) {
				// Drop any filtered project set on the provider context
				NdPromProviderUtil.setFilteredPromProject(project
						.getTemplateManager().getProviderContext(), null);
			}
		} catch (NdRMAException e) {
			// no current project, nothing to reset
		}// end catch

	}

	/**
	 * The preserving variant plus the fileChanged flag. Neither variant removes filter_object,
	 * queryErrorNodes or the viewB history.
	 */
	public static void removeFullSessionAttributesForView(
			NdHttpSession session, String viewId) {
		removeFullSessionAttributesForViewPreservingFileChanged(session, viewId);
		session.removeAttribute("com.quarilix.session.fileChanged" + viewId);
	}

	/**
	 * Also clears the entity folder pickup attribute, which is not tied to a view.
	 */
	public static void removeFullSessionAttributesForViewPreservingFileChanged(
			NdHttpSession session, String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceName"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceDisplayName"
						+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstance" + viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceIsEditable"
				+ viewId);
		session.removeAttribute("com.quarilix.session.subInstanceVersion"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.subInstanceDisplayNames"
						+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultSet"
				+ viewId);
		session.removeAttribute("com.quarilix.session.queryResultItems"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstancePath"
				+ viewId);
		removeSessionAttributeForEntityFolderPickup(session);
	}

	public static void removeSessionNameAndHistoryAttributes(
			NdHttpSession session, String viewId) {
		session.removeAttribute("com.quarilix.session.currentDirectoryPath"
				+ viewId);
		session.removeAttribute("com.quarilix.session.rootInstanceName"
				+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceDisplayName"
						+ viewId);
		session
				.removeAttribute("com.quarilix.session.rootInstanceVersionHistory"
						+ viewId);
	}

	/**
	 * Covers both views. The last four keys already carry the view suffix in the literal.
	 */
	public static void removeFullSessionNameAndHistoryAttributes(
			NdHttpSession session) {
		removeSessionNameAndHistoryAttributes(session, "viewA");
		removeSessionNameAndHistoryAttributes(session, "viewB");
		session.removeAttribute("com.quarilix.session.isUnsavedQueryInstance");
		session.removeAttribute("com.quarilix.session.rootInstanceToOpenDisplayName");
		session.removeAttribute("com.quarilix.session.rootInstanceToOpenName");
		session.removeAttribute("com.quarilix.session.subInstanceEditableStates");
		session.removeAttribute("com.quarilix.session.rootFileChangedviewA");
		session.removeAttribute("com.quarilix.session.rootFileChangedviewB");
		session.removeAttribute("com.quarilix.session.rootInstanceVersionviewA");
		session.removeAttribute("com.quarilix.session.rootInstanceVersionviewB");
	}

	/**
	 * Clears sign-in, connection and project state shared by both views, then the archived query
	 * results.
	 */
	public static void removeSessionPathAndSigninAttributes(
			NdHttpSession session) {
		session.removeAttribute("com.quarilix.session.rootDirectoryPath");
		session.removeAttribute("com.quarilix.session.currentDirectoryPath");
		session.removeAttribute("com.quarilix.session.loginUser");
		session.removeAttribute("com.quarilix.session.loginTimestamp");
		session.removeAttribute("com.quarilix.session.excludedPaths");
		session.removeAttribute("com.quarilix.session.connectionContext");
		session.removeAttribute("com.quarilix.session.currentUIURL");
		session.removeAttribute("com.quarilix.session.previousUIURL");
		session.removeAttribute("com.quarilix.session.isExplicitlyVersioned");
		session.removeAttribute("com.quarilix.session.isImplicitlyVersioned");
		session.removeAttribute("com.quarilix.session.openReadOnly");
		session.removeAttribute("com.quarilix.session.currentProjectErrorListener");
		session.removeAttribute("com.quarilix.session.currentProject");
		session.removeAttribute("com.quarilix.session.credentialsProvider");
		session.removeAttribute("com.quarilix.session.filterManager");
		session.removeAttribute("isUserAuthenticated");
		clearProjectSessionState(session);
	}

	private static void clearProjectSessionState(NdHttpSession session) {
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchivedefault");
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchiveVerification");
		session
				.removeAttribute("com.quarilix.session.queryResultItemsArchiveComparison");
	}

	public static String localizedVersionText(String resourceKey) {
		return NdPromDiffQueryUtil.getLocalizedStringForVersionId(resourceKey);
	}

	public static String localizedText(String resourceKey) {
		return NdStrings.getString(resourceKey);
	}

	public static String localizedTextFormatted(String value, Object num) {
		return NdStrings.formatOne(value, num);
	}

	public static String localizedTextFormatted(String errorMessage,
			Object[] varargs) {
		return NdStrings.formatArgs(errorMessage, varargs);
	}

	// This method will convert a localized text to its escaped Unicode format.
	public static String localizedTextEscaped(String value) {
		return NdIOUtil.convertToEscapedUnicode(localizedText(value));
	}

	// Return the copyright notice for the current year, in the current
	// locale.
	public static String getCopyrightNotice() {
		// The year comes from the server's default time zone, so near New Year it can differ from
		// the user's year.
		Calendar now = new GregorianCalendar();
		return NdStrings.formatOne("CopyrightNotice",
				new Integer(now.get(Calendar.YEAR)).toString());
	}

	/**
	 * oneCancel is only handed to NdBaseObject.use; which entry is reverted does not depend on it.
	 */
	public static void handleCancelCheckOut(boolean oneCancel,
			NdHttpSession session, String viewId) throws NdRMAException {

		String rootInstanceName = (String) session
				.getAttribute("com.quarilix.session.rootInstanceName"
						+ viewId);
		NdBaseObject.use(oneCancel);
		handleCancelCheckOut(session, rootInstanceName, viewId);

	}

	public static void handleCancelCheckOut(NdHttpSession session,
			String rootInstanceName) throws NdRMAException {
		handleCancelCheckOut(session, rootInstanceName, "viewA");
	}

	/**
	 * Does nothing unless the name is non-blank, the repository is implicitly versioned, the entry
	 * exists and this user holds its check-out. Only then is the entry reverted and the view
	 * refreshed.
	 */
	public static void handleCancelCheckOut(NdHttpSession session,
			String rootInstanceName, String viewId) throws NdRMAException {
		if (NdRMAUtil.isNotBlank(rootInstanceName)
				&& isImplicitlyVersionedRepository(session)) {
			NdPromEntry theEntry = lookupProjectEntry(session,
					rootInstanceName);
			if (theEntry != null) {
				if (NdRepositorySupport
						.isCheckedOutByThisUser(getLockInfo(theEntry))) {
					revertEntry(theEntry);
					setEntryInView(session, theEntry, viewId);
				}
			}
		}
	}

	/**
	 * Same revert as handleCancelCheckOut, without updating any view. A null entry is ignored.
	 */
	private static void undoCheckOutIfHeldByUser(NdPromEntry entry)
			throws NdRMAException {

		if (entry != null) {
			if (NdRepositorySupport.isCheckedOutByThisUser(getLockInfo(entry))) {
				revertEntry(entry);
			}
		}
	}

	public static void refreshHistory(NdHttpSession session, String viewId)
			throws NdRMAException {
		if (isVersionControlledRepository(getConnectionContext(session))) {
			String rootInstanceName = (String) session
					.getAttribute("com.quarilix.session.rootInstanceName"
							+ viewId);
			if (rootInstanceName != null) {
				NdPromEntry theEntry = lookupProjectEntry(session,
						rootInstanceName);
				NdRepositoryVersionResultSet statusInfo = getStatusInfo(theEntry);
				// History is stored only for entries not locally created by any user, under a key
				// without the view suffix.
				if (!NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)
						&& !NdRepositorySupport
								.isLocallyCreatedByAnotherUser(statusInfo)) {
					session
							.setAttribute(
									"com.quarilix.session.rootInstanceVersionHistory",
									getHistory(theEntry));
				}
			}
		}
	}

	public static void createOrNameNewFile(NdPageContext pageContext,
			NdNewFileInfo info, String baseFileName) throws NdRMAException {

		NdHttpSession session = pageContext.getSession();
		NdPromProject project = getCurrentProject(session);
		// Same pattern as saveInstanceFile: take the lock, then confirm the session still points
		// at this project.
		project.acquireLock();
		try {
			if (getCurrentProject(session) != project) {
				return;
			}
			createNewFileItem(pageContext, info, baseFileName);
		} finally {
			project.releaseLock();
		}
	}

	/**
	 * With template, folder and file name all given, validates the name and, if it is valid,
	 * creates, saves and opens the file. With no file name, fills info with a unique suggested
	 * folder and name instead. Results go back through info rather than exceptions.
	 */
	private static void createNewFileItem(NdPageContext pageContext,
			NdNewFileInfo info, String baseFileName) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connectionContext = getConnectionContext(session);
		String rootURL = NdGenericRMASupport.getParameterValue(pageContext,
				"template");
		if (rootURL != null && info.folderPath != null && info.fileName != null) {
			// Illegal characters are checked first, then an existing entry of that name. The
			// generic "taken" message is refined for a directory, for a local creation by another
			// user, or for a logically deleted item. A local creation by this user keeps the
			// generic message.
			if (doesInternalNameContainIllegalCharacters(info.fileName)) {
				info.isNameInvalid = true;
				info.invalidNameErrorMessage = getInternalNameContainsIllegalCharactersErrorMessage(info.fileName);
			} else {
				NdPromEntry dup = lookupProjectEntryByDisplayPath(session,
						info.folderPath, info.fileName, false);

				if (dup != null) {
					info.isNameInvalid = true;
					info.invalidNameErrorMessage = NdStrings
							.getString("NameAlreadyTaken");

					if (dup instanceof NdRomDirectory) {
						info.invalidNameErrorMessage = NdStrings
								.getString("NameAlreadyTakenIsADirectory");
					} else if (isVersionControlledRepository(connectionContext)) {
						NdRepositoryVersionResultSet statusInfo = getStatusInfo(dup);

						if (!NdRepositorySupport
								.isLocallyCreatedByThisUser(statusInfo)) {
							if (NdRepositorySupport
									.isLocallyCreatedByAnotherUser(statusInfo)) {
								info.invalidNameErrorMessage = NdStrings
										.getString("NameAlreadyTakenByAnotherOwner");
							} else {
								try {
									if (((NdRomItem) dup)
											.isLogicallyDeleted()) {
										info.invalidNameErrorMessage = NdStrings
												.getString("NameAlreadyTakenIsLogicallyDeleted");
									}
								} catch (NdRomException e) {
									throw new NdRMAException(e);
								}
							}
						}
					}
				}
			}

			// These mirror isNameInvalid and its message, so an illegal-character name is also
			// reported as taken.
			info.nameAlreadyTaken = info.isNameInvalid;
			info.nameAlreadyTakenMessage = info.invalidNameErrorMessage;

			if (!info.isNameInvalid) {
				NdPromInstance instance = null;

				// An NdDefaultValueException still carries an instantiation, and that is used as
				// the new instance. Other template errors abort the creation.
				try {
					instance = (NdPromInstance) loadTemplate(session, rootURL)
							.generateInstantiation(true, true);
				} catch (NdDefaultValueException e) {
					instance = (NdPromInstance) e.getInstantiationElement();
				} catch (NdTemplateException e) {
					throw new NdRMAException(e);
				}

				instance.setName(info.fileName);
				NdPromItem item;

				try {
					item = newItemFromInstance(instance,
							getCurrentProject(session));

					NdPromDirectory dir = (NdPromDirectory) lookupProjectEntry(
							session, info.folderPath);

					dir.addItem(item);
					loadItemIntoSession(session, item);
					// From here rootURL holds the new item's location rather than the template
					// URL, for the lookup and setRootInstance below.
					rootURL = item.getLocation().toString();
				} catch (NdRomException e) {
					throw new NdRMAException(e);
				}

				NdPromEntry theEntry;
				String rootInstanceDisplayName;

				try {
					rootInstanceDisplayName = NdPromProjectUtil
							.getDisplayPath(item);
				} catch (NdRomException e) {
					throw new NdRMAException(e);
				}

				if (isImplicitlyVersionedRepository(session)) {
					theEntry = lookupProjectEntry(session, rootURL);
					String checkinComment = NdGenericRMASupport
							.getParameterValue(pageContext,
									"CHECKIN_COMMENTS");

					// A missing comment parameter becomes an empty check-in comment.
					if (checkinComment == null) {
						checkinComment = "";
					}

					// A failed check-in is ignored, so the new file still opens. renameFile, by
					// contrast, lets check-in failures propagate.
					try {
						checkInEntry(theEntry, checkinComment, true);
					} catch (NdRMAException e) {
					}
				}

				// A newly created file always opens read-write in viewA.
				session.setAttribute("com.quarilix.session.openReadOnly", "read-write");
				setRootInstance(session, rootURL, rootInstanceDisplayName, "",
						"viewA");
				info.redirectToInstanceFrames = true;
			}
		}

		// Suggest a unique folder path and file name when none was given
		if (!info.redirectToInstanceFrames && info.fileName == null) {
			String currentPath = (String) session
					.getAttribute("com.quarilix.session.currentDirectoryPath");
			NdLocation forSubstitution;

			// At the repository root the suggestion goes into the first user folder. This requires
			// getUserFolders to return at least one folder.
			if (currentPath.compareTo((String) session
					.getAttribute("com.quarilix.session.rootDirectoryPath")) == 0) {
				forSubstitution = getUserFolders(session)[0].getLocation();
			} else {
				forSubstitution = NdLocationFactory
						.createLocation(currentPath);
			}

			try {
				// The counter is appended to the base name, starting at 1. A base ending in "Rule"
				// tries "Rule1", then "Rule2", and so on until a name is free, so a suggestion
				// always carries a number.
				String uniqueName = makeUniqueNameForSession(forSubstitution
						.appendExternalComponent(baseFileName).toString(), session);
				info.folderPath = getEntryFolderPath(uniqueName);
				info.fileName = getEntryShortName(uniqueName);
			} catch (NdRepositoryException e) {
				throw new NdRMAException(e);
			}
		}
	}

	/**
	 * Applies the same name checks as createNewFileItem, but throws with the message when the name
	 * is invalid. The path must name an item, since its entry is cast to NdPromItem.
	 */
	private static void renameFile(NdPageContext pageContext, String path,
			String newName) throws NdRMAException {
		NdHttpSession session = pageContext.getSession();
		NdRomConnectionContext connectionContext = getConnectionContext(session);
		NdNewFileInfo info = new NdNewFileInfo();

		info.folderPath = getEntryFolderPath(path);
		info.fileName = newName;

		if (doesInternalNameContainIllegalCharacters(info.fileName)) {
			info.isNameInvalid = true;
			info.invalidNameErrorMessage = getInternalNameContainsIllegalCharactersErrorMessage(info.fileName);
		} else {
			NdPromEntry dup = lookupProjectEntryByDisplayPath(session,
					info.folderPath, info.fileName, false);

			if (dup != null) {
				info.isNameInvalid = true;
				info.invalidNameErrorMessage = NdStrings
						.getString("NameAlreadyTaken");

				if (dup instanceof NdRomDirectory) {
					info.invalidNameErrorMessage = NdStrings
							.getString("NameAlreadyTakenIsADirectory");
				} else if (isVersionControlledRepository(connectionContext)) {
					NdRepositoryVersionResultSet statusInfo = getStatusInfo(dup);

					if (!NdRepositorySupport
							.isLocallyCreatedByThisUser(statusInfo)) {
						if (NdRepositorySupport
								.isLocallyCreatedByAnotherUser(statusInfo)) {
							info.invalidNameErrorMessage = NdStrings
									.getString("NameAlreadyTakenByAnotherOwner");
						} else {
							try {
								if (((NdRomItem) dup).isLogicallyDeleted()) {
									info.invalidNameErrorMessage = NdStrings
											.getString("NameAlreadyTakenIsLogicallyDeleted");
								}
							} catch (NdRomException e) {
								throw new NdRMAException(e);
							}
						}
					}
				}
			}
		}

		if (!info.isNameInvalid) {
			NdPromEntry theEntry = lookupProjectEntry(session, path);
			try {
				NdPromInstance itemContent = (NdPromInstance) ((NdPromItem) theEntry)
						.getItemContent();
				itemContent.setName(info.fileName);
				saveInstanceToProject(session, itemContent);
				if (isImplicitlyVersionedRepository(session)) {
					// Checked in with an empty comment; a failure here propagates.
					checkInEntry(theEntry, "", true);
				}
			} catch (NdRomException e) {
				throw new NdRMAException(e);
			}
		} else {
			throw new NdRMAException(info.invalidNameErrorMessage);
		}
	}

	private static NdPromItem newItemFromInstance(NdPromInstance instance,
			NdPromProject project) throws NdRomException {
		// Runs under the project lock. The schema element is chosen by the instance type, its
		// subtype and the target of the matching entity config.
		project.acquireLock();
		try {
			NdRomSchemaManager manager = project.getRomConnectionContext()
					.getSchemaManager();
			int instanceType = instance.getType();
			int instanceSubType = instance.getSubType();

			return manager.lookupSchemaElement(instanceType, instanceSubType,
					3, manager.lookupEntityConfig(instanceType, instanceSubType)
							.getTarget()).getItemFactory()
					.newItem(instance, project);
		} finally {
			project.releaseLock();
		}
	}

	private static String makeUniqueNameForSession(String base,
			NdHttpSession session) throws NdRMAException {
		return makeUniqueNameInProject(base, getCurrentProject(session));
	}

	private static String makeUniqueNameInProject(String base,
			NdPromProject project) throws NdRMAException {
		int i = 1;

		// No upper bound: the loop ends only when a candidate is absent from its folder.
		for (;;) {
			String candidate = NdLocationFactory.createLocation(base + i)
					.toString();
			String parent = getEntryFolderPath(candidate);
			String leaf = getEntryShortName(candidate);

			if (lookupProjectEntryInFolder(project, parent, leaf, true) == null) {
				return candidate;
			}
			i++;
		}
	}

	public static void setNewRootItem(String viewId,
			NdRepositoryInstantiationInfo instantiationInfo,
			String versionComment, NdHttpSession session, String overrideString)
			throws NdRMAException {
		String rootInstanceLocation = instantiationInfo.location.toString();
		String rootInstanceName = (String) session
				.getAttribute("com.quarilix.session.rootInstanceName"
						+ viewId);

		// A root replaced by one at the same location keeps its fileChanged flag. Any other root,
		// or no previous root, clears it.
		if (NdRMAUtil.isNotBlank(rootInstanceName)
				&& rootInstanceName.equals(rootInstanceLocation)) {
			// the same root is being replaced, keep its file-changed state
			removeFullSessionAttributesForViewPreservingFileChanged(session,
					viewId);
		} else {
			// a different root, clear everything for the view
			removeFullSessionAttributesForView(session, viewId);
		}
		removeSessionNameAndHistoryAttributes(session, viewId);
		// The view's attributes were cleared just above, but rootInstanceToOpenName is not among
		// them, so it still holds the path requested for opening.
		String filePathForInstanceSet = (String) session
				.getAttribute("com.quarilix.session.rootInstanceToOpenName");

		String newRootLocation = instantiationInfo.location.toString();

		try {
			setRoot(session, filePathForInstanceSet, rootInstanceLocation,
					newRootLocation, overrideString, viewId,
					(versionComment == null ? "" : versionComment));
		} catch (Exception e) {
			// Any failure other than NdInstanceNotReferencedException first reopens the file named
			// by rootInstanceToOpenName, passing it for all three locations with an empty override
			// and comment. The original exception is still thrown afterwards. If this fallback
			// call fails too, its own exception propagates instead.
			if (!(e instanceof NdInstanceNotReferencedException)) {
				setRoot(session, filePathForInstanceSet,
						filePathForInstanceSet, filePathForInstanceSet, "",
						viewId, "");
			}

			throw new NdRMAException(e);
		}
	}

};// end NdGenericRMASupport class
