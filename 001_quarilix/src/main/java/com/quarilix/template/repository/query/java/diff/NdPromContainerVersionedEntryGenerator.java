package com.quarilix.template.repository.query.java.diff;

import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVersioningSystemEntry;
import com.quarilix.template.engine.NdInstantiation;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationVisitor;
import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.deploy.proxy.NdFilteredContentProxy;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdSystemProperties;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Generates different versions of PromEntries, used by the queries that compare
 * different versions of an entry or directory tree.
 * 
 * The version information for all items in a directory is retrieved at once and
 * paired with the entries in a lookup table.
 *
 * Each supported version marker is handled by its own strategy.
 */
public class NdPromContainerVersionedEntryGenerator {

	/**
	 * This is created on the first strategyFor call and maps each version marker string to its
	 * single shared strategy instance.
	 */
	private static Hashtable strategies; 


	/**
	 * Registers the strategy for each supported version marker.
	 */
	private static void initStrategies() {
		strategies = new Hashtable();
		strategies.put("LocalVersion", new LocalVersionStrategy());
		strategies.put("BaseVersion", new BaseVersionStrategy());
		strategies.put("LatestInRepositoryVersion", new LatestInRepositoryVersionStrategy());
	}  
    

	/**
	* Returns the VersionStrategy implementation for the specified version marker.
	* Supported values are:
	* <LI>LocalVersion
	* <LI>BaseVersion
	* <LI>LatestInRepositoryVersion.
	* Any other value, or null, falls back to LocalVersion.
	*/
	private static VersionStrategy strategyFor( String versionId ) {
		if ( strategies == null ) 
			initStrategies();

		VersionStrategy strategy = null;
		if ( versionId != null ) {                                            
			//will be NULL if versionId is invalid
			strategy = (VersionStrategy)strategies.get(versionId);
		}
		// A null or unregistered marker falls back to the LocalVersion strategy.
		if ( strategy == null ) {
			strategy = (VersionStrategy)strategies.get("LocalVersion");
		}
		return strategy;
	}


	/**
	* Applies the strategy, if any, to the specified entry.
	*/
	private static NdPromEntry applyStrategy( NdPromEntry promEntry, VersionStrategy strategy ) throws NdRomQueryException {
		NdPromEntry targetEntry = null;
		// A null entry yields null without consulting the strategy.
		if ( promEntry != null ) {
			targetEntry = strategy.apply(promEntry);
		}
		return targetEntry;
	}


	/**
	 * <p>
	 * Returns <code>NdPromEntry</code> of specified version for the entry specified.
	 * <code>versionSpec</code> is one of the supported version markers; any other
	 * value is treated as the local version.
	 */
	public static NdPromEntry getVersionedEntry( NdPromEntry entry, String versionSpec ) throws NdRomQueryException {
		return applyStrategy(entry, strategyFor(versionSpec));
	}


	/**
	* Returns the specified directory's entries, for the version specified.
	*
	* Any entry that cannot be versioned is omitted from the results.
	* 
	* @param directory The directory whose entries should be listed.
	* @param versionId One of the supported version markers.
	* @return the versioned entries of the directory.
	*/
	public static Object[] getVersionedEntries( NdRomDirectory directory, String versionId ) throws NdRomException {
		return strategyFor(versionId).listVersionedEntries(directory);
	}


	/**
	 * <p>
	 * Returns content for the specified structured instance at the specified version.
	 * Only external subinstances are looked up by version; any other instance is
	 * returned unchanged. See the description of <code>getVersionedEntry</code>
	 * for information regarding the version parameter.
	 * @param  instance The embedded instance to be versioned.
	 * @param  versionSpec The version to retrieve the subinstance in.
	 * @return the content of the versioned subinstance, or the instance itself
	 * @see  #getVersionedEntry
	 * @exception  NdRomQueryException Reasons for being thrown include versioning
	 *   failing for embedded instances.
	 */
	public static NdInstantiationElement getVersionedStructuredInstance( NdStructuredInstance instance, String versionSpec ) throws NdRomQueryException {

		// Instances that are not external subinstances are returned as they are.
		NdInstantiationElement targetInstance = instance;

		try {
			if ( NdPromInstanceUtil.isSubInstanceExternal(instance) ) {
				// The external subinstance is resolved through the item that holds it, and the
				// content of that item's versioned entry is returned.
				targetInstance = (NdPromInstance)((NdPromItem)getVersionedEntry(NdPromInstanceUtil.lookupPromItemForSubInstance(instance), versionSpec)).getItemContent();
			}
			return targetInstance;
		} catch (NdRomException excep) {
			throw new NdRomQueryException(excep);
		}
	}


