/*
 * Runs versioning commands for a workspace directory and the entries it holds by passing them to
 * the workspace's version manager. These commands are check-in, check-out, cancel check-out,
 * update, delete, cancel delete and labels, plus reads of lock infos, histories and status. Most
 * public methods come in two forms: a tree form that gathers entries with collectEntries, and a
 * list form that validates the caller's entries with checkEntriesAreChildren and checkNotVirtual
 * and widens them with expandEntries. Before contacting the version manager they call
 * executingVersioningCommand; a connection exception sets the workspace offline and is rethrown.
 * Reads use the workspace caches first and fetch only what is missing. Check-in and cancel
 * check-out save attribute values beforehand so they can be written back if the version manager
 * call fails.
 */
package com.quarilix.repository.base.internal;

import com.quarilix.objects.base.NdWeakReference;
import com.quarilix.repository.base.NdDefaultRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryDirectoryEntryRemoveAuthorizationRequest;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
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
import com.quarilix.repository.base.NdWorkspaceEntryNotUpToDateException;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceListener;
import com.quarilix.repository.base.NdWorkspaceLocationInvalidatedEvent;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.split.NdExternalSystemFolderDirectory;
import com.quarilix.repository.split.NdExternalSystemFolderEntry;
import com.quarilix.repository.split.NdExternalSystemFolderLoader;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdHashMap;

import java.text.DateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

/**
* Versioning operations on an NdInternalWorkspaceDirectory and the entries
* it contains.
*/

public class VersioningEntryOperations extends WorkspaceEntryOperations
{
	/**
	 * Identifiers of the two attributes whose values are read from a checked-out, deleted entry
	 * before check-in or cancel check-out. The values are kept in a map keyed by location so that
	 * restoreCheckedOutEntries can write them back when the version manager call fails.
	 */
	private static final String[] savedAttributeNames;
	/**
	 * The same two attributes, each paired with a null value and in the same order as
	 * savedAttributeNames. checkInEntries writes this array onto deleted, checked-out entries just
	 * before the check-in call.
	 */
	private static final NdRepositoryEntryAttribute[] savedAttributes;
	static 
	{
		NdRepositoryEntryAttribute savedStatusAtb = new NdRepositoryEntryAttribute("com.quarilix.repository.local.savedversionstatus", null);	
		NdRepositoryEntryAttribute savedVersionIdAtb = new NdRepositoryEntryAttribute("com.quarilix.repository.local.savedworkingversionid", null);	
		savedAttributeNames = new String[]{"com.quarilix.repository.local.savedversionstatus","com.quarilix.repository.local.savedworkingversionid"};
		savedAttributes = new NdRepositoryEntryAttribute[]{savedStatusAtb,savedVersionIdAtb};
	}

    /**
     * Marker attribute with a null value. withUnmodifiedAttribute appends it to any attribute list
     * written to a directory that does not already carry this identifier.
     */
    private static final NdRepositoryEntryAttribute directoryUnmodifiedAttribute = new NdRepositoryEntryAttribute("com.quarilix.repository.local.directoryUnmodified",null);
    /**
     * Shared zero-length results used for offline, unversioned and virtual entries, so no array is
     * allocated per entry. The same instance appears at many positions in a result.
     */
    private static final NdRepositoryVersionHistory[] emptyHistories = new NdRepositoryVersionHistory[0];
    private static final NdRepositoryVersionLabel[] emptyLabels = new NdRepositoryVersionLabel[0];
    /**
     * The value isLocallyCreated requires for the locally-created attribute, and the value
     * restoreLocallyCreatedAttributes writes back after a failed check-in.
     */
    private static final String trueValue = "true";

	/**
	 * Creates a new VersioningEntryOperations.
	 * @param directory the directory the operations act on
	 */
	public VersioningEntryOperations (NdInternalWorkspaceDirectory directory)
	{
		super(directory);
	}

    /**
     * Casts getEntry() back to the directory type. The only constructor accepts an
     * NdInternalWorkspaceDirectory, which is passed to the superclass.
     */
    NdInternalWorkspaceDirectory getDirectory() 
    { 
        return (NdInternalWorkspaceDirectory)getEntry();
    }

	/**
	 * Undoes the check out on a tree of entries. Checkout is undone on all entries on the tree.
	 */
    public void undoCheckOut(boolean self) throws NdRepositoryException 
    {
        // The self flag does two jobs here: it is the recurse flag for collectEntries and the
        // clearStatus flag for cancelLocalDeletes.
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();	
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        // Every mutating versioning command refuses an unversioned workspace up front, before any
        // local state is changed.
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }

        boolean wasDeleted = false;
        NdWorkspaceDirectory containerDirectory = (NdWorkspaceDirectory)directory.getContainerDirectory();
        NdWorkspaceEntry[] entries =  new NdWorkspaceEntry[] {directory};
        // If the directory itself is locally deleted in its container, that deletion is cancelled
        // through the container first. In that case the per-child pass over local deletes below is
        // skipped.
        if( containerDirectory.getStatusInfos(entries,false,false)[0].isLocallyDeleted() )
        {
            containerDirectory.cancelDelete(entries);
            wasDeleted = true;
        }
        if( !wasDeleted )
        {
            // Without a deleted directory, local deletes among the direct children are cancelled
            // one batch at a time. When self is true, cancelLocalDeletes also descends into
            // children that are not deleted.
            cancelLocalDeletes((NdWorkspaceEntry[])directory.getRepositoryEntries(),self);
        }
       
        Vector vector = new Vector();
        // With self false, only the directory and its direct items are gathered. Subdirectories
        // are left out completely, not even listed as entries.
        collectEntries(directory,vector,self);
        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[vector.size()];
        vector.copyInto(iwes);
		try
		{
			// Marks the start of version manager traffic. The catch below treats a connection
			// exception by switching the workspace to offline mode and rethrowing the same
			// exception, so callers still see the failure.
			workspace.executingVersioningCommand();
            cancelCheckOutEntries(iwes);            	
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
    }

