/*
 * Brings an already published target project up to date with its release source project. Both
 * projects are indexed into tables keyed by each entry's "guid" attribute, and the tables are
 * compared: missing entries are copied, changed ones are updated, and, when removeStale is set,
 * entries, directories and sub-projects with no source counterpart are removed or re-keyed. Item
 * contents are compared only after instance blocks that reference repository bookkeeping
 * attributes are stripped out. Sub-projects are handled either by folding their entries into the
 * parent index (flattened mode) or by running a nested copier of this class that shares the same
 * internal session data. copyProject drives the whole run and raises any errors gathered in the
 * session.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.engines.rules.RegExCompiler;
import com.quarilix.patterns.NdRegExOptions;
import com.quarilix.patterns.NdRegExSyntaxException;
import com.quarilix.patterns.NdRegularExpression;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryRuntimeException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdPromProjectCopier;
import com.quarilix.template.repository.NdPromProjectCopierSessionData;
import com.quarilix.template.repository.NdPromProjectReleaseManagerContext;
import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdPromReleaseSourceInfo;
import com.quarilix.template.repository.NdPromRulesProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAttributesSetter;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomMutableItem;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.config.NdPromProjectPublicationManagerConfig;
import com.quarilix.template.repository.config.NdRomServiceConfig;
import com.quarilix.template.repository.deploy.NdFilteredPromProjectExtractor;
import com.quarilix.template.repository.deploy.NdRomExtractorConfig;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;

public class NdPromProjectUpdateCopier extends NdAbstractPromProjectCopier {

	/**
	 * Attribute names whose referencing instance blocks are dropped before two item contents are
	 * compared; each one becomes one pattern in attributeMatchers.
	 */
	private static final String ignoredAttributeNames[] = {
			"Current Version", "Is Versioned", "Last Modified Date", "Last Modified User", "Repository Content Type", "Repository Subtype", "Repository Target", "Repository Type", "Source Reference", "Version Status", "Working Copy Version" };

	private static final String instanceEndPattern = "\\s*</instance.*";
	private static final String instanceStartPattern = "\\s*<instance.*";
	private static final String instanceRefPattern = "\\s*<instance.*ref.*=.*";

	private static final String anyPattern = ".*";

	/**
	 * Taken from the target project in initialize; initialize turns a failure to read these values
	 * into NdRomRuntimeException, so the constructors can throw it.
	 */
	private String projectName;
	/**
	 * Location of the target project's parent directory, or an empty location built from zero
	 * segments when there is no parent; getBaseLocation returns it, and updateSubProject passes it
	 * when a new sub-project is added.
	 */
	private NdLocation projectLocation;
	/**
	 * Created lazily by getEntryIndexer and reused for both the source index and the target index.
	 */
	private EntryIndexer entryIndexer;
	private boolean versionControlled;
	/**
	 * Stays false unless a subclass calls setRemoveStale; when false, syncEntry never looks up a
	 * target entry by storage name, and syncSubProjects and syncDirectories remove nothing.
	 */
	private boolean removeStale;

	/**
	 * One compiled pattern per name in ignoredAttributeNames, in the same order.
	 */
	private NdRegularExpression attributeMatchers[];

	private NdRegExOptions regExOptions;

	public NdPromProjectUpdateCopier(NdPromProjectReleaseManagerContext releaseManagerContext,
			NdPromProjectPublicationManagerConfig publicationManagerConfig,
			NdPromPublishedTargetContext publishedTargetContext) {
		super(releaseManagerContext, publicationManagerConfig, publishedTargetContext);
		initialize();
	}

	public NdPromProjectUpdateCopier(NdPromProjectReleaseManagerContext releaseManagerContext,
			NdPromProjectPublicationManagerConfig publicationManagerConfig,
			NdPromPublishedTargetContext publishedTargetContext, NdPromProjectCopierSessionData copierSessionData) {
		super(releaseManagerContext, publicationManagerConfig, publishedTargetContext);
		initialize();
		// Session data of another type is ignored here, so a nested copier only shares state when
		// it is given the internal session data.
		if (copierSessionData instanceof NdPromProjectCopierInternalSessionData)
			setInternalSessionData((NdPromProjectCopierInternalSessionData) copierSessionData);
	}

	private void initialize() {
		NdPromProject targetProject = getProject();
		try {
			projectName = targetProject.getDisplayName();
			projectLocation = resolveLocation();
			versionControlled = targetProject.getRomConnectionContext().isVersionControlledRepository();
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
		// The same options object is used for every pattern this class compiles.
		regExOptions = new NdRegExOptions(false, true);
		compileAttributePatterns();
	}

	private void compileAttributePatterns() {
		attributeMatchers = new NdRegularExpression[ignoredAttributeNames.length];
		for (int i = 0; i < ignoredAttributeNames.length; i++)
			try {
				// Example: the line `  <instance ref="Current Version" x="1">` matches the pattern
				// built for "Current Version" because the whole line has to match, with leading
				// spaces and trailing text covered by \s* and .*.
				attributeMatchers[i] = new NdRegularExpression("\\s*<instance.*ref.*=.*" + ignoredAttributeNames[i]
						+ anyPattern, regExOptions);
			} catch (NdRegExSyntaxException e) {
				throw new NdRomRuntimeException(e);
			}
	}

	private NdLocation resolveLocation() throws NdRomException {
		NdPromProject project = getProject();
		NdLocation location = NdLocationFactory.createLocation(new String[0], true);
		if (project.getParentDirectory() != null)
			location = project.getParentDirectory().getLocation();
		return location;
	}

	/**
	 * Returns true as soon as any one of the compiled patterns matches the whole line; an empty
	 * matcher array would give false.
	 */
	private boolean matchesIgnoredAttribute(String val) {
		boolean found = false;
		for (int i = 0; i < attributeMatchers.length; i++)
			if (attributeMatchers[i].exactMatch(val)) {
				found = true;
				break;
			}

		return found;
	}

	// Drops every instance block that references one of the ignored attributes, so that
	// content comparison is not affected by repository bookkeeping values.
	private String filterInstanceContent(String val) {
		// addLine is true while lines are kept; indentCount counts how many instance blocks are
		// open inside the block being skipped.
		boolean addLine = true;
		int indentCount = 0;
		BufferedReader br = new BufferedReader(new StringReader(val));
		RegExCompiler regExCompiler = new RegExCompiler();
		StringBuffer buf = new StringBuffer(2000);
		try {
			NdRegularExpression startExpr = regExCompiler.compile(instanceStartPattern, regExOptions);
			NdRegularExpression endExpr = regExCompiler.compile(instanceEndPattern, regExOptions);
			try {
				String line;
				// Trace: the lines `<instance ref="Version Status">`, `<v/>`, `</instance>` are
				// all dropped: the first sets indentCount to 1, the second leaves it unchanged,
				// the third lowers it to 0, and keeping resumes with the line after the closing
				// tag.
				for (line = br.readLine(); line != null; line = br.readLine())
					if (addLine) {
						// The matching line is itself an opening instance tag, so it counts as the
						// first level of nesting.
						if (matchesIgnoredAttribute(line)) {
							addLine = false;
							indentCount++;
						} else {
							buf.append(line);
							buf.append("\n");
						}
					} else {
						// Nested instance tags inside a skipped block raise and lower the count,
						// so skipping ends only at the closing tag that matches the first one.
						if (startExpr.exactMatch(line))
							indentCount++;
						else if (endExpr.exactMatch(line))
							indentCount--;
						if (indentCount == 0)
							addLine = true;
					}
			} catch (IOException e) {
				getInternalSessionData().addException(
						new NdRomException(NdStrings.getString("ErrorReadingContent"), e));
			}
		} catch (NdRegExSyntaxException re) {
			getInternalSessionData().addException(
					new NdRomException(NdStrings.getString("ErrorSettingUpContentParsing"), re));
		}
		return buf.toString();
	}

	/**
	 * Each side is filtered separately, and every kept line ends in "\n", so content that differs
	 * only in line endings or in dropped blocks counts as equal.
	 */
	private boolean sameFilteredContent(String s1, String s2) {
		return filterInstanceContent(s1).equals(filterInstanceContent(s2));
	}

	/**
	 * Directories are equal when their display names match and items when their filtered contents
	 * match; a null entry or a directory paired with an item gives false, which makes syncEntry
	 * update the target.
	 */
	private boolean entriesEqual(NdRomEntry e1, NdRomEntry e2) throws NdRomException {
		boolean equal = false;
		if ((e1 != null) && (e2 != null))
			if ((e1 instanceof NdRomDirectory) && (e2 instanceof NdRomDirectory))
				equal = e1.getDisplayName().equals(e2.getDisplayName());
			else if ((e1 instanceof NdRomItem) && (e2 instanceof NdRomItem))
				equal = sameFilteredContent(((NdRomItem) e1).getContent(), ((NdRomItem) e2).getContent());
		return equal;
	}

	/**
	 * The new directory is stored as a session attribute under its storage name and recorded with
	 * no prior data store, unlike updates, which pass an NdEntryDataStore.
	 */
	private NdRomMutableDirectory createTargetDirectory(NdRomMutableDirectory parentDir, String dirName,
			NdRomDirectory sourceDir) throws NdRomException {
		NdRomMutableDirectory newDir = (NdRomMutableDirectory) parentDir.createDirectory(dirName, true);
		newDir.setDisplayName(sourceDir.getDisplayName());
		NdPromReleaseTrackingUtil.markDirectoryReleased(sourceDir, newDir);
		getInternalSessionData().setAttribute(dirName, newDir);
		getInternalSessionData().recordEntry(null, newDir);
		return newDir;
	}

	/**
	 * Creates a top-level directory under the connection root, gives it the source directory's
	 * guid and puts it into targetEntries at once, so later entries with the same ancestor find it
	 * instead of creating it again; the project's directory list is changed and saved.
	 */
	private NdRomMutableDirectory createRootDirectory(String storageName, NdRomDirectory sourceDir,
			Hashtable targetEntries, String guid) throws NdRomException {
		NdPromProject project = getProject();
		NdRomMutableDirectory parentDir = (NdRomMutableDirectory) ((NdRomMutableDirectory) project
				.getRomConnectionContext().getRoot()).createDirectory(storageName, true);
		setGuid(parentDir, guid);
		targetEntries.put(guid, parentDir);
		parentDir.setDisplayName(sourceDir.getDisplayName());
		NdPromReleaseTrackingUtil.markDirectoryReleased(sourceDir, parentDir);
		getInternalSessionData().setAttribute(storageName, parentDir);
		getInternalSessionData().recordEntry(null, parentDir);
		project.addDirectory(parentDir.getLocation());
		project.save();
		return parentDir;
	}

	/**
	 * Finds or builds the target directory chain for a source entry's parent. It climbs the source
	 * parents, pushing each one whose guid is not yet a key in targetEntries, and stops at the
	 * first ancestor that is already mapped or that has no guid.
	 */
	private NdRomMutableDirectory resolveParentDirectory(NdRomEntry sourceEntry, Hashtable targetEntries)
			throws NdRomException {
		Stack parentStack = new Stack();
		NdRomDirectory parentDirectory = sourceEntry.getParentDirectory();
		String guid = getGuid(parentDirectory);
		NdRomMutableDirectory parentDir = null;
		if (guid != null)
			parentDir = (NdRomMutableDirectory) targetEntries.get(guid);
		// Trace: for source item A/B/x where A and B have guids but are not in targetEntries and
		// A's parent has none, B and then A are pushed and the loop stops with parentDir still
		// null.
		while ((parentDir == null) && (guid != null)) {
			parentStack.push(parentDirectory);
			parentDirectory = parentDirectory.getParentDirectory();
			guid = getGuid(parentDirectory);
			if (guid != null)
				parentDir = (NdRomMutableDirectory) targetEntries.get(guid);
		}

		// No mapped ancestor exists: the top of the stack is a top-level directory, looked up by
		// storage name in the project and created as a root directory if absent. An empty stack
		// means the immediate parent had no guid, so the project's ROM root is used.
		if (parentDir == null) {
			NdPromProject project = getProject();
			if (parentStack.empty() == false) {
				NdRomDirectory sourceDir = (NdRomDirectory) parentStack.pop();
				String storageName = sourceDir.getStorageName();
				NdLocation location = NdLocationFactory.createLocation(storageName);
				parentDir = (NdRomMutableDirectory) project.lookupEntry(location);
				if (parentDir == null) {
					parentDir = createRootDirectory(storageName, sourceDir, targetEntries, getGuid(sourceDir));
					copyEntryAttributes(sourceDir, parentDir);
				}
			} else {
				parentDir = (NdRomMutableDirectory) project.getRomRoot();
			}
		}

		// The remaining stack is popped from the top down, so each child directory is looked up or
		// created inside the one just resolved; in the trace, B is created inside A.
		while (parentStack.size() > 0) {
			NdRomDirectory sourceDir = (NdRomDirectory) parentStack.pop();
			String storageName = sourceDir.getStorageName();
			NdLocation location = NdLocationFactory.createLocation(storageName);
			NdRomMutableDirectory newParent = (NdRomMutableDirectory) parentDir.lookupEntry(location);
			if (newParent == null) {
				newParent = createTargetDirectory(parentDir, storageName, sourceDir);
				copyEntryAttributes(sourceDir, newParent);
			}
			parentDir = newParent;
		}

		return parentDir;
	}

	/**
	 * Finds, among the entries of targetParent, the one whose guid equals the guid of the source
	 * item's external parent; returns null when the source item has no such parent.
	 */
	private NdPromEntry findExternalParentEntry(NdRomItem entry, NdRomMutableDirectory targetParent)
			throws NdRomException {
		NdPromEntry sourceParentPromEntry = NdPromInstanceUtil.getParentOfExternalInstance((NdPromItem) entry);
		if (sourceParentPromEntry != null)
			return (NdPromEntry) findEntryByGuid(targetParent, getGuid(sourceParentPromEntry));
		else
			return null;
	}

	/**
	 * The container for an instance's external items is the sibling directory named "__Items
	 * for__" plus the parent entry's storage name; null when no parent entry is given or no such
	 * directory exists.
	 */
	private NdRomMutableDirectory findItemsContainer(NdRomEntry sourceParentEntry, NdRomMutableDirectory searchIn)
			throws NdRomException {
		NdRomMutableDirectory itemsContainer = null;
		if (sourceParentEntry != null)
			itemsContainer = (NdRomMutableDirectory) searchIn.lookupEntry(NdLocationFactory
					.createLocation((new StringBuffer()).append("__Items for__").append(sourceParentEntry.getStorageName())
							.toString()));
		return itemsContainer;
	}

	/**
	 * Linear scan that stops at the first entry with the given guid; entries without a guid never
	 * match, because the comparison is called on the given guid.
	 */
	private NdRomEntry findEntryByGuid(NdRomMutableDirectory searchIn, String guid) throws NdRomException {
		NdRomEntry ddEntries[] = searchIn.getEntries();
		NdRomEntry found = null;
		for (int i = 0; i < ddEntries.length && found == null; i++)
			if (guid.equals(getGuid(ddEntries[i])))
				found = ddEntries[i];

		return found;
	}

	/**
	 * The source directory for the new container is taken from the parent directory of the first
	 * external item, so nothing is created when the instance has no external items or that item
	 * has no parent directory.
	 */
	private void createItemsDirectory(NdPromInstance instance, NdRomMutableDirectory parentDir) throws NdRomException {
		NdPromItem items[] = NdPromInstanceUtil.getExternalInstanceItems(instance);
		NdRomDirectory sourceItemsDir = null;
		if ((items != null) && (items.length > 0))
			sourceItemsDir = items[0].getParentDirectory();
		if (sourceItemsDir == null)
			return;
		String containerStorageName = instance.getItem().getStorageName();
		String storageName = findUnusedName(parentDir, containerStorageName);
		// Example: if findUnusedName yields "Order", the new directory is "__Items for__Order",
		// and its containerInstanceStorageName attribute is "Order".
		String newItemsDirName = (new StringBuffer()).append("__Items for__").append(storageName).toString();
		NdRomMutableDirectory newItemsDir = createTargetDirectory(parentDir, newItemsDirName, sourceItemsDir);
		NdRepositoryEntryAttribute newAttrs[] = {
				new NdRepositoryEntryAttribute("containerInstanceStorageName", storageName),
				new NdRepositoryEntryAttribute("innovatorDisplayName", newItemsDirName) };
		((NdRomEntryAttributesSetter) newItemsDir).setEntryAttributes(newAttrs);
	}

	/**
	 * Compares the name findUnusedName returns for the item's storage name with that storage name
	 * itself; publishItem creates the items directory only when they differ.
	 */
	private boolean isContainedIn(NdRomItem sourceEntry, NdRomMutableDirectory targetParentDirectory)
			throws NdRomException {
		return findUnusedName(targetParentDirectory, sourceEntry.getStorageName()).equals(sourceEntry.getStorageName());
	}

	private boolean hasExternalSubInstance(NdRomItem sourceEntry) throws NdRomException {
		return (sourceEntry instanceof NdPromItem) && (((NdPromItem) sourceEntry).getItemContent() instanceof NdPromInstance)
				&& NdPromInstanceUtil.hasExternalSubInstance((NdPromInstance) ((NdPromItem) sourceEntry).getItemContent());
	}

	/**
	 * Publishes one item into the target. An item holding an instance with external sub-instances
	 * first gets its "__Items for__" container; an item that is itself an external sub-instance is
	 * placed in its parent instance's container, found one level up from targetParentDirectory.
	 */
	private NdRomItem publishItem(NdRomMutableDirectory targetParentDirectory, NdRomItem sourceEntry)
			throws NdRomException {
		NdRomItem publishedEntry = null;
		if (hasExternalSubInstance(sourceEntry) && (isContainedIn(sourceEntry, targetParentDirectory) == false))
			createItemsDirectory((NdPromInstance) ((NdPromItem) sourceEntry).getItemContent(), targetParentDirectory);
		NdRomMutableDirectory searchIn = targetParentDirectory;
		if (NdPromInstanceUtil.isEntryExternalSubInstance(sourceEntry)) {
			NdRomMutableDirectory parentDir = (NdRomMutableDirectory) targetParentDirectory.getParentDirectory();
			NdPromEntry sourceParent = findExternalParentEntry(sourceEntry, parentDir);
			searchIn = findItemsContainer(sourceParent, parentDir);
		}
		// When that container cannot be found, nothing is created and null is returned, so
		// copyEntry records no location mapping for the item.
		if (searchIn != null)
			publishedEntry = (NdRomItem) createItemWithProperties(searchIn, null, sourceEntry);
		return publishedEntry;
	}

	private NdRomItem copyItem(NdRomMutableDirectory targetParentDirectory, NdRomItem sourceEntry)
			throws NdRomException {
		NdRomItem newItem = null;
		// Logically deleted source items are never published and give null.
		if (sourceEntry.isLogicallyDeleted() == false)
			if (isProxiedPromInstance(sourceEntry)) {
				newItem = publishItem(targetParentDirectory,
						(NdRomItem) ((NdFilteredContentProxy) sourceEntry).getProxyTarget());
				getInternalSessionData().addItem(newItem);
			} else {
				newItem = publishItem(targetParentDirectory, sourceEntry);
			}
		return newItem;
	}

	/**
	 * Only items are copied here; directories give null, because resolveParentDirectory creates
	 * target directories on demand when an item needs them.
	 */
	private NdRomEntry copyEntry(NdRomEntry ddEntry, Hashtable targetEntries) throws NdRomException {
		NdRomEntry targetEntry = null;
		if (ddEntry instanceof NdRomItem) {
			NdRomMutableDirectory targetParentDirectory = resolveParentDirectory(ddEntry, targetEntries);
			targetEntry = copyItem(targetParentDirectory, (NdRomItem) ddEntry);
			if (targetEntry != null) {
				copyEntryAttributes(ddEntry, (NdRomEntryAttributesSetter) targetEntry);
				// copiedLocations maps each source location to the location of its published copy.
				copiedLocations.put(ddEntry.getLocation(), targetEntry.getLocation());
			}
		} else if (ddEntry instanceof NdRomDirectory)
			;
		return targetEntry;
	}

	private void copyEntryAndRefresh(NdRomEntry ddEntry, Hashtable targetEntries) throws NdRomException {
		NdRomEntry targetEntry = copyEntry(ddEntry, targetEntries);
		if (targetEntry != null)
			getInternalSessionData().recordEntry(null, targetEntry);
	}

	/**
	 * Overwrites the target entry's "guid" attribute; syncEntry and createRootDirectory use it to
	 * make a target entry match a source entry in later lookups.
	 */
	private void setGuid(NdRomEntry entry, String guid) throws NdRomException {
		NdRepositoryEntryAttribute attrs[] = { new NdRepositoryEntryAttribute("guid", guid) };
		((NdRomEntryAttributesSetter) entry).setEntryAttributes(attrs);
	}

	private void updateDirectory(NdRomDirectory sourceDir, NdRomMutableDirectory targetDir) throws NdRomException {
		// When the check-out fails the display name is left unchanged; the failure is already
		// recorded in the session by checkOutEntry.
		if (checkOutEntry(targetDir)) {
			// The data store is built before the name changes, so it is built from the directory
			// as it was before this update.
			NdEntryDataStore entryDataStore = new NdEntryDataStore(targetDir);
			targetDir.setDisplayName(sourceDir.getDisplayName());
			getInternalSessionData().recordEntry(entryDataStore, targetDir);
		}
	}

	private void updateItem(NdRomEntry sourceEntry, NdRomEntry targetEntry) throws NdRomException {
		NdRomDirectory parent = targetEntry.getParentDirectory();
		// Items whose parent directory is not mutable are left untouched.
		if ((parent instanceof NdRomMutableDirectory) == false)
			;
		else if (checkOutEntry(targetEntry)) {
			NdEntryDataStore entryDataStore = new NdEntryDataStore(targetEntry);
			// Content is copied only for a source item paired with a mutable target item; other
			// pairs are checked out but not changed or recorded.
			if ((sourceEntry instanceof NdRomItem) && (targetEntry instanceof NdRomMutableItem)) {
				NdRomItem sourceItem = (NdRomItem) sourceEntry;
				NdRomMutableItem targetItem = (NdRomMutableItem) targetEntry;
				// As in copyItem, a proxied source is unwrapped and the target is added to the
				// session's item list.
				if (isProxiedPromInstance(sourceItem)) {
					targetItem.setContent(((NdRomItem) ((NdFilteredContentProxy) sourceItem).getProxyTarget()).getContent());
					getInternalSessionData().addItem(targetItem);
				} else {
					targetItem.setContent(sourceItem.getContent());
				}
				getInternalSessionData().recordEntry(entryDataStore, targetEntry);
				copiedLocations.put(sourceItem.getLocation(), targetEntry.getLocation());
			}
		}
	}

	/**
	 * Runs in two passes over the source index: first every entry that is not an external
	 * sub-instance, then the external sub-instances. Publishing the parent instances first creates
	 * their "__Items for__" containers, which publishItem needs when it places the sub-instances.
	 */
	protected void syncEntries(Hashtable sourceEntries, Hashtable targetEntries) throws NdRomException {
		Enumeration e1 = sourceEntries.keys();
		while (e1.hasMoreElements()) {
			String guid = (String) e1.nextElement();
			NdRomEntry sourceEntry = (NdRomEntry) sourceEntries.get(guid);
			NdRomEntry targetEntry = (NdRomEntry) targetEntries.get(guid);
			if (NdPromInstanceUtil.isEntryExternalSubInstance(sourceEntry) == false)
				syncEntry(targetEntries, guid, sourceEntry, targetEntry);
		}
		e1 = sourceEntries.keys();
		while (e1.hasMoreElements()) {
			String guid = (String) e1.nextElement();
			NdRomEntry sourceEntry = (NdRomEntry) sourceEntries.get(guid);
			NdRomEntry targetEntry = (NdRomEntry) targetEntries.get(guid);
			if (NdPromInstanceUtil.isEntryExternalSubInstance(sourceEntry))
				syncEntry(targetEntries, guid, sourceEntry, targetEntry);
		}
	}

	/**
	 * Handles one guid. With no target under that guid and removeStale set, a target entry with
	 * the same storage name under the resolved parent is reused: an item is updated, while a
	 * directory is re-keyed to the source guid in both its attribute and targetEntries. Otherwise
	 * the source entry is copied, and an existing target that differs is updated.
	 */
	protected void syncEntry(Hashtable targetEntries, String guid, NdRomEntry sourceEntry, NdRomEntry targetEntry)
			throws NdRomException {
		if (targetEntry == null) {
			if (removeStale) {
				NdRomMutableDirectory parentDir = resolveParentDirectory(sourceEntry, targetEntries);
				targetEntry = parentDir.lookupEntry(NdLocationFactory.createLocation(sourceEntry.getStorageName()));
			}
			if (targetEntry != null) {
				if (targetEntry instanceof NdRomItem) {
					updateItem(sourceEntry, targetEntry);
				} else {
					// The directory leaves targetEntries under its old guid and comes back under
					// the source guid, so later parent lookups in resolveParentDirectory find it.
					targetEntries.remove(requireGuid(targetEntry));
					setGuid(targetEntry, guid);
					targetEntries.put(guid, targetEntry);
				}
			} else {
				copyEntryAndRefresh(sourceEntry, targetEntries);
			}
		} else if (!entriesEqual(sourceEntry, targetEntry)) {
			if (sourceEntry instanceof NdRomDirectory) {
				if (targetEntry instanceof NdRomMutableDirectory)
					updateDirectory((NdRomDirectory) sourceEntry, (NdRomMutableDirectory) targetEntry);
			} else {
				updateItem(sourceEntry, targetEntry);
			}
		}
	}

	/**
	 * Applies the credentials of targetProject's connection to the tracker and asks again for the
	 * source project; if it is still null, the earlier failure is thrown, wrapped in
	 * NdRomException when it is not one already.
	 */
	private NdPromProject resolveSourceProject(NdPromProject targetProject, NdPromReleaseSourceInfo releaseSourceInfo,
			Exception e) throws NdRomException {
		releaseSourceInfo.setSourceCredentialsFromConnection(targetProject.getRomConnectionContext());
		NdPromProject sourceProject = releaseSourceInfo.getSourceProject();
		if (sourceProject == null) {
			throw e instanceof NdRomException ? (NdRomException) e : new NdRomException(e);
		} else {
			return sourceProject;
		}
	}

	/**
	 * Reads the source project recorded for project2, retrying with project1's credentials if the
	 * first read throws, and compares its guid with project1's guid. requireGuid throws if either
	 * project has no guid.
	 */
	private boolean isSameSourceProject(NdPromProject project1, NdPromProject project2) throws NdRomException {
		NdPromReleaseSourceInfo srcInfo1 = new ReleaseSourceTracker(project2);
		NdPromProject srcProject1 = null;
		try {
			srcProject1 = srcInfo1.getSourceProject();
		} catch (NdRomException e) {
			srcProject1 = resolveSourceProject(project1, srcInfo1, e);
		} catch (NdRepositoryRuntimeException e) {
			srcProject1 = resolveSourceProject(project1, srcInfo1, e);
		}
		return requireGuid(project1).equals(requireGuid(srcProject1));
	}

	private boolean isSourceReferenceProperty(String attribName) {
		return attribName.indexOf("Source Reference") != -1;
	}

	/**
	 * The ordering matters: project attributes are copied and BOM merging is turned off before
	 * entries are synced, sub-projects and management properties come after, and merging is turned
	 * back on just before the final save.
	 */
	private void copyProjectContents() throws NdRomException {
		NdPromProject targetProject = getProject();
		// The target must record the release manager's project as its source, or the update stops
		// before anything is changed.
		if (!isSameSourceProject(getReleaseManagerContext().getProject(), targetProject))
			throw new NdRomException(NdStrings.getString("SourceTargetProjectMismatch"));
		NdPromProject sourceProject = getReleaseManagerContext().getProject();
		NdFilteredPromProjectExtractor extractor = createExtractor(getReleaseManagerContext());
		// When an extractor is configured, the filtered copy of the project is used as the source
		// for everything that follows.
		if (extractor != null)
			sourceProject = extractor.extractFilteredProject(getReleaseManagerContext().getProject());
		// checkOutEntry records an exception when the check-out fails, so throwIfCopyErrors then
		// throws and the run stops.
		if (isVersionControlled() && checkOutEntry(targetProject) == false)
			throwIfCopyErrors();
		// Project attributes are copied and BOM merging is disabled only when neither project is a
		// PromProjectFacade.
		if (!(targetProject instanceof PromProjectFacade) && !(sourceProject instanceof PromProjectFacade)) {
			((NdPromProjectImpl) targetProject)
					.updateProjectAttributes((StructuredProjectAttributes) ((NdPromRulesProject) sourceProject)
							.getProjectAttributes());
			((NdPromRulesProject) targetProject).disableBomMerging();
		}
		// Both indexes map guid to entry; in flattened mode they also hold the entries of
		// sub-projects that are neither released nor system templates.
		Hashtable sourceEntries = getEntryIndexer().indexProject(sourceProject);
		Hashtable targetEntries = getEntryIndexer().indexProject(targetProject);
		syncEntries(sourceEntries, targetEntries);
		syncSubProjects(targetProject, sourceProject);
		syncDirectories(targetProject, sourceProject);
		syncFilterLocation(targetEntries, targetProject, sourceProject);
		onEntriesSynced(sourceEntries, targetEntries);
		copyManagementProperties(sourceProject, targetProject);

		NdPromProject subProjects[] = sourceProject.getSubProjects();
		int subCount = subProjects != null ? subProjects.length : 0;
		// In flattened mode unreleased sub-projects were already synced through the index, so only
		// released ones are updated as separate sub-projects; otherwise every source sub-project
		// is updated.
		for (int i = 0; i < subCount; i++)
			if (isFlattened()) {
				if (isReleased(subProjects[i]))
					updateSubProject(subProjects[i], targetProject);
			} else {
				updateSubProject(subProjects[i], targetProject);
			}

		removeStaleSubProjects(targetProject, sourceProject);
		targetProject.save();
		String mgmtPropertyNames[] = sourceProject.getManagementPropertyNames();
		for (int i = 0; i < mgmtPropertyNames.length; i++) {
			String attribName = mgmtPropertyNames[i];
			String attribValue = sourceProject.getManagementPropertyValue(attribName);
			// Every management property except those whose name contains "Source Reference" is set
			// on the target, so the target's own source reference is not overwritten.
			if (!isSourceReferenceProperty(attribName))
				targetProject.setManagementPropertyValue(attribName, attribValue);
		}

		copiedLocations.put(sourceProject.getLocation(), targetProject.getLocation());
		// Instances are pruned only when this run has recorded at least one error.
		if (getInternalSessionData().getErrorCount() > 0)
			pruneInvalidInstances(targetProject);
		updateSubProjectReferences(sourceProject, targetProject);
		if (targetProject instanceof NdPromRulesProject)
			((NdPromRulesProject) targetProject).enableBomMerging();
		targetProject.save();
	}

	/**
	 * Sub-projects are matched by location string. A target sub-project that is not a system
	 * template is matched through the "locationVH" value of its release tracker, and a system
	 * template through its own location.
	 */
	private void syncSubProjects(NdPromProject targetProject, NdPromProject sourceProject) throws NdRomException {
		NdPromProject sourceSubProjects[] = sourceProject.getSubProjects();
		NdPromProject targetSubProjects[] = targetProject.getSubProjects();
		Hashtable sourceSubLocationTable = new Hashtable();
		for (int i = 0; i < sourceSubProjects.length; i++)
			sourceSubLocationTable
					.put(sourceSubProjects[i].getLocation().toString(), sourceSubProjects[i]);

		Hashtable targetSubLocationTable = new Hashtable();
		for (int i = 0; i < targetSubProjects.length; i++)
			targetSubLocationTable
					.put(targetSubProjects[i].getLocation().toString(), targetSubProjects[i]);

		for (int i = 0; i < targetSubProjects.length; i++) {
			NdPromProject targetSubProject = targetSubProjects[i];
			String locationStr = null;
			if (!isSystemTemplate(targetSubProject)) {
				try {
					NdPromReleaseSourceInfo infoTracker = new ReleaseSourceTracker(targetSubProject);
					locationStr = infoTracker.getProjectInfoValue("locationVH");
				} catch (NdRomException e) {
				}
			} else {
				locationStr = targetSubProject.getLocation().toString();
			}
			// With removeStale, an unmatched system template is removed as a sub-project and any
			// other unmatched sub-project is removed through removeDirectory.
			if (locationStr == null || sourceSubLocationTable.containsKey(locationStr) == false)
				if (removeStale)
					if (isSystemTemplate(targetSubProject))
						targetProject.removeSubProject(targetSubProject.getLocation());
					else
						targetProject.removeDirectory(targetSubProject.getLocation());
		}

		// Only system-template sub-projects are added here; other missing sub-projects are added
		// later through updateSubProject.
		for (int i = 0; i < sourceSubProjects.length; i++) {
			NdPromProject sourceSubProject = sourceSubProjects[i];
			NdLocation sourceSubLocation = sourceSubProject.getLocation();
			if (isSystemTemplate(sourceSubProject) && !targetSubLocationTable.containsKey(sourceSubLocation.toString()))
				targetProject.addSubProject(sourceSubLocation);
		}
	}

	/**
	 * Non-system directories are matched by guid and removed from the target when absent from the
	 * source and removeStale is set; system directories are matched by location and added when
	 * missing.
	 */
	private void syncDirectories(NdPromProject targetProject, NdPromProject sourceProject) throws NdRomException {
		NdPromDirectory sourceDirectories[] = sourceProject.getAllNonSystemDirectories();
		NdPromDirectory targetDirectories[] = targetProject.getDirectories();
		Hashtable sourceDirLocationTable = new Hashtable();
		for (int i = 0; i < sourceDirectories.length; i++)
			sourceDirLocationTable.put(getGuid(sourceDirectories[i]), sourceDirectories[i]);

		for (int i = 0; i < targetDirectories.length; i++) {
			NdPromDirectory targetDirectory = targetDirectories[i];
			if (!sourceDirLocationTable.containsKey(getGuid(targetDirectory)))
				if (removeStale)
					targetProject.removeDirectory(targetDirectory.getLocation());
		}

		// The target list is read again so that removals made above are reflected before system
		// directories are added.
		NdPromDirectory targetSystemDirectories[] = targetProject.getDirectories();
		NdPromDirectory allSourceDirectories[] = sourceProject.getDirectories();
		for (int i = 0; i < allSourceDirectories.length; i++) {
			NdPromDirectory sourceDirectory = allSourceDirectories[i];
			if (isSystemDirectory(sourceDirectory)
					&& !containsLocation(sourceDirectory.getLocation(), targetSystemDirectories))
				targetProject.addDirectory(sourceDirectory.getLocation());
		}
	}

	private boolean containsLocation(NdLocation sourceLocation, NdPromDirectory checkIn[]) {
		boolean found = false;
		for (int i = 0; i < checkIn.length; i++)
			if (sourceLocation.equals(checkIn[i].getLocation())) {
				found = true;
				break;
			}

		return found;
	}

	/**
	 * The filter location is mapped through the entry guid. A missing source filter, or one that
	 * cannot be found in the source, clears the target filter; a source entry with no target
	 * counterpart leaves the target filter as it was.
	 */
	private void syncFilterLocation(Hashtable targetEntries, NdPromProject targetProject,
			NdPromProject sourceProject) throws NdRomException {
		NdLocation sourceFilterLoc = sourceProject.getFilterLocation();
		if (sourceFilterLoc != null) {
			NdPromEntry pd = sourceProject.lookupEntryByAbsoluteLocation(sourceFilterLoc);
			if (pd != null) {
				NdPromEntry targetEntry = (NdPromEntry) targetEntries.get(getGuid(pd));
				if (targetEntry != null)
					targetProject.setFilterLocation(targetEntry.getLocation());
			} else {
				targetProject.setFilterLocation(null);
			}
		} else {
			targetProject.setFilterLocation(null);
		}
	}

	/**
	 * Only a version-controlled target can have locally created entries; otherwise the answer is
	 * false without reading the workspace status.
	 */
	private boolean isLocallyCreated(NdWorkspaceEntry wsEntry) throws NdRepositoryException {
		if (isVersionControlled() && NdRepositorySupport.isLocallyCreatedByThisUser(wsEntry.getStatusInfo()))
			return true;
		return false;
	}

	/**
	 * Returns the first sub-project of the first argument whose "locationVH" tracker value equals
	 * the second argument's location, or null when none matches. updateSubProject passes the
	 * target project first, so a target sub-project is found from a source sub-project's location.
	 */
	protected NdPromProject findSubProjectByLocation(NdPromProject sourceProject, NdPromProject targetSubProject)
			throws NdRomException {
		NdPromProject result = null;
		NdPromProject curSubProjects[] = sourceProject.getSubProjects();
		int subCount = curSubProjects != null ? curSubProjects.length : 0;
		for (int i = 0; i < subCount && result == null; i++) {
			NdPromProject sourceSubProject = curSubProjects[i];
			NdPromReleaseSourceInfo sourceInfoTracker = new ReleaseSourceTracker(sourceSubProject);
			String sourceLocationStr = sourceInfoTracker.getProjectInfoValue("locationVH");
			if (sourceLocationStr.equals(targetSubProject.getLocation().toString()))
				result = sourceSubProject;
		}

		return result;
	}

	private EntryIndexer getEntryIndexer() {
		if (entryIndexer == null)
			entryIndexer = new EntryIndexer(this);
		return entryIndexer;
	}

	/**
	 * Hook for subclasses, called after entries, sub-projects, directories and the filter location
	 * are synced and before management properties are copied; it does nothing here.
	 */
	protected void onEntriesSynced(Hashtable sourceEntries, Hashtable targetentries) throws NdRomException {
	}

	protected void setRemoveStale(boolean removeStale) {
		this.removeStale = removeStale;
	}

	/**
	 * Compares the target project's recorded "locationVH" value with each location in searchIn. A
	 * read failure is recorded in the session and the result is false.
	 */
	protected boolean containsSourceProject(NdPromProject searchIn[], NdPromProject targetProject) {
		boolean found = false;
		try {
			NdPromReleaseSourceInfo infoTracker = new ReleaseSourceTracker(targetProject);
			for (int i = 0; i < searchIn.length && !found; i++)
				if (infoTracker.getProjectInfoValue("locationVH").equals(searchIn[i].getLocation().toString()))
					found = true;

		} catch (NdRomException e) {
			getInternalSessionData().addException(e);
		}
		return found;
	}

	/**
	 * Removes each non-system-template target sub-project with no matching source sub-project,
	 * recording it with no new entry. Unlike the other sync steps, this does not check
	 * removeStale.
	 */
	protected void removeStaleSubProjects(NdPromProject targetProject, NdPromProject sourceProject)
			throws NdRomException {
		NdPromProject targetSubProjects[] = targetProject.getSubProjects();
		NdPromProject sourcePrProjects[] = sourceProject.getSubProjects();
		for (int i = 0; i < targetSubProjects.length; i++)
			if (!isSystemTemplate(targetSubProjects[i])) {
				boolean found = containsSourceProject(sourcePrProjects, targetSubProjects[i]);
				if (!found) {
					getInternalSessionData().recordEntry(new NdEntryDataStore(targetSubProjects[i]), null);
					targetProject.removeSubProject(targetSubProjects[i].getLocation());
				}
			}

	}

	/**
	 * Gives null for a null entry, for a missing attribute or for an attribute whose value is
	 * null; the first attribute returned is used.
	 */
	protected String getGuid(NdRomEntry entry) throws NdRomException {
		String guid = null;
		if (entry != null) {
			NdRepositoryEntryAttribute guidAttr[] = entry.getEntryAttributes(new String[] { "guid" });
			if (guidAttr.length > 0 && guidAttr[0].getAttbValue() != null)
				guid = guidAttr[0].getAttbValue();
		}
		return guid;
	}

	protected String requireGuid(NdRomEntry entry) throws NdRomException {
		String guid = getGuid(entry);
		if (guid == null)
			throw new NdRomException(NdStrings.getString("UnableToGetUniqueIDForEntry"));
		else
			return guid;
	}

	protected boolean isVersionControlled() {
		return versionControlled;
	}

	/**
	 * Versioned means the workspace tracks the location and the entry was not created locally by
	 * the current user.
	 */
	protected boolean isVersioned(NdRomEntry entry) throws NdRepositoryException {
		return entry.getWorkspace().getWorkspaceVersionManager().isVersioned(entry.getLocation(), true)
				&& !isLocallyCreated(entry.getWorkspaceEntry());
	}

	protected NdLocation getBaseLocation() {
		return projectLocation;
	}

	protected String getProjectName() {
		return projectName;
	}

	protected NdRomExtractorConfig createDefaultExtractorConfig() {
		NdRomExtractorConfig extractorConfig = null;
		NdRomServiceConfig mgrSvcConfig = getServiceConfig();
		// Null unless the service config is a publication manager config; the instanceof test also
		// covers a null config.
		if (mgrSvcConfig != null && (mgrSvcConfig instanceof NdPromProjectPublicationManagerConfig))
			extractorConfig = ((NdPromProjectPublicationManagerConfig) mgrSvcConfig).getRomExtractorConfig();
		return extractorConfig;
	}

	protected NdExistingTargetContext getExistingTargetContext() {
		return (NdExistingTargetContext) getPublishedTargetContext();
	}

	protected NdPromProject getProject() {
		return getExistingTargetContext().getProject();
	}

	/**
	 * Throws when the session holds any exception, including those recorded but not thrown during
	 * the run, such as failed check-outs or content reads.
	 */
	protected void throwIfCopyErrors() throws NdPromProjectCopyException {
		if (getSessionData().getExceptions().size() > 0)
			throw new NdPromProjectCopyException(getSessionData(), getProject());
		else
			return;
	}

	/**
	 * The nested copier shares this copier's internal session data, so recorded errors, tracked
	 * items and the attributes EntryIndexer uses to skip repeated visits are shared.
	 */
	protected NdPromProjectCopier createSubProjectCopier(NdPromProject targetSubProject,
			NdPromProjectReleaseManagerContext releaseManagerContext) {
		NdPromPublishedTargetContext publishTargetContext = NdPromPublishedTargetContextFactory
				.createExistingTargetContext(targetSubProject);
		publishTargetContext.copyProperties(getPublishedTargetContext());
		NdPromProjectPublicationManagerConfig publicationManagerConfig = (NdPromProjectPublicationManagerConfig) getServiceConfig();
		return new NdPromProjectUpdateCopier(releaseManagerContext, publicationManagerConfig, publishTargetContext,
				getInternalSessionData());
	}

	protected void copySubProject(NdPromProject targetSubProject, NdPromProject sourceSubProject)
			throws NdRomException {
		// Without a release manager context no sub-project copy is made.
		if (getReleaseManagerContext() != null) {
			NdPromProjectReleaseManagerContext ctx = NdPromProjectReleaseManagerContextFactory.newContext(sourceSubProject,
					getReleaseManagerContext());
			NdPromProjectCopier projectCopier = createSubProjectCopier(targetSubProject, ctx);
			projectCopier.copyProject();
		}
	}

	/**
	 * An existing target sub-project is updated in place by a nested copier; otherwise a new one
	 * is copied and added at a child location named after the source sub-project's storage name.
	 */
	protected void updateSubProject(NdPromProject sourceSubProject, NdPromProject targetProject)
			throws NdRomException {
		NdLocation targetSubLocation = createChildLocation(sourceSubProject.getStorageName());
		NdPromProject targetSubProject = findSubProjectByLocation(targetProject, sourceSubProject);
		if (targetSubProject != null) {
			copySubProject(targetSubProject, sourceSubProject);
			getInternalSessionData().recordEntry(new NdEntryDataStore(targetSubProject), targetSubProject);
		} else {
			NdPromProject newTargetProject = copyAndAddSubProject(targetProject, sourceSubProject, targetSubLocation,
					getBaseLocation(), targetProject.getRomConnectionContext());
			getInternalSessionData().recordEntry(null, newTargetProject);
		}
	}

	/**
	 * Returns true when no check-out is needed or it succeeds; on failure it records the error and
	 * returns false, and callers then skip their change.
	 */
	protected boolean checkOutEntry(NdRomEntry entry) throws NdRomException {
		boolean result = true;
		try {
			if (isVersionControlled()
					&& isVersioned(entry))
				entry.getWorkspaceEntry().checkOut();
		} catch (NdRepositoryException re) {
			getInternalSessionData().addException(
					new NdRomException(NdStrings.formatString("UnableToCheckoutTarget", entry.getDisplayName()), re));
			result = false;
		}
		return result;
	}

	protected void copyProjectEntries(NdPromProject targetProject, NdPromInstance sourceProjectAsInstance,
			NdPromProject sourceProject) throws NdRomException {
		NdPromReleaseTrackingUtil.markReleasedWithoutName(targetProject, sourceProjectAsInstance, sourceProject);
	}

	/**
	 * Order: session data is made ready, contents are synced, any recorded error is thrown, and
	 * only then is the release comment applied, the target saved and the release tracking items
	 * saved.
	 */
	public NdPromProject copyProject() throws NdRomException {
		ensureSessionData();
		copyProjectContents();
		throwIfCopyErrors();
		NdPromProject targetProject = getProject();
		applyReleaseComment(targetProject);
		targetProject.save();
		saveAllReleaseTrackingItems(targetProject);
		return targetProject;
	}

	/**
	 * Builds guid-to-entry tables by walking a project's directories and, in flattened mode, its
	 * sub-projects; a later entry with a guid already present replaces the earlier one.
	 */
	private static class EntryIndexer {

		private NdPromProjectUpdateCopier copier;

		public EntryIndexer(NdPromProjectUpdateCopier aCopier) {
			copier = aCopier;
		}

		/**
		 * Released sub-projects and system templates are skipped entirely. Each directory and
		 * sub-project is visited once per session, because a session attribute keyed by its
		 * location or string form is set after the visit and checked before it.
		 */
		private void collectProjectEntries(Hashtable entryTable, NdPromProject targetProject) throws NdRomException {
			if (!copier.isReleased(targetProject) && !copier.isSystemTemplate(targetProject)) {
				NdPromDirectory directories[] = targetProject.getDirectories();
				if (directories != null && directories.length > 0) {
					for (int j = 0; j < directories.length; j++) {
						String relativeSubLocation = directories[j].getLocation().toString();
						if (copier.getInternalSessionData().getAttribute(relativeSubLocation) == null) {
							collectDirectory(entryTable, directories[j]);
							copier.getInternalSessionData().setAttribute(relativeSubLocation, directories[j]);
						}
					}

				}
				NdPromProject subProjects[] = targetProject.getSubProjects();
				if (subProjects != null && subProjects.length > 0) {
					for (int i = 0; i < subProjects.length; i++) {
						String pathKey = subProjects[i].toString();
						if (copier.getInternalSessionData().getAttribute(pathKey) == null) {
							collectProjectEntries(entryTable, subProjects[i]);
							copier.getInternalSessionData().setAttribute(pathKey, subProjects[i]);
						}
					}

				}
			}
		}

		private void collectDirectory(Hashtable entryTable, NdRomDirectory targetSubDirectory) throws NdRomException {
			// The guid is required before the system check, so any directory without a guid stops
			// indexing with an exception, even one that would be skipped.
			String guid = copier.requireGuid(targetSubDirectory);
			// A system directory is neither indexed nor walked, so none of its entries reach the
			// table.
			if (!copier.isSystemDirectory(targetSubDirectory)) {
				entryTable.put(guid, targetSubDirectory);
				NdRomEntry subEntries[] = targetSubDirectory.getEntries();
				for (int i = 0; i < subEntries.length; i++)
					collectEntry(entryTable, subEntries[i]);
			}
		}

		private void collectItem(Hashtable entryTable, NdRomItem item) throws NdRomException {
			String guid = copier.requireGuid(item);
			entryTable.put(guid, item);
		}

		private void collectEntry(Hashtable entryTable, NdRomEntry curEntry) throws NdRomException {
			if (curEntry instanceof NdRomDirectory)
				collectDirectory(entryTable, (NdRomDirectory) curEntry);
			else if (curEntry instanceof NdRomItem)
				collectItem(entryTable, (NdRomItem) curEntry);
		}

		/**
		 * The project's own directories are always indexed; sub-projects are added only when the
		 * copier is flattened.
		 */
		public Hashtable indexProject(NdPromProject sourceProject) throws NdRomException {
			Hashtable entryTable = new Hashtable();
			NdPromDirectory directories[] = sourceProject.getDirectories();
			if (directories != null && directories.length > 0)
				for (int j = 0; j < directories.length; j++)
					collectDirectory(entryTable, directories[j]);

			if (copier.isFlattened()) {
				NdPromProject subProjects[] = sourceProject.getSubProjects();
				if (subProjects != null && subProjects.length > 0)
					for (int i = 0; i < subProjects.length; i++)
						collectProjectEntries(entryTable, subProjects[i]);

			}
			return entryTable;
		}
	}
}