	/**
	 * <p>
	 * Returns the specified elements with each structured instance replaced by its
	 * versioned content, as described for <code>getVersionedStructuredInstance</code>.
	 * @param children the elements whose subinstances should be versioned.
	 * @param versionSpec The version to retrieve subinstances in.
	 * @return an array of the versioned elements
	 * @see  #getVersionedStructuredInstance
	 * @exception  NdRomQueryException Reasons for being thrown include versioning
	 *   failing for embedded instances.
	 */
	public static NdInstantiationElement[] getVersionedElements( NdInstantiationElement[] children, String versionSpec ) throws NdRomQueryException {
		// The result has the same length and order as the input. Non-structured elements are the
		// same objects as in the input.
		NdInstantiationElement[] evolvedChildren = new NdInstantiationElement[children.length]; 

		NdInstantiationElement childElement;
		for (int idx=0; idx<children.length; idx++) {
			childElement = children[idx];
			if (childElement instanceof NdStructuredInstance) {
				evolvedChildren[idx] = getVersionedStructuredInstance((NdStructuredInstance)childElement, versionSpec);
			} else {
				evolvedChildren[idx] = childElement;      //just copy it here
			}
		}

		return evolvedChildren;
	}




	/**
	 * These strategies define what version should be queried for an entry, given
	 * the version specified on the main query. <p>
	 *
	 * Subclasses decide which version id is used for an entry and for the
	 * subinstances of an instantiation, and may add extra entries to a directory listing.
	 **/
	private static abstract class VersionStrategy {

		protected static final String localIdMarker = "LocalId";           //marker for using the local entry
		protected static final String excludeIdMarker = "ExcludeId";       //marker for excluded items

		/**
		 * @return the repository version id to use for the entry described by the status info.
		 * LocalId means the local entry is used as it is; ExcludeId means the entry is
		 * omitted. A null value means no version information could be found.
		 **/
		public abstract String getVersionId( NdRepositoryVersionResultSet statusInfo);


		/**
		 * @return the repository version id to use for the item holding the instance rooted at promInstance.
		 * This has the same semantics as the getVersionId method.
		 **/
		public abstract String getSubInstanceVersionId(NdPromInstance promInstance, NdRepositoryVersionResultSet statusInfo);


		/** 
		 * Looks up the given version of a workspace item through its parent directory
		 * (or the ROM root if it has none). Returns null if the directory cannot
		 * retrieve entries by version or no item is found.
		 **/
		private NdPromItem findItemForVersion( NdPromItem workspaceItem, String versionId ) throws NdRomException {

			NdPromItem targetItem = null;

			//find the parent directory, and use it for looking up the version specific item
			NdRomDirectory parentDirectory = workspaceItem.getParentDirectory();
			// Entries without a parent directory are looked up through the ROM root.
			if ( parentDirectory == null ) {
				parentDirectory = workspaceItem.getRomRoot();
			}

			//only versioning directories can retrieve entries by versioning info 
			if ( parentDirectory instanceof NdRomVersioningDirectory ) {
				// This is a one-entry set, so the single version id is paired with the single
				// workspace item.
				NdRomVersioningEntrySet entrySet = new NdRomVersioningEntrySet(parentDirectory, 
					false, 
					new NdRomEntry[] {workspaceItem}, 
					new String[] {versionId});

				NdRomEntry[] entries = ((NdRomVersioningDirectory)parentDirectory).getEntriesByVersion(entrySet);
				// An empty result leaves targetItem null, as does a non-item result.
				if (entries.length > 0) {
					if (entries[0] instanceof NdPromItem) {
						targetItem = (NdPromItem)entries[0];
					}              
				}
			}

			return targetItem;
		}


