package com.quarilix.repository.scm;

import com.quarilix.repository.base.NdContemporaryWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryFactory;
import com.quarilix.repository.base.NdRepositoryEntryFilter;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryNotSupportedException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionException;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionNameConflictException;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionScmConnectionException;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceItemLoadingContext;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategy;
import com.quarilix.repository.base.NdWorkspaceItemLoadingStrategyProvider;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.NdWorkspaceVersionManagerEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManagerListener;
import com.quarilix.repository.config.NdRepositoryVersionManagerConfig;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdSystemProperties;
import com.quarilix.util.logging.NdConsoleLogHandler;
import com.quarilix.util.logging.NdLogLevel;
import com.quarilix.util.logging.NdLogger;
import com.quarilix.util.logging.NdNamedLogManager;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.Vector;

public abstract class NdScmWorkspaceVersionManager implements NdWorkspaceVersionManager,
        NdWorkspaceItemLoadingStrategyProvider {

	private NdRepositoryEntryFactory entryFactory;
	private NdRepository repository;
	private Vector listeners;
	private ArrayList updatedLocations;
	private String repositoryPath;
	private String repositoryName;
	private String workspacePath;
	private File workspacePathFile;
	private boolean connected;
	private NdScmServerConnection connection;
	private String user;
	private boolean persistentConnectionEnabled;
	private String serverUrl;

	private boolean cancelCheckOutOnDelete;
	private NdWorkspaceItemLoadingStrategy loadingStrategy;

	private static boolean useAncestralHistories = true;

	private static final NdRepositoryVersionHistory[] noHistories = new NdRepositoryVersionHistory[0];

	private static NdLogger logger = NdNamedLogManager.getInstance().getLogger("SCMWorkspaceVersionManager");
	private static boolean tracingEnabled = false;

	// A workspace entry set describes a set of entries that have been analysed
	// in order to identify what should be sent as input to an SCM adapter. The
	// ordering of entries in such a set is based on the order of the original
	// input array. Entries themselves can be expanded to obtain a set of
	// resources for SCM operations. An entry has a corresponding resource for
	// the entry itself and, if necessary, an attributes file. These may be
	// expanded in directories.
	protected static class WorkspaceEntrySet {

		public Set pendingResources = new HashSet();
		private Map recordsByResource;
		private Map recordsByEntry;
		private ArrayList records;
		private boolean includeAttributes;
		private boolean folderMode;
		private boolean skipFolders;
		private boolean hasAdditions;
		private boolean hasDeletions;

		public WorkspaceEntrySet() {
			this(false, 10);
		}

		public WorkspaceEntrySet(boolean includeAttributes, int itemCount) {
			this.records = new ArrayList(itemCount);
			this.recordsByResource = new HashMap(itemCount);
			this.recordsByEntry = new HashMap(itemCount);
			this.includeAttributes = includeAttributes;
		}

		public void setFolderMode(boolean folderMode) {
			this.folderMode = folderMode;
		}

		public void setSkipFolders(boolean skipFolders) {
			this.skipFolders = skipFolders;
		}

		public void sortByDepth(boolean ascending) {
			Comparator comp = new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					EntrySetRecord record1 = (EntrySetRecord) obj1;
					EntrySetRecord record2 = (EntrySetRecord) obj2;

					int depth1;
					int depth2;
					// If a location cannot give its depth, the pair compares as equal.
					// Collections.sort is stable, so such records keep their input order.
					try {
						depth1 = record1.entry.getLocation().getComponentLength();
						depth2 = record2.entry.getLocation().getComponentLength();
					} catch (Exception e) {
						// ignore for now
						depth1 = 0;
						depth2 = 0;
					}
					return ascending ? depth1 - depth2 : depth2 - depth1;
				}
			};

			Collections.sort(records, comp);
		}

		public boolean hasMarkedForDeletion() {
			return hasDeletions;
		}

		public boolean hasMarkedForAddition() {
			return hasAdditions;
		}

		public List getResources() {
			return getFilteredResources(false, false, false);
		}

		public List getFilteredResources(boolean includeAdded, boolean includeDeleted, boolean skipUnchanged) {
			int itemCount = recordsByResource.size();
			ArrayList result = new ArrayList(itemCount);
			fillResources(result, includeAdded, includeDeleted, skipUnchanged);
			return result;
		}

		public void fillAllResources(List result) {
			fillResources(result, true, true, false);
		}

		public List getResourcesWithAdditions() {
			// First, remove any resources already in the list of pending
			// resources
			List result = getFilteredResources(false, false, false);
			// This empties pendingResources of anything already listed, so each resource appears
			// once. The filtered resources come first in record order, followed by the pending
			// ones in hash-set order.
			pendingResources.removeAll(result);

			result.addAll(pendingResources);
			return result;
		}

		public void fillResources(List result, boolean includeAdded, boolean includeDeleted, boolean skipUnchanged) {
			// The set drops repeats, so an entry given twice, or a resource shared by two records,
			// appears once. The result keeps the order of the records.
			Set current = new HashSet(records.size() * 2, 1);

			for (EntrySetRecord record : (ArrayList<EntrySetRecord>) records) {
				// A record can match only one of these tests, because addEntry never sets both
				// flags. With (false, false, true) no record passes.
				if ((record.addedLocally && !includeAdded) || (record.deletedLocally && !includeDeleted)
				        || (!record.addedLocally && !record.deletedLocally && skipUnchanged)) {
					continue;
				}

				// A directory adds its own resource only in folder mode. Outside folder mode it is
				// represented by its attributes resource alone, matching getResourceAt.
				if (record.isDirectory) {
					if (skipFolders) {
						continue;
					}

					if (folderMode && !current.contains(record.resource)) {
						result.add(record.resource);
						current.add(record.resource);
					}

					// In folder mode the directory's attributes resource is added only when
					// attributes are included. Outside folder mode it is always added, since it is
					// the only resource for the directory.
					if (!(!includeAttributes && folderMode) && !current.contains(record.attributesResource)) {
						result.add(record.attributesResource);
						current.add(record.attributesResource);
					}
				} else {
					if (!current.contains(record.resource)) {
						result.add(record.resource);
						current.add(record.resource);
					}

					if (includeAttributes && !current.contains(record.attributesResource)) {
						result.add(record.attributesResource);
						current.add(record.attributesResource);
					}
				}
			}
		}

		public EntrySetRecord[] getRecords() {
			return (EntrySetRecord[]) records.toArray(new EntrySetRecord[records.size()]);
		}

		public EntrySetRecord getRecord(int index) {
			return (EntrySetRecord) records.get(index);
		}

		public EntrySetRecord getRecordForEntry(NdRepositoryEntry entry) {
			return (EntrySetRecord) recordsByEntry.get(entry);
		}

		public Object getResourceAt(int index) {
			EntrySetRecord record = getRecord(index);
			if (null == record) {
				return null;
			}

			if (record.isDirectory) {
				if (folderMode) {
					return record.resource;
				}

				return record.attributesResource;
			}

			return record.resource;
		}

		public NdWorkspaceEntry getEntryForResource(Object resource) {
			// The resource must belong to this set; an unknown resource has no record to read.
			return ((EntrySetRecord) recordsByResource.get(resource)).entry;
		}

		public int indexOfResource(Object resource) {
			EntrySetRecord record = (EntrySetRecord) recordsByResource.get(resource);
			if (null != record) {
				return record.index;
			}

			return -1;
		}

		public void addPendingResources(List resources) {
			pendingResources.addAll(resources);
		}

		public void addPendingResource(Object resource) {
			pendingResources.add(resource);
		}

		public void addEntry(NdRepositoryEntry entry, Object resource, Object attributesResource, int index) {
			EntrySetRecord record = new EntrySetRecord();

			record.entry = (NdWorkspaceEntry) entry;
			record.resource = resource;
			record.attributesResource = attributesResource;
			record.index = index;
			record.isDirectory = entry instanceof NdRepositoryDirectory;
			records.add(record);
			recordsByResource.put(resource, record);
			recordsByEntry.put(entry, record);

			// The attributes resource maps to the same record as the entry.
			recordsByResource.put(attributesResource, record);

			// Deletion is checked first, so an entry marked both ways counts only as deleted.
			if (isEntryMarkedForDeletion(entry)) {
				hasDeletions = true;
				record.deletedLocally = true;
			} else if (isEntryMarkedForAddition(entry)) {
				hasAdditions = true;
				record.addedLocally = true;
			}
		}

		boolean isEntryMarkedForDeletion(NdRepositoryEntry entry) {
			return ((NdWorkspaceEntry) entry).isMarkedForDeletion();
		}

		boolean isEntryMarkedForAddition(NdRepositoryEntry entry) {
			// A failure to read the addition mark counts as not added, so the entry is handled as
			// unchanged.
			try {
				return ((NdWorkspaceEntry) entry).isMarkedForAddition();
			} catch (NdRepositoryException e) {
				return false;
			}
		}
	}

	/**
	 * One record per input entry. addedLocally and deletedLocally are never both true, and index
	 * is the entry's position in the input array.
	 */
	protected static class EntrySetRecord {

		public NdWorkspaceEntry entry;
		public Object resource;
		public Object attributesResource;
		public int index;
		public boolean addedLocally;
		public boolean deletedLocally;
		public boolean isDirectory;
	}

	static {
		if (NdSystemProperties.isDebugModeEnabled()) {
			NdLogLevel level = NdLogLevel.OFF;
			// Debug mode with no level property, or one that does not parse, leaves the logger off
			// while tracing stays enabled.
			String lvlName = NdSystemProperties.getSystemProperty("nd.debugLogLevel");
			if (lvlName != null) {
				try {
					level = NdLogLevel.parse(lvlName);
				} catch (Exception e) {
					// Ignore
				}
			}
			logger.setLevel(level);
			// The debug set-up below requires the logger's first handler to be an
			// NdConsoleLogHandler.
			tracingEnabled = true;

			// Debug behaviour changes output format and routing
			((NdConsoleLogHandler) logger.getHandlers()[0]).setStdOut(false);
			((NdConsoleLogHandler) logger.getHandlers()[0])
					.setFormat("{4,choice,0#|1#[{5}]} - {6}");
		} else {
			logger.setLevel(NdLogLevel.OFF);
		}

		String value = NdSystemProperties.getSystemProperty("nd.versionManager.ancestralHistory");
		// Boolean parsing makes only "true", in any case, enable ancestral histories. Any other
		// non-empty value disables them, and an absent or empty value leaves the default true.
		if (null != value && value.length() > 0) {
			useAncestralHistories = new Boolean(value).booleanValue();
		}
	}

	protected void initializeRepository(NdRepository repository)
	        throws NdRepositoryException {
		// The listener list is created here, so listeners can be added and events fired only after
		// this call.
		listeners = new Vector();
		this.repository = repository;
		workspacePath = initializeWorkspacePath(repository);

		if (workspacePath != null)
			workspacePathFile = new File(workspacePath);

		NdRepositoryVersionManagerConfig vconfig = repository.getRepositoryConfig()
		        .getRepositoryVersionManagerConfig();

		// A connection of another type is reported as a repository exception rather than a cast
		// error.
		try {
			connection = (NdScmServerConnection) vconfig
			        .getVersioningRepositoryConnection();
		} catch (ClassCastException cce) {

			throw new NdRepositoryException(NdStrings
			        .getString("NoScmServerConnection"));
		}

		initializeConnection(connection);
	}

	protected void initializeConnection(NdScmServerConnection scmConnection)
	        throws NdRepositoryException {
		repositoryName = scmConnection.getRepositoryName();
		user = scmConnection.getUser();
		serverUrl = scmConnection.getServerUrl();
		// This reads the repository field, so repository must be set before this is called.
		repositoryPath = initializeRepositoryPath(repository);
	}

	protected String initializeWorkspacePath(NdRepository repository)
	        throws NdRepositoryException {
		return NdScmSupport.getPhysicalWorkspacePath(repository);
	}

	protected String initializeRepositoryPath(NdRepository repository)
	        throws NdRepositoryException {
		return NdScmSupport.getRepositoryPath(repository);
	}

	private void collectDirectoryEntries(NdRepositoryDirectory dir, Vector entries)
	        throws NdRepositoryException {
		// Descendants are collected depth first, each directory before its own contents.
		NdRepositoryEntry[] kids = dir.getRepositoryEntries();

		for (int i = 0; i < kids.length; i++) {
			NdRepositoryEntry kid = kids[i];
			entries.addElement(kid);

			if (kid instanceof NdRepositoryDirectory)
				collectDirectoryEntries((NdRepositoryDirectory) kid, entries);
		}
	}

	protected void sendUpdateLocationNotifications(NdLocation location,
	        NdRepositoryEntry[] originalEntries,
	        HashMap originalFileDates) throws NdRepositoryException {
		// This location may correspond to a directory that has been added,
		// deleted, or modified. In any of these cases, it must be processed
		// recursively in order to do proper notification.
		NdRepositoryEntry entry = lookupEntry(location);

		if (entry instanceof NdRepositoryDirectory) {
			// This is a directory that has been updated. The directory itself
			// might have been added/deleted along with its entries.
			fireEvent(location, true, 1);
			if (entry instanceof NdWorkspaceDirectory) {
				NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) entry;

				// The cached children are dropped so that the walk below reads the contents as
				// they are after the update.
				workspaceDirectory.resetEntries();
			}

			// Create a list of descendant entries. This is necessary in order
			// to process each entry and determine if an update event
			// should be added or not. Also, at the end of the processing,
			// compare the two lists to see which entries were added/deleted.
			Vector entries = new Vector();
			collectDirectoryEntries((NdRepositoryDirectory) entry, entries);
			NdRepositoryEntry[] newEntries = new NdRepositoryEntry[entries.size()];
			entries.copyInto(newEntries);

			// The original entries by location; those left after the loop
			// below were deleted.
			HashMap addedEntries = new HashMap();
			// Despite the name, this map starts with every original entry by location. Entries
			// found again are removed, so what remains is what the update deleted.
			for (int i = 0; i < originalEntries.length; i++)
				addedEntries.put(NdRepositorySupport
				        .getLocation(originalEntries[i]), originalEntries[i]);

			for (int i = 0; i < newEntries.length; i++) {
				NdRepositoryEntry newEntry = newEntries[i];

				// An item counts as modified only if it had a recorded date and is now strictly
				// newer. Items that were locally created and versioned were refused before the
				// update and have no date.
				if (originalFileDates.containsKey(NdRepositorySupport
				        .getLocation(newEntry))) {
					// The entry was modified if it is newer than its
					// original date.
					if ((newEntry instanceof NdRepositoryItem)
					        && (((NdRepositoryItem) newEntry)
					        .getLastModified()
					        .after((Date) originalFileDates
					        .get(NdRepositorySupport.getLocation(newEntry)))))
						fireEvent(((NdWorkspaceEntry) newEntry).getLocation(),
						        false, 1);
				}

				if (addedEntries.containsKey(NdRepositorySupport.getLocation(newEntry)))
					// Remove this entry from this list since it was already
					// in the original list. The entries remaining in the
					// list are processed as deletions in the loop below.
					addedEntries
					        .remove(NdRepositorySupport.getLocation(newEntry));
				else {
					// Entry was added.
					trace("Notify add: " + newEntry.getName());
					fireEvent(NdRepositorySupport.getLocation(newEntry),
					        newEntry instanceof NdRepositoryDirectory,
					        2);
				}
			}

			// Directories among the leftovers are reported as deleted folders. The order of these
			// events follows the hash map.
			for (Object key : addedEntries.keySet()) {
				NdRepositoryEntry deletedEntry = (NdRepositoryEntry) addedEntries
				        .get(key);
				trace("Notify delete: " + deletedEntry.getName());
				fireEvent(NdRepositorySupport.getLocation(deletedEntry),
				        deletedEntry instanceof NdRepositoryDirectory,
				        3);
			}
		} else if (entry instanceof NdRepositoryItem) {
			if (originalFileDates.containsKey(NdRepositorySupport.getLocation(entry))
			        && ((NdRepositoryItem) entry).getLastModified()
			                .after((Date) originalFileDates.get(NdRepositorySupport.getLocation(entry))))
				fireEvent(location, false,
				        1);
		} else if (entry == null) {
			// With no entry at the location, an addition is reported only when no item dates were
			// recorded before the update.
			if (originalFileDates.isEmpty())
				fireEvent(location, false,
				        2);
		}
	}

	protected void sendNewItemNotifications(NdWorkspaceDirectory directory)
	        throws NdRepositoryException {
		NdRepositoryEntry[] entries = directory.getRepositoryEntries();
		for (int i = 0; i < entries.length; i++) {
			NdRepositoryEntry entry = entries[i];
			if (entry instanceof NdWorkspaceEntry) {
				// Fire an event if this entry is in the workspace.
				trace("Notify add: " + entry.getName());
				fireEvent(((NdWorkspaceEntry) entry).getLocation(),
				        (entry instanceof NdRepositoryDirectory),
				        2);
			}

			if (entry instanceof NdWorkspaceDirectory)
				// Call this routine recursively if necessary.
				sendNewItemNotifications((NdWorkspaceDirectory) entry);
		}
	}

	protected void sendUpdateNotifications(WorkspaceEntrySet updatedEntries)
	        throws NdRepositoryException {
		fireEventsForEntries(updatedEntries,
		        1);
	}

	protected void sendCancelCheckOutNotifications(WorkspaceEntrySet entries)
	        throws NdRepositoryException {
		fireEventsForEntries(entries,
		        1);
	}

	private void fireEventsForEntries(WorkspaceEntrySet entries, int eventType)
	        throws NdRepositoryException {
		EntrySetRecord[] records = entries.getRecords();
		for (int i = 0; i < records.length; i++) {
			fireEvent(records[i].entry.getLocation(), records[i].isDirectory,
			        eventType);
		}
	}

	public String getWorkspacePath() {
		return workspacePath;
	}

	public File getWorkspacePathFile() {
		return workspacePathFile;
	}

	public String getRepositoryPath() {
		return repositoryPath;
	}

	public String getRepositoryName() {
		return repositoryName;
	}

	public String getUser() {
		return user;
	}

	public String getServerUrl() {
		return serverUrl;
	}

	public boolean hasVersionedFolderSupport() {
		// Default for SCM is that folders are versioned.
		return true;
	}

	public boolean hasBaselineFolderSupport() {
		// Default for SCM is that folders are not baselined.
		return false;
	}

	public boolean hasAutoCheckoutParent() {
		// Default for SCM is that operations have no side effects on parent
		// folders.
		return false;
	}

	public void cancelCheckOut(NdRepositoryEntry[] entries) throws NdRepositoryException {
		trace("cancelCheckOut");

		cancelCheckOut(convertEntriesToSet(entries, true));
	}

	/**
	 * Cancel the check-out of an entry set.
	 * 
	 * @param entrySet An ordered set of entries to cancel.
	 * @throws NdRepositoryException If an error occurs.
	 */

	public void cancelCheckOut(WorkspaceEntrySet entrySet)
	        throws NdRepositoryException {
		if (hasBaselineFolderSupport()) {
			// Make sure that all deletions in the affected folders are part
			// of this set.
			ensureBaselineFolderIntegrity(entrySet);
		}

		// Deepest entries come first, so children are cancelled before their parents. The
		// integrity check runs before sorting, since it only adds pending resources.
		entrySet.sortByDepth(false);
		entrySet.setFolderMode(hasBaselineFolderSupport());
		cancelCheckOutInternal(entrySet.getFilteredResources(false, false, false));
		// Notifications are sent only after the adapter call succeeds.
		sendCancelCheckOutNotifications(entrySet);
	}

	protected abstract void cancelCheckOutInternal(List resources) throws NdRepositoryException;

	public void checkIn(NdRepositoryEntry[] entries, String comment)
	        throws NdRepositoryException {
		trace("checkIn");

		WorkspaceEntrySet entrySet = convertEntriesToSet(entries, true);

		try {
			checkIn(entrySet, comment);
		} catch (NdRepositoryException e) {
			if (e instanceof NdRepositoryVersionNameConflictException) {
				NdRepositoryEntry[] conflictingEntries = ((NdRepositoryVersionNameConflictException) e)
				        .getConflictingEntries();

				// Recovery runs only when the exception gave an empty array; a null array is
				// thrown again unchanged below. For each entry, its own location is tried first.
				// Otherwise the nearest ancestor named in the message is taken.
				if (conflictingEntries != null && conflictingEntries.length == 0) {
					// Recover the conflicting entries from the message text.
					String msg = e.getMessage();
					Vector recoveredConflictingEntries = new Vector();
					for (int i = 0; i < entries.length; i++) {
						NdLocation entryLoc = NdRepositorySupport
						        .getLocation(entries[i]);

						// The name is searched as repository name followed by location. A match at
						// position 0 of the message is not counted.
						if (msg.indexOf(getRepositoryName() + entryLoc.toString()) > 0) {
							recoveredConflictingEntries.addElement(entries[i]);
							continue;
						}

						NdRepositoryDirectory prnt = entries[i]
						        .getContainerDirectory();
						while (prnt != null) {
							NdLocation prntLoc = NdRepositorySupport.getLocation(prnt);
							if (msg.indexOf(getRepositoryName()
							        + prntLoc.toString()) > 0) {
								recoveredConflictingEntries.addElement(prnt);
								break;
							}

							prnt = prnt.getContainerDirectory();
						}
					}

					if (recoveredConflictingEntries.size() > 0) {
						conflictingEntries = new NdRepositoryEntry[recoveredConflictingEntries
						        .size()];
						recoveredConflictingEntries
						        .copyInto(conflictingEntries);
					}
				}

				// With nothing recovered, the original exception is thrown again as it is.
				if (conflictingEntries == null
				        || conflictingEntries.length <= 0)
					throw e;

				Vector resources = new Vector(conflictingEntries.length);

				// Each conflicting entry gives two resources, the entry and its attributes, in
				// that order.
				for (int i = 0; i < conflictingEntries.length; i++) {
					resources
					        .addElement(convertEntryToPhysicalResource(conflictingEntries[i]));
					resources
					        .addElement(convertAttributesToPhysicalResource(conflictingEntries[i]));
				}

				Object[] resourceArray = new Object[resources.size()];
				resources.copyInto(resourceArray);
				internalProcessNameConflictEntries(resourceArray);

				// The exception is thrown again with the recovered entries, so callers always get
				// a non-empty list on this path.
				throw new NdRepositoryVersionNameConflictException(
				        e.getMessage(), conflictingEntries);
			}
			throw e;
		}

		// The loading strategy is dropped after a check-in, so the next getLoadingStrategy call
		// builds a new one.
		loadingStrategy = null;
	}

	protected void internalProcessNameConflictEntries(Object[] resources)
	        throws NdRepositoryException {
	}

	/**
	 * Merge the check-in of an entry set.
	 * 
	 * @param entrySet An ordered set of entries to check in. The order should be
	 *            based on the depth, starting with 0, of each entry.
	 * @param comment
	 * @throws NdRepositoryException If an error occurs.
	 */
	public void checkIn(WorkspaceEntrySet entrySet, String comment)
	        throws NdRepositoryException {
		// Resources to check in are newly added items, deleted items that
		// are still version controlled and modified items. Parent
		// directories of new items are put under version control first.
		if (hasBaselineFolderSupport()) {
			// Before trying to add anything, make sure that any deletions are
			// free of conflicts.
			ensureBaselineFolderIntegrity(entrySet);

			// In case we have any folders that are added, check them out for
			// use when adding the folder.
			if (!hasAutoCheckoutParent())
				ensureBaselineFoldersCheckedOut(entrySet, true);
		}

		// After this call, all parent directories have been added to SCM.
		ensureDirectoriesInSCM(entrySet, comment);

		if (hasBaselineFolderSupport() && !hasAutoCheckoutParent())
			// If parent folders of deleted items have been checked-in, make
			// sure they are checked out.
			ensureBaselineFoldersCheckedOut(entrySet, true);

		if (entrySet.hasMarkedForAddition()) {
			// Skip folders. Even if they are marked for addition, they have
			// already been added above to satisfy the directory structure.
			entrySet.setSkipFolders(true);
			// Filter (true, false, true) keeps only locally added records. Folders are left out
			// because ensureDirectoriesInSCM has already added them. Folder skipping is turned off
			// again straight away, since later filters must see folders.
			List resources = entrySet.getFilteredResources(true, false, true);
			entrySet.setSkipFolders(false);

			if (!resources.isEmpty()) {
				List existing = doVersionControlInternal(resources, comment);
				// Resources returned by the adapter join the pending set, so they are checked in
				// with the rest.
				entrySet.addPendingResources(existing);
			}
		}

		// Items which have been deleted must also be checked in.
		if (entrySet.hasMarkedForDeletion())
			entrySet.addPendingResources(getRemovedVersionControlledEntries(entrySet));

		// Folder mode must be set before the final list is built. The filtered part excludes added
		// and deleted records, so those reach checkInInternal only through the pending resources.
		entrySet.setFolderMode(hasVersionedFolderSupport());
		List resources = entrySet.getResourcesWithAdditions();

		// The adapter is never called with an empty list.
		if (resources.isEmpty())
			return;

		checkInInternal(resources, comment);
	}

	public ArrayList getDuplicateEntries() {
		return null;
	}

	protected abstract void checkInInternal(List resources, String action) throws NdRepositoryException;

	protected abstract List doVersionControlInternal(List resources, String action) throws NdRepositoryException;

	/**
	 * Finds removed and version controlled entries among the specified deleted
	 * entries.
	 * 
	 * @param deletedEntries An ordered set of removed entries in the workspace.
	 * @return A list of resources that need to be deleted in the SCM, or an empty
	 *         list if none.
	 * @throws NdRepositoryException If an error occurs.
	 */

	public List getRemovedVersionControlledEntries(
	        WorkspaceEntrySet deletedEntries) throws NdRepositoryException {
		// We use a hashset to speed up contains operation.
		EntrySetRecord[] records = deletedEntries.getRecords();
		HashSet scannedEntries = new HashSet(records.length, 1);

		// Collect the resources of the parent folders of deleted entries,
		// each parent only once.
		ArrayList resources = new ArrayList();
		// Only records deleted locally count, and each parent contributes its resource and
		// attributes only once.
		for (int i = 0; i < records.length; i++) {
			if (records[i].deletedLocally) {
				NdWorkspaceEntry prnt = (NdWorkspaceEntry) records[i].entry.getContainerDirectory();

				if (!scannedEntries.contains(prnt)) {
					scannedEntries.add(prnt);
					resources.add(convertEntryToPhysicalResource(prnt));
					resources.add(convertAttributesToPhysicalResource(prnt));
				}
			}
		}

		// Filter (false, true, true) gives the resources of the locally deleted records alone.
		return getRemovedVersionControlledEntries(resources, deletedEntries.getFilteredResources(false, true, true));
	}

	/**
	 * Finds removed and version controlled entries among the specified deleted
	 * entries.
	 * 
	 * @param modifiedResources
	 * @param unmodifiedResources
	 * @return A list of resources that need to be deleted in the SCM, or an empty
	 *         list if none.
	 * @throws NdRepositoryException If an error occurs.
	 */

	public List getRemovedVersionControlledEntries(List modifiedResources,
	        List unmodifiedResources) throws NdRepositoryException {
		// With baseline folders the deletion is sent by checking in the parent folders. Without
		// them the deleted resources themselves are sent.
		if (hasBaselineFolderSupport()) {
			// With baseline folders, the parent folders are checked in.
			return modifiedResources;
		}

		return unmodifiedResources;
	}

	protected abstract boolean isVersionedInternal(Object resource) throws NdRepositoryException;

	/**
	 * Indicates if the resource is checked out by the current user.
	 * 
	 * @param resource The resource to check.
	 * @return <code>true</code> if the resource is checked out by the current
	 *         user.
	 * @throws NdRepositoryException If an error occurs.
	 */

	protected abstract boolean isCheckedOutInternal(Object resource)
	        throws NdRepositoryException;

	public boolean isVersionControlledEntry(NdRepositoryEntry entry,
	        boolean attributes) throws NdRepositoryException {
		trace("isVersionControlled: " + entry.getName());

		Object resource;

		if (attributes) {
			resource = convertAttributesToPhysicalResource(entry);
		} else {
			resource = convertEntryToPhysicalResource(entry);
		}

		return isVersionedInternal(resource);
	}

	public void checkOut(NdRepositoryEntry[] entries) throws NdRepositoryException {
		trace("checkOut");

		checkOut(convertEntriesToSet(entries, true));
	}

	public void checkOut(WorkspaceEntrySet entrySet) throws NdRepositoryException {
		entrySet.setFolderMode(hasBaselineFolderSupport());
		checkOutInternal(entrySet.getFilteredResources(false, false, false));
	}

	protected abstract void checkOutInternal(List resources) throws NdRepositoryException;

	public void delete(NdRepositoryEntry[] entries) throws NdRepositoryException {
		trace("delete");

		delete(convertEntriesToSet(entries, true));
	}

	public void delete(WorkspaceEntrySet entrySet) throws NdRepositoryException {
		entrySet.setFolderMode(hasVersionedFolderSupport());
		List resources = entrySet.getFilteredResources(false, false, false);

		// Delete marked items.
		if (hasBaselineFolderSupport()) {
			// Parents are checked out here unless they will be checked out by the system and
			// check-outs are kept on delete.
			if (!(cancelCheckOutOnDelete && hasAutoCheckoutParent())) {
				// The parents of the deleted items must be checked out.
				// Otherwise, we will not be able to delete the items.
				ensureBaselineFoldersCheckedOut(entrySet, false);
			}

			// With cancelCheckOutOnDelete false, pending check-outs are cancelled before the
			// delete and listeners are told.
			if (!cancelCheckOutOnDelete) {
				cancelCheckOutInternal(resources);
				this.sendCancelCheckOutNotifications(entrySet);
			}
		}

		deleteInternal(resources);

		// In this class hasAutoCheckoutParent returns false, so this block runs only in subclasses
		// that return true.
		if (hasAutoCheckoutParent()) {
			EntrySetRecord[] records = entrySet.getRecords();

			HashSet scannedEntries = new HashSet(records.length, 1);

			// The system checks out parent folders automatically during a
			// delete. Verify this for each parent and check out its
			// attributes resource as well.
			for (int i = 0; i < records.length; i++) {
				NdWorkspaceEntry prnt = (NdWorkspaceEntry) records[i].entry.getContainerDirectory();

				if (scannedEntries.contains(prnt))
					continue;
				scannedEntries.add(prnt);

				// A parent that is still not checked out after the delete stops the operation with
				// an error naming the parent and the deleted entry.
				if (!isCheckedOutInternal(convertEntryToPhysicalResource(prnt))) {
					throw new NdRepositoryException(NdStrings.formatWithTwoArgs(
					        "ParentNotCheckedOut", prnt.getName(),
					        records[i].entry.getName()));
				}

				Object attResource = convertAttributesToPhysicalResource(prnt);

				// The parent's attributes resource is checked out separately when the system did
				// not do it.
				if (!isCheckedOutInternal(attResource)) {
					ArrayList attResources = new ArrayList();
					attResources.add(attResource);
					checkOutInternal(attResources);
				}

				if (NdRepositorySupport.getCheckedOutUserId(prnt) == null)
					// The parent was checked out by the system; notify it.
					fireEvent(prnt.getLocation(), true,
					        4);
			}
		}
	}

	protected abstract void deleteInternal(List resources) throws NdRepositoryException;

	public void cancelDelete(NdRepositoryEntry[] entries)
	        throws NdRepositoryException {
		trace("cancelDelete");

		cancelDelete(convertEntriesToSet(entries, true));
	}

	public void cancelDelete(WorkspaceEntrySet entrySet)
	        throws NdRepositoryException {
		entrySet.setFolderMode(hasBaselineFolderSupport());
		entrySet.sortByDepth(false);
		// This list is taken before the integrity check, so it holds only the set's own resources
		// and none of the parents added as pending.
		List resources = entrySet.getFilteredResources(false, false, false);

		// Cancel deletion of marked items.
		if (hasBaselineFolderSupport()) {
			// Make sure that all deletions in the affected folders are part
			// of this set.
			ensureBaselineFolderIntegrity(entrySet, true);
		}

		cancelDeleteInternal(resources);

		if (hasBaselineFolderSupport()) {
			// Cancel the check-out of the remaining pending resources.
			entrySet.sortByDepth(true);

			// After removing the set's own resources, what remains is the parent folders added as
			// pending. Their check-out is cancelled shallowest first.
			List otherResources = entrySet.getResourcesWithAdditions();
			otherResources.removeAll(resources);

			if (!otherResources.isEmpty())
				cancelCheckOutInternal(otherResources);
		}
	}

	protected abstract void cancelDeleteInternal(List resources) throws NdRepositoryException;

	public void deleteLabel(NdRepositoryEntry[] entries, String label)
	        throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "deleteLabel");
	}

	public String difference(NdRepositoryItem item, String versionName1,
	        String versionName2) throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "difference");
	}

	public NdRepositoryItem getItemByVersion(NdRepositoryItem item,
	        String versionName) throws NdRepositoryException {
		trace("getItemByVersion");

		return getItemByVersion(convertEntriesToSet(new NdRepositoryEntry[] { item },
		        false), versionName);
	}

	public NdRepositoryItem getItemByVersion(WorkspaceEntrySet entrySet,
	        String versionName) throws NdRepositoryException {
		EntrySetRecord[] records = entrySet.getRecords();

		if (!hasBaselineFolderSupport()) {
			// Nothing special is done here.
		}

		// Only the first record is used, so the set is expected to hold a single item. Both the
		// content and its attributes must exist in that version.
		String entryContent = getContentByVersionInternal(records[0].resource, versionName);
		String attsContent = getContentByVersionInternal(records[0].attributesResource, versionName);
		if (null == entryContent || null == attsContent)
			throw new NdRepositoryException(NdStrings.formatWithTwoArgs(
			        "VersionNotFound", versionName, records[0].entry.getName()));

		NdRepositoryEntryAttribute[] atts = NdRepositorySupport
		        .parseEntryAttributesFromContents(attsContent);
		// entryFactory must have been set through setRepositoryEntryFactory before this call.
		return entryFactory.newItem(NdRepositorySupport
		        .getLocation(records[0].entry), entryContent, atts);
	}

	/**
	 * Finds and returns a specified version of the specified resource.
	 * 
	 * @param resource The physical resource for which the versioned content
	 *            should be retrieved.
	 * @param version A string specifying the target version.
	 * @return A string with the contents of the entry specified, or null if there
	 *         are no matches.
	 * @throws NdRepositoryException If an error occurs.
	 */

	protected abstract String getContentByVersionInternal(Object resource,
	        String version) throws NdRepositoryException;

	/**
	 * Sets the repository entry factory.
	 * 
	 * @param factory an entry factory.
	 */

	public void setRepositoryEntryFactory(NdRepositoryEntryFactory factory) {
		this.entryFactory = factory;
	}

	public NdRepositoryEntryLockInfo[] getEntryLockInfos(NdRepositoryEntry[] entries)
	        throws NdRepositoryException {
		trace("getEntryLockInfos");

		WorkspaceEntrySet entrySet = convertEntriesToSet(entries, false);

		NdDefaultRepositoryEntryLockInfo[] lockInfos = prepareEntryLockInfo(entries, entrySet);
		// Keys come from getResourceAt under the set's current folder mode, which stays off here.
		// A directory is therefore keyed by its attributes resource, matching the filtered list.
		// If an entry is given twice, the later lock info replaces the earlier one.
		HashMap lookup = new HashMap(entries.length);
		for (int i = 0; i < entries.length; i++)
			lookup.put(entrySet.getResourceAt(i), lockInfos[i]);

		getEntryLockInfos(entrySet, lookup);

		return lockInfos;
	}

	public void getEntryLockInfos(WorkspaceEntrySet entrySet, Map lockInfoLookup)
	        throws NdRepositoryException {
		getEntryLockInfosInternal(entrySet.getFilteredResources(false, false, false), lockInfoLookup);
	}

	protected abstract void getEntryLockInfosInternal(List filteredResources, Map lockInfoLookup) throws NdRepositoryException;

	public NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entries)
	        throws NdRepositoryException {
		trace("getHistories");

		// The system property chooses between full ancestral histories and plain histories.
		if (useAncestralHistories) {
			return getAncestralHistories(entries);
		}

		return getHistories(entries, false, null);
	}

	protected NdRepositoryVersionHistory[][] getHistories(NdRepositoryEntry[] entries,
	        boolean full, String versionName) throws NdRepositoryException {
		WorkspaceEntrySet entrySet = convertEntriesToSet(entries, false);
		List resources = entrySet.getFilteredResources(false, false, false);
		Object[] resourcesToUse = resources.toArray();
		// Every resource gets an empty list before the lookup, so a resource with no history gives
		// an empty array rather than a missing key.
		HashMap lookup = new HashMap();

		for (int i = 0; i < resourcesToUse.length; i++)
			lookup.put(resourcesToUse[i], new ArrayList());

		if (full) {
			getAncestralHistoriesInternal(resources, lookup, versionName);
		} else
			getHistoriesInternal(resources, lookup);

		NdRepositoryVersionHistory[][] historiesAll = new NdRepositoryVersionHistory[entries.length][];

		// entryIndex walks resourcesToUse while i walks entries. The filtered list leaves out
		// locally added and deleted records, so entryIndex moves on only for records that are
		// neither. This relies on record i matching entries[i], which holds because the set was
		// built from this array and never sorted.
		int entryIndex = 0;
		EntrySetRecord[] records = entrySet.getRecords();

		for (int i = 0; i < entries.length; i++)
			if (records[i].addedLocally || records[i].deletedLocally) {
				historiesAll[i] = noHistories;
			} else {
				ArrayList histories = (ArrayList) lookup
						.get(resourcesToUse[entryIndex]);
				NdRepositoryVersionHistory[] historiesFor = (NdRepositoryVersionHistory[]) histories
						.toArray(new NdRepositoryVersionHistory[histories.size()]);

				if (historiesFor != null)
					historiesAll[i] = historiesFor;
				else
					historiesAll[i] = noHistories;

				// Give the version histories a location for this entry as well.
				EntrySetRecord record = entrySet
						.getRecord(entrySet
								.indexOfResource(resourcesToUse[entryIndex]));

				// Each history takes the location of the entry that owns the resource, which for a
				// directory is looked up through its attributes resource.
				for (int j = 0; j < historiesFor.length; j++)
					historiesFor[j].setLocation(record.entry.getLocation());

				entryIndex++;
			}

		return historiesAll;
	}

	public NdRepositoryVersionHistory[][] getAncestralHistories(
	        NdRepositoryEntry[] entries) throws NdRepositoryException {
		trace("getAncestralHistories");

		return getHistories(entries, true, null);
	}

	protected NdRepositoryVersionHistory[] getAncestralHistories(
	        NdWorkspaceItemLoadingContext loadingContext,
	        NdWorkspaceItem item, NdLocation location)
	        throws NdRepositoryException {
		return null;
	}

	protected abstract void getHistoriesInternal(List resources, Map lookup)
	        throws NdRepositoryException;

	protected void getAncestralHistoriesInternal(List resources, Map lookup,
	        String versionName) throws NdRepositoryException {
		getHistoriesInternal(resources, lookup);
	}

	public NdRepositoryVersionLabel[][] getLabels(NdRepositoryEntry[] entries)
	        throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "getLabels");
	}

	public NdRepositoryVersionResultSet[] getStatusInfos(
	        NdRepositoryEntry[] entries) throws NdRepositoryException {
		trace("getStatusInfos");

		WorkspaceEntrySet entrySet = convertEntriesToSet(entries, false);
		// Folder mode is set before the lookup is built, so the keys from getResourceAt match the
		// resources passed to getStatusInfosInternal.
		entrySet.setFolderMode(hasVersionedFolderSupport());

		NdRepositoryVersionResultSet[] resultSets = prepareStatusInfo(entries, entrySet);
		HashMap lookup = new HashMap(entries.length);
		for (int i = 0; i < entries.length; i++)
			lookup.put(entrySet.getResourceAt(i), resultSets[i]);

		getStatusInfos(entrySet, lookup);

		// Use the current version id when no working version id was set.
		for (int i = 0; i < resultSets.length; i++) {
			NdRepositoryVersionResultSet resultSet = resultSets[i];
			if (!resultSet.isLocallyRestored()
			        && resultSet.getWorkingVersionId() == null)
				resultSet.setWorkingVersionId(resultSet.getCurrentVersionId());
		}

		return resultSets;
	}

	public void getStatusInfos(WorkspaceEntrySet entrySet, Map resultLookup)
	        throws NdRepositoryException {
		getStatusInfosInternal(entrySet.getFilteredResources(false, false, false), resultLookup);
	}

	protected abstract void getStatusInfosInternal(List resources, Map resultLookup) throws NdRepositoryException;

	public boolean isFeatureSupported(int feature) {
		switch (feature) {
			case 1:
			case 2:
				return true;
			default:
		}

		return false;
	}

	public boolean isServerConnected() throws NdRepositoryException {
		return connected;
	}

	public boolean isVersioned(NdLocation location, boolean checkServer) throws NdRepositoryException {
		// The server is asked only when requested and connected; otherwise the local workspace
		// decides.
		if (checkServer && this.connected)
			return isVersionedInternal(convertLocationToPhysicalResource(location));
		else
			return isVersionedLocal(location);
	}

	protected boolean isVersionedLocal(NdLocation location) throws NdRepositoryException {
		NdRepositoryEntry entry = lookupEntry(location);

		if (null == entry)
			return false;
		// Any value of the locally created attribute marks the entry as not versioned.
		if (null != NdRepositorySupport.getAttributeValue(entry,
		        "com.quarilix.repository.local.locallycreated"))
			return false;

		return true;
	}

	public void setLabel(NdRepositoryEntry[] entries, String label)
	        throws NdRepositoryException {
		throw new NdRepositoryNotSupportedException(getClass(), "setLabel");
	}

	public void update(NdLocation location, boolean force)
	        throws NdRepositoryException {
		trace("update-location");

		NdRepositoryEntry[] entries = new NdRepositoryEntry[0];
		NdRepositoryEntry entry = lookupEntry(location);

		// Locally created items that are already version controlled
		// conflict with the update.
		HashMap originalFileDates = new HashMap();
		Vector conflictingEntries = new Vector();

		// The descendants and item dates are captured before the update for use by
		// sendUpdateLocationNotifications. Directories are kept in the snapshot but get no date. A
		// location that is neither a directory nor an item leaves the snapshot empty.
		if (entry instanceof NdRepositoryDirectory) {
			Vector entryLocal = new Vector();
			collectDirectoryEntries((NdRepositoryDirectory) entry, entryLocal);
			entries = new NdRepositoryEntry[entryLocal.size()];
			entryLocal.copyInto(entries);

			// Keep track of the items and their last modified date. We'll
			// need this after update is done to calculate update notifications.
			for (int i = 0; i < entries.length; i++)
				if (entries[i] instanceof NdRepositoryItem) {
					if ("true".equals(NdRepositorySupport
					        .getRepositoryEntryAttributeValue(entries[i],
					                "com.quarilix.repository.local.locallycreated"))
					        && isVersionControlledEntry(entries[i], false)) {
						conflictingEntries.addElement(entries[i]);
					} else
						originalFileDates.put(NdRepositorySupport
						        .getLocation(entries[i]),
						        ((NdRepositoryItem) entries[i])
						                .getLastModified());
				}
		} else if (entry instanceof NdRepositoryItem) {
			// Only an attribute value of exactly "true" counts as locally created here.
			// isVersionedLocal instead treats any value as locally created.
			if ("true".equals(NdRepositorySupport.getRepositoryEntryAttributeValue(entry, "com.quarilix.repository.local.locallycreated"))
			        && isVersionControlledEntry(entry, false)) {
				conflictingEntries.addElement(entry);
			} else {
				entries = new NdRepositoryEntry[] { entry };
				originalFileDates.put(NdRepositorySupport.getLocation(entries[0]), ((NdRepositoryItem) entries[0]).getLastModified());
			}
		}

		// Conflicts are reported before any SCM call, so a conflicting update changes nothing.
		if (conflictingEntries.size() > 0) {
			NdRepositoryEntry[] conflictingArray = new NdRepositoryEntry[conflictingEntries.size()];
			conflictingEntries.copyInto(conflictingArray);
			throw new NdRepositoryVersionNameConflictException(NdStrings.getString("UpdateFailedDueToConflictingEntries"), conflictingArray);
		}

		// The attributes file is updated before the location itself, except for the repository
		// root. Its resource is the location string with ".innovator_attbs" appended.
		if (!(entry instanceof NdRepository)) {
			// We need to also update the attribute file.
			updateLocationInternal(convertLocationToPhysicalResource(NdLocationFactory.createLocation(location.toString() + ".innovator_attbs")), false);
		}
		updateLocationInternal(convertLocationToPhysicalResource(location),
		        force);
		// Notifications compare against the entries and dates taken before the update, so they
		// must come after both SCM calls.
		sendUpdateLocationNotifications(location, entries, originalFileDates);
	}

	public NdWorkspaceItemLoadingStrategy getLoadingStrategy() {
		// The strategy is built lazily and is rebuilt after each check-in.
		if (loadingStrategy == null)
			loadingStrategy = new VersionManagerLoadingStrategy(this);

		return loadingStrategy;
	}

	// This routine determines if a particular location is associated
	// to a directory.

	protected boolean isDirectoryEntry(NdLocation location) {
		NdRepositoryEntry entry = lookupEntry(location);
		return entry instanceof NdRepositoryDirectory;
	}

	protected abstract void updateLocationInternal(Object location, boolean force) throws NdRepositoryException;

	public void update(NdRepositoryEntry[] entries)
	        throws NdRepositoryException {
		trace("update-entries");

		Vector conflictingEntries = new Vector();

		for (int i = 0; i < entries.length; i++) {
			if (entries[i] instanceof NdRepositoryItem && "true".equals(NdRepositorySupport.getRepositoryEntryAttributeValue(entries[i], "com.quarilix.repository.local.locallycreated")) && isVersionControlledEntry(entries[i], false))
				// Locally created items that are already version controlled
				// conflict with the update.
				conflictingEntries.addElement(entries[i]);
		}

		if (conflictingEntries.size() > 0) {
			NdRepositoryEntry[] conflictingArray = new NdRepositoryEntry[conflictingEntries.size()];
			conflictingEntries.copyInto(conflictingArray);
			throw new NdRepositoryVersionNameConflictException(NdStrings.getString("UpdateFailedDueToConflictingEntries"), conflictingArray);
		}

		update(convertEntriesToSet(entries, true));
	}

	public void update(WorkspaceEntrySet entrySet)
	        throws NdRepositoryException {
		// Update the specified entries, then notify listeners of modified
		// and deleted entries.

		HashMap originalFileDates = new HashMap();
		EntrySetRecord[] records = entrySet.getRecords();

		// Dates are taken before updateInternal for every non-directory record, so the comparison
		// below always finds one. Non-directory entries must be NdRepositoryItem.
		if (!isUpdateEventDriven()) {
			for (int i = 0; i < records.length; i++) {
				if (!records[i].isDirectory)
					originalFileDates.put(records[i].entry.getLocation(),
					        ((NdRepositoryItem) records[i].entry).getLastModified());
			}
		}

		updateInternal(entrySet.getFilteredResources(false, false, false));

		if (isUpdateEventDriven()) {
			ArrayList locs = getUpdatedLocations();
			if (locs != null) {
				for (int i = 0; i < locs.size(); i++) {
					NdLocation loc = NdLocationFactory.createLocation((String) locs.get(i));
					// The lookup goes through the physical repository entry, so repository must be
					// an NdWorkspace on this path.
					NdRepositoryItem e = (NdRepositoryItem) NdRepositorySupport.lookupEntry((NdRepositoryDirectory) ((NdWorkspace) repository).getPhysicalRepositoryEntry(),
					        loc);
					if (e != null)
						fireEvent(loc, false, 1);
					else
						fireEvent(loc, false, 3);
				}
			}

			// The list of updated locations is cleared so that a later update does not report it
			// again.
			setUpdatedLocation(null);
		} else {
			for (int i = 0; i < records.length; i++) {
				if (records[i].isDirectory) {
					// If directories are included in the entry set, we'll
					// force a refresh in case something has changed.
					fireEvent(records[i].entry.getLocation(), records[i].isDirectory, 1);
				} else {
					NdLocation loc = records[i].entry.getLocation();
					NdRepositoryItem e = (NdRepositoryItem) NdRepositorySupport.lookupEntry((NdRepositoryDirectory) ((NdWorkspace) repository).getPhysicalRepositoryEntry(),
					        loc);

					// An item whose date did not change fires nothing. A vanished item is reported
					// with the same type used for deletions elsewhere.
					if ((e != null) && (e.getLastModified().after((Date) originalFileDates.get(loc))))
						fireEvent(loc, false, 1);
					else if (e == null)
						fireEvent(loc, false, 3);
				}
			}
		}
	}

	protected abstract void updateInternal(List resources) throws NdRepositoryException;

	/**
	 * Subclasses returning true must pass the changed paths to setUpdatedLocation during
	 * updateInternal. Each path must be a String that NdLocationFactory accepts.
	 */
	protected boolean isUpdateEventDriven() {
		return false;
	}

	ArrayList getUpdatedLocations() {
		return updatedLocations;
	}

	protected void setUpdatedLocation(ArrayList locs) {
		updatedLocations = locs;
	}

	public void openConnection() throws NdRepositoryException {
		trace("openConnection");

		// Opening is skipped while already connected.
		if (connected)
			return;

		try {
			openConnection(connection);
			connected = true;
		} catch (NdRepositoryException e) {
			connected = false;
			throw e;
		} catch (Exception e) {
			connected = false;
			throw new NdRepositoryException(e);
		} catch (Error e) {
			connected = false;
			throw new NdRepositoryException(e);
		}
	}

	public abstract void openConnection(NdScmServerConnection connection_) throws NdRepositoryException;

	protected void verifyConnection()
	        throws NdRepositoryVersionScmConnectionException {

		// Subclasses may throw an exception if the connection is not usable.
	}

	public void closeConnection() throws NdRepositoryException {
		trace("closeConnection");

		// The connected flag is cleared even when closing fails.
		try {
			closeConnection(connection);
		} finally {
			connected = false;
		}
	}

	public abstract void closeConnection(NdScmServerConnection connection_) throws NdRepositoryException;

	public void addWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
		listeners.addElement(listener);
	}

	public void removeWorkspaceVersionManagerListener(NdWorkspaceVersionManagerListener listener) {
		listeners.removeElement(listener);
	}

	public NdRepositoryEntryFilter getEntryFilter() {
		return new NdScmRepositoryConfigurationEntryFilter();
	}

	public void enablePersistentConnection(boolean enable)
	        throws NdRepositoryException {
		this.persistentConnectionEnabled = enable;
	}

	/**
	 * Is the version manager in persistent connection mode?
	 * 
	 * @return true if the version manager is in persistent connection mode
	 */
	public boolean isPersistentConnectionEnabled() {
		return this.persistentConnectionEnabled;
	}

	public void ensureBaselineFoldersCheckedOut(
	        WorkspaceEntrySet folderAdditionList, boolean onlyNewlyAddedFolders)
	        throws NdRepositoryException {

		// Directories only need to be checked out when the repository has
		// baseline directories and does not check out parents automatically.

		if (!hasBaselineFolderSupport() || hasAutoCheckoutParent())
			return;

		// When only new folders matter and the set has no additions, no parent is checked out.
		if (onlyNewlyAddedFolders && !folderAdditionList.hasMarkedForAddition())
			return;

		EntrySetRecord[] records = folderAdditionList.getRecords();
		// Each parent folder is checked out at most once per call.
		HashSet pathsChecked = new HashSet(records.length, 1);

		// Check out the parent directory of each relevant entry once.
		for (int i = 0; i < records.length; i++) {
			if (!onlyNewlyAddedFolders || records[i].addedLocally) {
				NdWorkspaceDirectory prnt = (NdWorkspaceDirectory) records[i].entry.getContainerDirectory();

				if (!pathsChecked.contains(prnt)) {
					pathsChecked.add(prnt);
					ensureBaselineFolderIsCheckedOut(prnt);
				}
			}
		}
	}

	/**
	 * Ensures that the directory is checked out if it is under version
	 * control.
	 * 
	 * @param directory A directory that should be checked out.
	 * @throws NdRepositoryException If an error occurs.
	 */

	public void ensureBaselineFolderIsCheckedOut(NdWorkspaceDirectory directory)
	        throws NdRepositoryException {
		// The workspace root is checked out without its attributes resource.
		ensureBaselineFolderIsCheckedOut(directory, !(directory instanceof NdWorkspace));
	}

	public void ensureBaselineFolderIsCheckedOut(NdWorkspaceDirectory directory,
	        boolean toParent) throws NdRepositoryException {
		Object resource = convertEntryToPhysicalResource(directory);

		// Nothing happens for a folder that is not versioned or is already checked out. The event
		// is fired only after an actual check-out.
		if (isVersionedInternal(resource)) {
			if (!isCheckedOutInternal(resource)) {
				ArrayList resources = new ArrayList();
				resources.add(resource);

				if (toParent) {
					Object attResource = convertAttributesToPhysicalResource(directory);
					if (isVersionedInternal(attResource)
					        && !isCheckedOutInternal(attResource)) {
						resources.add(attResource);
					}
				}

				checkOutInternal(resources);
				this.fireEvent(directory.getLocation(), true, 4);
			}
		}
	}

	public void ensureBaselineFolderIntegrity(WorkspaceEntrySet folderDeletionList)
	        throws NdRepositoryException {
		ensureBaselineFolderIntegrity(folderDeletionList, false);
	}

	public void ensureBaselineFolderIntegrity(WorkspaceEntrySet folderDeletionList, boolean invert)
	        throws NdRepositoryException {
		// Without invert, a set with no deletions has nothing to check.
		if (!invert && !folderDeletionList.hasMarkedForDeletion())
			return;
		// Every entry marked for deletion in an affected folder must be part
		// of the set. Otherwise, the operation cannot be sent.

		EntrySetRecord[] records = folderDeletionList.getRecords();
		HashMap contents = new HashMap(records.length, 1);

		for (int i = 0; i < records.length; i++) {
			if (invert || records[i].deletedLocally) {
				NdWorkspaceEntry prnt = (NdWorkspaceEntry) records[i].entry.getContainerDirectory();

				HashSet original = (HashSet) contents.get(prnt);

				if (original == null) {
					original = new HashSet();
					contents.put(prnt, original);
				}

				original.add(records[i].entry);
			}
		}

		// Every child of an affected folder that is marked for deletion must be in the set, or the
		// operation is refused.
		for (NdWorkspaceDirectory prnt : (Set<NdWorkspaceDirectory>) contents.keySet()) {
			NdWorkspaceEntry[] kids = (NdWorkspaceEntry[]) prnt.getRepositoryEntries();

			HashSet entries = (HashSet) contents.get(prnt);
			for (int i = 0; i < kids.length; i++) {
				// If any entry that is marked for deletion is not part of the
				// collection of deletions, we have an error condition.
				if (kids[i].isMarkedForDeletion()
				        && !entries.contains(kids[i])) {
					throw new NdRepositoryException(NdStrings.formatWithTwoArgs(
					        "OperationRequiresAllDeletedItems",
					        kids[i].getName(), prnt.getName()));
				}
			}

			// Add the folder's resources to the pending resources when the
			// folder itself is not in the set.
			EntrySetRecord record = folderDeletionList.getRecordForEntry(prnt);
			// A parent that is not itself in the set has its resource, and its attributes resource
			// when one exists, added as pending. With invert and automatic parent check-out this
			// happens even when the parent is in the set.
			if ((invert && hasAutoCheckoutParent()) || record == null) {
				trace("Auto-check-in-parent (ensure integrity)");
				Object physicalRsrc = convertEntryToPhysicalResource(prnt);
				List rsrcs = new ArrayList();
				rsrcs.add(physicalRsrc);

				physicalRsrc = convertAttributesToPhysicalResource(prnt);
				if (null != physicalRsrc)
					rsrcs.add(physicalRsrc);

				folderDeletionList.addPendingResources(rsrcs);
			}
		}
	}

	public boolean ensureDirectoriesInSCM(WorkspaceEntrySet entries,
	        String action) throws NdRepositoryException {
		boolean pendingCheckin = false;
		EntrySetRecord[] records = entries.getRecords();
		HashMap scannedEntries = new HashMap(records.length, 1);

		NdRepository base = getRepository();

		// Go through the list of newly created entries. Parent directories
		// that are not under SCM control are put under version control,
		// starting with the topmost one. Each entry is inspected only once.
		Vector failedLocations = new Vector();
		Vector errors = new Vector();

		for (int i = 0; i < records.length; i++) {
			if (records[i].addedLocally) {
				NdRepositoryEntry entry = records[i].entry;
				Stack parents = new Stack();

				// Climbs from the added entry towards the repository root. It stops at the root,
				// at an entry already known to be versioned, or when the first unscanned directory
				// turns out to be versioned. Only directories are checked and pushed; the entry
				// itself is pushed when it is an added directory.
				while (entry != base
				        && (scannedEntries.get(entry) == null || scannedEntries
				                .get(entry) == Boolean.FALSE)) {
					if (entry instanceof NdRepositoryDirectory) {
						// Determine if the directory is currently under
						// version control or not.
						if (scannedEntries.get(entry) == null) {
							if (isVersionControlledEntry(entry, false)) {
								scannedEntries.put(entry, Boolean.TRUE);
								break;
							}

							scannedEntries.put(entry, Boolean.FALSE);
						}

						// A directory marked FALSE by an earlier record is pushed again, so a
						// failed attempt is retried for later records.
						if (scannedEntries.get(entry) == Boolean.FALSE) {
							parents.push(entry);
						}
					}

					entry = entry.getContainerDirectory();
				}

				// Only the last added record decides the return value: true when it needed no
				// directories added.
				pendingCheckin = parents.isEmpty();

				// The stack pops the topmost missing directory first, so each parent is under
				// version control before its children. Example: for added item a/b/c.x where a is
				// versioned and b is not, only b is added.
				while (!parents.empty()) {
					NdRepositoryEntry folder = (NdRepositoryEntry) parents.pop();

					try {
						if (hasBaselineFolderSupport()
						        && !hasAutoCheckoutParent())
							// The containing directory must be checked out
							// to add this directory to version control.
							ensureBaselineFolderIsCheckedOut((NdWorkspaceDirectory) folder.getContainerDirectory());

						Object resource = convertEntryToPhysicalResource(folder);
						List resources = new ArrayList();

						resources.add(resource);
						resources.add(convertAttributesToPhysicalResource(folder));

						List previousVersions = doVersionControlInternal(resources, action);
						// Marking the folder TRUE stops later records from climbing past it.
						scannedEntries.put(folder, Boolean.TRUE);

						if (previousVersions != null
						        && !previousVersions.isEmpty()) {
							entries.addPendingResources(previousVersions);
						}

					} catch (NdRepositoryException e) {
						failedLocations.addElement(NdRepositorySupport
						        .getLocation(folder));
						errors.addElement(e);
						// A failure abandons the rest of this record's chain, since deeper folders
						// need this one. Other records still go ahead, and all errors are thrown
						// together after the loop.
						break;
					}
				}
			}
		}

		// The failures are thrown only after every record has been tried, as one
		// NdRepositoryVersionException listing each failed location.
		if (errors.size() != 0)
			throwVersionErrors(errors, failedLocations);

		return pendingCheckin;
	}

	private void throwVersionErrors(Vector errors, Vector failedLocations)
	        throws NdRepositoryVersionException {
		Exception[] exceptions = new Exception[errors.size()];
		errors.copyInto(exceptions);

		NdLocation[] locations = new NdLocation[failedLocations.size()];
		failedLocations.copyInto(locations);

		throw new NdRepositoryVersionException(exceptions, locations);
	}

	public abstract Object convertEntryToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException;

	public abstract Object convertAttributesToPhysicalResource(NdRepositoryEntry entry) throws NdRepositoryException;

	public abstract Object convertLocationToPhysicalResource(NdLocation location) throws NdRepositoryException;

	protected NdDefaultRepositoryEntryLockInfo[] prepareEntryLockInfo(NdRepositoryEntry[] entries, WorkspaceEntrySet entrySet) throws NdRepositoryException {
		NdDefaultRepositoryEntryLockInfo[] lockInfos = new NdDefaultRepositoryEntryLockInfo[entries.length];

		for (int i = 0; i < entries.length; i++) {
			lockInfos[i] = createLockInfo(entries[i]);
			// Record i matches entries[i] because the set is built from this array and not sorted.
			EntrySetRecord record = entrySet.getRecord(i);

			if (record.addedLocally) {
				// Locally added entries belong to the current user.
				lockInfos[i].setUserId(getUser());
			} else if (record.deletedLocally) {
				// Locally deleted entries belong to the current user and get
				// a different lock status.
				lockInfos[i].setUserId(getUser());
				lockInfos[i].setLockStatus(2);
			}
		}

		return lockInfos;
	}

	protected NdDefaultRepositoryEntryLockInfo createLockInfo(NdRepositoryEntry entry) throws NdRepositoryException {
		// Create a new lock info object with the location of this entry.
		return new NdDefaultRepositoryEntryLockInfo(1, null, NdRepositorySupport.getLocation(entry));
	}

	protected NdRepositoryVersionResultSet[] prepareStatusInfo(NdRepositoryEntry[] entries, WorkspaceEntrySet entrySet) throws NdRepositoryException {
		NdRepositoryVersionResultSet[] resultSets = new NdRepositoryVersionResultSet[entries.length];

		for (int i = 0; i < entries.length; i++) {
			resultSets[i] = createResultSet(entries[i]);
			EntrySetRecord record = entrySet.getRecord(i);
			if (record.addedLocally) {
				// The status depends on whether the entry belongs to this
				// user or not.
				resultSets[i]
				        .setVersionStatus(belongsToThisUser(entries[i]) ? 1
				                : 2);

				// Propagate entry lock information as well.
				NdDefaultRepositoryEntryLockInfo info = new NdDefaultRepositoryEntryLockInfo(1, null, null, resultSets[i].getLocation());
				resultSets[i].setEntryLockInfo(info);
			} else if (record.deletedLocally) {
				resultSets[i].setLocallyDeleted(true);
				NdDefaultRepositoryEntryLockInfo info = new NdDefaultRepositoryEntryLockInfo(2, getUser(), null, resultSets[i].getLocation());
				resultSets[i].setEntryLockInfo(info);
			}
		}

		return resultSets;
	}

	protected NdRepositoryVersionResultSet createResultSet(
	        NdRepositoryEntry entry) throws NdRepositoryException {
		NdRepositoryVersionResultSet resultSet = new NdRepositoryVersionResultSet();
		resultSet.setLocation(NdRepositorySupport.getLocation(entry));

		// Propagate whether we are working with an item or a directory.
		resultSet.setEntryType(entry instanceof NdRepositoryDirectory ? 2
		        : 1);
		resultSet.setVersionStatus(-1);
		resultSet.setSuccessful(true);
		return resultSet;
	}

	protected NdRepositoryVersionHistory createVersionHistory(String itemUser,
	        String itemVersionId, Date creationDate, String comment, boolean deleted) {
		return new NdRepositoryVersionHistory(itemUser, itemVersionId,
		        creationDate, comment, deleted);
	}

	public NdRepositoryEntry lookupEntry(NdLocation location) {
		// Look up the entry under the repository.
		NdRepositoryEntry entry = null;

		// Lookup failures give null, the same as a missing entry.
		try {
			entry = NdRepositorySupport.lookupEntry(repository, location);
		} catch (NdRepositoryException e) {
			// Ignored; null is returned.
		}

		return entry;
	}

	public boolean belongsToThisUser(NdRepositoryEntry entry) {
		// Determine if the entry is checked out by this manager's user or not.
		String checkedOutUser = null;

		// Without a check-out user the creator is compared instead. A read failure leaves null for
		// the comparison.
		try {
			if (entry != null) {
				checkedOutUser = NdRepositorySupport.getCheckedOutUserId(entry);

				if (checkedOutUser == null) {
					// If the item isn't checked out, use the creator's id
					// instead.
					checkedOutUser = NdRepositorySupport.getCreationUserId(entry);
				}
			}
		} catch (NdRepositoryException e) {
			// Ignored; the user is compared with null.
		}

		return NdBaseObject.areEqual(getUser(), checkedOutUser);
	}

	protected WorkspaceEntrySet convertEntriesToSet(NdRepositoryEntry[] entries, boolean includeAttributes) throws NdRepositoryException {
		// Both resources are converted for every entry even when attributes are excluded, since
		// the record maps both. Record i always stands for entries[i].
		WorkspaceEntrySet entrySet = createNewEntrySet(includeAttributes, includeAttributes ? entries.length * 2 : entries.length);

		for (int i = 0; i < entries.length; i++) {
			Object resource = convertEntryToPhysicalResource(entries[i]);
			Object attrResource = convertAttributesToPhysicalResource(entries[i]);
			entrySet.addEntry(entries[i], resource, attrResource, i);
		}

		return entrySet;
	}

	protected WorkspaceEntrySet createNewEntrySet(boolean includeAttributes, int entryCount) {
		return new WorkspaceEntrySet(includeAttributes, entryCount);
	}

	protected File convertLocationToFile(NdLocation location) {
		return NdScmSupport.convertLocationToFile(repositoryPath, location);
	}

	protected File[] convertLocationsToFiles(NdLocation[] locations) {
		return NdScmSupport.convertLocationsToFiles(repositoryPath, locations);
	}

	protected NdLocation convertFileToLocation(File file) {
		return NdScmSupport.convertFileToLocation(repositoryPath, file);
	}

	/**
	 * Finds the previous version id by decrementing the trailing number of the
	 * version id.
	 * 
	 * @param versionId The version id to consider.
	 * @return The previous version id in the series.
	 * @throws NdRepositoryException If the version id does not end with a
	 *             number.
	 */

	protected String previousVersionId(String versionId) throws NdRepositoryException {
		int firstDigit = versionId.length() - 1;

		// Find the last character that is not a digit. Versions like nnn
		// or AE00001 are accepted.

		while (firstDigit >= 0 && Character.isDigit(versionId.charAt(firstDigit)))
			firstDigit--;

		// The versionId is made of digits only.
		if (firstDigit < 0) {
			try {
				// All-digit ids are decremented as a whole, so "12" gives "11" and "0" gives "-1".
				return Integer.toString(Integer.valueOf(versionId).intValue() - 1);
			} catch (NumberFormatException e) {
				throw new NdRepositoryException(NdStrings.formatWithOneArg("PreviousVersionIdError", versionId));
			}
		}

		// An id that does not end in a digit has no previous version, for example "AE".
		if (firstDigit == versionId.length() - 1) // No trailing digits.
			throw new NdRepositoryException(NdStrings.formatWithOneArg("PreviousVersionIdError", versionId));

		// Now let's get the digit string and try to parse it.
		String prefix = versionId.substring(0, firstDigit + 1);
		// Only the trailing digits change, and their leading zeros are lost: "AE00001" gives
		// "AE0", "AE120" gives "AE119". Trailing digits too long for an int throw the version
		// error.
		String digitString = versionId.substring(firstDigit + 1);
		try {
			int digit = Integer.valueOf(digitString).intValue() - 1;

			return new StringBuffer().append(prefix).append(Integer.toString(digit)).toString();
		} catch (NumberFormatException e) {
			throw new NdRepositoryException(NdStrings.formatWithOneArg("PreviousVersionIdError", versionId));
		}
	}

	protected NdRepositoryVersionHistory findVersionById(String versionId, NdRepositoryVersionHistory[] histories) {
		return null;
	}

	public void fireEvent(String location, boolean isFolder, int eventType) {
		// Encode the physical path into a location based on the main repository
		// path.
		File loc = new File(location);
		File repRoot = new File(getRepositoryPath());
		Vector resources = new Vector();

		// The location must be the repository root or lie under it. The loop ends only when it
		// reaches a path equal to the root. Example: root /r and /r/a/b give components [a, b];
		// the root itself gives none.
		while (!repRoot.equals(loc)) {
			resources.insertElementAt(loc.getName(), 0);
			loc = loc.getParentFile();
		}

		String[] components = new String[resources.size()];
		resources.copyInto(components);
		fireEvent(NdLocationFactory.createLocation(components, true), isFolder, eventType);
	}

	public void fireEvent(NdLocation loc, boolean isFolder, int eventType) {
		NdWorkspaceVersionManagerEvent evt = new NdWorkspaceVersionManagerEvent(this, loc, isFolder, eventType);
		// Listeners are copied first, so adding or removing a listener during dispatch does not
		// change the current pass. An exception from a listener stops the rest.
		NdWorkspaceVersionManagerListener[] listenersAsArray = new NdWorkspaceVersionManagerListener[listeners.size()];
		listeners.copyInto(listenersAsArray);
		for (int i = 0; i < listenersAsArray.length; i++) {
			NdWorkspaceVersionManagerListener listener = listenersAsArray[i];
			listener.onWorkspaceVersionManagerEvent(evt);
		}
	}

	public NdRepository getRepository() {
		return repository;
	}

	public void trace(String string) {
		if (tracingEnabled)
			logger.fine(string);
	}

	protected boolean isTracingEnabled() {
		return tracingEnabled;
	}

	private static class VersionManagerLoadingStrategy extends NdContemporaryWorkspaceItemLoadingStrategy {

		private NdScmWorkspaceVersionManager manager;

		public VersionManagerLoadingStrategy(NdScmWorkspaceVersionManager manager) {
			super();
			this.manager = manager;
		}

		protected NdRepositoryVersionHistory[] getAncestralHistory(
		        NdWorkspaceItemLoadingContext loadingContext,
		        NdWorkspaceItem item, NdLocation location)
		        throws NdRepositoryException {
			return manager.getAncestralHistories(loadingContext, item, location);
		}

		protected NdRepositoryVersionHistory findVersion(String versionSpec, NdRepositoryVersionHistory[] histories) {
			// The manager's lookup wins. In this class findVersionById always returns null, so the
			// inherited lookup is used unless a subclass overrides it.
			NdRepositoryVersionHistory version = manager.findVersionById(versionSpec, histories);
			if (version != null)
				return version;

			return super.findVersion(versionSpec, histories);
		}
	}
}