    /**
     * Cancels a Check Out on a set of entries. The entries can be the contents of the directory or the directory itself. 
     */
    public void cancelCheckOut(NdWorkspaceEntry[] entries, boolean withContainer,boolean clearStatus) throws NdRepositoryException
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        // The workspace root has no container to include or to check for deletion, so
        // withContainer is forced off for it.
        if (directory instanceof NdWorkspace)
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"cancelCheckOut");
        boolean wasDeleted = false;
        // The container check only matters when the directory itself takes part. A directory that
        // is locally deleted must be restored before its contents can be cancelled.
        if( withContainer )
        {
            NdWorkspaceDirectory containerDirectory = (NdWorkspaceDirectory)directory.getContainerDirectory();
            if( containerDirectory.getStatusInfos(new NdWorkspaceEntry[]{directory},false,false)[0].isLocallyDeleted() )
            {
                containerDirectory.cancelDelete(new NdWorkspaceEntry[]{directory});
                // After restoring a deleted directory, the caller's list is replaced by all of the
                // directory's entries. clearStatus is forced on so that expandEntries descends
                // into each subdirectory.
                entries = (NdWorkspaceEntry[])directory.getRepositoryEntries();
                wasDeleted = true;
                clearStatus = true;
            }
        } 
        if( !wasDeleted )
        {
           cancelLocalDeletes(entries,clearStatus);
        }
		try
		{
			workspace.executingVersioningCommand();
            // expandEntries drops deleted entries, expands directories when clearStatus is set,
            // and appends this directory when withContainer is set. The result goes straight to
            // the lock checks in cancelCheckOutEntries.
            cancelCheckOutEntries(expandEntries(entries,withContainer,clearStatus));		
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
    }
    
    /**
      CheckIn tree of entries. 
     */
    public void checkInTree(String message, boolean recurse) throws NdRepositoryException
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }
        Vector vector = new Vector();
        collectEntries(directory,vector,recurse);
        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[vector.size()];
		vector.copyInto(iwes);
        // The deleted state is read before check-in because checkInEntries physically removes a
        // deleted directory once its check-in succeeds. The cleanup in finally must then start
        // from the container instead.
        boolean deleted = directory.isMarkedForDeletion();
        // Paired with endVersioningOperation in the innermost finally, so the operation is ended
        // even when the cleanup throws.
        workspace.beginVersioningOperation();                
		try 
		{
			workspace.executingVersioningCommand();
            // The check-in flag is set only around checkInEntries and is cleared first in finally,
            // before any cleanup that could throw.
            workspace.inCheckInOperation(true);
            checkInEntries(iwes,message);
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
		finally
		{
			try
			{
				workspace.inCheckInOperation(false);
                if( deleted )
                {
                    directory = (NdInternalWorkspaceDirectory)directory.getContainerDirectory();
                }
                // After every check-in attempt, empty folders left by local deletes are removed.
                // The directory's "Globally Deleted Items" entry is told to reload, because the
                // check-in may have changed what it lists.
                directory.removeEmptyLocallyDeletedFolders();
                NdWorkspaceDirectory globally = (NdWorkspaceDirectory) directory.lookupRepositoryEntry("Globally Deleted Items");
                globally.resetEntries();
			}
			finally
			{
                workspace.endVersioningOperation();
			}
		}
    }
    
    
    /**
     * CheckIns the entries with a given message.
     */
    public NdWorkspaceEntry[] checkIn(NdWorkspaceEntry[] entries, String message, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
    {
        Vector markedForAdditionEntries = new Vector();
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( directory instanceof NdWorkspace )
        {
            withContainer = false;
        }
        // A directory that is already deleted returns the caller's array unchanged, with no
        // validation and no versioning call.
        if( directory.isDeleted() ) return entries;
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
			throw new  NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled", directory.getLocation()));
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"checkIn");
        boolean deleted = directory.isMarkedForDeletion();
        // Checking in a directory marked for deletion forces clearStatus, so its subdirectories
        // are expanded into individual entries for the version manager.
        if( deleted )
        {
            clearStatus = true;
        }
        boolean markedForAddition = directory.isMarkedForAddition();
        // For a locally created directory that is marked for addition,
        // collectLocallyAddedDirectories marks and stamps it and its marked-for-addition ancestors
        // before the check-in. It remembers them so their addition flag can be cleared afterwards.
        if ( markedForAddition && isLocallyCreated(directory) )
        {
            collectLocallyAddedDirectories(directory,markedForAdditionEntries);
        }
        // Unlike checkInTree, the matching endVersioningOperation runs only after the finally
        // cleanup below, whatever its outcome.
        workspace.beginVersioningOperation();
		NdInternalWorkspaceEntry[] iwes = null;
        try 
        {
            workspace.executingVersioningCommand();
            workspace.inCheckInOperation(true);
            iwes = checkInEntries(expandEntries(entries,withContainer,clearStatus),message);
            // Reached only when checkInEntries returned normally, so on failure the remembered
            // directories keep their marked-for-addition flag.
            if( markedForAddition && markedForAdditionEntries.size() > 0 )
            {
                for (int i = 0; i < markedForAdditionEntries.size(); i++ )
                {
                    NdInternalWorkspaceDirectory d = (NdInternalWorkspaceDirectory)markedForAdditionEntries.elementAt(i);
                    d.setMarkedForAddition(false);  
                }
            }
        }
        catch(NdRepositoryVersionScmConnectionException we)
        {
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
        finally
        {
            try
            {	
                workspace.inCheckInOperation(false);
                if( deleted )
                {
                    directory = (NdInternalWorkspaceDirectory)directory.getContainerDirectory();
                }
                // Unlike checkInTree, the cleanup is skipped when the directory (or its container,
                // for a deleted directory) is itself deleted. Its deleted-items lookup would have
                // nothing to act on.
                if( !directory.isDeleted() )
                {
                    directory.removeEmptyLocallyDeletedFolders();
                    NdWorkspaceDirectory globally = (NdWorkspaceDirectory) directory.lookupRepositoryEntry("Globally Deleted Items");
                    globally.resetEntries();
                }
            }
            finally
            {
                workspace.endVersioningOperation();
            }
        }
        // The returned array comes from checkInWithNameConflicts, so it can hold different entries
        // from the input when name conflicts were resolved during check-in.
        return iwes;

    }
    
 
	/**
	 * Walks upward from a locally created directory. Each directory is marked locally created,
	 * stamped with check-in time and user, and added to the vector. The walk moves to the
	 * container only while the container is marked for addition. It stops at the first directory
	 * that is not locally created. Example: for a/b/c, with c and b locally created, c's container
	 * b marked for addition, and a not marked, the vector ends [c, b] and a is never tested.
	 */
	private void collectLocallyAddedDirectories(NdInternalWorkspaceDirectory directory, Vector vector) throws NdRepositoryException 
	{
		if( directory == null )
		{
			return;
		}
		if( isLocallyCreated(directory) )
		{
			markLocallyCreated(directory);
			stampCheckIn(new NdInternalWorkspaceEntry[]{directory});
			vector.addElement(directory);
			NdInternalWorkspaceDirectory containerDirectory = (NdInternalWorkspaceDirectory)directory.getContainerDirectory();
			if(containerDirectory.isMarkedForAddition())
			{
				collectLocallyAddedDirectories(containerDirectory,vector);
			}
		}    
	}


    /**
     * Checks out all entries under the directory.
     */
    public void checkOutTree(boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation()));
        }
        Vector vector = new Vector();
        // With recurse false only the directory and its direct items are checked out.
        // Subdirectories are not part of the request.
        collectEntries(directory,vector,recurse);
         
        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[vector.size()];
        vector.copyInto(iwes);
		try
		{      
			workspace.executingVersioningCommand();
            checkOutEntries(iwes);
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
    }
   
    /**
     * Checks out the given entries.
     */
    public void checkOut(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( directory instanceof NdWorkspace )
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation()));
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"checkOut");
		try
		{
			workspace.executingVersioningCommand();
            // Entries that are already checked out by this user are skipped quietly inside
            // checkOutEntries, so repeating a check-out does not fail.
            checkOutEntries(expandEntries(entries,withContainer,clearStatus));
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
    }
    
    /**
     * Gets the status infos of the given entries.
     */
    public NdRepositoryVersionResultSet[] getStatusInfos(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException
    {
        // Unlike the other list operations, this one does not require a versioned workspace or
        // non-virtual entries. getResultSets builds placeholder results for both cases.
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if (directory instanceof NdWorkspace)
        {
            withContainer = false;
        }
	
        directory.ensureNotDetached();
        checkEntriesAreChildren(entries);
        // The workspace is taken from the directory here rather than from getWorkspace(); the
        // offline handling below is the same as in the other commands.
        NdInternalWorkspace workspace = directory.getWorkspace();
		try
		{
			workspace.executingVersioningCommand();
            return getResultSets(entries,withContainer,clearStatus);  
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
    }
   
   
    /**
     * Deletes the entries 
     */
    public void delete(NdWorkspaceEntry[] entries) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        // Deleting from a directory that is itself marked for deletion is refused before any entry
        // is checked.
        if ( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","delete",directory.getLocation()));
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"delete");
        NdInternalWorkspace workspace = getWorkspace();
        try 
        {
			try 
			{
				workspace.executingVersioningCommand();
                // The delete flag stays set until after resynchWorkspaceEntries in the outer
                // finally, so the resync also runs while the flag is still set.
                workspace.inDeleteOperation(true);
                deleteEntries(entries);
			}
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
            finally 
            {
                // Cached version info of every requested entry is dropped whether the delete
                // succeeded or failed. The next status read then goes back to the version manager
                // or the entry.
                for ( int i = 0 ; i < entries.length;i++ )
                {
                    workspace.resetCachedVersionInfo((NdInternalWorkspaceEntry)entries[i]);
                }
            }          
		}
        finally
        {
            try
            {
				// The resync runs after success and failure alike. Its own failure still leaves
				// inDeleteOperation cleared by the nested finally.
				directory.resynchWorkspaceEntries(entries,true);
            }
            finally
            {
                workspace.inDeleteOperation(false);
            }
        }
    }
    
    /**
     * Cancel the deletion of the entries.
     */
    public void cancelDelete(NdWorkspaceEntry[] entries) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        if ( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","cancelDelete",directory.getLocation()));
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"cancelDelete");
        try
        {
            // On failure the entries are resynchronised with false. Any exception from that resync
            // is swallowed so the caller receives the original error. Empty locally-deleted
            // folders are removed on every path.
            cancelDeleteEntries(entries);
        }
    
        catch (NdRepositoryException e)
        {
			try 
			{
				directory.resynchWorkspaceEntries(entries,false);
			} catch (NdRepositoryException e2) { }
            throw e; 
        }
        finally
        {
            directory.removeEmptyLocallyDeletedFolders();
	    }
    }
    
   
    /**
     * Deletes a label on the directory and its entries, descending into subdirectories when recurse is true.
     */
    public void deleteLabelTree(String label, boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        if( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","deleteLabel",directory.getLocation()));
        }
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation()));
        }
        Vector vector = new Vector();
        // The collection is empty only when the directory is the workspace root and no non-virtual
        // item qualifies. In that case no versioning call is made and no error is raised.
        collectEntries(directory,vector,recurse);
        if( vector.size() != 0 )
        {
            NdWorkspaceEntry[] entries = new NdWorkspaceEntry[vector.size()];
            vector.copyInto(entries);
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
		    try 
            {
				workspace.executingVersioningCommand();
                versionManager.deleteLabel(entries,label);			    
            }
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
        }
    }


	/**
	 * Deletes the label for a specific list of entries
	 * @param entries The entries from which to delete the label
	 * @param label The label to be deleted
	 * @param withContainer If true, the directory itself is included
	 * @param clearStatus If true, directories among the entries are expanded to their contents
	 * @throws NdRepositoryException 
	 */
    public void deleteLabel(NdWorkspaceEntry[] entries, String label, boolean withContainer,boolean clearStatus) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( directory instanceof NdWorkspace )
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        if( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","deleteLabel",directory.getLocation()));
        }
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            // The unversioned case is reported with a message that names the operation rather than
            // the directory's location.
            throw new NdRepositoryException(NdStrings.formatWithOne("OperationNotAllowedOnNonVersionedWorkspace","deleteLabel"));
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"deleteLabel");
        
        // An expansion that leaves no entries, for example when all given entries are deleted,
        // returns without calling the version manager.
        NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        if( iwes.length != 0 )
        {
		    try 
            {
				workspace.executingVersioningCommand();
                versionManager.deleteLabel(iwes,label);			    
            }
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
        }
    }
    
   

    /**
     * Gets the lock infos of the entries under the directory.
     */
	public NdRepositoryEntryLockInfo[] getLockInfosTree(boolean recurse) throws NdRepositoryException 
	{
		NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
		directory.ensureNotDetached();
		NdRepositoryEntryLockInfo[] lis = null;
		NdInternalWorkspace workspace = getWorkspace();
		// An unversioned workspace yields a zero-length array, not one lock info per collected
		// entry.
		if( workspace.isVersioned() )
		{
			Vector vector = new Vector();
			collectEntries(directory,vector,recurse);
			lis = new NdRepositoryEntryLockInfo[vector.size()];
			NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
			boolean useCache = workspace.isVersionStatusCached();
			// Online with repository status enabled, cached lock infos are used as found and only
			// the rest are fetched, in one version manager call.
			if (workspace.isRepositoryStatusEnabled() 
			&& versionManager.isServerConnected()) 
			{
                int size = vector.size();
                Vector vector2 = new Vector(size);
                int count = 0;               
                for( int i = 0; i < size;i++)
				{
					NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)vector.elementAt(i);
                    
					NdRepositoryEntryLockInfo li = workspace.getCachedLockInfo(iwe);
                    if( li != null )
                    {
						// Cached infos are packed at the front in the order they were found. The
						// fetched infos are copied after them starting at count. For example, with
						// entries [a, b, c] and only b cached, the result is [Lb, La, Lc].
						lis[count++] = li;  
                    }
                    else
                    {
						vector2.addElement(iwe);
                    }
				}
                
                int size2 = vector2.size();
                if( size2 != 0 )
                {
			        try 
			        {
				        workspace.executingVersioningCommand();                     
                        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[size2];
                        vector2.copyInto(iwes);
				        NdRepositoryEntryLockInfo[] tempLis = versionManager.getEntryLockInfos(iwes);
					    // Fetched infos pass through clearLocksByLocation before they are cached
					    // or returned, so the cache holds the processed infos.
					    WorkspaceEntryHelper.clearLocksByLocation(workspace,tempLis);
                        if( useCache )
                        {
						    for( int i = 0; i < iwes.length;i++)
						    { 
							    workspace.setCachedLockInfo(iwes[i],tempLis[i]);
						    }
                        }
						System.arraycopy(tempLis,0,lis,count,tempLis.length);
			        }
					catch(NdRepositoryVersionScmConnectionException we)
					{
						workspace.versioningSystemOffline(true,we);
						throw we;				
					}
                }
			}
			else // get it from the cache or from the entry's offline info
			{
                // Offline, or with repository status disabled, each position matches the collected
                // order. The cache is used when it has an entry; otherwise the entry's offline
                // info is used and, if caching is on, stored for next time.
                for (int j = 0; j < lis.length; j++)
                {
                    NdInternalWorkspaceEntry entry = (NdInternalWorkspaceEntry) vector.elementAt(j);
                    NdRepositoryEntryLockInfo li2 = workspace.getCachedLockInfo(entry);
                    if (li2 != null)
                    {
                        lis[j] = li2;
                    }
                    else
                    {
						lis[j] = entry.getOfflineLockInfo(); 
                        if (useCache)
						{ 
							workspace.setCachedLockInfo(entry,lis[j]); 
                        } 
                    }
                }
            }
		}
		else
		{
			lis = new NdRepositoryEntryLockInfo[0];
		}
		return lis;
	}
    
    /**
     * Gets the lock infos of a list of entries.
     */
	public NdRepositoryEntryLockInfo[] getLockInfos(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
	{
		NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
		if( this instanceof NdWorkspace )
		{
			withContainer = false;
		}
		directory.ensureNotDetached();

		checkEntriesAreChildren(entries);
        Vector virtuals = new Vector();
		Vector passed = new Vector(entries.length);
        int size = entries.length;
        // Virtual entries are split off. They never reach expandEntries or the version manager,
        // and each gets a default lock info appended at the end of the result.
        for( int i = 0; i < size ;i++)
        {
            NdWorkspaceEntry e = entries[i];
            if( !e.isVirtual() )
            {
                // remove virtual entries
                passed.addElement(e);
            }
            else
            {
                virtuals.addElement(e);
            }
        }
        int virtualSize = virtuals.size();
        if( virtualSize != 0 )
        {
            // replace the existing array with the non virtual entries
            entries = new NdWorkspaceEntry[passed.size()];
			passed.copyInto(entries);
        }
 		NdInternalWorkspace workspace = getWorkspace();
		NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
		NdRepositoryEntryLockInfo[] lis = new NdRepositoryEntryLockInfo[iwes.length];	
		if( workspace.isVersioned() )
		{
			NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
			boolean useCache = workspace.isVersionStatusCached();
			if( workspace.isRepositoryStatusEnabled() 
			&& versionManager.isServerConnected() ) 
			{
                // Cached infos are written at their own positions. Only the missing entries are
                // collected for a single fetch, in position order.
                Vector vector = new Vector(iwes.length);
                for( int i = 0; i < iwes.length;i++)
                {
					NdRepositoryEntryLockInfo li = workspace.getCachedLockInfo(iwes[i]);
                    if( li != null ) 
                    {
                        lis[i] = li;
                    }
                    else
                    {
						vector.addElement(iwes[i]);
                    }
                }
                int size2 = vector.size();
                if( size2 != 0 )
                {
			        try 
			        {
			            workspace.executingVersioningCommand();                     
                        NdInternalWorkspaceEntry[] uncached = new NdInternalWorkspaceEntry[size2];
                        vector.copyInto(uncached);
				        NdRepositoryEntryLockInfo[] tempLis = versionManager.getEntryLockInfos(uncached);
					    WorkspaceEntryHelper.clearLocksByLocation(workspace,tempLis);
                        int count = 0;
						// Merge by position. Example: iwes [a, b, c] with b cached gives lis
						// [null, Lb, null]. Then a and c are fetched as [La, Lc], and each null
						// slot takes the next fetched info, so lis ends [La, Lb, Lc] in iwes
						// order.
						for( int i = 0; i < iwes.length;i++)
						{ 
                            if( lis[i] == null )
                            {
                                lis[i] = tempLis[count];
                                if( useCache )
                                { 
								    workspace.setCachedLockInfo(iwes[i],tempLis[count]);
                                }
                                count++;
                            }
						}
			        }
					catch(NdRepositoryVersionScmConnectionException we)
					{
						workspace.versioningSystemOffline(true,we);
						throw we;				
					}
                }
			}
			else
			{
                // get from the cache or from the entry's offline info
     			for( int i = 0; i < lis.length; i++)
				{
					NdRepositoryEntryLockInfo li = workspace.getCachedLockInfo(iwes[i]);
					if( li == null ) 
					{
						li = iwes[i].getOfflineLockInfo();
                        if( useCache )
                        { 
						    workspace.setCachedLockInfo(iwes[i],li); 
                        }					
					}
					lis[i] = li;
				}
			}
		}
		else // unversioned
		{
			// Without versioning, every entry gets a fresh NdDefaultRepositoryEntryLockInfo built
			// from 1, null and its location; no version manager is contacted.
			lis = new NdRepositoryEntryLockInfo[iwes.length];
			for (int i = 0; i < lis.length; i++)
			{
				lis[i] = new NdDefaultRepositoryEntryLockInfo(1,null,iwes[i].getLocation());
			}
		}
            
        // Virtual results come after all others. With input [v, a], the infos are for a and then
        // v, so positions follow input order only when no entry is virtual.
        if( virtualSize != 0 )
        {   
			NdRepositoryEntryLockInfo[] tempLis = new NdRepositoryEntryLockInfo[lis.length + virtualSize];
            System.arraycopy(lis,0,tempLis,0,lis.length);
            for( int i = 0; i < virtualSize;i++)
            {
				tempLis[i + lis.length] = new NdDefaultRepositoryEntryLockInfo(1,null,((NdWorkspaceEntry)virtuals.elementAt(i)).getLocation());
            }
            lis = tempLis;
        }
		return lis;
	}

	/**
	 * Gets the version histories of the directory and the entries under it.
	 * Offline, each entry gets an empty history.
	 * @throws NdRepositoryException 
	 */
    public NdRepositoryVersionHistory[][] getVersionHistoriesTree(boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        NdRepositoryVersionHistory[][] histories = null;
        NdInternalWorkspace workspace = getWorkspace();
        if( workspace.isVersioned() )
	    {
			Vector vector = new Vector();
			collectEntries(directory,vector,recurse);
			histories = new NdRepositoryVersionHistory[vector.size()][];
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
	    	boolean useCache = workspace.isVersionStatusCached();
            // Unlike the lock and status forms, histories are fetched whenever the server is
            // connected; isRepositoryStatusEnabled is not consulted.
            if( versionManager.isServerConnected() )
		    {
                int size = vector.size();
                Vector vector2 = new Vector(size);
                int count = 0;               
                for( int i = 0; i < size;i++)
				{
					NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)vector.elementAt(i);
					NdRepositoryVersionHistory[] h = workspace.getCachedVersionHistory(iwe);
                    if( h != null )
                    {
						// As in getLockInfosTree, cached histories are packed at the front and
						// fetched ones follow at count. The result order therefore puts cached
						// entries first rather than following collection order.
						histories[count++] = h;
                    }
                    else
                    {
						vector2.addElement(iwe);
                    }
				}
                int size2 = vector2.size();
                if( size2 != 0 )
                {
				    try 
				    {
				        workspace.executingVersioningCommand();                     
                        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[size2];
                        vector2.copyInto(iwes);
					    NdRepositoryVersionHistory[][] tempHistories = versionManager.getHistories(iwes);
					    if( useCache )
					    { 
						    for( int i = 0; i < iwes.length;i++)
						    { 
							    workspace.setCachedVersionHistory(iwes[i],tempHistories[i]);
						    }
					    }
						System.arraycopy(tempHistories,0,histories,count,tempHistories.length);
				    }
					catch(NdRepositoryVersionScmConnectionException we)
					{
						workspace.versioningSystemOffline(true,we);
						throw we;				
					}
                }
            }
            else
            {
			    // Offline, each collected entry gets the shared empty history. Unlike lock infos
			    // there is no offline fallback from the entry.
			    for( int i = 0; i < histories.length; i++)
			    {
				    // set an empty array for offline
				    histories[i] = emptyHistories;
			    }
            }
	    }
        else
        {
            // An unversioned workspace returns a zero-length outer array. The list form instead
            // returns one empty history per entry.
            histories = new NdRepositoryVersionHistory[0][];
        }
        return histories;
    }
    
	/**
	 * Gets the version histories of the given entries. Virtual entries,
	 * unversioned workspaces and offline entries get an empty history.
	 * @throws NdRepositoryException 
	 */
    public NdRepositoryVersionHistory[][] getVersionHistories(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( this instanceof NdWorkspace )
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        checkEntriesAreChildren(entries);
        Vector virtuals = new Vector();
		Vector passed = new Vector(entries.length);
        int size = entries.length;
        for( int i = 0; i < size ;i++)
        {
            NdWorkspaceEntry e = entries[i];
            if( !e.isVirtual() )
            {
                // remove virtual entries
                passed.addElement(e);
            }
            else
            {
                virtuals.addElement(e);
            }
        }
        int virtualSize = virtuals.size();
        if( virtualSize != 0 )
        {
            // replace the existing array with the non virtual entries
            entries = new NdWorkspaceEntry[passed.size()];
			passed.copyInto(entries);
        }
        
		NdInternalWorkspace workspace = getWorkspace();
		// Expansion runs on the non-virtual entries only. The virtual ones are added back at the
		// end with empty histories.
		NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
		NdRepositoryVersionHistory[][] histories = new NdRepositoryVersionHistory[iwes.length][];	
		if( workspace.isVersioned() )
		{
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
	    	boolean useCache = workspace.isVersionStatusCached();
            if( versionManager.isServerConnected() )
		    {
                Vector vector = new Vector(iwes.length);
                for( int i = 0; i < iwes.length;i++)
                {
					NdRepositoryVersionHistory[] h = workspace.getCachedVersionHistory(iwes[i]);
                    if( h != null )
                    {
						histories[i] = h;
                    }
                    else
                    {
						vector.addElement(iwes[i]);
                    }
                }
                int size2 = vector.size();
                if( size2 != 0 )
                {
                    try 
                    {
                        workspace.executingVersioningCommand();                     
                        NdInternalWorkspaceEntry[] uncached = new NdInternalWorkspaceEntry[size2];
                        vector.copyInto(uncached);
					    NdRepositoryVersionHistory[][] tempHistories = versionManager.getHistories(uncached);
                        int count = 0;
						// Same position merge as getLockInfos: each null slot takes the next
						// fetched history, and the fetched history is cached there when caching is
						// on.
						for( int i = 0; i < iwes.length;i++)
						{ 
                            if( histories[i] == null )
                            {
                                histories[i] = tempHistories[count];
					            if( useCache )
					            { 
								    workspace.setCachedVersionHistory(iwes[i],tempHistories[count]);
                                }
                                count++;
                            }
						}
                    }
					catch(NdRepositoryVersionScmConnectionException we)
					{
						workspace.versioningSystemOffline(true,we);
						throw we;				
					}                
                }
            }
            else
            {
			    for( int i = 0; i < histories.length; i++)
			    {
				    // set an empty array for offline
				    histories[i] = emptyHistories;
			    }
            }
	    }
        else
        {
            // Unversioned workspaces still return one slot per expanded entry, each holding the
            // shared empty history.
            for( int i = 0; i < histories.length; i++)
            {
				histories[i] = emptyHistories;
            }
        }
        if( virtualSize != 0 )
        {   
			NdRepositoryVersionHistory[][] tempHistories = new NdRepositoryVersionHistory[histories.length + virtualSize][];
            System.arraycopy(histories,0,tempHistories,0,histories.length);
            for( int i = 0; i < virtualSize;i++)
            {
				tempHistories[i + histories.length] = emptyHistories;
            }
            histories = tempHistories;
        }
        return histories;
	}


	/**
	 * Gets the labels of the directory and the entries under it.
	 * @throws NdRepositoryException 
	 */
    public NdRepositoryVersionLabel[][] getLabelsTree(boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        NdRepositoryVersionLabel[][] labels = null;
        NdInternalWorkspace workspace = getWorkspace();
        if( workspace.isVersioned() )
	    {
		    // Labels bypass the workspace caches and are always fetched. The collection is built
		    // inside the try, but the result is assigned only when the fetch succeeds.
		    try 
		    {
		        workspace.executingVersioningCommand();
			    Vector vector = new Vector();
			    collectEntries(directory,vector,recurse);
			    NdWorkspaceEntry[] entries = new NdWorkspaceEntry[vector.size()];
			    vector.copyInto(entries);
			    labels = workspace.getWorkspaceVersionManager().getLabels(entries);
   			}
			catch(NdRepositoryVersionScmConnectionException we)
			{
			    workspace.versioningSystemOffline(true,we);
			    throw we;				
			}
	    }
        else
        {
            // An unversioned workspace gives a zero-length outer array rather than one empty label
            // list per entry.
            labels = new NdRepositoryVersionLabel[0][];
        }
        return labels;
    }

	/**
	 * Gets the labels of the given entries. Virtual entries and unversioned
	 * workspaces get an empty label list.
	 * @throws NdRepositoryException 
	 */
    public NdRepositoryVersionLabel[][] getLabels(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( this instanceof NdWorkspace )
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        checkEntriesAreChildren(entries);
        Vector virtuals = new Vector();
		Vector passed = new Vector(entries.length);
        int size = entries.length;
        for( int i = 0; i < size ;i++)
        {
            NdWorkspaceEntry e = entries[i];
            if( !e.isVirtual() )
            {
                // remove virtual entries
                passed.addElement(e);
            }
            else
            {
                virtuals.addElement(e);
            }
        }
        int virtualSize = virtuals.size();
        if( virtualSize != 0 )
        {
            // replace the existing array with the non virtual entries
            entries = new NdWorkspaceEntry[passed.size()];
			passed.copyInto(entries);
        }
        
        NdRepositoryVersionLabel[][] labels = null;
		NdInternalWorkspace workspace = getWorkspace();
		NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
		// Versioned workspaces always ask the version manager, even offline; there is no cache or
		// offline fallback for labels.
		if( workspace.isVersioned() )
		{
			try 
			{
				workspace.executingVersioningCommand();
				labels = workspace.getWorkspaceVersionManager().getLabels(iwes);
   			}
			catch(NdRepositoryVersionScmConnectionException we)
			{
			    workspace.versioningSystemOffline(true,we);
				throw we;				
			}
		}
        else
        {
			// Unversioned: one slot per expanded entry, each holding the shared empty label array.
			labels = new NdRepositoryVersionLabel[iwes.length][];
			for( int i = 0; i < labels.length; i++)
			{
				labels[i] = emptyLabels;
			}
        }
        if( virtualSize != 0 )
        {   
            // Virtual entries get the shared empty label array after all other results, matching
            // the order used for lock infos and histories.
            NdRepositoryVersionLabel[][] tempLabels = new NdRepositoryVersionLabel[labels.length + virtualSize][];
            System.arraycopy(labels,0,tempLabels,0,labels.length);
            for( int i = 0; i < virtualSize;i++)
            {
				tempLabels[i + labels.length] = emptyLabels;
            }
            labels = tempLabels;
        }
        return labels;
    }

	/**
	 * Gets a list of status infos of the directory and all nested entries.
	 * @return NdRepositoryVersionResultSet[] array of result sets for the 
     * directory entry and all nested entries. 
	 * @throws NdRepositoryException 
	 */
    public NdRepositoryVersionResultSet[] getStatusInfosTree(boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        NdRepositoryVersionResultSet[] statusInfos = null;
        NdInternalWorkspace workspace = getWorkspace();
        if( workspace.isVersioned() )
	    {
		    Vector vector = new Vector();
		    collectEntries(directory,vector,recurse);
            statusInfos = new NdRepositoryVersionResultSet[vector.size()];
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
			boolean useCache = workspace.isVersionStatusCached();
            
			// Online with repository status enabled, cached status is used where present and only
			// the rest are fetched. Cached results are packed at the front, fetched results are
			// copied after them at count.
			if( workspace.isRepositoryStatusEnabled() 
			&& versionManager.isServerConnected() )
            {
                int size = vector.size();
                Vector vector2 = new Vector(size);
                int count = 0;
                
                for( int i = 0; i < size;i++)
                {
					NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)vector.elementAt(i);
					NdRepositoryVersionResultSet rs = workspace.getCachedVersionStatus(iwe);
                    if( rs != null )
                    {
						statusInfos[count++] = rs;
                    }
                    else
                    {
							vector2.addElement(iwe);
                    }
                }
                
                int size2 = vector2.size();
                if( size2 != 0 )
                {
			        try 
			        {
				        workspace.executingVersioningCommand();                     
                        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[size2];
                        vector2.copyInto(iwes);
                        NdRepositoryVersionResultSet[] tempStatusInfos = versionManager.getStatusInfos(iwes);
					    // fillStatusInfos is applied to the fetched results before they are
					    // cached, so the cache holds the filled-in status.
					    WorkspaceEntryHelper.fillStatusInfos(iwes,tempStatusInfos);
                        if( useCache )
                        {
							for( int i = 0; i < iwes.length;i++)
							{ 
                                workspace.setCachedVersionStatus(iwes[i],tempStatusInfos[i]);   
                            }
                        }
						System.arraycopy(tempStatusInfos,0,statusInfos,count,tempStatusInfos.length);
			        }
					catch(NdRepositoryVersionScmConnectionException we)
					{
						workspace.versioningSystemOffline(true,we);
						throw we;				
					}         
                }
            }
            else
            {
                // Offline, or with repository status disabled, positions match the collected
                // order. The cache is used first, then the entry's offline status, which is cached
                // when caching is on.
                for (int i = 0; i < statusInfos.length; i++)
                {
					NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)vector.elementAt(i);
					NdRepositoryVersionResultSet rs = workspace.getCachedVersionStatus(iwe);
					if( rs != null )
					{
						statusInfos[i] = rs; 
					} 
					else 
					{
						statusInfos[i] = iwe.getOfflineStatusInfo(); 
						if( useCache ) 
						{ 
							workspace.setCachedVersionStatus(iwe,statusInfos[i]); 
						} 
					}    
                    
                }
            }
	    }
        else
        {
            // An unversioned workspace returns a zero-length array here, while getResultSets
            // builds one placeholder per entry.
            statusInfos = new NdRepositoryVersionResultSet[0];
        }
        return statusInfos;
    }
    

	/**
	 * Sets the label on the directory and its entries.
	 * @param label The name of the label
	 * @param recurse if true, the label is also set on the entries of all subdirectories
	 * @throws NdRepositoryException 
	 */
    public void setLabelTree(String label, boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        if( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","setLabel",directory.getLocation()));
        }
       
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }
        
        Vector vector = new Vector();
        // With recurse false, only the directory and its direct items receive the label.
        collectEntries(directory,vector,recurse);
        if( vector.size() != 0 )
        {
            NdWorkspaceEntry[] entries = new NdWorkspaceEntry[vector.size()];
            vector.copyInto(entries);
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
			try 
			{
				workspace.executingVersioningCommand();
				versionManager.setLabel(entries,label);
   			}
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
        }
    }
    
    /**
	 * Sets the label in the list of entries passed in.
	 * @param label The name of the label
	 * @param entries The entries to set the label on.
	 * @throws NdRepositoryException 
	 */
    public void setLabel(NdWorkspaceEntry[] entries, String label, boolean withContainer, boolean clearStatus)  throws NdRepositoryException 
    { 
		NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        if( this instanceof NdWorkspace )
        {
            withContainer = false;
        }
        directory.ensureNotDetached();
        if( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","setLabel",directory.getLocation()));
        }
       
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"setLabel");
        // Virtual entries were rejected above, so every expanded entry is labelled. An expansion
        // with no entries skips the call.
        NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        if( iwes.length != 0 )
        {
		    try 
            {
				workspace.executingVersioningCommand();
                versionManager.setLabel(iwes,label);
		    }
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
        }
    }


	/**
	 *  Sets or unsets the protection bit on the entry.
	 * @param isProtected true to set protected, false to unset.
	 * @throws NdRepositoryException 
	 */
	public void setProtected(boolean isProtected, boolean recurse) throws NdRepositoryException 
	{
		// Protection is set on this directory through the inherited single-argument form first,
		// then on its contents. setProtectedRecursive sets every direct child, virtual or not, and
		// descends only into non-virtual subdirectories.
		setProtected(isProtected);
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        VersioningEntryOperations.setProtectedRecursive(directory,isProtected,recurse);
	}

    public void setEntriesProtected(NdWorkspaceEntry[] entries, boolean isProtected, boolean setContainer, boolean recurse) throws NdRepositoryException 
    {
        checkEntriesAreChildren(entries);
        checkNotVirtual(entries,"setProtected");
        // The container is changed only on request, and before any of the listed entries.
        if( setContainer )
        {
            setProtected(isProtected);
        }
        for( int i = 0; i < entries.length;i++ )
        {
            NdWorkspaceEntry e = entries[i];
            e.setProtected(isProtected);
            // Each listed entry is always set. A listed directory has its children changed only
            // when recurse is true, because that is the only time setProtectedRecursive is called
            // for it.
            if( recurse && (e instanceof NdWorkspaceDirectory))
            {
                NdWorkspaceDirectory dir = (NdWorkspaceDirectory)e;
                VersioningEntryOperations.setProtectedRecursive(dir,isProtected,recurse);
            }
        }
    }
	
	/**
	 * Updates a tree of entries.
	 * @throws NdRepositoryException
	 */
    public void updateTree(boolean recurse) throws NdRepositoryException 
    {
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
        directory.ensureNotDetached();
        if ( directory.isMarkedForDeletion() )
        {
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","update",directory.getLocation()));
        }
        NdInternalWorkspace workspace = getWorkspace();
        if( !workspace.isVersioned() )
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
        }
		try
		{
            workspace.executingVersioningCommand();
            workspace.inUpdateOperation(true);
            // The update works from the directory's location rather than from entry objects.
            // recurse controls whether subdirectories are included.
            WorkspaceEntryHelper.updateEntryRecursive(workspace,directory.getLocation(),recurse,false);
		}
		catch(NdRepositoryVersionScmConnectionException we)
		{
			workspace.versioningSystemOffline(true,we);
			throw we;				
		}
        finally
        {
			// reset the globally deleted folders so their entry lists are reloaded
			NdWorkspaceDirectory globally = (NdWorkspaceDirectory) directory.lookupRepositoryEntry("Globally Deleted Items");
			// The directory's and its container's "Globally Deleted Items" entries are reset on
			// every path, so they reload lists that the update may have changed.
			globally.resetEntries();
			NdInternalWorkspaceDirectory containerDir = (NdInternalWorkspaceDirectory)directory.getContainerDirectory();
			if (containerDir != null )
			{
				globally = (NdWorkspaceDirectory) containerDir.lookupRepositoryEntry("Globally Deleted Items");
				globally.resetEntries();				
            }
            try
			{
				// Version info for the tree is reset next. The nested finally clears the update
				// flag and ends the versioning operation even if that reset throws.
				directory.resetVersionInfoForUpdate(recurse);
			}
			finally
			{
                workspace.inUpdateOperation(false);
                workspace.endVersioningOperation();
            }
        }
    }
    
	/**
	 * Updates a list of entries passed in.
	 * @throws NdRepositoryException
	 */
	public void update(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException 
	{
		NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
		if( directory instanceof NdWorkspace )
		{
			withContainer = false;
		}
		directory.ensureNotDetached();
		if ( directory.isMarkedForDeletion() )
		{
			throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","update",directory.getLocation()));
		}
		NdInternalWorkspace workspace = getWorkspace();
		if( !workspace.isVersioned() )
		{
			throw new NdRepositoryException(NdStrings.formatWithOne("VersioningIsNotEnabled",directory.getLocation())); 
		}
		checkEntriesAreChildren(entries);
		checkNotVirtual(entries,"update");
		NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
		// With nothing left after expansion, no update flag is set and no cache is touched.
		if( iwes.length != 0 )
		{
			try
			{
				workspace.executingVersioningCommand();
				workspace.inUpdateOperation(true);
				versionManager.update(iwes);
			}
			catch(NdRepositoryVersionScmConnectionException we)
			{
				workspace.versioningSystemOffline(true,we);
				throw we;				
			}
			finally
			{
                // always reset the deleted folders and the cached version info
				NdHashMap map = new NdHashMap();
                for( int i = 0; i < iwes.length; i++ )
				{
					resetContainerEntries(iwes[i],map);
					// Cached version info of every updated entry is dropped after success and
					// failure alike.
					workspace.resetCachedVersionInfo(iwes[i]);
				}
				workspace.inUpdateOperation(false);
			}
		}
	}

	/**
	 * Resets the "Globally Deleted Items" entry of the entry's container, and of the entry itself
	 * when it is a directory, each the first time that directory appears in the map. Repository
	 * exceptions are swallowed so the update's finally block still reaches the remaining entries.
	 */
	private static void resetContainerEntries(NdInternalWorkspaceEntry iwe,NdHashMap map)
	{
		try
		{
			NdInternalWorkspaceDirectory containerDir = (NdInternalWorkspaceDirectory)iwe.getContainerDirectory();
			if (containerDir != null )
			{
				if( !map.containsKey(containerDir))
				{
					NdWorkspaceDirectory globally = (NdWorkspaceDirectory) containerDir.lookupRepositoryEntry("Globally Deleted Items");
					globally.resetEntries();
					map.put(containerDir,Boolean.TRUE);
				}
			}
			if( iwe instanceof NdInternalWorkspaceDirectory )
			{
				if( !map.containsKey(iwe))
				{
					NdInternalWorkspaceDirectory iwd = (NdInternalWorkspaceDirectory)iwe;
					NdWorkspaceDirectory globally = (NdWorkspaceDirectory) iwd.lookupRepositoryEntry("Globally Deleted Items");
					globally.resetEntries();
					map.put(iwd,Boolean.TRUE);
				}
			}
		} catch(NdRepositoryException e) { }
	}

	/**
	 * Physically deletes an item from the directory.
	 * @param iwi 
	 * @param checkNotDeleted if true, fails when the directory is marked for deletion
	 * @throws NdRepositoryException 
	 */
	public void deleteItem(NdInternalWorkspaceItem iwi, boolean checkNotDeleted) throws NdRepositoryException 
	{
		// Removes the item from this operations' directory after the deletion, virtual and
		// authorization checks in removeItemFromDirectory.
		NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)getEntry();
		removeItemFromDirectory(directory,iwi,checkNotDeleted);
	}

	/**
	 * Checks run in this order: container marked for deletion (only when checkNotDeleted is set),
	 * virtual item, then remove authorization. Only after all three pass is the item removed.
	 * Callers during check-in pass false because the container may itself be marked for deletion.
	 */
	private void removeItemFromDirectory(NdInternalWorkspaceDirectory directory, NdInternalWorkspaceItem iwi, boolean checkNotDeleted) throws NdRepositoryException 
	{
		if( checkNotDeleted && directory.isMarkedForDeletion() )
		{
			throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","deleteItem",directory.getLocation()));
		} // do the check for virtual after the deleted check
		if( iwi.isVirtual() )
		{
			throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry","deleteItem",iwi.getLocation())); 
		}

		// Removal goes ahead only if checkAuthorizationRequest returns normally.
		checkRemoveAuthorization(directory,iwi);

		directory.removeItem(iwi);
	}

	/**
	 * Physically deletes a directory from the directory.
	 * @param iwd
	 * @param checkNotDeleted if true, fails when this directory is marked for deletion
	 * @throws NdRepositoryException 
	 */
	public void deleteDirectory(NdInternalWorkspaceDirectory iwd, boolean checkNotDeleted) throws NdRepositoryException 
	{
		// Same order of checks as removeItemFromDirectory, applied to a subdirectory of this
		// directory.
		NdInternalWorkspaceDirectory directory = getDirectory();
		if( checkNotDeleted && directory.isMarkedForDeletion() )
		{
			throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnDeletedItem","deleteDirectory",directory.getLocation()));
		} // do the check for virtual after the deleted check
		if ( iwd.isVirtual() )
		{
			throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry","deleteDirectory",iwd.getLocation())); 
		}      

		checkRemoveAuthorization(directory,iwd);

		directory.removeDirectory(iwd);
	}

	/**
	 * Checks the entry and the write authorization and returns the attributes to set.
	 * @param attbs
	 * @throws NdRepositoryException 
	 */
	public NdRepositoryEntryAttribute[] setAttributes(NdInternalWorkspaceEntry iwe, NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException 
	{
		// Writes nothing itself. It validates the entry and the write authorization and returns
		// the list the caller should write. For directories, the unmodified marker is appended
		// when it is missing.
		if ( iwe.isVirtual() )
		{
            throw new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry","setRepositoryEntryAttributes",iwe.getLocation()));
		}
		
		checkAttributeWriteAuthorization(iwe,attbs);
		return withUnmodifiedAttribute(iwe,attbs);
	}
    
    /**
     *  Moves contents of the entry (directory) to the destination directory.
     */
    public void moveContentsTo(NdInternalWorkspaceDirectory destination) throws NdRepositoryException 
	{
		// The order matters here. Listeners are told about every location under the source before
		// anything changes. The entries not marked for deletion are then copied to the
		// destination. Finally the source is emptied: deleted entries are removed from its deleted
		// folder by name, the remaining entries are removed, and its entry cache is dropped.
		NdInternalWorkspaceDirectory source = (NdInternalWorkspaceDirectory)getEntry();
        NdInternalWorkspace workspace = getWorkspace();
        notifyLocationInvalidated(source,workspace.getWorkspaceListeners(),workspace);
		copyEntriesTo(source,destination); 
		NdRepositoryEntry[] entries = source.getRepositoryEntries();
		Vector remainingEntries = new Vector();
		Vector deletedItems = new Vector();
		Vector deletedFolders = new Vector();
		int size = entries.length;
		for(int i = 0; i < size; i++)
		{
			NdWorkspaceEntry e = (NdWorkspaceEntry)entries[i];
			// Entries reported as deleted are only taken out of the deleted folder by name. Every
			// other entry is removed through the regular remove methods below.
			if( e.isDeleted() )
			{
				String name = e.getName();
				if( e instanceof NdWorkspaceItem )
				{
					deletedItems.addElement(name);
				}
				else
				{
					deletedFolders.addElement(name); 
				}
			}
			else
			{
				remainingEntries.addElement(e); 
			}
		}

		String[] delItems = new String[deletedItems.size()];	
		deletedItems.copyInto(delItems);
		// Item names and folder names go to separate calls, each with an array that may be empty.
		source.removeItemsFromDeletedFolder(delItems);
		String[] delDir = new String[deletedFolders.size()];
			deletedFolders.copyInto(delDir);
		source.removeDirectoriesFromDeletedFolder(delDir);   
		Enumeration en = remainingEntries.elements();
		while(en.hasMoreElements())
		{
			NdWorkspaceEntry workspaceEntry = (NdWorkspaceEntry)en.nextElement();
			if(workspaceEntry instanceof NdWorkspaceItem)
			{
				source.removeRepositoryItem((NdWorkspaceItem)workspaceEntry);
			}
			else
			{
				source.removeRepositoryDirectory((NdWorkspaceDirectory)workspaceEntry);
			}
		}
		// Dropping the cache last means no stale child objects remain reachable through the source
		// after its contents were moved.
		source.uncacheAllEntries();     
        }
    
    /**
     * Depth-first: for each entry an invalidation event goes to every listener before the walk
     * descends into it, so a directory's event comes before its children's events.
     */
    private static void notifyLocationInvalidated(NdWorkspaceDirectory source, NdWorkspaceListener[] listeners, NdWorkspace ws) 
    throws NdRepositoryException
	{
		NdRepositoryEntry[] entries = source.getRepositoryEntries();
		for( int i = 0; i < entries.length;i++)
		{
			NdLocation loc = ((NdWorkspaceEntry)entries[i]).getLocation();	
			NdWorkspaceLocationInvalidatedEvent event = new NdWorkspaceLocationInvalidatedEvent(ws,loc);
			for( int j = 0; j < listeners.length;j++)
			{
				listeners[j].onWorkspaceEvent(event);  
			}
			if( entries[i] instanceof NdWorkspaceDirectory )
			{
				notifyLocationInvalidated((NdWorkspaceDirectory)entries[i],listeners,ws);
			}
		}
	}

    
    
	/**
	 * Recursively copies each entry from the source directory
	 * to a new entry on the destination directory.
	 */
	private static void copyEntriesTo(NdWorkspaceDirectory source, NdWorkspaceDirectory destination) throws NdRepositoryException
	{
		// Entries marked for deletion are not copied. Items are recreated with their content and
		// the source's attributes. A directory is created and added with its attributes before its
		// own contents are copied into the new directory.
		NdRepositoryEntry[] entries = source.getRepositoryEntries();
        for( int i = 0; i < entries.length; i++ )
        {
            NdWorkspaceEntry entry = (NdWorkspaceEntry)entries[i];
            if( !entry.isMarkedForDeletion() )
            {
                if( entry instanceof NdWorkspaceItem )
                {
                    NdWorkspaceItem item = (NdWorkspaceItem)entry;
                    destination.addRepositoryItem(destination.createWorkspaceItem(entry.getName(),false),item.getContent(),source.getRepositoryEntryAttributes(item));
                }
                else
                {
                    NdWorkspaceDirectory dir = (NdWorkspaceDirectory)entry;
                    NdWorkspaceDirectory d = destination.createWorkspaceDirectory(entry.getName(),false);
                    destination.addRepositoryDirectory(d,source.getRepositoryEntryAttributes(dir));
                    copyEntriesTo(dir,d); 
                }
            }
        }
	}

	/**
	 * Loads the external system folder entries of the directory, if a loader is set.
	 * @throws NdRepositoryException 
	 */
    public NdWorkspaceEntry[] getExternalEntries() throws NdRepositoryException
    {
        // Without an external system folder loader the result is an empty array. Otherwise the
        // loader produces the entries for this directory.
        NdInternalWorkspaceDirectory parentDir = (NdInternalWorkspaceDirectory)this.getEntry();
		NdInternalWorkspace ws = getWorkspace();
		NdWorkspaceEntry[] entries = new NdWorkspaceEntry[0];
		NdExternalSystemFolderLoader loader = ws.getExternalSystemFolderLoader();
		if( loader != null )
		{
			entries = loader.load(parentDir);
		}
        return entries;
    }
    /**
     * Returns null when the workspace has no external system folder loader; otherwise the loader
     * creates the entry under this directory.
     */
    public NdWorkspaceEntry createExternalEntry(String entryName)
    throws NdRepositoryException
    {
		NdInternalWorkspaceDirectory parentDir = (NdInternalWorkspaceDirectory)this.getEntry();
		NdInternalWorkspace ws = getWorkspace();
		NdWorkspaceEntry entry = null;
		NdExternalSystemFolderLoader loader = ws.getExternalSystemFolderLoader();
		if( loader != null )
		{
			entry = loader.createExternalEntry(parentDir, entryName);
		}
		return entry; 
	}
    
    /**
	 * @return boolean true if the ESFLoader is set and the entry is an ESF entry, else
	 * false. This distinguishes items from the DB (non ESF items) from items retrieved from 
	 * the ESF. 
	 * @throws NdRepositoryException 
	 */
	public boolean isExternalEntry(String entryName, NdWeakReference weakRef, NdInternalWorkspaceDirectory dir) 
	throws NdRepositoryException 
	{
		// Without a loader nothing counts as external, so the lookups below are skipped.
		if( getWorkspace().getExternalSystemFolderLoader() == null )
		{
			return false;
		}
		NdWorkspaceEntry wkEntry = null;
		// The weak reference is tried first. The directory lookup by name runs only when there is
		// no reference or it has been cleared.
		if( weakRef != null )
		{
			wkEntry = (NdWorkspaceEntry) weakRef.get();
		}
		if( wkEntry == null )
		{
			wkEntry = (NdWorkspaceEntry)dir.lookupRepositoryEntry(entryName);
		}
		if ( wkEntry != null && wkEntry instanceof NdExternalSystemFolderEntry )
		{
			if ( ((NdExternalSystemFolderEntry)wkEntry).isESFEntry() )
			{
				return true;
			}
		}
		return false;
	}
    
	/**
	 * Builds a remove request from the physical entries of the workspace, the directory and the
	 * entry. The authorization manager decides on it, and removal proceeds only if the check
	 * returns normally.
	 */
	private void checkRemoveAuthorization(NdInternalWorkspaceDirectory directory, NdWorkspaceEntry entry) throws NdRepositoryException
	{
        NdWorkspace workspace = getWorkspace();
		NdRepositoryDirectoryEntryRemoveAuthorizationRequest authorizationRequest = 
			new NdRepositoryDirectoryEntryRemoveAuthorizationRequest((NdRepository)workspace.getPhysicalRepositoryEntry(),
                (NdRepositoryDirectory)directory.getPhysicalRepositoryEntry(),
                entry.getPhysicalRepositoryEntry());

		workspace.getRepositoryAuthorizationManager().checkAuthorizationRequest(authorizationRequest);
	}

	/**
	 * The request names this operations' directory as the container, not the entry's own
	 * container. Callers are expected to pass entries of this directory.
	 */
	private void checkAttributeWriteAuthorization(NdWorkspaceEntry entry,NdRepositoryEntryAttribute[] attbs) throws NdRepositoryException
	{
        NdWorkspace workspace = getWorkspace();
		NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest authorizationRequest = 
		 new NdRepositoryDirectoryEntryAttributesWriteAuthorizationRequest((NdRepository)workspace.getPhysicalRepositoryEntry(),
            (NdRepositoryDirectory)getDirectory().getPhysicalRepositoryEntry(),
                entry.getPhysicalRepositoryEntry(),attbs);

		workspace.getRepositoryAuthorizationManager().checkAuthorizationRequest(authorizationRequest);
	}

	/**
	 * Adds the unmodified attribute.
	 */
	private static NdRepositoryEntryAttribute[] withUnmodifiedAttribute(NdInternalWorkspaceEntry iwe,NdRepositoryEntryAttribute[] attbs)
	{
		// Only directories get the marker. Example: a directory with attributes [x, y] that lack
		// the marker gets a new three-element array [x, y, marker]. An array that already contains
		// the marker, or any item's array, is returned as is.
		if( iwe instanceof NdWorkspaceDirectory )
		{
			boolean noMatch = true;
            int size = attbs.length;
			for( int i = 0; i < size; i++)
			{
				NdRepositoryEntryAttribute att = attbs[i];
				if("com.quarilix.repository.local.directoryUnmodified".equals(att.getAttbId()))
				{
					noMatch = false;
					break;
				}
			}
		
			if( noMatch )
			{
				NdRepositoryEntryAttribute[] temp = new NdRepositoryEntryAttribute[attbs.length +1];
				System.arraycopy(attbs,0,temp,0,attbs.length);
				temp[attbs.length] = directoryUnmodifiedAttribute;
				attbs = temp;
			}
		}
		return attbs;
	}

    /**
     * Status comes from getStatusInfos without container or expansion. With no virtual or deleted
     * entries, expandEntries keeps the input order, so stats[i] belongs to entries[i].
     */
    private void cancelLocalDeletes(NdWorkspaceEntry[] entries, boolean clearStatus)  throws NdRepositoryException
    {
        Vector localDeletes = new Vector(entries.length);
        Vector nestedDirectories = new Vector();
        NdRepositoryVersionResultSet[] stats = this.getStatusInfos(entries,false,false);
        for( int i = 0; i < stats.length;i++ )
        {
            // An entry counts as deleted when its status says so or when it carries the deletion
            // mark. Other non-virtual directories are kept for the descent below.
            if(stats[i].isLocallyDeleted() || entries[i].isMarkedForDeletion() )
            {
                localDeletes.addElement(entries[i]);
            }
            else
            {
                if( entries[i] instanceof NdWorkspaceDirectory && !entries[i].isVirtual())
                {
                    nestedDirectories.addElement(entries[i]);
                }
            }
        }
        // Cancels all collected deletes in a single call, so the checks in cancelDelete apply to
        // the whole batch.
        if( localDeletes.size() != 0 )
        {
            NdWorkspaceEntry[] deletedEntries = new NdWorkspaceEntry[localDeletes.size()];
            localDeletes.copyInto(deletedEntries);
            cancelDelete(deletedEntries);
        }
        // Each nested directory gets its own operations object because cancelDelete insists its
        // entries are children of the operations' directory. The descent happens only when
        // clearStatus is set.
        if( clearStatus )
        {
			Enumeration en = nestedDirectories.elements();
            while( en.hasMoreElements())
            {			
				NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)en.nextElement(); 
				new VersioningEntryOperations(dir).cancelLocalDeletes((NdWorkspaceEntry[])dir.getRepositoryEntries(),clearStatus);
            }
        }
    }
    
	/**
	 * An external system folder directory is compared through its base entry, so an external view
	 * and its underlying directory count as the same container.
	 */
	protected NdWorkspaceDirectory getBaseDirectory(NdWorkspaceDirectory dir)
	{
		if ( dir instanceof NdExternalSystemFolderDirectory )
		{
			return (NdWorkspaceDirectory)((NdExternalSystemFolderDirectory)dir).getBaseEntry();
		}
		return dir;
	}
    
	protected boolean isSameBase(NdWorkspaceDirectory e1,NdInternalWorkspaceDirectory e2)
	{
		return getBaseDirectory(e1) == getBaseDirectory(e2);
	}


    /**
     * An entry passes when its container has the same base as this directory, or when it is this
     * directory itself. All failing entries are gathered and reported together in one
     * NdRepositoryVersionException, with a location matching each exception.
     */
    private void checkEntriesAreChildren(NdWorkspaceEntry[] entries) throws NdRepositoryException
    {
        NdInternalWorkspaceDirectory directory = getDirectory();
        Vector exceptions = new Vector(entries.length);
		Vector locations = new Vector(entries.length);
        for( int i = 0; i < entries.length;i++ )
        {
            if( !isSameBase((NdWorkspaceDirectory)entries[i].getContainerDirectory(),directory) && entries[i] != directory )
            {
                NdLocation loc = entries[i].getLocation();
				exceptions.addElement(new  NdRepositoryException(NdStrings.formatWithTwo("EntryNotChildOfDirectory",loc,directory.getLocation())));
				locations.addElement(loc);
            }
        }
        if( exceptions.size() != 0 )
        {
            NdRepositoryException[] redExceptions = new NdRepositoryException[exceptions.size()];
            exceptions.copyInto(redExceptions);
            NdLocation[] redLocations = new NdLocation[locations.size()];
            locations.copyInto(redLocations);
            throw new NdRepositoryVersionException(redExceptions,redLocations);
        }   
    }

    /**
     * Adds the directory itself unless it is the workspace root, then its non-virtual items, and
     * with recurse the result of the same walk on each non-virtual subdirectory. Example: D holds
     * item x and subdirectory S with item z. With recurse this gives [D, x, S, z]; without recurse
     * it gives [D, x], and S is not listed at all.
     */
    public void collectEntries(NdRepositoryDirectory dir, Vector vector, boolean recurse) throws NdRepositoryException 
    {
        if( !(dir instanceof NdWorkspace ))  // exclude the workspace itself
        {
            vector.addElement(dir);
        }
        NdRepositoryEntry[] entries = dir.getRepositoryEntries();
        for( int i = 0; i < entries.length;i++)
        {
            // Entries that are not workspace entries cannot report virtual, so they always take
            // part.
            if( !(entries[i] instanceof NdWorkspaceEntry) || !((NdWorkspaceEntry)entries[i]).isVirtual() ) // exclude virtual entries
            {
                if( entries[i] instanceof NdRepositoryDirectory )
                {
                    if( recurse )
                    {
						collectEntries((NdRepositoryDirectory)entries[i],vector,true);
                    }
                }
                else //items
                {
                    vector.addElement(entries[i]);
				}
			}
		}
	}
    
    /**
     * Fetches lock infos and status for all entries up front. Each entry is then sorted: checked
     * out by another user or by this user elsewhere is an error; checked out here is queued for
     * cancel; anything else is skipped. If any error was collected, everything is refused before a
     * change is made.
     */
    private void cancelCheckOutEntries(NdInternalWorkspaceEntry[] entries) throws NdRepositoryException
    {
		NdInternalWorkspace workspace = getWorkspace();
        NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        NdRepositoryEntryLockInfo[] infos = versionManager.getEntryLockInfos(entries);
		WorkspaceEntryHelper.clearLocksIfNotCheckedOut(entries,infos);

	    NdRepositoryVersionResultSet[] stats = versionManager.getStatusInfos(entries);
		WorkspaceEntryHelper.fillStatusInfos(entries,stats);

        Vector exceptions = new Vector();
        Vector locations = new Vector();
		Vector entriesToUncheckout = new Vector();
		Vector locallyAdded = new Vector();
        for( int i = 0; i < infos.length;i++)
        {
            if( NdRepositorySupport.isCheckedOutByAnotherUser(infos[i]))
			{
				exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByAnotherUser",infos[i].getLocation(),infos[i].getUserId())));
				locations.addElement(infos[i].getLocation());
            }
 			else if( NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(infos[i]))
			{
				exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByThisUser",infos[i].getLocation(),infos[i].getUserId())));
				locations.addElement(infos[i].getLocation());
            }
			else if( NdRepositorySupport.isCheckedOutByThisUser(infos[i]))
			{
                // Locally restored entries are cancelled like the rest and are also remembered, so
                // they can be removed from their folders after the cancel.
                if( stats[i].isLocallyRestored() )
                {
					locallyAdded.addElement(entries[i]);
                }
                entriesToUncheckout.addElement(entries[i]);
            }
	    }     
	    if( exceptions.size() != 0 )
	    {
			Exception[] redExceptions = new Exception[exceptions.size()];
			exceptions.copyInto(redExceptions);
			NdLocation[] redLocations = new NdLocation[locations.size()];
			locations.copyInto(redLocations);
			throw new NdRepositoryVersionException(redExceptions,redLocations);				
	    }
        Enumeration en = locallyAdded.elements();
        while( en.hasMoreElements() )
        {
            NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)en.nextElement();
			NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)iwe.getContainerDirectory(); 
            // Each locally restored entry is announced to its container before its cancel goes to
            // the version manager.
            dir.aboutToDelete(iwe);
        }
		NdInternalWorkspaceEntry[] uncheckout = new NdInternalWorkspaceEntry[entriesToUncheckout.size()];
		entriesToUncheckout.copyInto(uncheckout);
        // The two saved attributes of each entry to cancel are read into a map keyed by location
        // before markCheckedOutAttributes rewrites them. restoreCheckedOutEntries can then put
        // them back.
        NdHashMap map = new NdHashMap(uncheckout.length,1f);
        for( int i = 0; i < uncheckout.length;i++ )
        {
			NdRepositoryEntryAttribute[] atts = NdRepositorySupport.getRepositoryEntryAttributes(uncheckout[i],savedAttributeNames);
            map.put(uncheckout[i].getLocation(),atts);
        }
		boolean exceptionThrown = false;
        try
        {
			if( uncheckout.length != 0 )
			{		                                  
                for(int i=0;i<uncheckout.length;i++)
                {
                    WorkspaceEntryHelper.markCheckedOutAttributes(uncheckout[i]);
                }

                versionManager.cancelCheckOut(uncheckout);
			}
		} 
        catch( NdRepositoryException e ) 
        {
			// put back the attributes that were re-written
			exceptionThrown = true;
			// Only on a repository exception are the check-outs and saved attributes restored;
			// exceptionThrown also tells removeLocalItems to suppress its own errors.
			restoreCheckedOutEntries(uncheckout,map);
			throw e;
		} 
        finally
        {
			// Every input entry, including skipped ones, is reset, its cached attributes in its
			// container are reset, and its cached version info is dropped. This happens whether or
			// not the cancel succeeded.
			for( int i = 0; i < entries.length;i++)
			{
				entries[i].reset();
				((NdInternalWorkspaceDirectory)entries[i].getContainerDirectory()).resetCachedEntryAttributes(entries[i].getName());
				workspace.resetCachedVersionInfo(entries[i]);
			}
			removeLocalItems(locallyAdded,exceptionThrown);     
        } 
    }
    
	/**
	 * Refetches lock infos, because a failed cancel may have cleared some of them. Only entries
	 * still checked out by this user are reset and marked checked out again (passing false). Those
	 * marked for deletion also get the saved attribute values back from the map.
	 */
	private void restoreCheckedOutEntries(NdInternalWorkspaceEntry[] uncheckout, NdHashMap map) throws NdRepositoryException
	{
		NdInternalWorkspace workspace = getWorkspace();
		String userId = getUserName(workspace);
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
		NdRepositoryEntryLockInfo[] lockInfos = versionManager.getEntryLockInfos(uncheckout);
		for( int i = 0; i < lockInfos.length;i++)
		{
			if( NdRepositorySupport.isCheckedOutByThisUser(lockInfos[i]) )
			{
				uncheckout[i].reset();
				WorkspaceEntryHelper.setCheckedOut(uncheckout[i],userId,false);
				if( uncheckout[i].isMarkedForDeletion() )
				{
					// put back the old attributes
					NdRepositoryEntryAttribute[] atts = (NdRepositoryEntryAttribute[])map.get(uncheckout[i].getLocation()); 
					NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)uncheckout[i].getContainerDirectory(); 
					dir.setAttributes(uncheckout[i],atts);
				}
			} 
		}
	}
	/**
	 * Removes each cancelled, locally restored entry from its folder and reports it through
	 * deletedEntryRemoved with its prior attributes. Each entry is handled on its own, so one
	 * failure does not stop the rest.
	 */
	private void removeLocalItems(Vector cancelledItems, boolean exceptionThrown) throws NdRepositoryException
	{
		if( cancelledItems.size() != 0 )
        {
            Enumeration en = cancelledItems.elements();            
            Vector exceptions = new Vector();
            Vector locations = new Vector();          
			while(en.hasMoreElements())
            {
				NdInternalWorkspaceItem item = (NdInternalWorkspaceItem)en.nextElement();
				NdLocation loc = item.getLocation();
				NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)item.getContainerDirectory(); 
				try
				{
					NdRepositoryEntryAttribute[] atts = dir.getRepositoryEntryAttributes(item);
					removeItemFromDirectory(dir,item,true);
					getWorkspace().deletedEntryRemoved(item,atts); 
				}
				catch( NdRepositoryException e )
				{
					// When an earlier exception is already propagating, removal errors are dropped
					// so they do not replace it. Otherwise they are gathered and thrown together
					// after the loop.
					if( !exceptionThrown )
					{
						exceptions.addElement(e);
						locations.addElement(loc);
					}
				}       
			}
			// This directory's deleted-items entry is reset after the removals, on both the error
			// and the success path.
			NdWorkspaceDirectory globally = (NdWorkspaceDirectory) getDirectory().lookupRepositoryEntry("Globally Deleted Items");
			globally.resetEntries();
			if( !exceptionThrown && exceptions.size() != 0 )
			{
				Exception[] redExceptions = new Exception[exceptions.size()];
				exceptions.copyInto(redExceptions);
				NdLocation[] redLocations = new NdLocation[locations.size()];
				locations.copyInto(redLocations);
				throw new NdRepositoryVersionException(redExceptions,redLocations);				
			}   
		}
	}

    /**
     * Builds one status per entry. Non-virtual entries are expanded and resolved from the cache,
     * the version manager, or the entry. Virtual entries get a status of -1 marked successful and
     * are appended after all others.
     */
    private NdRepositoryVersionResultSet[] getResultSets(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException
    {
        Vector virtuals = new Vector();
        Vector passed = new Vector(entries.length);
        int size = entries.length;
        for( int i = 0; i < size ;i++)
        {
            NdWorkspaceEntry e = entries[i];
            if( !e.isVirtual() )
            {
                // remove virtual entries
                passed.addElement(e);
            }
            else
            {
                virtuals.addElement(e);
            }
        }
        int virtualSize = virtuals.size();
        if( virtualSize != 0 )
        {
            // replace the existing array with the non virtual entries
            entries = new NdInternalWorkspaceEntry[passed.size()];
			passed.copyInto(entries);
        }
        
        NdInternalWorkspaceEntry[] iwes = expandEntries(entries,withContainer,clearStatus);
        NdRepositoryVersionResultSet[] statusInfos = new NdRepositoryVersionResultSet[iwes.length];

        NdInternalWorkspace workspace = getWorkspace();
        if( workspace.isVersioned() )
        {
			NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
			boolean useCache = workspace.isVersionStatusCached();
			// Online with repository status enabled, cached results stay at their positions and
			// only missing entries are fetched through WorkspaceEntryHelper.getStatusInfos, then
			// merged in position order.
			if (workspace.isRepositoryStatusEnabled()
			&& versionManager.isServerConnected())
			{
				Vector vector = new Vector(iwes.length);
				for(int i = 0; i < iwes.length; i++)
				{
					NdRepositoryVersionResultSet rs = workspace.getCachedVersionStatus(iwes[i]);
					if( rs != null ) 
					{ 
						statusInfos[i] = rs;
					}
					else 
					{
						vector.addElement(iwes[i]);
					}
				}
				int size2 = vector.size();
				if( size2 != 0 )
				{
					NdInternalWorkspaceEntry[] uncached = new NdInternalWorkspaceEntry[size2];
					vector.copyInto(uncached);
					NdRepositoryVersionResultSet[] tempStatusInfos = WorkspaceEntryHelper.getStatusInfos(uncached,versionManager); 
					int count = 0;
					for( int i = 0; i < statusInfos.length;i++)
					{
						if( statusInfos[i] == null )
						{
							statusInfos[i] = tempStatusInfos[count];
							// Fetched status is cached only for entries that are not deleted. The
							// lock info carried by that status is cached as well, which spares a
							// later lock lookup.
							if( useCache && !iwes[i].isDeleted() )
                            {
								workspace.setCachedVersionStatus(iwes[i],tempStatusInfos[count]);						            
                                NdRepositoryEntryLockInfo li = tempStatusInfos[count].getEntryLockInfo();
								if( li != null )
								{
									workspace.setCachedLockInfo(iwes[i],li);
								}
                            }
							count++;
						}
					}
				}
			}
			else // from the cache, else from the entry
			{
                for( int i = 0; i < statusInfos.length; i++ )
				{	
					NdRepositoryVersionResultSet rs = workspace.getCachedVersionStatus(iwes[i]);
					// This branch also runs while online with repository status disabled. In that
					// case the entry's getStatusInfo is asked; the offline info is used only when
					// the server is disconnected.
					if( rs == null )
					{
						if(!versionManager.isServerConnected())
						{
							rs = iwes[i].getOfflineStatusInfo(); 
						}
						else
						{
							rs = iwes[i].getStatusInfo();
						}
						if( useCache ) 
						{ 
							workspace.setCachedVersionStatus(iwes[i],rs);
						} 
					}
					statusInfos[i] = rs;
				}
			}
        }
		else // unversioned
		{
			statusInfos = new NdRepositoryVersionResultSet[iwes.length];
			for( int i = 0; i < statusInfos.length; i++)
			{
				// Unversioned entries get a new successful result with status 1 and their
				// location; nothing is cached.
				NdRepositoryVersionResultSet rs = new NdRepositoryVersionResultSet();
				rs.setLocation(iwes[i].getLocation());
                rs.setVersionStatus(1);
                rs.setSuccessful(true);
				statusInfos[i] = rs;
			}
		}
        
        if( virtualSize != 0 )
        {   
			NdRepositoryVersionResultSet[] tempStatusInfos = new NdRepositoryVersionResultSet[statusInfos.length + virtualSize];
            System.arraycopy(statusInfos,0,tempStatusInfos,0,statusInfos.length);
            for( int i = 0; i < virtualSize;i++)
            {
                NdRepositoryVersionResultSet rs = new  NdRepositoryVersionResultSet();
                rs.setLocation(((NdWorkspaceEntry)virtuals.elementAt(i)).getLocation()); 
                rs.setVersionStatus(-1);
                rs.setSuccessful(true); 
				tempStatusInfos[i + statusInfos.length] = rs;
            }
            statusInfos = tempStatusInfos;
        }
        return statusInfos;
    }

	private NdInternalWorkspaceEntry[] expandEntries(NdWorkspaceEntry[] entries, boolean withContainer, boolean clearStatus) throws NdRepositoryException
	{
		// deleted entries are skipped; with clearStatus directories are expanded to their contents,
        // with withContainer this directory is appended.
        Vector vector = new Vector(entries.length);
        // Deleted entries are dropped only at the top level; collectEntries does not test the
        // deleted state. Example: for [a, D, b] with b deleted and D holding item x and
        // subdirectory S with item z, clearStatus and withContainer give [a, D, x, S, z, this
        // directory].
        for(int i = 0; i < entries.length;i++)
        {
			if( !entries[i].isDeleted() )
			{
				if( clearStatus && entries[i] instanceof NdWorkspaceDirectory )
				{
					collectEntries((NdWorkspaceDirectory)entries[i], vector, true );   
				}
				else
				{
					vector.addElement(entries[i]);   
				}
            }
        } 
        NdInternalWorkspaceEntry[] iwes = new NdInternalWorkspaceEntry[vector.size()];
        vector.copyInto(iwes);
        if( withContainer )
        {
            NdInternalWorkspaceEntry[] temp = new NdInternalWorkspaceEntry[iwes.length + 1];
            System.arraycopy(iwes,0,temp,0,iwes.length);
            temp[iwes.length] = getDirectory();
            return temp;
        }
        else
        {
        	return iwes;
        }
	} 
    
    
	/**
	 * Reports every virtual entry at once in one NdRepositoryVersionException, with a location for
	 * each exception, and names the operation in the message.
	 */
	private static void checkNotVirtual(NdWorkspaceEntry[] entries, String operation) throws NdRepositoryException
	{
		Vector exceptions = new Vector(entries.length); 
		Vector locations = new Vector(entries.length);
		for( int i = 0; i < entries.length;i++ )
		{
			if( entries[i].isVirtual() )
			{
				locations.addElement(entries[i].getLocation());
				exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("OperationNotAllowedOnVirtualEntry",operation,entries[i].getLocation())));
			}
		}
		if( exceptions.size() != 0 )
		{
			NdRepositoryException[] redExceptions = new NdRepositoryException[exceptions.size()];
			exceptions.copyInto(redExceptions);
			NdLocation[] redLocations = new NdLocation[locations.size()];
			locations.copyInto(redLocations);
			throw new NdRepositoryVersionException(redExceptions,redLocations);
		}   
	}

    
    private void cancelDeleteEntries(NdWorkspaceEntry[] entries)  throws NdRepositoryException
    {
        NdInternalWorkspace workspace = getWorkspace();
        // Cancelling a delete needs versioning; an unversioned workspace fails at once, before any
        // entry is touched.
        if( workspace.isVersioned() )
        {
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
            
			// Every entry must carry the deletion mark before any is changed, so one unmarked
			// entry leaves the whole batch as it was.
			for( int i = 0; i < entries.length;i++)
			{
				if(!entries[i].isMarkedForDeletion())
				{
					throw new NdRepositoryException(NdStrings.formatWithOne("EntryNotMarkedForDeletion",entries[i].getLocation()));
				}
			}
			Vector vector = new Vector();
            NdInternalWorkspaceDirectory directory = getDirectory();
            for( int i = 0; i < entries.length;i++ )
            {
                NdInternalWorkspaceEntry iwe = (NdInternalWorkspaceEntry)entries[i];
                // Each entry is restored locally before the version manager is called. It is moved
                // out of the deleted folder, unmarked, cached again, and its cached attributes are
                // reset. A later failure is handled by cancelDelete, which resynchronises the
                // entries.
                directory.moveEntryFromDeletedFolder(iwe);
                iwe.setMarkedForDeletion(false);
				directory.ensureEntryIsCached(iwe);
				directory.resetCachedEntryAttributes(iwe.getName()); // this is to make sure we refresh the attributes
				
                if( iwe instanceof NdRepositoryDirectory )
                {
                    // A directory contributes its whole subtree to the version manager call; an
                    // item contributes itself.
                    collectEntries((NdRepositoryDirectory)iwe,vector,true);    
                }
                else
                {                                  
				    vector.addElement(iwe);    
                }
	    	   	// The workspace is told about each status change as it happens, not after the
	    	   	// whole batch.
	    	   	workspace.locallyDeletedStatusChanged(iwe);
            }
            if( vector.size() != 0 )
            {
                NdRepositoryEntry[] fixupEntries = new NdRepositoryEntry[vector.size()];
                vector.copyInto(fixupEntries);
	    	    try
	    	    {
		    	    workspace.executingVersioningCommand();      
                    versionManager.cancelDelete(fixupEntries);
	    	    }
				catch(NdRepositoryVersionScmConnectionException we)
				{
					workspace.versioningSystemOffline(true,we);
					throw we;				
				}
            } 
        }
        else // if we are non-versioned then we cannot do a cancel delete
        {
            throw new NdRepositoryException(NdStrings.formatWithOne("OperationNotAllowedOnNonVersionedWorkspace","cancelDelete")); 
        }
    }
    
    
	private NdInternalWorkspaceEntry[] checkInEntries(NdInternalWorkspaceEntry[] entries, String message) throws NdRepositoryException
	{
		// Deleted entries are announced to their containers before any status or lock query.
		for( int i = 0; i < entries.length;i++ )
		{
			if( entries[i].isMarkedForDeletion() )
			{
				NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)entries[i].getContainerDirectory(); 
				dir.aboutToDelete(entries[i]);
			}
		}
		NdInternalWorkspace workspace = getWorkspace();
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();	
		NdRepositoryVersionResultSet[] stats = WorkspaceEntryHelper.getStatusInfos(entries,versionManager);
        Vector exceptions = new Vector();
        Vector locations = new Vector();
        Vector addedEntries = new Vector();
		Vector deletedEntries = new Vector();
        Vector checkedoutEntries = new Vector();
        Vector deletedStats = new Vector();
        Vector checkedoutStats = new Vector();
        for( int i = 0; i < stats.length;i++ )
        {
			// locally created entries are marked for addition
			if(NdRepositorySupport.isLocallyCreatedByThisUser(stats[i]) 
			|| (NdRepositorySupport.isLocallyCreatedByAnotherUser(stats[i]))) 
			{
				entries[i].setMarkedForAddition(true);
				addedEntries.addElement(entries[i]);
				markLocallyCreated(entries[i]);
			}
			else
			{
				deletedEntries.addElement(entries[i]);
				deletedStats.addElement(stats[i]);
			}
        }
		if (deletedEntries.size() > 0 )
		{
			NdInternalWorkspaceEntry[] temp = new NdInternalWorkspaceEntry[deletedEntries.size()];
			deletedEntries.copyInto(temp);
			NdRepositoryEntryLockInfo[] infos = versionManager.getEntryLockInfos(temp);
			WorkspaceEntryHelper.clearLocksIfNotCheckedOut(temp,infos);
			// Only entries checked out by this user are checked in. Entries that are not checked
			// out are dropped silently. Conflicts with another user, or with this user in another
			// workspace, are collected as errors.
			for( int i = 0; i < infos.length;i++)
			{
				if( NdRepositorySupport.isCheckedOutByAnotherUser(infos[i]))
				{
					exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByAnotherUser",infos[i].getLocation(),infos[i].getUserId())));
					locations.addElement(infos[i].getLocation());
				}
				else if( NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(infos[i]))
				{
					exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByThisUser",infos[i].getLocation(),infos[i].getUserId())));
					locations.addElement(infos[i].getLocation());
				}
				else if( NdRepositorySupport.isCheckedOutByThisUser(infos[i]))
				{
					checkedoutEntries.addElement(temp[i]);  
					// deletedStats shares positions with temp and infos, so the matching status
					// moves along with each checked-out entry.
					checkedoutStats.addElement(deletedStats.elementAt(i));
				}
			}
		}
   
        NdInternalWorkspaceDirectory parentDir = this.getDirectory();                    
        // mark this directory and its locally created ancestors as locally created
        if ( isLocallyCreated(parentDir) )
        {
            // This runs before the lock errors are thrown, so a refused check-in still leaves the
            // directory and its locally created ancestors marked.
            markLocallyCreatedUpwards(parentDir);            
        }                
        if( exceptions.size() != 0 )
        {    
            Exception[] redExceptions = new Exception[exceptions.size()];
            exceptions.copyInto(redExceptions);
            NdLocation[] redLocations = new NdLocation[locations.size()];
            locations.copyInto(redLocations);
            throw new NdRepositoryVersionException(redExceptions,redLocations);                
        }
        
		int size = checkedoutEntries.size();
		NdInternalWorkspaceEntry[] checkedOutEntryArray = new NdInternalWorkspaceEntry[size];
        checkedoutEntries.copyInto(checkedOutEntryArray);    

		// we need to save old attributes in a map in case check in fails.
        NdHashMap map = new NdHashMap(checkedOutEntryArray.length,1f);
		// The attributes are marked for each checked-out entry. Locally restored ones are marked
		// locally created. For deleted ones, the old values of the two saved attributes go into
		// the map and the null-valued pair is written in their place.
		for( int i = 0; i < checkedOutEntryArray.length;i++ )
		{
            WorkspaceEntryHelper.markCheckedOutAttributes(checkedOutEntryArray[i]);
		    // checkedoutStats holds the status of each checked-out entry at the same position.
		    if( ((NdRepositoryVersionResultSet)checkedoutStats.elementAt(i)).isLocallyRestored() )
			{
                markLocallyCreated(checkedOutEntryArray[i]); 
            }

            if( checkedOutEntryArray[i].isMarkedForDeletion() )
            {    
                NdRepositoryEntryAttribute[] atts = NdRepositorySupport.getRepositoryEntryAttributes(checkedOutEntryArray[i],savedAttributeNames);
	            map.put(checkedOutEntryArray[i].getLocation(),atts);	
				// set only the saved attributes before the check in
                NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)checkedOutEntryArray[i].getContainerDirectory(); 
                dir.setAttributes(checkedOutEntryArray[i],savedAttributes);
            }
		}
		try
		{         
            // Additions come first, then checked-out entries. For example, 2 additions and 3
            // checked-out entries make a five-element array with the checked-out entries at
            // positions 2 to 4.
            NdInternalWorkspaceEntry[] temp = new NdInternalWorkspaceEntry[checkedOutEntryArray.length + addedEntries.size()];
			addedEntries.copyInto(temp);
			System.arraycopy(checkedOutEntryArray,0,temp,addedEntries.size(),checkedOutEntryArray.length);

            if( temp.length != 0 )
	        {
                
		        stampCheckIn(temp);
                // entries is replaced by the entries actually checked in, so the finally block
                // resets those and the method returns them.
                entries = checkInWithNameConflicts(workspace,temp,message);                                   
		    }      
             
            
			// Deleted items that were checked in are removed physically and reported through
			// deletedEntryRemoved with their prior attributes. Deleted subdirectories are left to
			// the check of this directory below.
			for( int i = 0; i < checkedOutEntryArray.length;i++)
			{
				NdInternalWorkspaceEntry iwe = checkedOutEntryArray[i];
				if( iwe.isMarkedForDeletion() && iwe instanceof NdWorkspaceItem )
				{
					NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)iwe.getContainerDirectory(); 
					NdRepositoryEntryAttribute[] atts = dir.getRepositoryEntryAttributes(iwe);
					removeItemFromDirectory(dir,(NdInternalWorkspaceItem)iwe,false); // the container may already be marked for deletion
					getWorkspace().deletedEntryRemoved(iwe,atts); 				
				}
			}
                
            // The directory is read again after the check-in. If it is marked for deletion, it is
            // dropped from its container's deleted folder by name, removed, and reported as a
            // removed deleted entry.
            parentDir = this.getDirectory();
            
            // A directory that is itself marked for deletion is removed physically once its
            // check-in succeeds. For that reason checkInTree and checkIn note the deleted state
            // beforehand and clean up from the container instead.
            if( parentDir.isMarkedForDeletion() ) // if directory being checked in was deleted we must remove physically 
            {
                NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)parentDir.getContainerDirectory(); 
                NdRepositoryEntryAttribute[] atts = dir.getRepositoryEntryAttributes(parentDir);
                dir.removeDirectoriesFromDeletedFolder(new String[]{parentDir.getName()});
				dir.removeDirectory(parentDir);                   
                getWorkspace().deletedEntryRemoved(parentDir,atts); 
            }                    
		}
		catch(  NdRepositoryException e )
		{
			// On failure, check-outs are restored from the saved map. Entries named in a name
			// conflict join the additions. Every addition whose refetched status qualifies gets
			// the locally-created attribute back and its check-in stamp cleared. Then the original
			// exception is rethrown.
			restoreCheckedOutEntries(checkedOutEntryArray,map); 
            if( e instanceof NdRepositoryVersionNameConflictException )
            {
               NdRepositoryEntry[] entries2 = ((NdRepositoryVersionNameConflictException)e).getConflictingEntries(); 
				for( int i = 0; i < entries2.length;i++)
				{
					addedEntries.addElement(entries2[i]); 
				}
            }
            restoreLocallyCreatedAttributes(versionManager,addedEntries);
			throw e;
		}
		finally
		{
            // reset all entries and their containers
			for( int i = 0; i < entries.length;i++)
			{
				// Each entry is reset and its cached version info dropped. resetContainers then
				// resets the directories above them.
				entries[i].reset();
	        	workspace.resetCachedVersionInfo(entries[i]);	
			}	
			resetContainers(entries);     
		}
		return entries; 
	}
    
	/**
	 * Retries the check-in until it succeeds. With a name conflict resolver set,
	 * resolveNameConflicts is given the exception and the map and returns the entries for the next
	 * attempt, which are marked locally created first. Without a resolver, the exception gets
	 * conflict type 1 and is thrown. Other exceptions end the loop at once. The result holds every
	 * key of the map, in the map's enumeration order.
	 */
	private NdInternalWorkspaceEntry[] checkInWithNameConflicts(NdInternalWorkspace ws,	NdInternalWorkspaceEntry[] entries, String message) throws NdRepositoryException
	{
		NdHashMap map = new NdHashMap();
		for( int i = 0; i < entries.length;i++ )
		{
			map.put(entries[i],Boolean.TRUE);
		}
		boolean checkedIn = false;
		while(!checkedIn)
		{
			try
			{
				ws.getWorkspaceVersionManager().checkIn(entries,message);
				checkedIn = true;                
			}
			catch(  NdRepositoryVersionNameConflictException e )
			{
				if( ws.getNameConflictResolver() != null )
				{
					entries = WorkspaceEntryHelper.resolveNameConflicts(e,ws,map); 
                    for( int i=0; i<entries.length;i++)
                    {
                        markLocallyCreated(entries[i]);
                    }             
					// loop again to finish checking in
				}
				else // no name conflict behavior -- fail the checkin
				{
					e.setConflictType(1);
					throw e; 
				}
			}
		} 
		NdInternalWorkspaceEntry[] temp = new NdInternalWorkspaceEntry[map.size()];
		Enumeration en = map.keys();
		for( int i = 0; i < temp.length;i++)
		{
			temp[i] = (NdInternalWorkspaceEntry)en.nextElement();
		}
		return temp;
	}

	/**
	 * Stores the last check in time and user on the entries.
	 */
	private void stampCheckIn(NdWorkspaceEntry[] entries) throws NdRepositoryException
	{
		// The time is formatted with DateFormat.getInstance(), so its text follows the default
		// locale's short date and time style. The same two attributes are written to every entry
		// through that entry's own container.
		NdRepositoryEntryAttribute[] atts = new NdRepositoryEntryAttribute[2];
		atts[0] = new NdRepositoryEntryAttribute("entryLastCheckInTime",DateFormat.getInstance().format(new Date()));
		atts[1] = new NdRepositoryEntryAttribute("entryLastCheckInUser",getUserName(getWorkspace()));
		for( int i = 0; i < entries.length;i++ )
		{
			NdWorkspaceEntry e = entries[i];
			NdRepositoryDirectory d = e.getContainerDirectory();  
			d.setRepositoryEntryAttributes(e,atts);
		}
	}
    
    /**
     * Writes the locally-created attribute with a null value through the entry's own container, so
     * the entry must have one.
     */
    private static void markLocallyCreated(NdInternalWorkspaceEntry entry) throws NdRepositoryException
    {
        NdRepositoryEntryAttribute att = new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated",null);            
		NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)entry.getContainerDirectory(); 
		dir.setAttributes(entry,new NdRepositoryEntryAttribute[]{att});
    }
    
    
   
    /**
     * Returns true only when the container's attributes for the entry include the locally-created
     * identifier with the value "true". An entry without a container, or with null or empty
     * attributes, is not locally created.
     */
    private static boolean isLocallyCreated(NdWorkspaceDirectory iwd) throws NdRepositoryException
    {
        NdRepositoryDirectory parentDir = iwd.getContainerDirectory();  
        if( parentDir != null )
        {                        
            NdRepositoryEntryAttribute[] atts = parentDir.getRepositoryEntryAttributes(iwd);
            if((atts!=null)&&(atts.length>0))
            {
                for(int i=0;i<atts.length;i++)
                {
                    NdRepositoryEntryAttribute att = atts[i];
                    
                    if( "com.quarilix.repository.local.locallycreated".equals(att.getAttbId())
                    &&   trueValue.equals(att.getAttbValue())) 
                    {
                      return true;    
                    }
                }
            }
        }
        return false;
    }
    
    /**
     * Marks dir unconditionally, then each ancestor while it still tests as locally created. The
     * walk stops at the first ancestor that does not, or at the root.
     */
    private static void markLocallyCreatedUpwards(NdInternalWorkspaceDirectory dir) throws NdRepositoryException
    {        
        markLocallyCreated(dir);      
        // mark the locally created directories up the hierarchy
        NdInternalWorkspaceDirectory directory = (NdInternalWorkspaceDirectory)dir.getContainerDirectory(); 
        while( (directory!=null) && isLocallyCreated(directory) )
        {            
            markLocallyCreated(directory);
			directory = (NdInternalWorkspaceDirectory)directory.getContainerDirectory();
        }
        
    }
    
    
	/**
	 * Refetches the status of each entry. An entry qualifies when it was created locally by any
	 * user, when its status is 8, or whenever the version manager proxy reports an in-process
	 * delegate. Qualifying entries get the locally-created attribute set to "true" and both
	 * check-in stamp attributes set to null. The cast requires the workspace's manager to be an
	 * NdWorkspaceVersionManagerProxy.
	 */
	private static void restoreLocallyCreatedAttributes(NdWorkspaceVersionManager versionManager, Vector entriesToRestore) throws NdRepositoryException
	{            
		NdWorkspaceEntry[] temp = new NdWorkspaceEntry[entriesToRestore.size()];
		entriesToRestore.copyInto(temp);
		NdRepositoryVersionResultSet[] statuses = WorkspaceEntryHelper.getStatusInfos(temp,versionManager);
		for( int i = 0; i < statuses.length;i++)
		{
			// restore the locally created attributes and clear the check in stamp
			if( NdRepositorySupport.isLocallyCreatedByThisUser(statuses[i])
			 || NdRepositorySupport.isLocallyCreatedByAnotherUser(statuses[i])
			 || ((NdWorkspaceVersionManagerProxy)versionManager).isDelegateInProcessVersionManager()
			 || statuses[i].getVersionStatus() == 8)
			{
				NdRepositoryEntryAttribute[] atts = new NdRepositoryEntryAttribute[3];
				atts[0] = new NdRepositoryEntryAttribute("com.quarilix.repository.local.locallycreated",trueValue);
				atts[1] = new NdRepositoryEntryAttribute("entryLastCheckInTime",null);
				atts[2] = new NdRepositoryEntryAttribute("entryLastCheckInUser",null);
				NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)temp[i].getContainerDirectory();
				dir.setAttributes((NdInternalWorkspaceEntry)temp[i],atts);
			}
		}
	}

	/**
     * Resets the containers of the entries up the hierarchy.
     */
    private void resetContainers(NdInternalWorkspaceEntry[] entries)
    {
        // Resets every directory above the given entries once. Example: for a/b/x and a/b/y, x
        // resets b and then a; the walk for y stops at b, which was already visited.
        NdInternalWorkspace internalWorkspace = getWorkspace();
        NdHashMap locations = new NdHashMap(entries.length,1f);
		for( int i = 0; i < entries.length;i++)
		{
			NdInternalWorkspaceEntry iwe = entries[i];
			NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)iwe.getContainerDirectory(); 
            
            // Walks up from each entry's container, resetting every directory on the way. A
            // directory already visited, or one whose cached status is 5, ends the walk for this
            // entry.
            while(dir!= null)
			{
                // stop at a directory that was already visited
                if( locations.containsKey(dir) )
                {
                    break;
                }                
                locations.put(dir,Boolean.TRUE);
                NdRepositoryVersionResultSet info = internalWorkspace.getCachedVersionStatus(dir);
                if( info != null )
                {
                    if( info.getVersionStatus() != 5 )
                    {
                        dir.reset();  
                    }
                    else
                    {
                        break;    
                    }
                }
                else
                {
					dir.reset();  
                }
                dir = (NdInternalWorkspaceDirectory)dir.getContainerDirectory();	
            }	
		}            
    }
    
    
	/**
	 * Fetches lock infos and status for all entries, then sorts each one. Another user or another
	 * workspace gives an error. An entry that is not checked out and is up to date or locally
	 * restored is checked out. One that is not checked out, not up to date and not locally created
	 * gives NdWorkspaceEntryNotUpToDateException. A locally created entry, or one already checked
	 * out here, is skipped.
	 */
	private void checkOutEntries(NdInternalWorkspaceEntry[] entries) throws NdRepositoryException
	{
		
		NdInternalWorkspace workspace = getWorkspace();
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
		NdRepositoryEntryLockInfo[] infos = versionManager.getEntryLockInfos(entries);
		WorkspaceEntryHelper.clearLocksIfNotCheckedOut(entries,infos);

		NdRepositoryVersionResultSet[] stats = WorkspaceEntryHelper.getStatusInfos(entries,versionManager);
		Vector exceptions = new Vector();
		Vector locations = new Vector();
		Vector uncheckedOutEntries = new Vector(entries.length);
		for(int i = 0; i < infos.length;i++)
		{
			if( NdRepositorySupport.isCheckedOutByAnotherUser(infos[i]))
			{
				exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByAnotherUser",infos[i].getLocation(),infos[i].getUserId())));
				locations.addElement(infos[i].getLocation());
			}
			else if( NdRepositorySupport.isCheckedOutByThisUserInAnotherWorkspace(infos[i]))
			{
				exceptions.addElement(new NdRepositoryException(NdStrings.formatWithTwo("CheckedOutByThisUser",infos[i].getLocation(),infos[i].getUserId())));
				locations.addElement(infos[i].getLocation());
            }
			else if( NdRepositorySupport.isNotCheckedOut(infos[i]))
			{
                // entries that are not up to date fail unless they are locally created

				if (	NdRepositorySupport.isUpToDate(stats[i]) 
					||  stats[i].isLocallyRestored() ) 
                {
                    uncheckedOutEntries.addElement(entries[i]);
                }
                else if (!NdRepositorySupport.isLocallyCreatedByThisUser(stats[i]) 
                &&   !NdRepositorySupport.isLocallyCreatedByAnotherUser(stats[i])) 
				{
					exceptions.addElement(new NdWorkspaceEntryNotUpToDateException(entries[i]));
					locations.addElement(infos[i].getLocation());
				}
			}
		}
		// Any error refuses the whole request before a single entry is checked out.
		if( exceptions.size() != 0 )
		{
			Exception[] redExceptions = new Exception[exceptions.size()];
			exceptions.copyInto(redExceptions);
			NdLocation[] redLocations = new NdLocation[locations.size()];
			locations.copyInto(redLocations);
			throw new NdRepositoryVersionException(redExceptions,redLocations);   
		}
		NdInternalWorkspaceEntry[] temp = new NdInternalWorkspaceEntry[uncheckedOutEntries.size()];
		uncheckedOutEntries.copyInto(temp);
		try
		{
			if( temp.length != 0 )
			{
				versionManager.checkOut(temp);   
			}

			// The entries are marked as checked out for the workspace's user even when the list is
			// empty, and each is reset so it reads its new state.
			WorkspaceEntryHelper.setCheckedOutForAll(temp,getUserName(workspace));
            
			for( int i = 0; i < temp.length;i++)
			{
				temp[i].reset();   
			}
		}
		catch( NdRepositoryException e )
		{
			// undo any locks we set. We refetch the locks because we cant be sure
			// which entries were actually set
			undoCheckOutEntries(temp); 
			throw e; 
		}
		finally
		{
			// Cached version info of the requested entries is dropped on success and failure
			// alike.
			for( int i = 0; i < temp.length;i++)
			{
				workspace.resetCachedVersionInfo(temp[i]);
			}
		}
	}
    
	/**
	 * Refetches the lock infos. Entries locked under this user's name get setCheckedOut with true,
	 * and every entry is reset whether or not it was locked.
	 */
	private void undoCheckOutEntries(NdInternalWorkspaceEntry[] entries) throws NdRepositoryException
	{
		NdInternalWorkspace workspace = getWorkspace();
		String userName = getUserName(workspace);
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
		
		NdRepositoryEntryLockInfo[] infos = versionManager.getEntryLockInfos(entries);
		for( int i = 0; i < infos.length;i++)
		{
			if( infos[i].isEntryLocked() && NdBaseObject.areEqual(userName,infos[i].getUserId())) 
			{
				WorkspaceEntryHelper.setCheckedOut(entries[i],userName,true);
			}
			entries[i].reset();
		}
	}
    
    private void deleteEntries(NdWorkspaceEntry[] entries) throws NdRepositoryException 
    {
        NdInternalWorkspace workspace = getWorkspace();
        NdInternalWorkspaceDirectory directory = getDirectory();
        // Without versioning, every entry is first announced to its container. Entries not marked
        // for deletion are then removed physically, each requiring that this directory is not
        // marked for deletion, and are reported through entryRemoved with their prior attributes.
        if ( !workspace.isVersioned() )
        {
            for( int i = 0; i < entries.length;i++ )
            {
                 NdInternalWorkspaceDirectory dir = (NdInternalWorkspaceDirectory)entries[i].getContainerDirectory(); 
                 dir.aboutToDelete((NdInternalWorkspaceEntry)entries[i]);
            }  
            for( int i = 0; i < entries.length;i++ )
            {
                NdWorkspaceEntry entry = entries[i];
                if( !entry.isMarkedForDeletion() )
                {
                    NdRepositoryEntryAttribute[] atts = directory.getRepositoryEntryAttributes(entry);
                    
                    if( entry instanceof NdWorkspaceItem )
                    {
                        removeItemFromDirectory(directory,(NdInternalWorkspaceItem)entry,true);
                    }
                    else
                    {
                        deleteDirectory((NdInternalWorkspaceDirectory)entry,true);    
                    }
                    workspace.entryRemoved(entry,atts);  
                }  
            }
        }
        else
        {
            Vector v = new Vector(entries.length);
            Vector dirs = new Vector();
            // Entries already marked for deletion are ignored. The rest are split into directories
            // and items.
            for( int i = 0; i < entries.length; i++ )
            {
                NdWorkspaceEntry entry = entries[i];
                if( !entry.isMarkedForDeletion() )
                {
                    if( entry instanceof NdWorkspaceDirectory )
                    {
                        dirs.addElement(entry);    
                    }
                    else
                    {
                        v.addElement(entry);  
                    }
                }
            }
			
            if( v.size() != 0 )
            {
				deleteItems(v);  
            }
            

            // Directories are deleted in one version manager call only when no items were given.
            // Otherwise each directory goes through deleteDirectoryTree. Example: [d1, d2] makes
            // one call, while [i1, d1] runs deleteItems on i1 and then deleteDirectoryTree on d1.
            if( dirs.size() > 0 && (v.size() == 0) )
            {
                NdWorkspaceDirectory[] workspaceDirs = new NdWorkspaceDirectory[dirs.size()];
                dirs.copyInto(workspaceDirs);
                NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();	
                try
                {
                    // Attributes are read before the delete, because afterwards the directories
                    // are removed and entryRemoved still needs them.
                    NdRepositoryEntryAttribute[][] atts = new NdRepositoryEntryAttribute[workspaceDirs.length][];
                    for( int i = 0; i < workspaceDirs.length;i++)
                    {
                        atts[i] = directory.getRepositoryEntryAttributes(workspaceDirs[i]);
                    }
                    versionManager.delete(workspaceDirs);
                    for( int i = 0; i < workspaceDirs.length;i++)
                    {
                        directory.removeDirectory((NdInternalWorkspaceDirectory)workspaceDirs[i]);
                        directory.removeDeletedDirectory(workspaceDirs[i].getName()); 
                        workspace.entryRemoved(workspaceDirs[i],atts[i]);
                    }
                }
                finally
                {
					// The directory's entry list is reset even when the version manager delete
					// fails.
					directory.resetEntries();   
                }
            }
            else
            {
				Enumeration en = dirs.elements();
				while(en.hasMoreElements())
                {
                    NdWorkspaceDirectory d = (NdWorkspaceDirectory)en.nextElement();
                    deleteDirectoryTree(d);
                }
            }
        }
    }
    
    /**
     * Items locally created by this user are removed directly. All the others must be checked out,
     * or the whole batch fails. They are copied to the deleted folder and deleted through the
     * version manager. On success their copies are handled with removeDeletedItems, on failure
     * with removeItemsFromDeletedFolder.
     */
    private void deleteItems(Vector entries) throws NdRepositoryException
    {
        Vector v = new Vector(entries.size());
        removeLocallyCreated(entries,v);
        if( v.size() != 0 )
        {
			NdWorkspaceItem[] items = new NdWorkspaceItem[v.size()];
            v.copyInto(items);
            requireCheckedOut(items);
            String[] names = new String[items.length];
			for( int i = 0; i < names.length;i++)
			{
				names[i] = items[i].getName(); 
			}
  
	        NdInternalWorkspaceDirectory directory = getDirectory();
	        directory.copyItemsToDeletedFolder(items);
	        boolean successful = false;
            try 
	        {
		       	NdInternalWorkspace workspace = getWorkspace();
			    NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();	
			    versionManager.delete(items);
			    successful = true;
			}
			finally
			{
				if (successful)
				{
					directory.removeDeletedItems(names);
				}
				else
				{
					directory.removeItemsFromDeletedFolder(names);
				}
	        } 
        }
    }
  
	/**
	 * Utility method to retrieve all the entries under the passed directory
	 * entry. And delete the locally created entries and then pass off the
	 * rest of the entries to be deleted.
	 * @param dir
	 */
    private void deleteDirectoryTree(NdWorkspaceDirectory dir) throws NdRepositoryException
    {
		Vector v = new Vector();
		// The collection includes dir itself, so dir is among the directories that are checked and
		// deleted below.
		collectEntries(dir,v,true);
		Vector v1 = new Vector(v.size());
		Vector dirs = new Vector();
		Enumeration en = v.elements();
		while( en.hasMoreElements() )
		{
			NdWorkspaceEntry entry = (NdWorkspaceEntry)en.nextElement();
			if( entry.isMarkedForDeletion() ) continue;
	        if( entry instanceof NdWorkspaceDirectory )
            {
                dirs.addElement(entry);  
            }
            else
			{
				v1.addElement(entry);  
			}
			
		}  
        NdInternalWorkspace workspace = getWorkspace();
		NdInternalWorkspaceDirectory directory = getDirectory();
        Vector v2 = new Vector(v1.size());
        // Locally created items and directories are removed directly; only the remaining entries
        // go on to the version manager.
        removeLocallyCreated(v1,v2);
		Vector dirs2 = new Vector(dirs.size());
        removeLocallyCreated(dirs,dirs2);

		NdWorkspaceEntry[] tempArray = new NdWorkspaceEntry[v2.size() + dirs2.size()];
		v2.copyInto(tempArray);
		int size = dirs2.size();
		for( int i = 0; i < size;i++)
		{
			tempArray[i + v2.size()] =(NdWorkspaceEntry)dirs2.elementAt(i);
		}
        
        // Items and directories are checked together, so one entry that is not checked out blocks
        // the whole tree before anything is copied or deleted.
        requireCheckedOut(tempArray);

	    int v2Size = v2.size();
    	int dirs2Size = dirs2.size();
    	if( v2Size != 0 || dirs2Size != 0 )
	    {
            NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
            // The directory is copied to the deleted folder before either delete. Items are
            // deleted before folders, and each step's finally resets the directory's entries and
            // clears its deleted-folder state.
            directory.copyDirectoryToDeletedFolder(dir);
 	        if( v2Size != 0 ) // see if any items left
 	        {
	    		NdWorkspaceItem[] items = new NdWorkspaceItem[v2Size];
	    	    v2.copyInto(items);
                try
                {
				    versionManager.delete(items);
                }
                finally
                {
                    directory.removeDeletedDirectoryItems(dir.getName());
					dir.resetEntries();
                }
		    }
    		if( dirs2Size != 0 ) // see if any folders left
	    	{
	    	    NdWorkspaceDirectory[] folders = new NdWorkspaceDirectory[dirs2Size];  
    	    	dirs2.copyInto(folders);   
                try
                {
    	    		versionManager.delete(folders);   
                }
                finally
                {
		    		dir.resetEntries();
                    directory.removeDeletedDirectory(dir.getName());
                }
            }                           
        }
    }
    
    /**
     * Statuses come from getResultSets without expansion, so positions match temp as long as no
     * entry is virtual or deleted. Entries locally created by this user are removed from their
     * containers; every other entry is added to remaining.
     */
    private void removeLocallyCreated(Vector entries,Vector remaining) throws NdRepositoryException
    {
        NdWorkspaceEntry[] temp = new NdWorkspaceEntry[entries.size()]; 
        entries.copyInto(temp);
        NdRepositoryVersionResultSet[] stats = getResultSets(temp,false,false);
        for( int i  = 0; i < stats.length;i++ )
        {   
            // entries locally created by this user are removed directly
            if( NdRepositorySupport.isLocallyCreatedByThisUser(stats[i]))
            {
                NdRepositoryDirectory dir = temp[i].getContainerDirectory(); 
                if( temp[i] instanceof NdWorkspaceItem )
                {
                   dir.removeRepositoryItem((NdRepositoryItem)temp[i]);
                }
                else
                {
                   dir.removeRepositoryDirectory((NdRepositoryDirectory)temp[i]);
                }
            }
            else
            {
               remaining.addElement(temp[i]);
            }
        }
    }

    /**
     *  All entries in array can be a mixture of directories and items
     */
    private void requireCheckedOut(NdWorkspaceEntry[] entries) throws NdRepositoryException  
    {
        // Empty input returns without contacting the version manager. After
        // clearLocksIfNotCheckedOut, every entry must report lock status 2; all others are
        // reported together in one NdRepositoryVersionException.
        if( entries.length == 0 ) return;
        NdInternalWorkspace workspace = getWorkspace();
		NdWorkspaceVersionManager versionManager = workspace.getWorkspaceVersionManager();
        NdRepositoryEntryLockInfo[] infos = versionManager.getEntryLockInfos(entries);
		WorkspaceEntryHelper.clearLocksIfNotCheckedOut(entries,infos);
		Vector exceptions = new Vector(entries.length);
		Vector locations = new Vector(entries.length);
        for( int i = 0; i < infos.length;i++ )
		{
			if( infos[i].getLockStatus() != 2 )
            {
				locations.addElement(entries[i].getLocation());
                exceptions.addElement(new NdRepositoryException(NdStrings.formatWithOne("NotCheckedOut",entries[i].getLocation())));
            }
        }
		if( exceptions.size() != 0 )
		{
			NdRepositoryException[] redExceptions = new NdRepositoryException[exceptions.size()];
			exceptions.copyInto(redExceptions);
			NdLocation[] redLocations = new NdLocation[locations.size()];
			locations.copyInto(redLocations);
			throw new NdRepositoryVersionException(redExceptions,redLocations);
		}   
    }


	/**
	 * Sets protection on every direct child, virtual or not. It descends only into non-virtual
	 * subdirectories and only when recurse is true, passing true down so the whole subtree below
	 * is covered.
	 */
	private static void setProtectedRecursive(NdWorkspaceDirectory dir, boolean isProtected, boolean recurse) throws NdRepositoryException 
	{
		NdRepositoryEntry[] entries = dir.getRepositoryEntries(); 
		for(int i = 0; i < entries.length; i++)
		{
			NdWorkspaceEntry e = (NdWorkspaceEntry)entries[i];
			e.setProtected(isProtected);
			if( recurse && e instanceof NdWorkspaceDirectory && !e.isVirtual() )
			{
				setProtectedRecursive((NdWorkspaceDirectory)e,isProtected,true);
			}
          
		}	
	}
    
         

}