		/**
		 * Returns a version of the passed in entry, based on the specified version information.
		 * Returns <code>null</code> if the entry is to be excluded.
		 * If no version information can be found, an <code>NdRomException</code> is thrown.
		 */
		private NdPromEntry resolveEntry( NdPromEntry entrySpec, NdRepositoryVersionResultSet statusInfo ) throws NdRomException {

			//unless the versioning specifies otherwise, we'll return the entry we were given
			NdPromEntry targetEntry = entrySpec;

			//find the looked up version id
			String versionId = getVersionId(statusInfo);
			// A null id always throws. The message depends on whether the workspace's version
			// manager is online.
			if (versionId == null) {
				//something went wrong, we cant find any version information
				if (!(entrySpec.getWorkspace().isVersionManagerOnline())) {
					throw new NdRomException(NdStrings.getString("VersioningManagerOffline"));
				} else {
					throw new NdRomException(NdStrings.getString ("UnableToRetrieveVersioningInfo"));
				}
			}

			//return the appropriate version of the entry, according to the version id
			if (versionId.equals(excludeIdMarker)) {
				//returning null instructs the caller to omit the entry from the results
				targetEntry = null;   
			} else if (versionId.equals( localIdMarker )) {
				//the entry itself is used, unless its instance requires another version
				if (entrySpec instanceof NdPromItem) {
					// A local item holding an instance may still need another version, because its
					// external subinstances can differ.
					if (((NdPromItem) entrySpec).getItemContent() instanceof NdPromInstance) {
						NdPromInstance extInstance = (NdPromInstance) ((NdPromItem) entrySpec).getItemContent();
						String instanceVersion = getSubInstanceVersionId(extInstance, statusInfo);
						if (instanceVersion != localIdMarker) {
							targetEntry = findItemForVersion((NdPromItem)entrySpec, instanceVersion);
						}
					}
				}
			} else {
				// Any other id is a concrete repository version. The result is null if the parent
				// directory cannot supply it.
				targetEntry = findItemForVersion((NdPromItem)entrySpec, versionId);
			}

			return targetEntry;
		}


		/**
		 * Maps each entry to the version result set with the same location.
		 */
		private Hashtable pairEntriesWithSets( NdPromEntry[] entries, NdRepositoryVersionResultSet[] backups ) {

			// Entries are matched by location against every result set, which is a nested loop
			// over both arrays. An entry with no matching set is missing from the map, so
			// listVersionedEntries drops it. If several sets share a location, the last one wins.
			Hashtable map = new Hashtable(entries.length);
			for (int i1=0; i1<entries.length; i1++) {
				for (int i2=0; i2<backups.length; i2++) {
					if (entries[i1].getLocation().equals(backups[i2].getLocation()))	{
						map.put(entries[i1], backups[i2]);
					}
				}
			}

			return map;
		}


		/**
		 * An item counts as modified locally if it was modified by this user or by another user.
		 */
		protected boolean isModifiedLocally( NdRepositoryVersionResultSet statusInfo ) {
			return NdRepositorySupport.isLocallyModifiedByThisUser(statusInfo) || 
			NdRepositorySupport.isLocallyModifiedByAnotherUser(statusInfo);
		}


		/**
		 * Returns only the entries of the directory that are <code>NdPromEntry</code>s.
		 */
		protected NdPromEntry[] getPromEntries(NdRomDirectory directory) throws NdRomException {
			Vector validEntries = new Vector();
			NdRomEntry[] allEntries = directory.getEntries();
			for (int i=0; i<allEntries.length; i++) {
				if (allEntries[i] instanceof NdPromEntry) 
					validEntries.addElement(allEntries[i]);
			}
			NdPromEntry[] promEntries = new NdPromEntry[validEntries.size()];
			validEntries.copyInto(promEntries);
			return promEntries;
		}


		/**
		* Returns a version of the passed in entry, based on the version information for which this strategy
		* is defined.
		* @param promEntry The entry to version.
		* @return an appropriately versioned instance of the entry, or null, in cases where the entry
		* is excluded
		*/
		public NdPromEntry apply( NdPromEntry promEntry ) throws NdRomQueryException {
			//unless the versioning specifies otherwise, we'll return the entry we were given
			NdPromEntry targetEntry = promEntry;

			if (promEntry instanceof NdPromItem) {
				try {
					// The entry is reset before its status is read, so content cached from an
					// earlier version is not reused.
					promEntry.reset();
					targetEntry = resolveEntry(promEntry, RepositoryEntryUtil.getStatus(promEntry));
				} catch (NdRomException excep) {
					throw new NdRomQueryException(NdStrings.getString("ErrorGettingVersionedContentForComparison"), excep);
				}
			}

			return targetEntry;
		}


