/*
 * Presents one directory of the PROM repository model as an NdRmaDirectory. It lists, looks up,
 * creates, renames and deletes child entries, and it checks names, permissions and saves. Raw ROM
 * entries are read under the PROM project lock and turned into RMA wrappers by wrapEntry, which
 * also hides some entries. The wrappers stay in entriesCache until resetEntries clears it.
 * Globally deleted files, stored under a fixed child location, get their own cache. Public listing
 * methods go through the EntryListing classes, so listing authorization and the project's entry
 * filters apply the same way to both kinds. In a version-controlled repository, wrappers also
 * carry status and lock info, and deleting and saving enforce check-out rules.
 */
package com.quarilix.rma;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.security.NdPromAuthorizationException;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.NdRomSchemaSupport;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdAssertionException;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class RepositoryDirectory extends RmaEntryBase
	implements NdRmaDirectory
	{
	/**
	 * Zero-length results returned when there is nothing to list; being empty, they cannot be
	 * changed through the returned reference.
	 */
	private static final NdRmaEntry[] EMPTY_ENTRIES = new NdRmaEntry[0];
	private static final NdRmaGloballyDeletedFile[] EMPTY_DELETED_FILES = new NdRmaGloballyDeletedFile[0];

	/**
	 * Fixed child location, resolved relative to this directory's PROM entry, where globally
	 * deleted items are stored; the public methods only reach it when the repository is
	 * version-controlled.
	 */
	private static final NdLocation GLOBALLY_DELETED_LOCATION =
		NdLocationFactory.createLocation("Globally Deleted Items");

	/**
	 * Wrapped child entries, or null until first loaded; null means the next listing re-reads the
	 * repository. addEntry, removeEntry and deleteEntryAt edit it in place so it tracks changes
	 * made through this object.
	 */
	private Vector entriesCache;
	/**
	 * Wrapped globally deleted files, or null until loaded or after resetGloballyDeletedFiles
	 * clears it.
	 */
	private Vector deletedFilesCache;

	/**
	 * Builds a directory with a null parent directory, which rename handles as the root project.
	 */
	public RepositoryDirectory(NdPromDirectory promDirectory, NdRmaProject project)
		{
		this(promDirectory, project, null);
		}

	public RepositoryDirectory(NdPromDirectory promDirectory, NdRmaProject project,
		NdRmaDirectory parentDirectory)
		{
		super(promDirectory, project, parentDirectory);
		}

	/**
	 * The PROM entry of a directory cannot be replaced; any call throws.
	 */
	public void setEntry(NdPromEntry entry)
		{
		throw new NdAssertionException(NdStrings.formatOne("MethodNotAllowedForProject", "setPromEntry()"));
		}

	/**
	 * Reports whether a ROM entry carries a containerInstanceStorageName attribute, read while
	 * holding the project lock. Authorization and ROM failures answer false instead of
	 * propagating, so an unreadable entry is treated as an ordinary one; wrapEntry hides a
	 * directory when this answers true.
	 */
	public static boolean isContainerInstance(NdPromProject parentProject, NdRomEntry entry)
		{
		parentProject.acquireLock();

		try
			{
			NdRepositoryEntryAttribute[] attributes =
				entry.getEntryAttributes(new String[] { "containerInstanceStorageName" });

			// All three conditions are needed: an empty result array, a null slot or a null value
			// each mean the attribute is absent.
			return attributes.length != 0 && attributes[0] != null && attributes[0].getAttbValue() != null;
			}
		catch (NdPromAuthorizationException e)
			{
			return false;
			}
		catch (NdRomException e)
			{
			return false;
			}
		finally
			{
			parentProject.releaseLock();
			}
		}

	/**
	 * Wraps a newly created or added PROM entry and appends it to the cache; a null wrap, meaning
	 * a hidden entry, is returned without caching.
	 */
	private NdRmaEntry wrapAndCacheEntry(NdPromEntry promEntry) throws NdRMAException
		{
		NdRmaEntry rmaEntry = wrapEntry(promEntry);

		if (rmaEntry != null)
			addEntry(rmaEntry);

		return rmaEntry;
		}

	/**
	 * Turns raw ROM entries into RMA wrappers in the same order, dropping those wrapEntry hides.
	 * Versioning data is fetched only when the repository is version-controlled and the caller
	 * asks for it; otherwise this call attaches no status or lock info.
	 */
	private Vector wrapEntries(NdRomEntry[] romEntries, boolean promptForVersioning)
		throws NdRMAException
		{
		Vector entryVector = new Vector();

		final boolean versionControlled = getProject().getRepository().isVersionControlled();
		NdRepositoryVersionResultSet[] statuses = null;
		NdRepositoryEntryLockInfo[] lockInfos = null;

		// Status and lock info come from one batch query over the whole set instead of one query
		// per entry, and the ROM calls run under the project lock.
		if (versionControlled && promptForVersioning)
			{
			// Get status infos of all entries at once
			NdPromProject promProject = getPromProject();
			promProject.acquireLock();

			try
				{
				NdRomExplicitEntrySet entries = new NdRomExplicitEntrySet((NdRomDirectory) getEntry(),
					false, romEntries);

				// We want all the entries here, regardless of entry filter
				try
					{
					statuses = RepositoryEntryUtil.getStatusInfos(entries);
					lockInfos = RmaEntryUtil.getLockInfos(statuses, entries);
					}
				catch (NdRomException e)
					{
					throw new NdRMAException(e);
					}
				}
			finally
				{
				promProject.releaseLock();
				}
			}

		// statuses and lockInfos are read with the same index n as romEntries, so the batch
		// results must line up with the input order.
		for (int n = 0; n < romEntries.length; ++n)
			{
			NdRmaEntry rmaEntry;
			if (versionControlled && promptForVersioning)
				rmaEntry = wrapVersionedEntry((NdPromEntry) romEntries[n], statuses[n], lockInfos[n]);
			else
				rmaEntry = wrapEntry((NdPromEntry) romEntries[n]);

			if (rmaEntry != null) entryVector.addElement(rmaEntry);
			}

		return entryVector;
		}

	/**
	 * Wraps an entry and attaches its prefetched status and lock info; hidden entries return null
	 * and entries without versioning info get nothing attached.
	 */
	private NdRmaEntry wrapVersionedEntry(NdPromEntry entry,
		NdRepositoryVersionResultSet status, NdRepositoryEntryLockInfo lockInfo)
		throws NdRMAException
		{
		NdRmaEntry rmaEntry = wrapEntry(entry);
		if (rmaEntry == null) return null;

		EntryVersioningInfo versioningInfo =
			(EntryVersioningInfo) rmaEntry.getVersioningInfo();

		if (versioningInfo != null)
			{
			versioningInfo.setVersionResultSet(status);
			versioningInfo.setLockInfo(lockInfo);
			}

		return rmaEntry;
		}

	/**
	 * Chooses the RMA wrapper class for a PROM entry, or returns null to hide it. Directories
	 * become RepositoryDirectory children of this one unless they are container instances. Items
	 * pass the read checks below, then are classified by schema type and content type, both read
	 * under the project lock.
	 */
	public NdRmaEntry wrapEntry(NdPromEntry promEntry) throws
		NdRMAException
		{
		NdRmaProject project = getProject();

		if (promEntry instanceof NdPromDirectory)
			{
			if (isContainerInstance(getPromProject(), promEntry))
				return null; // Hide container instance directories
			else
				return new RepositoryDirectory(((NdPromDirectory) promEntry),
				project, this);
			}
		else if (promEntry instanceof NdPromItem)
			{
			boolean operationIsAuthorized = true;
			boolean logicallyCreated = (promEntry.getWorkspaceEntry() == null);

			try
				{
				// An item whose content is not readable is hidden unless it has
				// no workspace entry
				operationIsAuthorized &= promEntry.isOperationAuthorized(
					NdRomAuthorizationRequestFactory.newRomItemContentReadRequest((NdPromItem) promEntry));

				// The &= keeps the flag false once any check fails, so both checks must pass.
				// Example: a workspace-backed item that passes the ROM read check but fails the
				// PROM one ends with false and is hidden.
				operationIsAuthorized &= promEntry.isOperationAuthorized(
					NdRomAuthorizationRequestFactory.newPromItemContentReadRequest((NdPromItem) promEntry));

				if (!(logicallyCreated || operationIsAuthorized))
					return null;

				NdPromItem item = (NdPromItem) promEntry;
				NdRomSchemaSupport schemaSupport =
					((EmbeddedRmaRepositoryImpl) project.getRepository()).getSchemaSupport();
				
				NdPromProject promProject = getPromProject();
				promProject.acquireLock();

				int type;
				int contentType;				
				try
					{
					type = schemaSupport.getType(item);
					contentType = schemaSupport.getContentType(item);
					}
				finally
					{
					promProject.releaseLock();
					}

				// Content type is tested before schema type, so an item with content type 3 or 2
				// gets the instance or template wrapper whatever its type. The sub-project branch
				// needs type 51, content type 1 and an item other than this directory's own PROM
				// project.
				if (contentType == 3)
					// Show instance file entry
					return new InstanceFileEntry(item, project, this);
				else if (contentType == 2)
					// Show template file entry
					return new RmaTemplateFileImpl(item, project, this);
				else if (type == 51 &&
					contentType == 1 &&
					promEntry != promProject)
					// Show sub project directory entry
					return new SubProject((NdPromProject) item, project, this);
				else
					// Show normal file
					return new RmaFileBase(item, project, this);
				}
			catch (NdRomException e)
				{
				throw new NdRMAException(e);
				}
			}
		else
			NdBaseObject.internalError("Obtained a PROM entry that is not a directory or item");
		return null;
		}

	/**
	 * Reads this directory's raw child entries under the project lock and converts ROM failures
	 * into NdRMAException.
	 */
	private NdRomEntry[] loadRawEntries() throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			return ((NdPromDirectory) getEntry()).getEntries();
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Returns a fresh copy of the cached list, filling the cache first if it is null.
	 * promptForVersioning only affects the call that fills the cache: a later call with true
	 * reuses entries built earlier with false until resetEntries clears them. The copy lets
	 * callers change the array without touching the cache.
	 */
	private NdRmaEntry[] loadEntries(boolean promptForVersioning)
		throws NdRMAException
		{
		if (entriesCache == null)
			entriesCache = wrapEntries(loadRawEntries(), promptForVersioning);
        
		int entryCount = entriesCache.size();
		NdRmaEntry[] entries = new NdRmaEntry[entryCount];
		if (entryCount > 0)
			entriesCache.copyInto(entries);
		return entries;
		}

	/**
	 * Takes no lock itself; loadGloballyDeletedEntries calls it inside the project lock.
	 */
	private NdRomDirectory getGloballyDeletedDirectory() throws NdRMAException
		{
		NdPromDirectory promDirectory = (NdPromDirectory) getEntry();

		try
			{
			return (NdRomDirectory) promDirectory.lookupEntry(GLOBALLY_DELETED_LOCATION);
			}
		catch (NdRomException e)
			{
			throw new NdRMAException(e);
			}
		}

	private NdRomEntry[] loadGloballyDeletedEntries() throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			return getGloballyDeletedDirectory().getEntries();
			}
		catch (NdRomException e)
			{
			throw new NdRMAException(e);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Wraps only the items among the deleted entries; any directory under the deleted location is
	 * skipped.
	 */
	private Vector wrapDeletedFiles(NdRomEntry[] romEntries)
		throws NdRMAException
		{
		NdRmaProject project = getProject();
      
		Vector entryVector = new Vector();

		for (int n = 0; n < romEntries.length; ++n)
			{
			if (romEntries[n] instanceof NdPromItem)
				entryVector.addElement(
					new RmaGloballyDeletedFile((NdPromItem) romEntries[n], project,
					this));
			}

		return entryVector;
		}

	/**
	 * Same copy-on-read caching as loadEntries, applied to the deleted files cache.
	 */
	private NdRmaGloballyDeletedFile[] loadGloballyDeletedFiles() throws
		NdRMAException
		{
		if (deletedFilesCache == null)
			deletedFilesCache = wrapDeletedFiles(loadGloballyDeletedEntries());
		int count = deletedFilesCache.size();
		NdRmaGloballyDeletedFile[] entries = new NdRmaGloballyDeletedFile[count];
		if (count > 0)
			deletedFilesCache.copyInto(entries);
		return entries;
		}

	/**
	 * The request is built from the entry's project rather than from this directory, and it is
	 * asked without taking the project lock.
	 */
	private boolean isListingAuthorized() throws NdRMAException
		{
		try
			{
			NdPromEntry entry = getEntry();
			return entry.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromProjectDirectoriesListRequest(
				entry.getProject()));
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		}

	/**
	 * Emptiness test on a ROM directory under the project lock, made before any entries are
	 * wrapped.
	 */
	private boolean directoryHasEntries(NdRomDirectory romDirectory)
		throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			return romDirectory.hasEntries();
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}
		
	/**
	 * Lets the visibility and filtering code treat normal children and globally deleted files
	 * alike: hasEntries is a raw emptiness test and listEntries yields wrapped entries.
	 */
	private interface EntryListing
		{
		public boolean hasEntries() throws NdRMAException;
		public NdRmaEntry [] listEntries(boolean promptForVersioning) throws NdRMAException;
		}
		
	/**
	 * Its emptiness test uses the given ROM directory, but listEntries returns this directory's
	 * cached children whatever that field holds.
	 */
	private class DirectoryListing implements EntryListing
		{
		private NdRomDirectory romDirectory;

		public DirectoryListing(NdRomDirectory romDirectory)
			{
			this.romDirectory = romDirectory;
			}

		public boolean hasEntries() throws NdRMAException
			{
			return directoryHasEntries(romDirectory);
			}
	
		public NdRmaEntry [] listEntries(boolean promptForVersioning) throws NdRMAException
			{
			return loadEntries(promptForVersioning);
			}
		}
		
	/**
	 * Keeps the inherited emptiness test on the ROM directory it was given, but lists the globally
	 * deleted files cache instead of normal children.
	 */
	private class GlobalDeletedListing extends DirectoryListing
		{
		public GlobalDeletedListing(NdRomDirectory romDirectory)
			  throws NdRMAException
			{
			super(romDirectory);
			}

		public NdRmaEntry [] listEntries(boolean promptForVersioning) throws NdRMAException
			{
			return loadGloballyDeletedFiles();
			}
		}
	
	/**
	 * Answers whether at least one entry would survive authorization and filtering. With no filter
	 * active it relies on the raw emptiness test and the listing check. With a filter it must wrap
	 * and test entries, stopping at the first one not excluded. Example: a directory with three
	 * children, all excluded by the filter, returns false.
	 */
	private boolean hasVisibleEntries(EntryListing listing) throws NdRMAException
		{
		boolean hasEntries = listing.hasEntries();
		boolean listingAuthorized = isListingAuthorized();
		
		NdRmaEntryFilterManager filterManager =
			getProject().getEntryFilterManager();
			
		if (!filterManager.isAnyFilterApplied())
			return (hasEntries && listingAuthorized);
		else if (hasEntries && listingAuthorized)
			{
			// Listed without versioning data because only filter membership matters here; this may
			// fill the cache with entries that have no status info.
			NdRmaEntry [] entries = listing.listEntries(false);
			for (int i = 0; i < entries.length; i++)
				{
				if (!((EntryFilterManager) filterManager).isEntryExcluded(entries[i]))
					return true;
				}
			return false;
			}
		else
			return false;
		}

	/**
	 * True only when raw entries exist, listing is authorized and, if a filter is active, at least
	 * one child is not excluded.
	 */
	public boolean hasEntries() throws NdRMAException
		{
		NdPromDirectory promDirectory = (NdPromDirectory) getEntry();
		return hasVisibleEntries(new DirectoryListing(promDirectory));
		}

	/**
	 * Returns the shared empty array when listing is not authorized; otherwise lists with
	 * versioning data and lets the project filter manager drop excluded entries.
	 */
	private NdRmaEntry[] filterEntries(EntryListing listing) throws NdRMAException
		{
		if (!isListingAuthorized())
			return EMPTY_ENTRIES;
			
		NdRmaEntry[] entries = listing.listEntries(true);
		return ((EntryFilterManager)
			getProject().getEntryFilterManager()).filterEntries(entries);
		}

	public NdRmaEntry[] getEntries() throws NdRMAException
		{
		NdPromDirectory promDirectory = (NdPromDirectory) getEntry();
		return filterEntries(new DirectoryListing(promDirectory));
		}

	/**
	 * Unlike getEntries, applies no entry filter; the raw emptiness test runs first, so an empty
	 * directory skips the authorization call.
	 */
	public NdRmaEntry[] getEntriesIfAuthorized() throws NdRMAException
		{
		NdPromDirectory promDirectory = (NdPromDirectory) getEntry();
		EntryListing listing = new DirectoryListing(promDirectory);
        
		if (listing.hasEntries() && isListingAuthorized())
			return listing.listEntries(true);
		else
			return EMPTY_ENTRIES;
		}

	/**
	 * Always false for a repository without version control.
	 */
	public boolean hasGloballyDeletedFiles() throws NdRMAException
		{
		NdRmaRepository repository = getProject().getRepository();
		if (!repository.isVersionControlled())
			return false;
		else
			return hasVisibleEntries(
				new GlobalDeletedListing(getGloballyDeletedDirectory()));
		}

	/**
	 * Returns an empty array when the repository is not version-controlled. filterEntries never
	 * calls the listing's emptiness test, so only its listEntries matters, and the entries come
	 * from the deleted files cache.
	 */
	public NdRmaGloballyDeletedFile[] getGloballyDeletedFiles() throws NdRMAException
		{
		NdRmaRepository repository = getProject().getRepository();
		if (!repository.isVersionControlled())
			return EMPTY_DELETED_FILES;

		NdPromDirectory promDirectory = (NdPromDirectory) getEntry();
		NdRmaEntry[] rmaEntries = filterEntries(new GlobalDeletedListing(promDirectory));
        
		NdRmaGloballyDeletedFile filteredRmaEntries[] =
			new NdRmaGloballyDeletedFile[rmaEntries.length];
      
		if (rmaEntries.length > 0)
			{
			// System.arraycopy checks each element's runtime type as it stores into the narrower
			// array type; the elements are the wrappers built by wrapDeletedFiles.
			System.arraycopy(
                rmaEntries, 0, filteredRmaEntries, 0, rmaEntries.length
				);
			}

		return filteredRmaEntries;
		}

	/**
	 * Resolves a relative path one component at a time. Each component but the last names a
	 * sub-directory, found by a recursive single-component call; the last is matched by exact
	 * storage name among that directory's filtered entries. Example: for a/b/c it finds a here, b
	 * inside a, then c among b's entries. A missing component yields null, and entries hidden by
	 * filters or by wrapEntry are not found.
	 */
	public NdRmaEntry lookupEntry(NdLocation location) throws NdRMAException
		{
		String [] path = location.getComponents();
		
		RepositoryDirectory directory = this;
		// For a one-component path the loop does nothing and the match runs in this directory,
		// which ends the recursion.
		for (int i = 0; i < (path.length - 1); i++)
			{
			directory = (RepositoryDirectory) directory.lookupEntry(
				NdLocationFactory.createLocation(new String [] { path[i] }, false));
			
			if (directory == null)
				break;
			}
		
		if (directory != null)
			{
			NdRmaEntry [] entries = directory.getEntries();
			for (int i = 0; i < entries.length; i++)
				{
				NdRmaEntry entry = entries[i];
				if (((RmaEntryBase) entry).getEntry().getStorageName().equals(path[path.length - 1]))
					{
					return entry;
					}
				}
			}
		
		return null;
		}

	/**
	 * Asks the ROM directory to drop its own loaded entries, under the project lock.
	 */
	private void resetDirectory(NdRomDirectory romDirectory)
		throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			romDirectory.resetEntries();
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Clears both the wrapper cache and the ROM directory's entries so the next listing re-reads
	 * both; wrappers handed out earlier are not updated.
	 */
	public void resetEntries() throws NdRMAException
		{
		entriesCache = null;
		resetDirectory((NdPromDirectory) getEntry());
		}

	/**
	 * Does nothing without version control, since the deleted items directory is never used there.
	 */
	public void resetGloballyDeletedFiles() throws NdRMAException
		{
		NdRmaRepository repository = getProject().getRepository();
		if (!repository.isVersionControlled())
			return;

		deletedFilesCache = null;
		resetDirectory(getGloballyDeletedDirectory());
		}

	/**
	 * Fills an empty cache from the repository while leaving out one raw entry, matched by
	 * reference. addEntry uses it so an entry the repository already lists is not cached twice
	 * once its wrapper is appended.
	 */
	private void rebuildEntriesExcluding(NdRomEntry entryToExclude)
		throws NdRMAException
		{
		NdRomEntry[] oldEntries = loadRawEntries();
		Vector newEntryVector = new Vector(oldEntries.length - 1);

		for (int n = 0; n < oldEntries.length; ++n)
			{
			if (oldEntries[n] != entryToExclude)
				newEntryVector.addElement(oldEntries[n]);
			}

		NdRomEntry newEntries[] = new NdRomEntry[newEntryVector.size()];
		if (newEntries.length > 0)
			newEntryVector.copyInto(newEntries);

		entriesCache = wrapEntries(newEntries, true);
		}

	/**
	 * A null cache is rebuilt first without the entry being added, so the appended wrapper is its
	 * only copy in the list.
	 */
	public void addEntry(NdRmaEntry rmaEntry) throws NdRMAException
		{
		if (entriesCache == null)
			rebuildEntriesExcluding(((RmaEntryBase) rmaEntry).getEntry());

		entriesCache.addElement(rmaEntry);
		}

	/**
	 * Nothing to do when the cache is not loaded; the next load reads the repository.
	 */
	public void removeEntry(NdRmaEntry rmaEntry)
		{
		if (entriesCache != null)
			entriesCache.removeElement(rmaEntry);
		}

	/**
	 * Checks under the project lock whether a new directory entry may be created here; the request
	 * passes null for the name and location.
	 */
	public boolean isCreateDirectoryAuthorized() throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			NdPromDirectory romDirectory = (NdPromDirectory) getEntry();

			return romDirectory.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromDirectoryEntryCreateRequest(
				romDirectory, null, null));
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Validates the name, creates the child under the project lock with a display name equal to
	 * the requested name, then wraps and caches it so later listings include it without a reload.
	 */
	public NdRmaDirectory createDirectory(String name) throws NdRMAException
		{
		validateNewDirectoryName(name);

		NdPromDirectory newDirectory = null;
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			NdPromDirectory thisDirectory = (NdPromDirectory) getEntry();
			newDirectory = (NdPromDirectory) thisDirectory.createDirectory(name, true);
			newDirectory.setDisplayName(name);
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}

		return (NdRmaDirectory) wrapAndCacheEntry(newDirectory);
		}

	/**
	 * Only the display name changes; the storage name is left as it is.
	 */
	public void rename(String name)
		throws NdRMAException
		{
		RepositoryDirectory parentDirectory = (RepositoryDirectory) getParentDirectory();
		if (parentDirectory != null) // Not root project
			parentDirectory.validateNewDirectoryName(name);
		else // Root project: only the storage name is checked
			validateStorageName(name);

		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			NdPromDirectory thisDirectory = (NdPromDirectory) getEntry();
			thisDirectory.setDisplayName(name);
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Deletes the entry's PROM entry from the repository under the project lock; the caller
	 * updates the cache and filters.
	 */
	private void removeFromRepository(NdRmaEntry rmaEntry) throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			NdPromEntry promEntry = ((RmaEntryBase) rmaEntry).getEntry();
            
			// Version-controlled directories go through deleteDirectory; files, and all entries in
			// an unversioned repository, use deleteEntry.
			if ((rmaEntry instanceof NdRmaDirectory) &&
				getProject().getRepository().isVersionControlled())
				{
				RepositoryEntryUtil.deleteDirectory((NdRomVersioningDirectory) promEntry, true);

				}
			else
				{
				RepositoryEntryUtil.deleteEntry(promEntry);
				}
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Authorization request built from this directory's own storage name, asked under the project
	 * lock.
	 */
	public boolean isDeleteAuthorized() throws NdRMAException
		{
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			NdPromDirectory romDirectory = (NdPromDirectory) getEntry();

			return romDirectory.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromDirectoryEntryDeleteRequest(
				romDirectory, romDirectory.getStorageName()));
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
		finally
			{
			promProject.releaseLock();
			}
		}

	/**
	 * Uses the entry's current location for filter cleanup and the later re-add.
	 */
	public void deleteEntry(NdRmaEntry rmaEntry) throws NdRMAException
		{
		deleteEntryAt(rmaEntry, rmaEntry.getLocation());
		}

	/**
	 * Deletes a child in a fixed order: repository removal, clearing a matching inclusion filter,
	 * dropping the wrapper from the cache, then, for a version-controlled file, re-adding whatever
	 * item the project still finds at the location. Projects are refused outright.
	 */
	public void deleteEntryAt(NdRmaEntry rmaEntry, NdLocation location) throws NdRMAException
		{
		if (rmaEntry instanceof NdRmaProject)
			throw new NdAssertionException(
				NdStrings.formatOne("MethodNotAllowedForProject", "deleteEntry()"));

		NdRepositoryVersionResultSet statusInfo = null;

		NdRmaProject project = getProject();
		NdRmaRepository repository = project.getRepository();

		if (repository.isVersionControlled())
			{
			if (rmaEntry instanceof NdRmaFile)
				{
				NdRmaEntryVersioningInfo infos = rmaEntry.getVersioningInfo();
				statusInfo = infos.getVersioningStatusInfo();
				NdRepositoryEntryLockInfo lockInfo = infos.getVersioningLockInfo();
            
				// A file can be deleted only when its version status is 1 or its lock status is 2;
				// otherwise the delete fails before any repository change.
				if (statusInfo.getVersionStatus() != 1 &&
					lockInfo.getLockStatus() != 2)
					{
					String message = NdStrings.formatOne(
						"CouldNotDeleteItemNotCheckedOut", rmaEntry.getDisplayName());
					throw new NdRMAException(message);
					}
				removeFromRepository(rmaEntry);
				}
			else
				{
				removeFromRepository(rmaEntry);
				}
			}
		else
			removeFromRepository(rmaEntry);

		// If a deleted entry is equal to inclusion filter, remove filter
		NdRmaEntryFilterManager entryFilterManager =
			project.getEntryFilterManager();
		NdRmaEntry rmaEntryFilter =
			entryFilterManager.getInclusionFilterEntry();
        
		if (location != null &&
			rmaEntryFilter != null &&
			location.equals(rmaEntryFilter.getLocation()))
			{
			entryFilterManager.setEntryInclusionFilter(null);
			}
        
		removeEntry(rmaEntry);

		// Add the item still found at the location back to this directory
		if (repository.isVersionControlled() &&
			rmaEntry instanceof NdRmaFile &&
			statusInfo != null &&
			statusInfo.getVersionStatus() != 1)
			{
			try
				{
				NdRmaProject rmaProject = getProject();
				NdPromEntry promEntry =
					((EmbeddedRmaProjectImpl) rmaProject).getPromProject().lookupEntryByAbsoluteLocation(location);
				if (promEntry instanceof NdPromItem)
					addItemToDirectory((NdPromItem) promEntry);
				}
			catch (NdRomException e)
				{
				throw new NdRMAException(e);
				}
			}
		}

	/**
	 * Builds a new versioning infos object on each call.
	 */
	public NdRmaDirectoryVersioningInfos getVersioningInfos()
		{
		return new RmaDirectoryVersioningInfos(this);
		}

	/**
	 * Case-insensitive display-name match over the filtered entries, returning the first hit or
	 * null; it loads the cache if needed.
	 */
	public NdRmaEntry findEntryByDisplayName(String displayName)
		throws NdRMAException
		{
		NdRmaEntry[] entries = getEntries();
		int count = entries.length;

		for (int n = 0; n < count; ++n)
			{
			NdRmaEntry entry = entries[n];
			if (entry.getDisplayName().equalsIgnoreCase(displayName))
				return entry;
			}

		return null;
		}

	/**
	 * Same search over the globally deleted files, of which there are none when the repository is
	 * not version-controlled.
	 */
	public NdRmaEntry findGloballyDeletedFileByName(String displayName)
		throws NdRMAException
		{
		NdRmaGloballyDeletedFile[] entries = getGloballyDeletedFiles();
		int count = entries.length;

		for (int n = 0; n < count; ++n)
			{
			NdRmaGloballyDeletedFile entry = entries[n];
			if (entry.getDisplayName().equalsIgnoreCase(displayName))
				return entry;
			}

		return null;
		}
	
	/**
	 * found tells whether a name clash exists; message holds the reason text and stays null when
	 * no specific reason applies.
	 */
	private static class NameCheckResult
	{
		public boolean found;
		public String message;
	}
	
	/**
	 * Looks for an existing entry with the given display name, ignoring case, while the project's
	 * entry filters are suspended so hidden entries also count. With review set, it explains the
	 * clash. Directories get a folder-name message. In a version-controlled repository a file may
	 * get a logically deleted or another-owner message. Either message is then wrapped in a
	 * current-directory message.
	 */
	public NameCheckResult checkNameConflict(String name, boolean review) throws NdRMAException
		{
		NdRmaProject rmaProject = getProject();
		
		NameCheckResult result = new NameCheckResult();
		
		NdRmaEntry rmaEntry = null;
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();

		try
			{
			EntryFilterManager entryFilterManager =
				(EntryFilterManager)
				rmaProject.getEntryFilterManager();
				
			entryFilterManager.suspendFilters();
			
			try
				{
				// Search with the entry filters suspended
				rmaEntry = findEntryByDisplayName(name);
				}
			finally
				{
				// Resumed in finally so a failed search never leaves the filters suspended for the
				// rest of the project.
				entryFilterManager.resumeFilters();
				}
			}
		finally
			{
			promProject.releaseLock();
			}

		if (rmaEntry != null)
			{
			result.found = true;

			if (review)
				{
				if (rmaEntry instanceof NdRmaDirectory)
					{
					result.message =
						NdStrings.getString("EnterAnotherFolderName");
					}
				else if (rmaProject.getRepository().isVersionControlled())
					{
					try
						{
						if (((NdRomItem) ((RmaEntryBase) rmaEntry).getEntry()).isLogicallyDeleted())
							result.message =
								NdStrings.getString("NameAlreadyTakenIsLogicallyDeleted");
						}
					catch (NdRomException nre)
						{
						throw new NdRMAException(nre);
						}

					// The owner message is used only when the logically deleted one did not apply,
					// and only on version status 4.
					if (result.message == null &&
						rmaEntry.getVersioningInfo().getVersioningStatusInfo().getVersionStatus() == 4)
						result.message =
							NdStrings.getString("NameAlreadyTakenByAnotherOwner");
					}

				if (result.message != null)
					{
					result.message = NdStrings.formatTwo(
						"NameAlreadyTakenInCurrentDirectory", name, result.message);
					}
				}
			}
			
		return result;
		}
	
	/**
	 * Throws when an entry may not be saved. In a version-controlled repository the entry must
	 * have been created locally by this user, or be checked out by this user and not in another
	 * workspace. An existing item whose content fails either write check is then refused.
	 */
	public void validateSaveAllowed(NdRmaEntry entry) throws NdRMAException
		{
		if (getProject().getRepository().isVersionControlled())
			{
			NdPromProject promProject = getPromProject();
			promProject.acquireLock();

			try
				{
				NdRepositoryVersionResultSet statusInfo = entry.getVersioningInfo().getVersioningStatusInfo();
				NdRepositoryEntryLockInfo lockInfo = entry.getVersioningInfo().getVersioningLockInfo();

				// Example: an entry not created locally and checked out by this user in another
				// workspace throws, although it is checked out by this user.
				if (! NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)
					&& (! NdRepositorySupport.isCheckedOutByThisUser(lockInfo)
					|| NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(lockInfo)))
					throw new NdRMAException(
						NdStrings.formatTwo("EntryToSaveMustBeCheckedOut", entry.getDisplayName(), getLocation()));
				}
			finally
				{
				promProject.releaseLock();
				}
			}

		// New files are not subject to the write check
		boolean entryAuthorized = true;
		if (entry instanceof NdRmaFile)
			entryAuthorized = !((RmaFileBase) entry).isNew();

		// The content can be saved only if it is writable
		boolean contentAuthorized = true;
		try
			{
			NdPromEntry promEntry = ((RmaEntryBase) entry).getEntry();
			if (promEntry instanceof NdPromItem)
				{
				NdPromItem promItem = (NdPromItem) promEntry;
				contentAuthorized &= promEntry.isOperationAuthorized(
					NdRomAuthorizationRequestFactory.newRomItemContentWriteRequest(
					promItem, promItem.getContent()));
				contentAuthorized &= promEntry.isOperationAuthorized(
					NdRomAuthorizationRequestFactory.newPromItemContentWriteRequest(promItem));
				}
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}

		// Finally check if save is allowed
		if (entryAuthorized && !contentAuthorized)
			{
			throw new NdRMAException(NdStrings.formatTwo("WritingEntryNotAllowed", entry.getDisplayName(), getLocation().toString()));
			}
		}

	/**
	 * Create-permission check for this directory at its own location; a refusal throws with the
	 * requested name in the message.
	 */
	private void checkCreateAllowed(String name) throws NdRMAException
		{
		boolean createAllowed = true;
		
		try
			{
			NdPromEntry promEntry = getEntry();
			createAllowed = promEntry.isOperationAuthorized(
				NdRomAuthorizationRequestFactory.newPromDirectoryEntryCreateRequest(
				(NdPromDirectory) promEntry, null, promEntry.getLocation()));
			}
		catch (NdRomException nre)
			{
			throw new NdRMAException(nre);
			}
			
		if (!createAllowed)
			throw new NdRMAException(NdStrings.formatTwo("CreatingEntryNotAllowed", name, getLocation().toString()));
		}
		
	/**
	 * Turns a clash found by checkNameConflict into an exception, using its reason message when
	 * one exists.
	 */
	private void checkNameNotTaken(String name) throws NdRMAException
		{
		NameCheckResult result = checkNameConflict(name, true);

		if (result.found)
			{
			String message = null;
			// Default message when no reason is known
			if (result.message == null)
				message = NdStrings.formatOne(
					"NameAlreadyTakenInCurrentDirectoryWithoutReason", name);
			else
				message = result.message;
                
			throw new NdRMAException(message);
			}
		}
		
	/**
	 * Entry names get character, create-permission and clash checks in that order;
	 * validateNewItemName leaves out the permission check.
	 */
	public void validateNewEntryName(String name) throws NdRMAException
		{
		validateNameCharacters(name);
		checkCreateAllowed(name);
		checkNameNotTaken(name);
		}
		
	public void validateNewItemName(String name) throws NdRMAException
		{
		validateNameCharacters(name);
		checkNameNotTaken(name);
		}

	/**
	 * A non-negative index means the name contains a character not allowed in internal names.
	 */
	private void validateNameCharacters(String name) throws NdRMAException
		{
		if (NdTemplateManager.getIllegalInternalNameCharIndex(name) >= 0)
			{
			String message = NdStrings.formatTwo(
				"InvalidFileName", name, NdTemplateManager.getIllegalInternalNameCharacters());
			throw new NdRMAException(message);
			}
		}
		
	/**
	 * Directory names are checked against storage-name rules instead of internal-name characters.
	 */
	public void validateNewDirectoryName(String name) throws NdRMAException
		{
		validateStorageName(name);
		checkNameNotTaken(name);
		}

	/**
	 * A name passes when sanitizing leaves it unchanged or yields null; any change means it held
	 * disallowed storage characters.
	 */
	private void validateStorageName(String name) throws NdRMAException
		{
		String sanitizedName = NdTemplateManager.sanitizeStorageName(name);
		if ((sanitizedName != null) && !sanitizedName.equals(name))
			{
			String message = NdStrings.formatTwo(
				"InvalidFileName", name, NdTemplateManager.getIllegalStorageNameCharacters());
			throw new NdRMAException(message);
			}
		}
		
	/**
	 * Attaches the item to this directory's PROM entry under the project lock only when it has no
	 * parent directory yet, then wraps and caches it in either case.
	 */
	public NdRmaEntry addItemToDirectory(NdPromItem item)
		throws NdRMAException
		{
		try
			{
			NdPromDirectory promDirectory = null;
			if (null == (NdPromDirectory) item.getParentDirectory())
				{
				promDirectory = (NdPromDirectory) getEntry();
				NdPromProject promProject = getPromProject();
				promProject.acquireLock();
				try
					{
					promDirectory.addItem(item);
					}
				finally
					{
					promProject.releaseLock();
					}
				}
			}
		catch(NdRomException e)
			{
			throw new NdRMAException(e);
			}

		return wrapAndCacheEntry(item);
		}

	/**
	 * Saves under the project lock after any add, and returns the project's existing entry at the
	 * location or the newly added one.
	 */
	public NdRmaEntry saveItem(NdPromItem item)
		throws NdRMAException
		{
		// Add the item to this directory only when the project has no entry at its location
		NdRmaEntry entry = null;
		NdLocation location = item.getLocation();
		if (location != null)
			entry = getProject().lookupEntryByLocation(location);
        
		if (entry == null)
			entry = addItemToDirectory(item);
        
		NdPromProject promProject = getPromProject();
		promProject.acquireLock();
		try
			{
			item.save();
			}
		catch (NdRomException e)
			{
			throw new NdRMAException(e);
			}
		finally
			{
			promProject.releaseLock();
			}

		return entry;
		}
		
	/**
	 * Returns a new operations object on each call, or null when the repository is not
	 * version-controlled.
	 */
	public NdRmaEntryVersioningOperations getVersioningOperations()
		{
		if (!getProject().getRepository().isVersionControlled())
			return null;
		else
			return new RmaDirectoryEntry(this);
		}
	}
