package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAlreadyExistsException;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdRepositoryVersionLabel;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdRepositoryVersionSystemAdmin;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.WorkspaceEntryHelper;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.engine.TemplateLocationNames;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomDirectoryOperation;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomEntryAlreadyExistsException;
import com.quarilix.template.repository.NdRomEntrySet;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomMutableDirectory;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaConstants;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.DeterminatorKey;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;
import com.quarilix.util.NdSmartFormsSupportUtil;

import java.util.Vector;

/**
 * A directory in the ROM/repository.  A directory is
 * a hierarchical container for other directories and
 * items.  It can also have labels and store versioning
 * information for its contents.
 */
public class NdRomDirectoryImpl extends RomEntryBase
	implements NdRomVersioningDirectory, NdRomSchemaConstants
{
	
	// switch for smart forms support: load smart form items or not
	private static final boolean smartFormsAvailable =
		NdSmartFormsSupportUtil.isSmartFormSupportAvailable();
	/**
	 * Only the keys are used, as a set of "type" attribute values; the Boolean values are never
	 * read.
	 */
	private static final NdHashMap smartFormTypes = new NdHashMap();
	static {
		smartFormTypes.put( "SmartForms Form", Boolean.TRUE );
		smartFormTypes.put( "SmartForms Form2", Boolean.TRUE );
		smartFormTypes.put( "SmartForms Page", Boolean.TRUE );
		smartFormTypes.put( "SmartForms Ruleset", Boolean.TRUE );		
	}
	
	/**
	 * entryCount is meaningful only while entriesLoaded is true. Creating and deleting entries
	 * adjust the count in place instead of reloading.
	 */
	private boolean entriesLoaded = false;
	private int entryCount = 0;
	
	/**
	 * Creates a new NdRomDirectoryImpl with the specified
	 * workspace directory and ROM directory parent.  Note that
	 * this constructor does not modify the workspace.
	 *
	 * @param directory The workspace directory.
	 * @param parentDirectory The ROM directory parent.
	 * @param connectContext The connection context.
	 */
	NdRomDirectoryImpl( NdWorkspaceDirectory directory,
		NdRomDirectory parentDirectory,
		NdRomConnectionContext connectContext )
	{
		super( directory, parentDirectory, connectContext );
	}
	
	/**
	 * Resets the entries in this directory so that
	 * future calls to getEntries will reflect any
	 * changes to the workspace directory.
	 */
	public void resetEntries()
	{
		((NdWorkspaceDirectory) getWorkspaceEntry()).resetEntries();
		
		// The workspace directory is reset first, then the local count is dropped, so the next
		// hasEntries reloads from the reset state.
		clearEntryCache();
	}
	
	/**
	 * Clears the cache that is used to store information about
	 * the contents of this directory.
	 */
	private void clearEntryCache()
	{
		// Once this flag is false, hasEntries ignores entryCount until getEntries runs again.
		entriesLoaded = false;
		entryCount = 0;
	}
	
	/**
	 * Looks up the RomEntry that has the specified relative
	 * name.  The name must designate an actual entry, in
	 * this directory, with the specified name.  Otherwise, this
	 * method will return null.  This directory must already
	 * contain the entry addressed by name when this method
	 * is called.
	 *
	 * @param name The name of entry to lookup.
	 *
	 * @return The entry or null if no entry was found that
	 * matches the name.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomEntry lookupEntry( String name )
		throws NdRomException
	{		
		try {
			return wrapEntry(
				(NdWorkspaceEntry)
				((NdWorkspaceDirectory) getWorkspaceEntry()).
				lookupRepositoryEntry( name ),
				this, getConnectionContext() );
		} catch ( NdRepositoryException wee )	{
			throw new NdRomException( wee );
		}
	}
	
	/**
	 * Looks up an entry by its location within the ROM.
	 * @param location The location.
	 * @return The entry or null if the entry does not exist.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomEntry lookupEntry( NdLocation location )
		throws NdRomException
	{		
		try	{	
			// get the parent directory of the entry to lookup
            NdRomEntry entry = null;
            String [] components = location.getComponents();
            NdRomDirectory directoryToSearch =
                location.isAbsolute() ? getRomRoot() : this;
            // Every component except the last is resolved one level at a time, each as a relative
            // one-component location. Any missing level ends the lookup with null. For "a/b/c" the
            // loop resolves "a" and then "b".
            for ( int i = 0; i < components.length - 1; i++ ) {
                // Each step passes a one-component location, so the recursive call skips its own
                // loop and resolves a single name.
                directoryToSearch = (NdRomDirectory) directoryToSearch.lookupEntry(
                    NdLocationFactory.createLocation(
                    new String[] { components[i] }, false ) );
                if ( directoryToSearch == null ) {
                    return null;
                }
            }
            
            // The target is resolved from this directory's workspace entry using the full
            // location. directoryToSearch only becomes the parent of the wrapper that is returned.
            // wrapEntry gives null when nothing is found.
            entry = wrapEntry(
                (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(
                    (NdWorkspaceDirectory) getWorkspaceEntry(), location ),
                directoryToSearch, getConnectionContext() );
				                        
			return entry;
		} catch ( NdRepositoryException wee )	{
			throw new NdRomException( wee );
		}
	}
	
	/**
	 * Constructs and fully initializes a new RomEntry corresponding to
	 * the given entry.
	 *
	 * @param entry The entry to wrap.
	 * @param parentDirectory The parent.
	 * @param context The connection context.
	 *
	 * @return The RomEntry.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	private static NdRomEntry wrapEntry(
		NdWorkspaceEntry entry,
		NdRomDirectory parentDirectory,
		NdRomConnectionContext context )
		throws NdRomException
	{
		// This stays null for a null entry, or for an entry that is neither a directory nor an
		// item.
		RomEntryBase result = null;
		
		if ( entry instanceof NdWorkspaceDirectory ) {
			result = new NdRomDirectoryImpl(
				(NdWorkspaceDirectory) entry,
				parentDirectory, context );
		} else if ( entry instanceof NdWorkspaceItem ) {
			// The project check comes first, so a project item never becomes a plain mutable item.
			if ( RepositoryEntryUtil.isMatchingSchemaItem( (NdWorkspaceItem) entry, context ) )	{
				result = new RomProjectEntry(
					(NdWorkspaceItem) entry, parentDirectory, context );
			} else	{
				result = new RomMutableItemImpl(
					(NdWorkspaceItem) entry, parentDirectory, context );
			}
		}
		
		return result;
	}
	
	/**
	 * Enumerates the entries in the specified entry set.
	 *
	 * @param set The entry set enumerate.
	 * 
	 * @return the entries in the entry set.
	 * 
	 * @throws NdRomException if any error occurs.
	 */
	private NdRomEntry[] collectEntries( NdRomEntrySet set, boolean includeDeletedEntries )
		throws NdRomException
	{
		// A null set is rejected here with a message rather than failing later.
		if ( set == null )
		{
			throw new NdRomException(NdStrings.getString("EntrySetCouldNotBeNull"));
		}
		
		NdRomEntry[] result;
		
		if ( set instanceof NdRomImplicitEntrySet ) {
			// collect all entries in the specified directory
			if ( set.isRecursive() ) {
				result = collectRecursiveEntries(
					set.getDirectory(), includeDeletedEntries );
			} else {
				if (includeDeletedEntries)
				{
					// Without filtering, the directory's full listing is used, deleted entries
					// included.
					result = set.getDirectory().getEntries();
				}
				else
				{	
					result = RepositoryEntryUtil.getAllEntries(set.getDirectory(),false);
				}				 		
			}
		} else {
			// Explicit sets give their entries as they are; includeDeletedEntries does not apply.
			result = ((NdRomExplicitEntrySet) set).getEntries();
		}
		
		// The directory always goes last. For example, 3 entries become an array of 4 with the
		// directory at index 3.
		if ( set.isDirectoryIncluded() ) {
			NdRomEntry[] temp = new NdRomEntry[ result.length + 1 ];
			System.arraycopy(
				result, 0, temp, 0, result.length );
			temp[ result.length ] = set.getDirectory();
			return temp;
		} else {	
			return result;
		}
	}
	
	/**
	 * Converts the given explicit entry set to an
	 * array of workspace entries.
	 *
	 * @param set The explicit entry set.
	 *
	 * @return The workspace entries.
	 */
	private NdWorkspaceEntry[] toWorkspaceEntries(
		NdRomExplicitEntrySet set )
	{
		// A null set fails this assertion before any entry is read.
		NdBaseObject.advAssertNonNull( set );
		
		NdRomEntry[] romEntries = set.getEntries();
		NdWorkspaceEntry[] workspaceEntries =
			new NdWorkspaceEntry[ romEntries.length ];
		for ( int i = 0; i < workspaceEntries.length; i++ ) {
			workspaceEntries[ i ] = romEntries[ i ].getWorkspaceEntry();
		}
		
		return workspaceEntries;
	}
	
	/**
	 * Collects the entries of the given directory and, recursively,
	 * the entries of all its subdirectories.
	 *
	 * @param directory A directory to use in the recursive search.
	 *
	 * @return The entries.
	 *
	 * @throws NdRomException If an error occurs
	 */
	private NdRomEntry[] collectRecursiveEntries(
		NdRomDirectory directory, boolean includeDeletedEntries) throws NdRomException
	{
		// The result lists the first-level entries first, then the contents of each subdirectory
		// in order, depth first. For example, [A, D] with D holding [x, y] gives [A, D, x, y].
		// Deleted entries are dropped at every level unless includeDeletedEntries is true.
		NdRomEntry[] firstLevelEntries = includeDeletedEntries ? directory.getEntries()
		                                    : RepositoryEntryUtil.getAllEntries(directory,false);
		NdRomEntry[] allEntries;
		
		// grab entries in this directory
		// for each directory in this directory
		//     grab its entries recursively.
		
		Vector v = new Vector();
		if ( 0 < firstLevelEntries.length ) { 			
			for ( int i = 0; i < firstLevelEntries.length; i++ ) {				
				NdRomEntry entry = firstLevelEntries[ i ];
				if ( entry instanceof NdRomDirectory ) {
					NdRomEntry[] allEntriesOfSubDir =
						collectRecursiveEntries(
							(NdRomDirectory) entry,
							includeDeletedEntries);
					if ( allEntriesOfSubDir != null &&
						allEntriesOfSubDir.length > 0 ) {
						for ( int j = 0; j < allEntriesOfSubDir.length; j++ ) {	
							v.addElement( allEntriesOfSubDir[ j ] );
						}
					}
				}
			}
		}
		
		if ( v.size() > 0 )	{
			NdRomEntry [] entriesInSubdirs = new NdRomEntry[ v.size() ];
			v.copyInto( entriesInSubdirs );
			allEntries = new NdRomEntry[ firstLevelEntries.length + entriesInSubdirs.length ];
			
			System.arraycopy( firstLevelEntries, 0,
				allEntries, 0, firstLevelEntries.length );
			System.arraycopy( entriesInSubdirs, 0,
				allEntries, firstLevelEntries.length, entriesInSubdirs.length );
		}	else {
			// With no descendants, the first-level array itself is returned unchanged.
			allEntries = firstLevelEntries;
		}
		
		return allEntries;
	}
	
	
	/**
	 * Creates a new project in this ROM directory.
	 *
	 * @param storageName The storage name.
	 * @param content The content of the project.
	 * @param attributes The attributes for the project.
	 *
	 * @return The instance that corresponds to the project.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	NdRomProject createProject(
		String storageName,
		String content,
		NdRepositoryEntryAttribute[] attributes )
		throws NdRomException
	{
		// Projects always rename on a name collision instead of failing.
		NdRomProject newProject = (NdRomProject) createItemEntry(
			storageName, content, attributes, true, true );
		entryCount++;
		return newProject;
	}
	
	/**
	 * Checks out an entry that is located in this directory.
	 *
	 * @param entry The entry to check out.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	void checkOutEntry( NdRomEntry entry )
		throws NdRomException
	{
		// The workspace entry is checked out directly, with no check that it belongs to this
		// directory.
		NdWorkspaceEntry entryToCheckOut = entry.getWorkspaceEntry();
		try
		{
			entryToCheckOut.checkOut();
		}
		catch (NdRepositoryException wee)
		{
			throw new NdRomException(wee);
		}
	}
	
	/**
	 * Cancels the check out of an item that is located in this directory.
	 *
	 * @param item The item to for which the check out should be canceled.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	void cancelItemCheckOut(NdRomItem item)
		throws NdRomException
	{
		NdWorkspaceEntry entryToCancelCheckOut = item.getWorkspaceEntry();
		try
		{
			entryToCancelCheckOut.cancelCheckOut();
		}
		catch (NdRepositoryException wee)
		{
			throw new NdRomException(wee);
		}
	}
	
	/**
	 * Returns the contained entries of this directory in an array.
	 *
	 * @return the contained entries of this directory in an array.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomEntry[] getEntries()
		throws NdRomException
	{
		NdRomEntry[] entries;
		
		try {
			// Fresh wrappers are built on every call. Directories are always kept. Items are kept
			// unless Smart Forms support is unavailable and the item has a Smart Forms type. Any
			// other entry type is dropped.
			NdRepositoryEntry[] children =
				((NdWorkspaceDirectory) getWorkspaceEntry()).
				getRepositoryEntries();
			// we omit the Smart Forms files if they are not supported
			if ( children != null && children.length > 0 ) {
				Vector v = new Vector( children.length );
				for ( int i = 0; i < children.length; i++ ) {
					NdWorkspaceEntry entry = (NdWorkspaceEntry) children[ i ];
					if ( entry instanceof NdWorkspaceDirectory ) {
						v.addElement(
							new NdRomDirectoryImpl(
								(NdWorkspaceDirectory) entry, this, getConnectionContext() ) );
					} else if ( entry instanceof NdWorkspaceItem ) {
						// Short-circuit evaluation means the item's attributes are read only when
						// Smart Forms support is unavailable.
						if ( smartFormsAvailable ||
							!isSmartFormItem( (NdWorkspaceItem)entry ) ) {
							if ( RepositoryEntryUtil.isMatchingSchemaItem( (NdWorkspaceItem) entry, getConnectionContext() ) )	{
								v.addElement( new RomProjectEntry(
									(NdWorkspaceItem) entry, this, getConnectionContext() ) );
							} else	{
								v.addElement( new RomMutableItemImpl(
									(NdWorkspaceItem) entry, this, getConnectionContext() ) );
							}
						}
					}
				}
				entries = new NdRomEntry[ v.size() ];
				v.copyInto( entries );
			}
			else {
				entries = new NdRomEntry[ 0 ];
			}
		} catch ( NdRepositoryException wee ) {
			throw new NdRomException( wee );
		}
		
		// store the cache counter and "set" the "loaded" flag
		entryCount = entries.length;
		entriesLoaded = true;
		
		return entries;
	}
	
	/**
	 * Checks whether the item's "type" attribute names a SmartForms type.
	 * 
	 * @param nextItem the inner item
	 * @return true if the item is of a SmartForms type
	 * 
	 * @throws NdRomException if a repository problem arises 
	 */
	private static boolean isSmartFormItem( NdWorkspaceItem nextItem )
		throws NdRomException
	{
		try {
			NdRepositoryEntryAttribute[] attributes =
				nextItem.getContainerDirectory().getRepositoryEntryAttributes( nextItem );
			// The first "type" attribute decides the result. An item with no "type" attribute is
			// treated as not being a Smart Forms item.
			for ( int idx = 0; idx < attributes.length; idx++ ) {
				if ( "type".equals( attributes[ idx ].getAttbId() ) ) {
					return smartFormTypes.containsKey( attributes[ idx ].getAttbValue() );
				}
			}
		} catch ( NdRepositoryException ex ) {
			throw new NdRomException( ex );
		}
		return false;
	}
	
	/**
	 * Determines whether the specified operation is allowed on this directory
	 * with respect to the specified entry.
	 *
	 * @param op The operation to query.
	 * @param entry The entry for which to check the operation.
	 * 
	 * @return true if the operation is allowed.
	 * 
	 * @throws NdRomException if any error occurs.
	 */
	public boolean isOperationAllowed( NdRomDirectoryOperation op, NdRomEntry entry )
		throws NdRomException
	{
		return op.isAllowed( this, entry );
	}
	
	/**
	 * Collects the histories of the specified entry set.
	 *
	 * @param entrySet The entry set for which to retrieve version histories.
	 * 
	 * @return The histories.
	 * 
	 * @throws NdRomException If an errors occurs.
	 */
	public NdRepositoryVersionHistory[][] getHistories( NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		
		try
		{
			NdRepositoryVersionHistory[][] histories;		
						
			// Explicit sets always pass false for recursion. Implicit sets always start from this
			// directory's own children, not from entrySet.getDirectory(), and let the workspace
			// recurse.
			if ( entrySet instanceof NdRomExplicitEntrySet ) {
				histories = workspaceDirectory.getHistories(
					toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
					entrySet.isDirectoryIncluded(), false );
			} else {
				// This cast needs the returned array's runtime type to be NdWorkspaceEntry[] or a
				// subtype; otherwise it throws ClassCastException.
				histories = workspaceDirectory.getHistories(
					(NdWorkspaceEntry[]) workspaceDirectory.getRepositoryEntries(),
					entrySet.isDirectoryIncluded(), entrySet.isRecursive() );
			}
			
			return histories;
		} catch ( NdRepositoryException wee ) {
			throw new NdRomException( wee );
		}
	}
	
	/**
	 * Creates a new directory as a child of this directory.
	 *
	 * @param storageName The storage name of the new directory.
	 * @param renameIfExists If an entry already exists with the
	 * storage name specified, then true means that a unique storage
	 * name should be generated and that the directory should be
	 * created with that storage name.  False means that the operation
	 * should fail with an exception.
	 *
	 * @return The new directory that results.
	 * 
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomDirectory createDirectory( String storageName,
		boolean renameIfExists )
		throws NdRomException
	{
		// Only the requested name is validated. Names produced by incrementStorageName are not
		// checked again.
		checkStorageName( storageName );
		
		NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		NdWorkspaceDirectory newDir = null;
		boolean createSuccess = false;
		
		// The loop ends only on success or by throwing. With renameIfExists, each name collision
		// moves to the next incremented name and tries again.
		while ( ! createSuccess ) {
			try {
				newDir = (NdWorkspaceDirectory) thisDirectory.createRepositoryDirectory( storageName );
				// Each attempt gets a newly generated "guid" attribute.
				thisDirectory.addRepositoryDirectory(
					newDir, new NdRepositoryEntryAttribute[]{ new NdRepositoryEntryAttribute( 
                            "guid", new DeterminatorKey().createKey( DeterminatorKey.KEY_CHARS ) ) } );
				createSuccess = true;
			} catch ( NdRepositoryEntryAlreadyExistsException neaee ) {
				if ( renameIfExists )	{
					storageName = RepositoryEntryUtil.nextCopyName( storageName );
				} else {
					throw new NdRomEntryAlreadyExistsException( neaee );
				}
			} catch ( NdRepositoryException wee ) {
				throw new NdRomException( wee );
			}
		}
		
		// The count is adjusted only after a successful create, keeping hasEntries correct without
		// a reload.
		entryCount++;
		
		return new NdRomDirectoryImpl( newDir, this, getConnectionContext() );
	}
	
	/**
	 * Creates a new directory as a child of this directory.
	 *
	 * @param location The relative location of the new directory.  That is,
	 * the final <em>storageName</em> component of the relative location is
	 * the storage name of the new directory, and all the other components
	 * describe, as a relative path, the location of its parent, relative to
	 * this directory.  It is invalid for <em>location</em> to specify an
	 * absolute location.  If any of the parent directories of the new directory
	 * do not already exist, then they are created; if one already exists, then
	 * it is re-used.
	 *
	 * @param renameIfExists If an entry already exists with the
	 * storage name specified, then true means that a unique storage
	 * name should be generated and that the directory should be
	 * created with that storage name.  False means that the operation
	 * should fail with an exception.
	 *
	 * @return The new directory that results.
	 * 
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomDirectory createDirectory( NdLocation location,
		boolean renameIfExists )
		throws NdRomException
	{
		// Absolute locations are rejected before any directory is created.
		checkRelativeLocation( location );
		
		String [] components = location.getComponents();		
		NdRomMutableDirectory currentDir = this;
		
		// Existing intermediate directories are reused. Missing ones are created with the same
		// renameIfExists flag.
		for ( int i = 0; i < components.length - 1; i++ ) {
			NdRomMutableDirectory existingDir = (NdRomMutableDirectory) currentDir.lookupEntry(
				components[ i ] );
			if ( existingDir != null ) {
				currentDir = existingDir;
			} else {
				currentDir = (NdRomMutableDirectory) currentDir.createDirectory(
					components[ i ], renameIfExists );
			}
		}
		
		// For a single-component location the loop is skipped and the directory is created
		// directly here.
		return currentDir.createDirectory(
			components[ components.length - 1 ], renameIfExists );
	}
	
	/**
	 * Creates a new item in this directory.  Note that the item
	 * created by this method is not a project.
	 *
	 * @param storageName The storage name of the new item.
	 * @param content The content to which the item should be set.
	 * @param attr The attributes of the new item.
	 * @param renameIfExists If an entry already exists with the
	 * storage name specified, then true means that a unique storage
	 * name should be generated and that the item should be
	 * created with that storage name.  False means that the operation
	 * should fail with an exception.
	 *
	 * @return The item.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public NdRomItem createItem( String storageName,
		String content,
		NdRepositoryEntryAttribute[] attr,
		boolean renameIfExists )
		throws NdRomException
	{
		// The count is bumped only when createItemEntry returned without throwing.
		NdRomItem newEntry =
			createItemEntry( storageName, content, attr, renameIfExists, false );
		entryCount++;
		return newEntry;
	}
	
	/**
	 * Creates a project entry: an item entry wrapped as a project. The storage name must not be
	 * taken yet.
	 */
	NdRomItem createProjectEntry( String storageName,
		String content,
		NdRepositoryEntryAttribute[] attr )
		throws NdRomException
	{
		NdRomItem newEntry =
			createItemEntry( storageName, content, attr, false, true );
		entryCount++;
		return newEntry;
	}

	/**
	 * Creates an item entry.
	 *
	 * @param storageName The storage name to which the item should be set.
	 * @param content The content for the item.
	 * @param attr The attributes for the item.
	 * @param renameIfExists Flag to indicate whether the item should be renamed if
	 * the requested storage name is not available.
	 * @param project Flag to indicate whether the item should be a project.
	 *
	 * @return The resulting item.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	private NdRomItem createItemEntry(
		String storageName,
		String content,
		NdRepositoryEntryAttribute[] attr,
		boolean renameIfExists,
		boolean project )
		throws NdRomException
	{
		checkStorageName( storageName );
		
		NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		NdRomItem newItem = null;
		boolean createSuccess = false;
		
		// The wrapper is chosen only after the workspace item has been added, so a failed add
		// never yields a ROM item.
		while ( ! createSuccess ) {
			try {
				NdWorkspaceItem newEntry = thisDirectory.createWorkspaceItem( 
					storageName, true );
				thisDirectory.addRepositoryItem(
					newEntry, new NdRepositoryItemContent( content ), attr );
				newItem = ( project ) ?
					(NdRomItem) new RomProjectEntry( newEntry, this, getConnectionContext() ) :
					(NdRomItem) new RomMutableItemImpl( newEntry, this, getConnectionContext() );
				createSuccess = true;
			} catch ( NdRepositoryEntryAlreadyExistsException neaee ) {
				if ( renameIfExists ) {
					storageName = RepositoryEntryUtil.nextCopyName( storageName );
				} else {
					throw new NdRomEntryAlreadyExistsException( neaee );
				}
			} catch ( NdRepositoryException wee ) {
				throw new NdRomException( wee );
			}
		}
		
		return newItem;
	}
	
	/**
	 * Deletes the entry with the specified storage name from this
	 * directory.
	 * 
	 * @param storageNameOfEntryToDelete The storage name of the entry to delete.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public void deleteEntry( String storageNameOfEntryToDelete )
		throws NdRomException
	{
		NdLocation location =
			NdLocationFactory.createLocation(
				storageNameOfEntryToDelete );
		// The storage name is resolved as a location relative to this directory.
		NdRomEntry entryToDelete = lookupEntry( location );
		if ( entryToDelete != null ) {
			try {
				NdWorkspaceDirectory containerDirectory =
					(NdWorkspaceDirectory) getWorkspaceEntry();
				// Directories and items are removed through different container calls, chosen by
				// the ROM wrapper type.
				if ( entryToDelete instanceof NdRomDirectory ) {
					containerDirectory.removeRepositoryDirectory(
						(NdWorkspaceDirectory)
						entryToDelete.getWorkspaceEntry() );
				} else {
					containerDirectory.removeRepositoryItem(
						(NdWorkspaceItem)
						entryToDelete.getWorkspaceEntry() );
				}
				// The count drops only after the removal succeeded.
				entryCount--;
			} catch ( NdRepositoryException wee ) {
				throw new NdRomException( wee );
			}
		} else {
			// The full location is built only for the not-found message. If building it fails,
			// that repository error is thrown instead.
			try {
				location = getLocation().appendExternalComponent(
					storageNameOfEntryToDelete );
			} catch ( NdRepositoryException wee ) {
				throw new NdRomException( wee );
			}
			throw new NdRomEntryNotFoundException( location );
		}
	}
	
	/**
	 * Adds a label to the specified entry set.
	 *
	 * @param labelText The label text.
	 * @param entrySet the entry set to which the label should be added.
	 *
	 * @throws NdRomException if an error occurs.
	 */
	public void addLabel( String labelText, NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		
		try	{
			if ( entrySet instanceof NdRomExplicitEntrySet )	{
				thisDirectory.setLabel(
					toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
					labelText, entrySet.isDirectoryIncluded(), false );
			}	else	{
				thisDirectory.setLabel(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
					labelText, entrySet.isDirectoryIncluded(),
					entrySet.isRecursive() );
			}
		}	catch ( NdRepositoryException wee )	{
			throw new NdRomException( wee );
		}
	}
	
	/**
	 * Removes a label from the specified entry set.
	 *
	 * @param labelText The label to delete.
	 * @param entrySet The entry set from which the label should be removed.
	 *
	 * @throws NdRomException if any error occurs.
	 */
	public void removeLabel( String labelText, NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		
		try	{
			if ( entrySet instanceof NdRomExplicitEntrySet )	{
				thisDirectory.deleteLabel(
					toWorkspaceEntries(
					(NdRomExplicitEntrySet) entrySet ),
					labelText, entrySet.isDirectoryIncluded(), false );
			} else	{
				thisDirectory.deleteLabel(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
					labelText, entrySet.isDirectoryIncluded(),
					entrySet.isRecursive() );
			}
		}	catch ( NdRepositoryException wee )	{
			throw new NdRomException( wee );
		}
	}
	
	/**
	 * Returns the labels for the specified entry set.
	 *
	 * @param entrySet The entry set from which to retrieve the labels.
	 * 
	 * @return The labels.
	 * 
	 * @throws NdRomException if any error occurs.
	 */
	public NdRepositoryVersionLabel[][] getLabels( NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
		NdRepositoryVersionLabel[][] labels;
		
		try {
			if ( entrySet instanceof NdRomExplicitEntrySet ) {
				labels = thisDirectory.getLabels(
					toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
					entrySet.isDirectoryIncluded(),
					false );
			} else {
				labels = thisDirectory.getLabels(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
					entrySet.isDirectoryIncluded(),
					entrySet.isRecursive() );
			}
		} catch ( NdRepositoryException wee ) {
			throw new NdRomException( wee );
		}
		
		return labels;
	}
	
	/**
	 * Checks out the specified entry
	 *
	 * @param entrySet The entry set to check out.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public void checkOut( NdRomEntrySet entrySet ) throws NdRomException
	{				
		NdWorkspaceDirectory thisDirectory =
			(NdWorkspaceDirectory) getWorkspaceEntry();
		try {
			if ( entrySet instanceof NdRomExplicitEntrySet ) {
				thisDirectory.checkOut(
					toWorkspaceEntries(	(NdRomExplicitEntrySet) entrySet ),
					entrySet.isDirectoryIncluded(), false );
			}	else	{			
				thisDirectory.checkOut(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
					entrySet.isDirectoryIncluded(),
					entrySet.isRecursive() );
			}
		} catch ( NdRepositoryException wee )	{
			throw new NdRomException( wee );
		}
		
	}
	
	/**
	 * Cancels the check out of the specified entry
	 *
	 * @param entrySet The entry set for which to cancel the check out.
	 * 
	 * @throws NdRomException if an error occurs.
	 */
	public void cancelCheckOut( NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory thisDirectory =
			(NdWorkspaceDirectory) getWorkspaceEntry();
		try
		{
			if (entrySet instanceof NdRomExplicitEntrySet)
			{
				thisDirectory.cancelCheckOut(
					toWorkspaceEntries((NdRomExplicitEntrySet) entrySet),
					entrySet.isDirectoryIncluded(), false);
			}
			else
			{
				thisDirectory.cancelCheckOut(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
					entrySet.isDirectoryIncluded(),
					entrySet.isRecursive());
			}
		}
		catch (NdRepositoryException wee)
		{
			throw new NdRomException(wee);
		}		
	}
	
	/**
	 * Checks in the specified entries.
	 *
	 * @param version The version information.
	 * @param entrySet The entry set to check in.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public void checkIn( String version, NdRomEntrySet entrySet )
		throws NdRomException
	{
		NdWorkspaceDirectory thisDirectory =
			(NdWorkspaceDirectory) getWorkspaceEntry();
		try
		{
			if (entrySet instanceof NdRomExplicitEntrySet)
			{
				thisDirectory.checkIn(
					toWorkspaceEntries((NdRomExplicitEntrySet) entrySet),
					version, entrySet.isDirectoryIncluded(), false);
			}
			else
			{
				thisDirectory.checkIn(
					(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(), version,
					entrySet.isDirectoryIncluded(), entrySet.isRecursive());
			}
		}
		catch (NdRepositoryException wee)
		{
			throw new NdRomException(wee);
		}
	}
	
	/**
	 * Updates the specified entries from the repository.
	 *
	 * @param entrySet The entries to update.
	 *
	 * @throws NdRomException If an error occurs.
	 */
	public void update( NdRomEntrySet entrySet )
		throws NdRomException {
			NdWorkspaceDirectory thisDirectory =
				(NdWorkspaceDirectory) getWorkspaceEntry();
			try
			{
				if (entrySet instanceof NdRomExplicitEntrySet)
				{
					thisDirectory.update(
						toWorkspaceEntries((NdRomExplicitEntrySet) entrySet),
						entrySet.isDirectoryIncluded(), false);
				}
				else
				{
					// For an implicit set only the recursive flag is passed; isDirectoryIncluded
					// has no effect here.
					thisDirectory.update(entrySet.isRecursive());
				}
			}
			catch (NdRepositoryException wee)
			{
				throw new NdRomException(wee);
			}
		}
		
		/**
		 * Forces the update of the entry at the specified absolute location.
		 * The entry can be an item or a directory.  If no ROM entry is found
		 * at the location, the workspace entry at that location is updated
		 * directly.
		 *
		 * @param location The absolute workspace location of the entry to refresh.
		 * @param recursive If the entry to update is a directory, this flag
		 * indicates whether the update operation should be recursive.
		 *
		 * @throws NdRomException If an error occurs.
		 */
		public void update( NdLocation location, boolean recursive )
			throws NdRomException
		{
			// Only absolute locations are accepted, so the lookup below never depends on this
			// directory's position.
			if ( ! location.isAbsolute() ) {
				throw new NdRomException(
					NdStrings.formatString(
						"EntryLocationMustBeAbsoluteForUpdating",
						TemplateLocationNames.describeLocation(
							location, getConnectionContext().getWorkspace() ) ) );
			}
			
			NdRomEntry romEntry = lookupEntry( location );
			try
			{
				if ( romEntry == null )
				{
					// With no ROM wrapper at that location, the workspace entry is updated
					// directly by location.
					WorkspaceEntryHelper.updateEntry( getWorkspace(), location, recursive );
				}
				else
				{
					if ( romEntry instanceof NdRomDirectory )
					{
						NdWorkspaceDirectory dir = (NdWorkspaceDirectory) romEntry.getWorkspaceEntry();
						dir.update( recursive );
					}
					else
					{
						NdWorkspaceItem item = (NdWorkspaceItem) romEntry.getWorkspaceEntry();
						NdWorkspaceDirectory containerDir = (NdWorkspaceDirectory) item.getContainerDirectory();
						// An item is updated through its container as a one-entry set, without the
						// directory and without recursion.
						containerDir.update( new NdWorkspaceEntry[] { item }, false, false );
					}
				}
			}
			catch ( NdRepositoryException ex )
			{
				throw new NdRomException( ex );
			}
			
			// This is skipped when the update throws, so the cache is cleared only after success.
			clearEntryCache();
		}
		
		
		/**
		 * Deletes the specified entry set.
		 * 
		 * @param entrySet The entry set to delete.
		 * @throws NdRomException If an error occurs.
		 */
		public void delete( NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdWorkspaceDirectory thisDirectory =
				(NdWorkspaceDirectory) getWorkspaceEntry();
			try
			{
				// For a set that is not explicit the flags pick the scope. Directory included and
				// recursive deletes this directory as a whole. Recursive alone deletes every child
				// and keeps this directory. Directory included alone deletes this directory only
				// when no child is a directory, and throws otherwise. Neither flag deletes only
				// the direct items and leaves subdirectories alone.
				if ( !(entrySet instanceof NdRomExplicitEntrySet) )
				{
					NdWorkspaceEntry[] containedEntries =
						(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries();
					// The scan stops at the first subdirectory. It matters only for the
					// directory-included, non-recursive case.
					boolean containsDirectories = false;
					for ( int i = 0; i < containedEntries.length; i++ )
					{
						if ( containedEntries[ i ] instanceof NdWorkspaceDirectory )
						{
							containsDirectories = true;
							break;
						}
					}
					
					if ( entrySet.isDirectoryIncluded() && entrySet.isRecursive() )
					{
						thisDirectory.delete();
					}
					else
						if ( entrySet.isRecursive() )
					{
						thisDirectory.delete( containedEntries );
					}
					else
						if ( entrySet.isDirectoryIncluded() )
					{
						if ( containsDirectories )
						{
							throw new NdRomException(
								NdStrings.formatString(
									"CouldNotDeleteDirectoryBecauseItContainsUndeletedSubEntries",
									entrySet.getDirectory().getLocation() ) );
						}
						else
						{
							thisDirectory.delete();
						}
					}
					else
					{
						Vector v = new Vector();
						for ( int i = 0; i < containedEntries.length; i++ )
						{
							if ( containedEntries[ i ] instanceof NdWorkspaceItem )
							{
								v.addElement( containedEntries[ i ] );
							}
						}
						// With no items there is nothing to delete, and the call is a no-op.
						if ( v.size() > 0 )
						{
							NdWorkspaceItem[] items = new NdWorkspaceItem[ v.size() ];
							v.copyInto( items );
							thisDirectory.delete( items );
						}
					}
				}
				else
				{
					NdWorkspaceEntry[] workspaceEntries =
						toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet );
					NdWorkspaceEntry[] children =
						(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries();
					// With the directory included, the explicit set must have exactly as many
					// entries as this directory has children. Only the counts are compared, not
					// which entries they are. For example, 3 children and a set of 3 deletes the
					// whole directory, while a set of 2 throws.
					if ( entrySet.isDirectoryIncluded() )
					{
						// children and entries must have the same size
						if ( workspaceEntries.length != children.length )
						{
							throw new NdRomException(
								NdStrings.formatString(
									"CouldNotDeleteDirectoryBecauseItContainsUndeletedSubEntries",
									entrySet.getDirectory().getLocation() ) );
						}
						
						// both have the same length here, so just delete
						// this directory
						thisDirectory.delete();
					}
					else
					{
						thisDirectory.delete(
							workspaceEntries );
					}
				}
			}
			catch ( NdRepositoryException wee )
			{
				throw new NdRomException( wee );
			}
			// Only the loaded flag is cleared. The next hasEntries reloads and overwrites the
			// stale count.
			entriesLoaded = false;
		}
		
		/**
		 * Restores the specified entry set.  This is only supported when
		 * the repository is versioned.
		 *
		 * <p>
		 * For an implicit entry set...
		 * <p>
		 * 1) If the set is non-recursive and includes this directory,
		 * then this method throws an exception.
		 * <p>
		 * 2) If the set is recursive and includes this directory,
		 * then this directory is restored in its parent directory.
		 * <p>
		 * 3) If the set is recursive and does not include this directory,
		 * then the entries contained in this directory are restored.
		 * <p>
		 * 4) If the set is non-recursive and does not include this directory,
		 * then the entries contained in this directory are restored; if any
		 * of them is a directory, an exception is thrown.
		 * <p>
		 * For an explicit entry set...
		 * <p>
		 * 1) If the set includes this directory, it must address all the
		 * entries of this directory; this directory is then restored in its
		 * parent directory.  Otherwise an exception is thrown.
		 * <p>
		 * 2) If the set does not include this directory, then the explicitly
		 * addressed entries are restored in this directory.
		 *
		 * @param version The version information.
		 * @param entrySet An entry set describing which entries are to be restored.
		 *
		 * @throws NdRomException If any error occurs.
		 */
		public void restore( String version, NdRomEntrySet entrySet )
			throws NdRomException
		{
			// Every restore path requires a versioned workspace; otherwise the call throws.
			if ( getWorkspace().isVersioned() )
			{
				NdRomDirectory parentDirectory;
				NdRomEntry[] entries;
				
				if ( entrySet instanceof NdRomImplicitEntrySet )
				{
					if ( entrySet.isDirectoryIncluded() )
					{
						if ( entrySet.isRecursive() )
						{
							parentDirectory = getParentDirectory();
							// A recursive set that includes the directory restores this directory
							// itself, inside its parent.
							entries = new NdRomEntry[] { this };
						}
						else
						{
							// A non-recursive implicit set that includes this directory is
							// refused.
							throw new NdRomException(
								NdStrings.formatString( "ImplictNonRecursiveRestore", getLocation() ) );
						}
					}
					else if ( entrySet.isRecursive() )
					{
						parentDirectory = this;
						
						// A recursive restore without the directory collects only the direct
						// children of this directory, deleted ones included. They are restored as
						// whole entries.
						entries =
							collectEntries( new NdRomImplicitEntrySet( this, false, false ), true );
					}
					else
					{
						parentDirectory = this;
						// Deleted entries are collected too. Any directory among them makes the
						// non-recursive restore fail before anything is restored.
						entries = collectEntries( entrySet, true );
						for ( int i = 0; i < entries.length; i++ ) {
							if ( entries[ i ] instanceof NdRomDirectory ) {
							throw new NdRomException(
									NdStrings.formatString ("ImplicitNonRecursiveRestore",
											                entries[ i ].getLocation()));
							}
						}
					}
				}
				else
				{
					if ( entrySet.isDirectoryIncluded() )
					{
						NdRomEntry[] setEntries =
							collectEntries( entrySet, true );
						// The explicit set, with this directory appended, must be the same size as
						// a recursive implicit set with the directory included. For example, 2
						// items plus a subdirectory holding 1 item gives 4 entries plus this
						// directory, so 5; the explicit set must also come to 5. Only the counts
						// are compared.
						NdRomEntry[] implicitEntries =
							collectEntries( new NdRomImplicitEntrySet( this, true, true ), true );
						if ( setEntries.length != implicitEntries.length ) {
							throw new NdRomException(
								NdStrings.formatString (
								"ExplicitNonRecursiveRestore", getLocation() ) );
						}
						parentDirectory = getParentDirectory();
						entries = new NdRomEntry[] { this };
						
					}
					else
					{
						parentDirectory = this;
						entries = ((NdRomExplicitEntrySet) entrySet).getEntries();
					}
				}
				
				NdWorkspaceEntry[] restoreEntries =
					new NdWorkspaceEntry[ entries.length ];
					for ( int i = 0; i < restoreEntries.length; i++ )
					{
						restoreEntries[ i ] = entries[ i ].getWorkspaceEntry();
					}
					
					try
					{
						// A globally deleted parent restores the entries. Any other parent cancels
						// their deleted state instead.
						if (parentDirectory.isGloballyDeletedItemsDirectory() == true)
						{
							((NdWorkspaceDirectory) parentDirectory.getWorkspaceEntry()).
								restore( restoreEntries );
						}
						else
						{
							// restore from deleted state
							((NdWorkspaceDirectory) parentDirectory.getWorkspaceEntry()).
								cancelDelete( restoreEntries );
						}
					}
					catch ( NdRepositoryException wee )
					{
						throw new NdRomException( wee );
					}
					finally
					{
						// reset the entries of the parent directory
						// so that they reflect the changes that have been
						// made to it
						parentDirectory.resetEntries();
					}
			}
			else
			{
				throw new NdRomException(
					NdStrings.formatString(
						"OperationFailedRepositoryVersioningNotSupported", "restore" ) );
			}
		}
		
		
		/**
		 * Retrieves the entries of the specified entry set by version ID.
		 * 
		 * @param entrySet The entry set for which to retrieve entries.
		 * @return The entries.
		 * 
		 * @throws NdRomException if any error occurs.
		 */
		public NdRomEntry[] getEntriesByVersion( NdRomVersioningEntrySet entrySet )
			throws NdRomException
		{
			NdWorkspace workspace = getWorkspace();
			NdRomEntry[] versionItems = null;
			
			if ( workspace.isVersioned() )
			{
				NdWorkspaceVersionManager versionManager =
					workspace.getWorkspaceVersionManager();
				
				// Deleted entries are excluded. Only items yield versions; directories are
				// skipped. For example, 2 items and 3 version ids give 6 entries, ordered item by
				// item and then version by version.
				NdRomEntry[] entries = collectEntries( entrySet, false );
				if ( entries != null && entries.length > 0 )
				{
					Vector v = new Vector();
					
					for ( int i = 0; i < entries.length; i++ )
					{
						NdRomEntry entry = entries[ i ];
						
						if ( entry instanceof NdRomItem )
						{
							NdWorkspaceItem item =
								(NdWorkspaceItem) entry.getWorkspaceEntry();
							
							try	{
								// for each version ID, get the item and add to entries array
								String[] versionIDs = entrySet.getVersionIds();
								if ( versionIDs != null && versionIDs.length > 0 )	{
									for ( int j = 0; j < versionIDs.length; j++ )	{
										// get backend version item
										NdWorkspaceItem versionItem =
											(NdWorkspaceItem)
											versionManager.getItemByVersion(
											item, versionIDs[ j ] );
										// A missing version fails the whole call rather than being
										// skipped.
										if ( versionItem == null )	{
										   throw new NdRomException(
												NdStrings.formatString2(
													"FailedToGetEntryOfVersion",
													entry.getDisplayName(), versionIDs[ j ] ) );
										}
										
										// add versionItem to entries array
										RomMutableItemImpl romEntry;
										if ( RepositoryEntryUtil.isMatchingSchemaItem(versionItem, getConnectionContext()) )
										{
											romEntry =
												new RomProjectEntry(
													versionItem, entrySet.getDirectory(),getConnectionContext() );
										}
										else
										{
											romEntry =
												new RomMutableItemImpl(
													versionItem, entrySet.getDirectory(),getConnectionContext() );
										}
										
										// cache version ID and actual location.
										romEntry.setCachedVersionId( versionIDs[ j ] );
										// The current location is cached on the versioned wrapper.
										// promote uses it to find the live entry to overwrite.
										romEntry.setCachedLocation( entry.getLocation() );
										v.addElement( romEntry );
									}
								}								
							}
							catch ( NdRepositoryException wee )	{
								throw new NdRomException( wee );
							}	
						}
					}
					
					versionItems = new NdRomEntry[ v.size() ];
					if ( v.size() > 0 )	{
						v.copyInto( versionItems );
					}			
				}
				
				// This stays null when the set yields no entries. It is an empty array when
				// entries exist but none produce a version.
				return versionItems;
			}
			else
			{
				throw new NdRomException(
					NdStrings.formatString(
						"OperationFailedRepositoryVersioningNotSupported",
						"getEntriesByVersion" ) );
			}
		}
		
		
		/**
		 * Promotes a version of an item to replace the current version.
		 * The content and attributes of the given versioned entry are
		 * copied to the entry found at the entry's cached location.
		 *
		 * @param entryToBePromoted The entry to promote.
		 *
		 * @return The newly promoted entry that reflects the current
		 * version of the item.
		 *
		 * @throws NdRomException If an error occurs.
		 */
		public NdRomEntry promote( NdRomEntry entryToBePromoted )
			throws NdRomException {
				// get the entry location of entry and find the corresponding 
				// entry in current directory.				
				NdLocation entryLocation =
					((RomMutableItemImpl) entryToBePromoted).getCachedLocation();
				
				// without a cached location there is no current version to promote to
				if ( entryLocation == null )	{
					// Without a cached location, the entry did not come from getEntriesByVersion,
					// so there is no current entry to update.
					throw new NdRomException(
						NdStrings.formatString(
							"CouldNotPromoteCurrentVersionForEntry",
							entryToBePromoted.getDisplayName() ) );
				}		
				
				// The cached location is resolved from this directory, or from the ROM root when
				// it is absolute.
				RomEntryBase romEntryInCurrentDirectory =
					(RomEntryBase) lookupEntry( entryLocation );
				
				if ( romEntryInCurrentDirectory == null )	{
					throw new NdRomException(
						NdStrings.formatString(
							"CouldNotFindCurrentVersionFor",
							TemplateLocationNames.describeLocation(
								entryLocation, getConnectionContext().getWorkspace() ) ) );
				}
				
				// set content and attributes from the versioned entry
				RomMutableItemImpl item = (RomMutableItemImpl) romEntryInCurrentDirectory;
				NdRomItem romItem = (NdRomItem) entryToBePromoted;
				// The content is copied first. Then only the attributes that differ from the
				// versioned entry are written.
				item.setContent( romItem.getContent() );
				
				NdRepositoryEntryAttribute[] attributes =
					item.diffAttributes( entryToBePromoted );
				item.writeAttributes( attributes );
				
				return romEntryInCurrentDirectory;
		}
		
		/**
		 * Collects the status information for the specified entry set.
		 * 
		 * @param entrySet The entry set for which to retrieve status information.
		 *
		 * @return The status information.
		 * 
		 * @throws NdRomException if any error occurs.
		 */
		public NdRepositoryVersionResultSet[] getStatusInfos( NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
			
			try	{
				NdRepositoryVersionResultSet[] statusInfos;		
				if ( entrySet instanceof NdRomExplicitEntrySet ) {
					statusInfos = workspaceDirectory.getStatusInfos( 
						toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
						entrySet.isDirectoryIncluded(), false );
				} else {
					statusInfos = workspaceDirectory.getStatusInfos(
						(NdWorkspaceEntry[]) workspaceDirectory.getRepositoryEntries(),
						entrySet.isDirectoryIncluded(), entrySet.isRecursive() );
				}
				
				return statusInfos;
			}	catch ( NdRepositoryException wee )	{
				throw new NdRomException( wee );
			}
		}
		
		/**
		 * Collects the lock information for the specified entry set.
		 * 
		 * @param entrySet The entry set for which to retrieve lock information
		 * 
		 * @return The lock information.
		 * 
		 * @throws NdRomException if any error occurs.
		 */
		public NdRepositoryEntryLockInfo[] getLockInfos( NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
			
			try	{
				NdRepositoryEntryLockInfo[] lockInfos;			
				if ( entrySet instanceof NdRomExplicitEntrySet ) {
					lockInfos = workspaceDirectory.getEntryLockInfos( 
						toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
						entrySet.isDirectoryIncluded(), false );
				} else {
					lockInfos = workspaceDirectory.getEntryLockInfos(
						(NdWorkspaceEntry[]) workspaceDirectory.getRepositoryEntries(),
						entrySet.isDirectoryIncluded(),
						entrySet.isRecursive() );
				}
				
				return lockInfos;
			}	catch ( NdRepositoryException wee )	{
				throw new NdRomException( wee );
			}
		}
		
		/**
		 * Sets or releases protection for the passed entry set: if
		 * "makeProtected" is true the specified entries will be protected,
		 * else they will be released.
		 */
		public void setProtected( boolean makeProtected, NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdWorkspaceDirectory thisDirectory = (NdWorkspaceDirectory) getWorkspaceEntry();
			try {
				if ( entrySet instanceof NdRomExplicitEntrySet ) {
					thisDirectory.setProtected(
						toWorkspaceEntries( (NdRomExplicitEntrySet) entrySet ),
						makeProtected, entrySet.isDirectoryIncluded(), false );
				} else {
					thisDirectory.setProtected(
						(NdWorkspaceEntry[]) thisDirectory.getRepositoryEntries(),
						makeProtected, entrySet.isDirectoryIncluded(), entrySet.isRecursive() );
				}
			} catch ( NdRepositoryException wee ) {
				throw new NdRomException( wee );
			}		
		}
		
		/**
		 * Collects the outdated status information for the specified entry set.
		 * 
		 * If the specified entry set is implicit, then computes the outdated status,
		 * leaving out the directory itself if it is not included in the set.
		 * Otherwise, returns the active status infos.
		 * 
		 * @param entrySet The entry set for which to retrieve
		 * outdated status information. 
		 * 
		 * @return The outdated status information.
		 * 
		 * @throws NdRomException if any error occurs.
		 */
		public NdRepositoryVersionResultSet[] getOutdatedStatusInfos( NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdRepositoryVersionResultSet[] outdatedStatusInfos;		
			
			if ( entrySet instanceof NdRomImplicitEntrySet ) {
				
				NdWorkspaceDirectory rootWorkspaceDirectory =
					(NdWorkspaceDirectory) entrySet.getDirectory().getWorkspaceEntry();						                                     		
				try {					
					outdatedStatusInfos =
						NdRepositorySupport.getOutdatedStatusInfos(
							rootWorkspaceDirectory, entrySet.isRecursive() );
				} catch ( NdRepositoryException wee ) {
					throw new NdRomException( wee );
				}
				
				// When the directory is not part of the set, its own status entry is dropped, and
				// only the first entry matching its location. For example, 4 infos with the match
				// at index 1 give 3 infos, taken from indexes 0, 2 and 3.
				if ( !entrySet.isDirectoryIncluded() )	{
					try	{
						NdLocation outdatedLocation =
							rootWorkspaceDirectory.getLocation();
						for ( int i = 0; i < outdatedStatusInfos.length; i++ )	{
							if ( outdatedLocation.equals(
								outdatedStatusInfos[ i ].getLocation() ) )	{
								NdRepositoryVersionResultSet[] result =
									new NdRepositoryVersionResultSet[ outdatedStatusInfos.length - 1 ];
								System.arraycopy(
									outdatedStatusInfos, 0, result, 0, i );
								System.arraycopy(
									outdatedStatusInfos, i + 1, result, i,
									outdatedStatusInfos.length - 1 - i );
								// The method returns as soon as the directory's entry has been
								// removed. If there is no match, the full array is returned below.
								return result;
							}
						}
					}	catch ( NdRepositoryException wee )	{
						throw new NdRomException( wee );
					}
				}
			} else {
				// entry set is explicit, compute for active entries.
				outdatedStatusInfos = getActiveStatusInfos( entrySet );
			}
			
			return outdatedStatusInfos;
		}
		
		/**
		 * Gets status information, leaving out entries whose version
		 * status is 5.
		 * 
		 * @param entrySet The entry set for which to retrieve active status information.
		 * 
		 * @return The active status information.
		 * 
		 * @throws NdRomException If any error occurs.
		 */
		private NdRepositoryVersionResultSet[] getActiveStatusInfos( NdRomEntrySet entrySet )
			throws NdRomException
		{
			NdRepositoryVersionResultSet[] allStatusInfos = getStatusInfos( entrySet );
			
			Vector v = new Vector();
			for ( int i = 0; i < allStatusInfos.length; i++ )
			{
				NdRepositoryVersionResultSet statusInfo = allStatusInfos[ i ];
				// Entries whose version status is 5 are left out; all others are kept in their
				// original order.
				if ( statusInfo.getVersionStatus() != 5 )
				{
					v.addElement( statusInfo );
				}
			}
			
			NdRepositoryVersionResultSet[] activeStatusInfos =
				new NdRepositoryVersionResultSet[ v.size() ];
				if ( v.size() > 0 )
				{
					v.copyInto( activeStatusInfos );
				}
				
				return activeStatusInfos;
		}
		
		/**
		 * Returns the entries of the specified entry set, which
		 * must be an implicit entry set, that contain entries
		 * that are different than their latest version in the
		 * repository.
		 * 
		 * @param entrySet The entry set for which to retrieve outdated entries.
		 * @return The outdated entries.
		 * 
		 * @throws NdRomException if any error occurs.
		 */
		public NdRomEntry[] getOutdatedEntries( NdRomEntrySet entrySet )
			throws NdRomException
		{
			if ( getWorkspace().isVersioned() ) {
				if ( entrySet instanceof NdRomImplicitEntrySet ) {
					NdRepositoryVersionResultSet[] resultSets =
						getOutdatedStatusInfos( entrySet );
					// Locations that no longer resolve to an entry are skipped. A null or empty
					// status result falls through to an empty array.
					if ( resultSets != null && resultSets.length > 0 ) {
						Vector v = new Vector();
						for ( int i = 0; i < resultSets.length; i++ )	{
							NdLocation location = resultSets[ i ].getLocation();
							NdRomEntry entry = entrySet.getDirectory().lookupEntry( location );
							if ( entry != null ) {
								v.addElement( entry );
							}
						}

						NdRomEntry[] outdatedEntries = new NdRomEntry[v.size()];
						v.copyInto( outdatedEntries );						
						
						return outdatedEntries;
						
					}
				} else {
					throw new NdRomException(
						NdStrings.getString("ImplicitEntrySetIsRequiredForOutdatedEntries") );
				}
			} else {
				throw new NdRomException(
					NdStrings.formatString(
						"OperationFailedRepositoryVersioningNotSupported",
						"getOutdatedEntries" ) );
			}
			
			return new NdRomEntry[ 0 ];			
		}
		
		/**
		 * Releases the checked-out entries of the specified entry set.
		 *
		 * @param aMessage The message.
		 * @param set The entry set whose checked-out entries should be released.
		 *
		 * @throws NdRomException If any error occurs.
		 */
		public void releaseCheckedOutEntries( String aMessage,
			NdRomEntrySet set )
			throws NdRomException
		{
			// A null admin means the repository is not versioned, so the call fails.
			NdRepositoryVersionSystemAdmin admin = getVersionSystemAdmin();
			if ( admin != null ) {
				try {
					if ( set instanceof NdRomImplicitEntrySet ) {
						// For an implicit set, release works by directory location and the
						// recursive flag; isDirectoryIncluded is not passed on.
						admin.releaseCheckedOutEntries(
							set.getDirectory().getLocation(),
							set.isRecursive(), aMessage, getVersioningConnection() );
					} else {
						// For an explicit set, release works by location, with this directory
						// appended when the set includes it, deleted entries included.
						NdRomEntry[] entries =
							collectEntries( set, true );
						NdLocation[] locations = new NdLocation[ entries.length ];
						for ( int i = 0; i < locations.length; i++ ) {
							locations[ i ] = entries[ i ].getLocation();
						}						
						admin.releaseCheckedOutEntries( locations, aMessage, getVersioningConnection() );
					}
				} catch ( NdRepositoryException wee ) {
					throw new NdRomException( wee );
				}
			} else {
				throw new NdRomException(
					NdStrings.formatString(
						"OperationFailedRepositoryVersioningNotSupported",
						"releaseCheckedOutEntries" ) );
			}
			
		}
		
		/**
		 * Sets the human-readable display name for this directory.
		 * This name can be set to blank to force the actual storage name
		 * to be used by the "getDisplayName" method -- in other words, it
		 * is used to "unset" the display name.
		 *
		 * @param displayName The display name.
		 *
		 * @throws NdRomException If any error occurs.
		 */
		public void setDisplayName( String displayName )
			throws NdRomException
		{
			// A null display name is rejected. An empty one is allowed and clears the name.
			NdBaseObject.advAssert(
				displayName != null );
			
			// The attribute is written through the container directory, which holds this
			// directory's attributes.
			NdRepositoryEntryAttribute attribute = new NdRepositoryEntryAttribute("innovatorDisplayName", displayName);
			NdRepositoryEntryAttribute[] attributes = { attribute };
			
			NdWorkspaceDirectory directory =
				(NdWorkspaceDirectory) getWorkspaceEntry();
			NdWorkspaceDirectory containerDirectory = (NdWorkspaceDirectory)
				directory.getContainerDirectory();
			
			try
			{
				containerDirectory.setRepositoryEntryAttributes(directory, attributes);
			}
			catch ( NdRepositoryException wee )
			{
				throw new NdRomException( wee );
			}
		}
		
		/**
		 * Returns the human-readable display name for this directory.
		 * If the display name has not been set, the storage
		 * name is returned as a default display name.
		 *
		 * @return The display name. 
		 * 
		 * @throws NdRomException If any error occurs.
		 */
		public String getDisplayName()
			throws NdRomException
		{
			String displayName = super.getDisplayName();
			
			// A null or empty name falls back to the storage name. A whitespace-only name is
			// returned as it is.
			if (displayName == null || displayName.length() == 0)
			{
				displayName = getStorageName();
			}
			return displayName;
		}
		
		/**
		 * Returns true only if this directory has entries.
		 *
		 * @return True if this directory has entries.
		 * 
		 * @throws NdRomException If any error occurs.
		 */
		public boolean hasEntries()
			throws NdRomException
		{
			// Entries are loaded lazily, and only when the cached count is not valid.
			if ( ! entriesLoaded )
			{
				// by getting the entries, we cache a
				// counter for later use
				getEntries();
			}
			return entryCount > 0 ? true : false;
		}
		
		/**
		 * Returns true if the workspace entry of this directory is
		 * globally deleted.
		 *
		 * @return True if this directory is a globally-deleted items
		 * directory.
		 */
		public boolean isGloballyDeletedItemsDirectory()
		{
			// This reports the flag of the workspace entry itself, not of any parent.
			return getWorkspaceEntry().isGloballyDeleted();
		}
		
		/**
		 * Throws an exception if the specified location represents
		 * an absolute path.
		 *
		 * @param location The location to check.
		 *
		 * @throws NdRomException If the location is absolute.
		 */
		private void checkRelativeLocation( NdLocation location )
			throws NdRomException
		{
			if ( location.isAbsolute() ) {
				throw new NdRomException(
					NdStrings.formatString(
						"MustBeRelativeLocation",
						TemplateLocationNames.describeLocation(
							location, getConnectionContext().getWorkspace() ) ) );
			}
		}
		
		/**
		 * Throws an exception if the specified string is not usable as
		 * a storage name.
		 *
		 * @param storageName The string to check.
		 *
		 * @throws NdRomException If the string is not usable.
		 */
		private void checkStorageName( String storageName )
			throws NdRomException
		{
			String illegalCharacter = null;
			// The first illegal character found is reported. An empty name passes, and a null name
			// throws NullPointerException on length().
			for ( int i = 0; i < storageName.length(); i++ ) {
				char ch = storageName.charAt( i );
				
				String illegalChars =
					NdTemplateManager.getIllegalStorageNameCharacters();
					int length = illegalChars.length();
					boolean illegalCharDetected = false;
					for ( int j= 0; j < length; j++ )
					{
						if ( ch == illegalChars.charAt( j ) )
						{
							illegalCharDetected = true;
							break;
						}
					}
					if ( illegalCharDetected )
					{
						// The offending character is turned into a one-character String for the
						// message.
						char[] illegalArray = new char[1];
						illegalArray[0] = ch;
						illegalCharacter = new String( illegalArray );
						break;
					}
			}
			
			if ( illegalCharacter != null )
			{
				throw new NdRomException(
					NdStrings.formatString2(
						"FoundIllegalCharacterInStorageName",
						illegalCharacter, storageName ) );
			}
		}
		
}