		/**
		* Returns the specified directory's entries, for the version this strategy defines.
		*
		* Any entry that cannot be versioned is omitted from the results.
		* 
		* @param parentFolder The directory whose entries should be listed.
		* @return An array with the versioned entries.
		*/
		public Object[] listVersionedEntries( NdRomDirectory parentFolder ) throws NdRomException {

			parentFolder.reset();      //we need to reset the parent folder because we plan to get different item content

			//the version information for all entries of the folder is retrieved at once
			NdRepositoryVersionResultSet[] versioningResults = RepositoryEntryUtil.getDirectoryStatusInfos(parentFolder, false);
			NdPromEntry[] unversionedEntries = getPromEntries(parentFolder);

			Hashtable versionedEntries = pairEntriesWithSets(unversionedEntries, versioningResults);

			//entries whose version is excluded are left out, so there may be fewer
			Vector validVersionedEntries = new Vector( versionedEntries.size() );

			//for each entry in the result set, determine which version of the entry, if any, should be returned to the caller
			Enumeration entryKeys = versionedEntries.keys();
			// Hashtable key order is unspecified, so the listing does not follow directory order.
			while (entryKeys.hasMoreElements()) {
				NdPromEntry entry = (NdPromEntry)entryKeys.nextElement();
				if (entry instanceof NdPromItem) {
					//retrieve the appropriately versioned instance
					NdPromEntry versionedEntry = resolveEntry(entry, (NdRepositoryVersionResultSet)versionedEntries.get(entry));
					if ((versionedEntry != null)) {
						validVersionedEntries.addElement(versionedEntry);
					}
				} else {
					//folders are kept as they are
					validVersionedEntries.addElement(entry);
				}
			}

			//add on any extra entries required for versioning
			addExtraEntries(parentFolder, validVersionedEntries);

			Object[] retEntries = new Object[validVersionedEntries.size()];
			validVersionedEntries.copyInto(retEntries);

			return retEntries;
		}
		
		protected void addExtraEntries(NdRomDirectory parentFolder, Vector validVersionedEntries) throws NdRomException {
			//by default, do nothing
		}        
		
	}


	/**
	* Versions according to the "LocalVersion" specification.  Entries are used as they are
	* in the local workspace; locally deleted entries are excluded.
	*/
	static class LocalVersionStrategy extends VersionStrategy {
    
		/**
		 * An entry with no workspace entry counts as deleted. A repository error counts as not
		 * deleted, and the trace is printed only in debug mode.
		 */
		private boolean isLocallyDeleted( NdPromEntry promEntry ) {
			try {
				if (promEntry.getWorkspaceEntry() == null) {
					return true;
				}
				return promEntry.getWorkspaceEntry().getStatusInfo().isLocallyDeleted();
			} catch (NdRepositoryException excep) {
				if (NdSystemProperties.isDebugModeEnabled())
					excep.printStackTrace();
			}
			return false;
		}


		/**
		 * This override needs no status lookup and never throws. Deleted entries map to null,
		 * which callers treat as excluded.
		 */
		public NdPromEntry apply( NdPromEntry promEntry ) {	return isLocallyDeleted(promEntry) ? null : promEntry;	}


		/**
		 * No reset and no status infos are needed here. Entries keep directory order, and folders
		 * are filtered the same way as items.
		 */
		public Object[] listVersionedEntries( NdRomDirectory parentFolder ) throws NdRomException {

			//get the prom entries in the folder
			NdPromEntry[] promEntries = getPromEntries(parentFolder);

			//only the ones that haven't been locally deleted will be kept
			Vector activeEntries = new Vector( promEntries.length );
			for (int idx=0; idx<promEntries.length; idx++) {
				NdPromEntry promEntry = promEntries[idx];
				if (!isLocallyDeleted(promEntry)) {
					activeEntries.addElement(promEntry);
				}
			}
			//move it to the array for output
			promEntries = new NdPromEntry[activeEntries.size()];
			activeEntries.copyInto(promEntries);

			return promEntries;
		}


		public String getVersionId( NdRepositoryVersionResultSet statusInfo ){		return localIdMarker;             }     
		public String getSubInstanceVersionId(NdPromInstance instance, NdRepositoryVersionResultSet statusInfo) {	return localIdMarker;	}     
            
	}


	/**
	* Versions according to the "BaseVersion" specification.
	*/    
	static class BaseVersionStrategy extends VersionStrategy {

		/**
		 * A local modification takes precedence over local creation. Untouched entries use the
		 * local entry. A null working version id makes resolveEntry throw.
		 */
		public String getVersionId( NdRepositoryVersionResultSet statusInfo ) {
			String versionId = localIdMarker;

			//If the entry has been modified locally, use the working version
			if (isModifiedLocally(statusInfo)) {
				versionId = statusInfo.getWorkingVersionId();
			} else if (NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)) {
				//exclude entries that were created locally
				versionId = excludeIdMarker;
			}

			return versionId;
		}


		/**
		 * Only modifiedState matters here. updatedState and unchangedState both keep the local
		 * entry.
		 */
		public String getSubInstanceVersionId( NdPromInstance promInstance, NdRepositoryVersionResultSet folderEntryStatus ) {

			String versionId = localIdMarker;

			//in this strategy, only local modifications within the embedded instance matter
			int versionState = new VersionStateVisitor().determineState(promInstance, folderEntryStatus, localIdMarker);
			if ((versionState & VersionStateVisitor.modifiedState) != 0) {
				//there's at least some local change, so use the working version
				versionId = folderEntryStatus.getWorkingVersionId();
			}

			//fall back to the local entry if there is no working version id
			if (versionId == null) 
				versionId = localIdMarker;

			return versionId;
		}
            
	}


	/**
	* Versions according to the "LatestInRepositoryVersion" specification.  Entries that exist
	* only on the server are added to directory listings.
	*/    
	static class LatestInRepositoryVersionStrategy extends VersionStrategy {

		private boolean isProjectEntry( NdRomDirectory pdirectory, NdVersioningSystemEntry serverEntry ) {
			// The server listing can contain an entry named after the project's storage name. It
			// is kept out of the unmatched list.
			return (pdirectory instanceof NdPromEntry) && serverEntry.getName().equals(((NdPromEntry)pdirectory).getProject().getStorageName());
		}


		/**
		 * Matches the server entries of a local directory against the local entries by storage name,
		 * and returns the server entries that didn't match anything locally, except the project entry.
		 */
		private NdVersioningSystemEntry[] getUnmatchedServerEntries( NdRomDirectory pdirectory ) throws NdRepositoryException, NdRomException {

			// The proxy is unwrapped so that the target directory's own entries and location are
			// matched against the server.
			if ( pdirectory instanceof NdFilteredContentProxy )
				pdirectory = (NdRomDirectory)((NdFilteredContentProxy)pdirectory).getProxyTarget();

			NdRomEntry[] localEntries = pdirectory.getEntries();
			NdVersioningSystemEntry[] serverEntries = pdirectory.getWorkspace().getSystemVersionManager().getServerEntries(pdirectory.getLocation());

			//then see which server entries don't match anything locally
			Vector unmatchedServerEntries = new Vector();
			// This flag is reset after each server entry, so every server entry is matched
			// independently.
			boolean matched = false;

			for (int serverIdx=0; serverIdx<serverEntries.length; serverIdx++) {
				for (int localIdx=0; localIdx<localEntries.length; localIdx++) {
					if (serverEntries[serverIdx].getName().equals(localEntries[localIdx].getStorageName())) {
						//this server entry matches at least one local entry by name
						matched = true;
						break;
					}
				}
				//this server entry doesn't match any local entry at all
				if (!matched && !isProjectEntry(pdirectory, serverEntries[serverIdx])) {
					unmatchedServerEntries.addElement(serverEntries[serverIdx]);
				}
				matched = false;
			}

			//move it to the array for output
			NdVersioningSystemEntry[] ret = new NdVersioningSystemEntry[ unmatchedServerEntries.size() ];
			unmatchedServerEntries.copyInto(ret);
			return ret;
		}


		protected void addExtraEntries( NdRomDirectory parentFolder, Vector validVersionedEntries ) throws NdRomException {

			try {
				NdVersioningSystemEntry[] unknownServerEntries = this.getUnmatchedServerEntries(parentFolder);
				for (int idx=0; idx<unknownServerEntries.length; idx++) {
					NdVersioningSystemEntry serverEntry = unknownServerEntries[idx];
					// Entries deleted on the server are not added. The parent folder is assumed to
					// be an NdPromEntry, so its project can be read.
					if (!serverEntry.isDeleted()) {
						//server-only entries are represented by an added element
						NdAddedElement addedStandIn = new NdAddedElement(serverEntry.getName(), serverEntry.isDirectory(), ((NdPromEntry)parentFolder).getProject(), parentFolder.getLocation());
						validVersionedEntries.addElement(addedStandIn);
					}
				}
			} catch (NdRepositoryException excep) {
				throw new NdRomException(excep);
			}

		}


		/**
		 * The precedence order is: a needed update first, then a local modification, then local
		 * creation (excluded), and otherwise LocalId.
		 */
		public String getVersionId( NdRepositoryVersionResultSet statusInfo ) {
                
			String versionId = localIdMarker;

			if ((NdRepositorySupport.isUpdateNeeded(statusInfo))) {
				//if a more recent version exists on the server, take the server version
				versionId = statusInfo.getCurrentVersionId();
			} else if (isModifiedLocally(statusInfo)) {
				versionId = statusInfo.getWorkingVersionId();
			} else if (NdRepositorySupport.isLocallyCreatedByThisUser(statusInfo)) {
				//exclude entries that were created locally
				versionId = excludeIdMarker;
			}

			return versionId;
		}


		public String getSubInstanceVersionId( NdPromInstance instantiation, NdRepositoryVersionResultSet folderEntryStatus ) {

			String versionId = localIdMarker;

			//use the current version if there is an upstream modification, the working version
			//if there is a local modification
			int versionState = new VersionStateVisitor().determineState(instantiation, folderEntryStatus, localIdMarker);
			// updatedState wins over modifiedState here, in the same order as getVersionId.
			if ((versionState & VersionStateVisitor.updatedState) != 0) {
				//a more recent server version exists 
				versionId = folderEntryStatus.getCurrentVersionId();
			} else if ((versionState & VersionStateVisitor.modifiedState) != 0) {
				//there's at least some local change, so use the working version
				versionId = folderEntryStatus.getWorkingVersionId();
			}

			//fall back to the local entry if there is no version id
			if (versionId == null) 
				versionId = localIdMarker;

			return versionId;
		}
            
	}


	/**
	* This utility class visits an embedded instance and determines whether any of its external
	* subinstances needs an update or is modified locally.
	*/
	private static class VersionStateVisitor implements NdInstantiationVisitor {

		/**
		* Describes the state of the content as comparable to the locally cached version
		*/
		protected static int unchangedState = 0;
		/**
		 * determineState returns a combination of these flags. unchangedState is the starting value.
		 */
		protected static int updatedState = 1;
		protected static int modifiedState = 2;


		protected boolean isModifiedLocally( NdRepositoryVersionResultSet statusInfo ) {
			return NdRepositorySupport.isLocallyModifiedByThisUser(statusInfo) || NdRepositorySupport.isLocallyModifiedByAnotherUser(statusInfo);
		}


		protected void recordState( NdRepositoryVersionResultSet statusInfo ) {
			// An unchanged status leaves the state as it was. Across several external
			// subinstances, the changed states of all of them are combined.
			if (NdRepositorySupport.isUpdateNeeded(statusInfo))           //updated state takes precedence over locally modified state
				state |= updatedState;
			else if (isModifiedLocally(statusInfo))
				state |= modifiedState;

		}


		/**
		 * Visits the instance and, for each external subinstance, records the version state
		 * of the item holding it.
		 */
		public int determineState( NdPromInstance instantiation, NdRepositoryVersionResultSet condition, String versionId ) {
        
			// The field is reset on every call, so a visitor instance can be reused.
			state = unchangedState;     //start with the assumption that nothing is different
			try {
				instantiation.accept(this);
			} catch (NdInstantiationException e) {
			}

			return state;
		}


		public void visit( NdInstantiation instance ) throws NdInstantiationException {
			visitElements(instance);                                 //just keep on going
		}


		/**
		 * The external subinstance's own status is recorded first, and then its nested elements
		 * are visited as well.
		 */
		public void visit( NdStructuredInstance instance ) throws NdInstantiationException {
			try {
				if (NdPromInstanceUtil.isSubInstanceExternal(instance)) {
					NdPromItem childInstanceEntry = NdPromInstanceUtil.lookupPromItemForSubInstance(instance);
					recordState(RepositoryEntryUtil.getStatus(childInstanceEntry));
				}
			} catch (NdRomException excep) {
				throw new NdInstantiationException(excep, instance);
			}        
			visitElements(instance);
		}


		public void visit( NdValuedInstance valuedInstance ) throws NdInstantiationException {
			//valued instances have no subinstances to check
		}


		public void visit( NdInstantiationList instanceList ) throws NdInstantiationException {
            visitElements( instanceList );
        }


        protected void visitElements( NdInstantiationElement element ) throws NdInstantiationException {
            NdInstantiationElement[] subs = element.getElements();
            for ( int i = 0; i < subs.length; i++ ) {
                subs[i].accept(this);
            }
        }


        /**
         * This is only meaningful during and right after determineState.
         */
        private int state;
	}

}
