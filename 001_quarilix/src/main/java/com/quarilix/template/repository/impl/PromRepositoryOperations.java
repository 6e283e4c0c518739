/*
 * Static helpers that link template instance items to the repository workspace for save,
 * check-out, check-in, cancel and removal. Each instance item has a sibling directory that holds
 * its child items, found by a containerInstanceStorageName attribute equal to the item's storage
 * name. Most operations first find that directory with findInstanceDirectory, then walk its
 * shallow children using the parallel arrays of entries, status infos and lock infos that the
 * workspace directory returns. Check-out, check-in and cancel return early for an unversioned
 * workspace, while removal takes its own unversioned path. Repository and instantiation failures
 * are rethrown wrapped in NdRomException.
 */
package com.quarilix.template.repository.impl;

import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryLockInfo;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdRepositoryVersionResultSet;
import com.quarilix.repository.base.NdVirtualWorkspaceItemFactory;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.internal.NdInternalWorkspaceEntry;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdReferenceResolver;
import com.quarilix.template.engine.NdInstantiationException;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdSourceInfoCollector;
import com.quarilix.template.engine.NdTemplateManager;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.NdRomImplicitEntrySet;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.NdRomSchemaElement;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromInstanceItemFactory;
import com.quarilix.template.repository.util.NdPromInstanceUtil;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Has no fields, so every method is static and works only through its arguments and the repository
 * objects they reach.
 */
public class PromRepositoryOperations
{
    /**
     * Finds the directory that holds the child items of an instance entry. It scans the direct
     * children of the entry's parent directory and returns the first directory whose
     * containerInstanceStorageName attribute equals the entry's storage name. For example, an item
     * stored as "inst1" pairs with a sibling directory whose attribute value is "inst1". It never
     * returns null: when no sibling matches, it throws.
     */
    public static NdRomDirectory findInstanceDirectory(NdRomEntry subjectRomEntry) throws NdRomException
    {
        String subjectEntryStorageName = subjectRomEntry.getStorageName();
        
        NdRomDirectory instanceDirectoryRomEntry = null;
        
        // The false argument keeps the listing to direct children, because the instance directory
        // is always a sibling of the subject entry and never deeper.
        NdRomEntry[] parentRomEntryChildren = RepositoryEntryUtil.getAllEntries(
            subjectRomEntry.getParentDirectory(), false);
        for (int i = 0; i < parentRomEntryChildren.length; ++i)
        {
            NdRomEntry parentRomEntryChild = parentRomEntryChildren[i];
            if (parentRomEntryChild instanceof NdRomDirectory)
            {
                // Asking for one attribute name gives a one-element array, so index 0 is the only
                // slot to check. The slot itself can be null when the directory lacks the
                // attribute.
                NdRepositoryEntryAttribute[] entryAttributes = parentRomEntryChild.getEntryAttributes(
                    new String [] { "containerInstanceStorageName" });
                if (entryAttributes[0] != null && entryAttributes[0].getAttbValue() != null &&
                    entryAttributes[0].getAttbValue().equals(subjectEntryStorageName))
                {
                    instanceDirectoryRomEntry = (NdRomDirectory) parentRomEntryChild;
                    // Stops at the first match. If two directories carried the same attribute
                    // value, the later one would never be seen.
                    break;
                }
            }
        }
        
        if (instanceDirectoryRomEntry != null)
        {
            return instanceDirectoryRomEntry;
        }
        else
        {
            // The error message uses the display name, or the storage name when no display name
            // can be read.
            String subjectEntryCaption = getEntryDisplayName(subjectRomEntry);
            throw new NdRomException(NdStrings.formatString("CouldNotFindSubInstanceFolderFor", subjectEntryCaption));
        }
    }

    /**
     * Refreshes the cached child list of an item's instance directory from the repository. If the
     * refresh adds entries, the reference resolver is asked to index that directory again. If no
     * sibling directory matches, it does nothing, unlike findInstanceDirectory, which throws.
     */
    private static void refreshInstanceDirectory(NdPromItem rootItem) throws NdRomException
    {
        NdRomEntry[] parentRomEntryChildren = RepositoryEntryUtil.getAllEntries(
            (NdPromDirectory) rootItem.getParentDirectory(), false);
        for (int i = 0; i < parentRomEntryChildren.length; ++i)
        {
            NdRomEntry parentRomEntryChild = parentRomEntryChildren[i];
            if (parentRomEntryChild instanceof NdPromDirectory)
            {
                NdRepositoryEntryAttribute[] entryAttributes = parentRomEntryChild.getEntryAttributes(
                    new String [] { "containerInstanceStorageName" });
                // The equals call is made on the item's storage name, so a null attribute value
                // gives false instead of throwing.
                if (entryAttributes[0] != null && rootItem.getStorageName().equals(
                    entryAttributes[0].getAttbValue()))
                {
                    // The child array is captured before the update so that the counts before and
                    // after can be compared.
                    NdRomEntry[] directoryRomEntryChildren = ((NdPromDirectory) parentRomEntryChild).getEntries();
                    // Builds an implicit entry set over the whole directory and applies it with
                    // update, which reloads the directory's entries.
                    NdRomImplicitEntrySet resetEntrySet = new NdRomImplicitEntrySet(
                        (NdPromDirectory) parentRomEntryChild, true, false);
                    ((NdPromDirectory) parentRomEntryChild).update(resetEntrySet);
                    // Reindexes only when the entry count grows, for example from 3 to 5 children.
                    // If the count shrinks or stays the same, no indexing is done.
                    if (((NdPromDirectory) parentRomEntryChild).getEntries().length > directoryRomEntryChildren.length)
                    {
                        indexDirectory((NdPromDirectoryImpl) parentRomEntryChild);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Returns a caption for messages that never throws. A failure to read the display name is
     * ignored, and a null display name falls back to the storage name.
     */
    private static String getEntryDisplayName(NdRomEntry romEntry)
    {
        String result = null;
        
        try
        {
            result = romEntry.getDisplayName();
        }
        catch (NdRomException e)
        {
        }

        if (result == null)
        {
            result = romEntry.getStorageName();
        }
        
        return result;
    }

    /**
     * Registers the directory's location with the project's reference resolver so that references
     * into the new children can be resolved. Repository failures are rethrown as NdRomException.
     */
    private static void indexDirectory(NdPromDirectoryImpl directoryRomEntry) throws NdRomException
    {
        NdReferenceResolver referenceResolver = directoryRomEntry.getProject().getTemplateManager().getReferenceResolver();
        NdLocation[] directoryLocations = new NdLocation [] { directoryRomEntry.getLocation() };
        try
        {
            referenceResolver.indexDirectories(directoryLocations);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Throws unless the entry and its instance children may be deleted or restored by the current
     * user. An unversioned workspace always passes. An entry locally created by this user passes
     * at once, without checking its children.
     */
    private static void assertDeletable(NdRomEntry romEntry) throws NdRomException
    {
        NdWorkspace workspace = romEntry.getWorkspace();

        try
        {
            if (!workspace.isVersioned())
            {
                return;
            }
    
            // In a versioned workspace the entry must be backed by a workspace item. A missing one
            // is treated as an illegal state rather than a repository error.
            NdWorkspaceItem fileItem = (NdWorkspaceItem) romEntry.getWorkspaceEntry();
            if (fileItem == null)
            {
                throw new IllegalStateException();
            }
    
            NdRepositoryVersionResultSet infoSet = fileItem.getStatusInfo();
            NdRepositoryEntryLockInfo lockInfo = fileItem.getEntryLockInfo();
            if (NdRepositorySupport.isLocallyCreatedByThisUser(infoSet))
            {
                return;
            }
            else if (NdRepositorySupport.isLocallyCreatedByAnotherUser(infoSet)
                || NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo))
            {
                throw new NdRomException(NdStrings.formatString(
                    "DeleteOrRestoreNotPossibleDueToVersionState", getEntryDisplayName(romEntry)));
            }
            else if (!NdRepositorySupport.isCheckedOutByThisUser(lockInfo) 
                && NdRepositorySupport.isNotCheckedOut(lockInfo))
            {
                throw new NdRomException(NdStrings.formatString(
                    "DeleteOrRestoreNotPossibleDueToVersionState", getEntryDisplayName(romEntry)));
            }
    
            // Check to see if any of its children are checked out by another user.
            NdRomDirectory parentDirectoryRomEntry = findInstanceDirectory(romEntry);

            NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) NdRepositorySupport.lookupEntry(
                workspace, parentDirectoryRomEntry.getLocation());
            if (workspaceDirectory != null)
            {
                // The entry, status and lock arrays are parallel, so index i in each describes the
                // same child.
                NdRepositoryEntry[] shallowChildrenEntries = workspaceDirectory.getRepositoryEntries();
                NdRepositoryVersionResultSet[] infoSets = workspaceDirectory.getStatusInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                NdRepositoryEntryLockInfo[] lockInfos = workspaceDirectory.getEntryLockInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                for (int i = 0; i < shallowChildrenEntries.length; i++)
                {
                    if (shallowChildrenEntries[i] instanceof NdWorkspaceItem)
                    {
                        infoSet = infoSets[i];
                        lockInfo = lockInfos[i];
                        // A child item blocks deletion only when it is checked out by someone
                        // else, that is, not created here, not held by this user and not free.
                        // Directories among the children are skipped.
                        if (!NdRepositorySupport.isLocallyCreatedByThisUser(infoSet) 
                            && !NdRepositorySupport.isCheckedOutByThisUser(lockInfo)
                            && !NdRepositorySupport.isNotCheckedOut(lockInfo))
                        {
                            // The message names the instance directory, not the child that blocked
                            // the operation.
                            String itemName = parentDirectoryRomEntry.getStorageName();
                            throw new NdRepositoryException(NdStrings.formatString(
                                "DeleteOrRestoreNotPossibleDueToVersionState", itemName));
                        }
                    }
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Throws unless the current user may modify the entry. An unversioned workspace, or a version
     * manager reporting support for feature 1, skips the check. Otherwise the entry must be
     * created by or checked out to this user and must not be logically deleted.
     */
    private static void assertModifiable(NdRomEntry romEntry) throws NdRomException
    {
        NdWorkspace workspace = romEntry.getWorkspace();
        if (!workspace.isVersioned())
        {
            return;
        }

        if (workspace.getWorkspaceVersionManager().isFeatureSupported(1))
        {
            return;
        }

        try
        {
            NdWorkspaceItem fileItem = (NdWorkspaceItem) romEntry.getWorkspaceEntry();
            NdRepositoryVersionResultSet ds = fileItem.getStatusInfo();
            NdRepositoryEntryLockInfo lockInfo = fileItem.getEntryLockInfo();

            boolean iCreatedTheEntry = NdRepositorySupport.isLocallyCreatedByThisUser(ds);
            boolean iCheckedItOut = NdRepositorySupport.isCheckedOutByThisUser(lockInfo);
            boolean itemDeleted = NdRepositorySupport.isLogicallyDeleted(ds);

            boolean isNotCheckedOut = NdRepositorySupport.isNotCheckedOut(lockInfo);
            boolean isCheckedOutByAnother = NdRepositorySupport.isCheckedOutByAnotherUser(lockInfo);
            
            // A logically deleted entry fails even when this user created it or checked it out.
            if ((iCreatedTheEntry || iCheckedItOut) && !itemDeleted)
            {
                return;
            }

            // Failures are checked in priority order: logical deletion first, then not checked
            // out, then checked out by another user (the message includes the lock holder's id),
            // and finally a generic denial.
            if (itemDeleted)
            {
                throw new NdRepositoryException(NdStrings.formatString(
                    "NoRightToModifyRepositoryItemLogicallyDeleted", getEntryDisplayName(romEntry)));
            }
            
            if (isNotCheckedOut)
            {
                throw new NdRepositoryException(NdStrings.formatString(
                    "NoRightToModifyRepositoryItemNotCheckedOut", getEntryDisplayName(romEntry)));
            }
            else if (isCheckedOutByAnother)
            {
                String userId = lockInfo.getUserId();
                throw new NdRepositoryException(NdStrings.formatString2(
                    "NoRightToModifyRepositoryItemCheckedOutByAnotherUser", getEntryDisplayName(romEntry), userId));
            }
            else
            {
                throw new NdRepositoryException(NdStrings.formatString(
                    "NoRightToModifyRepositoryItem", getEntryDisplayName(romEntry)));
            } 
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Checks out every child item of the instance directory that is not checked out yet. The
     * instance directory is found as a sibling of the root item. Items locked by anyone are left
     * alone and are not reported.
     */
    static void checkOutDirectoryItems(String directoryStorageName, NdPromItem rootProjectItem)
        throws NdRomException
    {
        RomEntryBase promEntry = (RomEntryBase) rootProjectItem.getRomEntry();
        
        if (!promEntry.getWorkspace().isVersioned())
        {
            return;
        }
        
        NdWorkspaceItem fileItem = (NdWorkspaceItem) promEntry.getWorkspaceEntry();
        // The container of the root item's workspace file is the directory in which the instance
        // directory is looked up by storage name.
        NdRepositoryDirectory parentDir = fileItem.getContainerDirectory();

        try
        {
            NdRepositoryEntryLockInfo fileLockInfo = fileItem.getEntryLockInfo();

            // check out the children entries of the instance directory
            NdRomDirectory parentDirectoryRomEntry = findInstanceDirectory(rootProjectItem);

            NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) parentDir.lookupRepositoryEntry(
                parentDirectoryRomEntry.getStorageName());
            if (workspaceDirectory != null)
            {
                NdRepositoryEntry[] shallowChildrenEntries = workspaceDirectory.getRepositoryEntries();
                NdRepositoryEntryLockInfo[] lockInfos = workspaceDirectory.getEntryLockInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                for (int i = 0; i < shallowChildrenEntries.length; i++)
                {
                    // Only items are checked out; subdirectories of the instance directory are
                    // skipped.
                    if (shallowChildrenEntries[i] instanceof NdRepositoryItem)
                    {
                        NdWorkspaceItem wsItem = (NdWorkspaceItem) shallowChildrenEntries[i];
                        NdRepositoryEntryLockInfo lockInfo = lockInfos[i];
                        if (NdRepositorySupport.isNotCheckedOut(lockInfo))
                        {
                            wsItem.checkOut();
                        }
                    }
                }
            }

            if (NdRepositorySupport.isCheckedOutByThisUser(fileLockInfo))
            {
                if (fileItem.isMarkedForDeletion())
                {
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Checks in, in one batch, the instance directory's children that this user owns. These are
     * items the user created locally, plus items the user has checked out that are not external
     * instance items. Then it clears the promoted flag. A null comment becomes an empty string. An
     * unsaved item, one without a ROM entry, is rejected before the workspace is checked.
     */
    static void checkInInstance(NdPromItem rootProjectItem, String ciComment) throws NdRomException
    {
        String itemDisplayName = rootProjectItem.getDisplayName();
        if (itemDisplayName == null)
        {
            itemDisplayName = rootProjectItem.getStorageName();
        }

        RomEntryBase promEntry = (RomEntryBase) rootProjectItem.getRomEntry();
        if (promEntry == null)
        {
            throw new NdRomException(NdStrings.formatString("FailedToCheckInWhichIsNotSaved", itemDisplayName));
        }
        
        if (!promEntry.getWorkspace().isVersioned())
        {
            return;
        }

        if (ciComment == null)
        {
            ciComment = "";
        }

        try
        {
            // The instance directory is used through its ROM entry's workspace directory, which is
            // where the status and lock queries and the check-in run.
            NdPromDirectoryImpl rootDir = (NdPromDirectoryImpl) findInstanceDirectory(rootProjectItem);
            NdRomDirectoryImpl romEntry = (NdRomDirectoryImpl) rootDir.getRomEntry();
            NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) romEntry.getWorkspaceEntry();
            if (workspaceDirectory != null)
            {
                NdPromItem [] externalItems = NdPromInstanceUtil.getExternalInstanceItems(
                    (NdPromInstance) rootProjectItem.getItemContent());
                // The locations of external sub-instance items are used as a set (values are just
                // TRUE). Those items are stored separately and are not checked in here, even when
                // they are checked out.
                Hashtable excludedItems = new Hashtable ();
                for (int i = 0; i < externalItems.length; ++i)
                {
                    excludedItems.put(externalItems[i].getLocation(), Boolean.TRUE);
                }
                
                Vector filesToCheckIn = new Vector();
                NdRepositoryEntry[] shallowChildrenEntries = workspaceDirectory.getRepositoryEntries();
                NdRepositoryVersionResultSet[] resultSets = workspaceDirectory.getStatusInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                NdRepositoryEntryLockInfo[] lockInfos = workspaceDirectory.getEntryLockInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                for (int i = 0; i < shallowChildrenEntries.length; i++)
                {
                    if (shallowChildrenEntries[i] instanceof NdRepositoryItem)
                    {
                        NdWorkspaceItem wsItem = (NdWorkspaceItem) shallowChildrenEntries[i];
                        NdRepositoryVersionResultSet resultSet = resultSets[i];
                        NdRepositoryEntryLockInfo lockInfo = lockInfos[i];
                        // A locally created item is always included, whether or not it is
                        // external, since it exists only in this workspace.
                        if (NdRepositorySupport.isLocallyCreatedByThisUser(resultSet))
                        {
                            filesToCheckIn.addElement(wsItem);
                        }
                        else if (!excludedItems.containsKey(wsItem.getLocation())
                            && NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
                        {
                            filesToCheckIn.addElement(wsItem);
                        }
                    }
                }

                int filesToCheckInCount = filesToCheckIn.size();
                // The batch check-in is made only when something qualifies, so an instance with no
                // owned children leads to no repository call.
                if (filesToCheckInCount > 0)
                {
                    NdWorkspaceEntry[] itemsToCheckIn = new NdWorkspaceEntry[filesToCheckInCount];
                    filesToCheckIn.copyInto(itemsToCheckIn);
                    workspaceDirectory.checkIn(itemsToCheckIn, ciComment, false, false);
                }
            }
            
            // Reset the promoted state of the instance
            PromItemBase instance = (PromItemBase) rootProjectItem;
            // Promotion is cleared only after the check-in succeeds. A repository failure above
            // leaves the flag set.
            if (instance.isPromoted())
            {
                instance.setPromoted(false);
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Undoes a check-out of an instance. Children created locally are removed, children this user
     * checked out have their check-out cancelled (only while the instance is promoted), the
     * promoted flag is cleared, and then the instance item's own check-out is cancelled.
     */
    static void cancelCheckOutInstance(NdPromItem rootProjectItem) throws NdRomException
    {
        String itemDisplayName = rootProjectItem.getDisplayName();
        if (itemDisplayName == null)
        {
            itemDisplayName = rootProjectItem.getStorageName();
        }

        RomEntryBase promEntry = (RomEntryBase) rootProjectItem.getRomEntry();
        if (promEntry == null)
        {
            throw new NdRomException(NdStrings.formatString("FailedToCheckInWhichIsNotSaved", itemDisplayName));
        }

        NdWorkspace workspace = promEntry.getWorkspace();
        if (!workspace.isVersioned())
        {
            return;
        }

        try
        {
            // The instance directory is looked up in the workspace by its location string.
            NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) NdRepositorySupport.lookupEntry(
                workspace, findInstanceDirectory(rootProjectItem).getLocation().toString());

            if (workspaceDirectory != null)
            {
                NdRepositoryEntry[] shallowChildrenEntries = workspaceDirectory.getRepositoryEntries();
                workspaceDirectory.getStatusInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                workspaceDirectory.getEntryLockInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                for (int i = 0; i < shallowChildrenEntries.length; i++)
                {
                    if (shallowChildrenEntries[i] instanceof NdRepositoryItem)
                    {
                        NdWorkspaceItem wsItem = (NdWorkspaceItem) shallowChildrenEntries[i];

                        // A locally created child has no repository version to return to, so
                        // cancelling means removing it from the directory.
                        if (isCreatedLocally(wsItem))
                        {
                            // Remove the item from the parent directory.
                            workspaceDirectory.removeRepositoryItem(wsItem);
                        }
                        else
                        {
                            PromItemBase instance = (PromItemBase) rootProjectItem;
                            // Child check-outs are cancelled only while the instance is still
                            // marked promoted. This is why the flag is cleared after the loop and
                            // not before.
                            if (instance.isPromoted())
                            {
                                NdRepositoryEntryLockInfo lockInfo = wsItem.getEntryLockInfo();
                                if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo))
                                {
                                    ((NdWorkspaceItem) shallowChildrenEntries[i]).cancelCheckOut();
                                }
                            }
                        }
                    }
                }
            }

            // reset the promoted state of the instance
            PromItemBase instance = (PromItemBase) rootProjectItem;
            if (instance.isPromoted())
            {
                instance.setPromoted(false);
            }
            
            // Cancel checkout for the instance itself
            NdWorkspaceItem fileItem = (NdWorkspaceItem) promEntry.getWorkspaceEntry();
            fileItem.cancelCheckOut();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }
    
    /**
     * Reports whether this user created the item locally. Internal workspace entries are judged by
     * their offline status info, other items by their regular status info.
     */
    private static boolean isCreatedLocally(
        NdWorkspaceItem wsItem) throws NdRepositoryException
    {
        boolean isLocal = false;
        if (wsItem instanceof NdInternalWorkspaceEntry)
        {
            NdRepositoryVersionResultSet vds = ((NdInternalWorkspaceEntry) wsItem).getOfflineStatusInfo();
            isLocal = NdRepositorySupport.isLocallyCreatedByThisUser(vds);
        }
        else
        {
            NdRepositoryVersionResultSet vds = wsItem.getStatusInfo();
            isLocal = NdRepositorySupport.isLocallyCreatedByThisUser(vds);
        }
        return isLocal;
    }

    /**
     * Checks out a single saved item. An item without a ROM entry is rejected, and an unversioned
     * workspace makes this a no-op. When the connection supports private workspaces, the instance
     * directory is refreshed before the item itself is checked out.
     */
    static void checkOutItem(NdPromItem projectItem) throws NdRomException
    {
        String itemDisplayName = projectItem.getDisplayName();
        if (itemDisplayName == null)
        {
            itemDisplayName = projectItem.getStorageName();
        }

        RomEntryBase promEntry = (RomEntryBase) projectItem.getRomEntry();
        if (promEntry == null)
        {
            throw new NdRomException(NdStrings.formatString("FailedToCheckOutNonSavedNewItem", itemDisplayName));
        }
        
        if (!promEntry.getWorkspace().isVersioned())
        {
            return;
        }

        try
        {
            NdPromProject project = projectItem.getProject();
            NdRomConnectionContext context = project.getRomConnectionContext();
            if (context.isPrivateWorkspaceSupported())
            {
                refreshInstanceDirectory(projectItem);
            }
            NdWorkspaceItem fileItem = (NdWorkspaceItem) promEntry.getWorkspaceEntry();
            fileItem.checkOut();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Returns the repository locations used as sources by only one of the two instances, which is
     * their symmetric difference. Locations found only in the memory instance come first, then
     * those found only in the persisted one. For example, persisted {A, B} and memory {B, C} give
     * [C, A]. A location repeated within one side and missing from the other is added once per
     * occurrence.
     */
    static Vector diffRepositoryLocations(NdPromInstance persistedInstance, NdPromInstance memoryInstance) throws NdRomException
    {
        Vector result = new Vector ();
        NdSourceInfo[] persistedSources;
        NdSourceInfo[] memorySources;
        
        try
        {
            persistedSources = NdSourceInfoCollector.collect(persistedInstance);
            memorySources = NdSourceInfoCollector.collect(memoryInstance);
        }
        catch (NdInstantiationException e)
        {
            throw new NdRomException(e);
        }
        
        for (int i = 0; i < memorySources.length; ++i)
        {
            NdLocation memoryLocation = memorySources[i].getRepositoryLocation();
            boolean matchFound = false;
            
            // A nested linear scan compares each location against every location on the other
            // side, so the cost grows with the product of the two counts.
            for (int j = 0; j < persistedSources.length; ++j)
            {
                if (persistedSources[j].getRepositoryLocation().equals(memoryLocation))
                {
                    matchFound = true;
                    break;
                }
            }
            
            if (!matchFound)
            {
                result.addElement(memoryLocation);
            }
        }
        
        for (int i = 0; i < persistedSources.length; ++i)
        {
            NdLocation persistedLocation = persistedSources[i].getRepositoryLocation();
            boolean matchFound = false;
            
            for (int j = 0; j < memorySources.length; ++j)
            {
                if (persistedLocation.equals(memorySources[j].getRepositoryLocation()))
                {
                    matchFound = true;
                    break;
                }
            }
            
            if (!matchFound)
            {
                result.addElement(persistedLocation);
            }
        }
        
        return result;
    }

    /**
     * Updates the item's workspace entry from the repository, then refreshes its instance
     * directory so that newly arrived child items are loaded and indexed.
     */
    static void updateItem(NdPromItem projectItem) throws NdRomException
    {
        try
        {
            RomEntryBase romEntry = (RomEntryBase) projectItem.getRomEntry();
            romEntry.getWorkspaceEntry().update();
            refreshInstanceDirectory(projectItem);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Saves a template instance under a parent entry and removes items in the instance directory
     * that the instance no longer uses as sources. The parent must first pass assertModifiable.
     * After saving, any item in the instance directory whose location is not among the collected
     * source locations is a candidate for deletion.
     */
    public static void saveInstance(NdTemplateManager templateManager, NdPromInstance templateInstance,
        NdRomEntry parentEntry) throws NdRomException
    {
        try
        {
            assertModifiable(parentEntry);
            
            // The save runs before the cleanup, so the instance directory is found for the item as
            // it now stands in the repository.
            templateManager.saveInstantiation(templateInstance, parentEntry.getLocation());
            
            NdPromProject project = templateInstance.getItem().getProject();
            NdPromDirectory parentDir = (NdPromDirectory) findInstanceDirectory(templateInstance.getItem());
            NdSourceInfo[] sourceInfos = NdSourceInfoCollector.collect(templateInstance);
            Vector sourceLocationPaths = new Vector();
            // A null source array leaves the path list empty. Every child item then counts as
            // unused.
            if (sourceInfos != null)
            {
                for (int i = 0; i < sourceInfos.length; ++i)
                {
                    sourceLocationPaths.addElement(sourceInfos[i].getRepositoryLocation().toString());
                }
            }

            NdPromEntry[] children = (NdPromEntry[]) RepositoryEntryUtil.getAllEntries(
                parentDir, false);
            Vector itemsToDelete = new Vector();
            for (int i = 0; i < children.length; i++)
            {
                if (children[i] instanceof NdPromItem)
                {
                    // Locations are compared as strings. A child at "/p/x" is kept only if some
                    // source resolves to exactly "/p/x".
                    String tempName = children[i].getLocation().toString();
                    boolean found = false;
                    int sourceCollectionSize = sourceLocationPaths.size();
                    if (sourceCollectionSize > 0)
                    {
                        for (int j = 0; j < sourceCollectionSize; ++j)
                        {
                            found = sourceLocationPaths.elementAt(j).equals(tempName);
                            if (found)
                            {
                                break;
                            }
                        }
                    }
                    if (!found)
                    {
                        itemsToDelete.addElement(children[i]);
                    }
                }
            }

            if (itemsToDelete.size() > 0)
            {
                NdRomConnectionContext context = project.getRomConnectionContext();

                NdPromItem[] entryArray = new NdPromItem[itemsToDelete.size()];
                itemsToDelete.copyInto(entryArray);
                // In a version-controlled repository, only items this user created locally are
                // deleted, so unused items that exist in the repository remain.
                if (context.isVersionControlledRepository())
                {
                    NdRepositoryVersionResultSet[] infoSet = parentDir.getStatusInfos(
                        new NdRomExplicitEntrySet(parentDir, false, entryArray));

                    // When fewer status infos come back than items were asked about, the two
                    // arrays cannot be matched by index.
                    if (infoSet.length < entryArray.length)
                    {
                        // Not every item has status info: match the infos by location,
                        // items without one are deleted
                        for (int i = 0; i < entryArray.length; ++i)
                        {
                            boolean isAlsoLocal = false;

                            for (int j = 0; j < infoSet.length; ++j)
                            {
                                // Each candidate is paired with its status info by location
                                // string. Infos for other locations are skipped.
                                if (entryArray[i].getLocation().toString().equals(
                                    infoSet[j].getLocation().toString()) == false)
                                {
                                    continue;
                                }
                                if (NdRepositorySupport.isLocallyCreatedByThisUser(infoSet[j]))
                                {
                                    parentDir.deleteEntry(entryArray[i].getStorageName());
                                }
                                // The item had a status info, so it is deleted only if that info
                                // says this user created it. In either case the fallback delete
                                // below is skipped.
                                isAlsoLocal = true;
                                break;
                            }
                            // Items with no status info at all are deleted.
                            if (!isAlsoLocal)
                            {
                                parentDir.deleteEntry(entryArray[i].getStorageName());
                            }
                        }
                    }
                    else
                    {
                        // With one status info per item, the arrays are taken to be parallel, and
                        // info i describes item i.
                        for (int i = 0; i < itemsToDelete.size(); ++i)
                        {
                            NdPromItem item = entryArray[i];
                            NdRepositoryVersionResultSet infoEntry = infoSet[i];

                            if (NdRepositorySupport.isLocallyCreatedByThisUser(infoEntry))
                            {
                                parentDir.deleteEntry(item.getStorageName());
                            }
                        }
                    }
                }
                else
                {
                    // In a repository without version control, every unused item is deleted.
                    for (int i = 0; i < itemsToDelete.size(); ++i)
                    {
                        parentDir.deleteEntry(entryArray[i].getStorageName());
                    }
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        catch (NdInstantiationException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Removes an instance item together with the children of its instance directory. It runs
     * assertModifiable and then assertDeletable before touching anything, so either check can stop
     * the removal with no changes made.
     */
    public static void removeInstanceItem(NdPromItem item) throws NdRomException
    {
        RomEntryBase romEntry = (RomEntryBase) item.getRomEntry();

        NdWorkspace workspace = romEntry.getWorkspace();

        assertModifiable(romEntry);
        assertDeletable(romEntry);

        NdWorkspaceItem fileItem = (NdWorkspaceItem) romEntry.getWorkspaceEntry();
        NdWorkspaceDirectory parentDir = (NdWorkspaceDirectory) fileItem.getContainerDirectory();

        try
        {
            // The item's status and lock info are read before any removal, because the decisions
            // below depend on the state the item had on entry.
            NdRepositoryVersionResultSet infoSet = fileItem.getStatusInfo();
            NdRepositoryEntryLockInfo lockInfo = fileItem.getEntryLockInfo();

            NdRomDirectory parentDirectoryRomEntry = findInstanceDirectory(item);
            NdWorkspaceDirectory workspaceDirectory = (NdWorkspaceDirectory) NdRepositorySupport.lookupEntry(
                workspace, parentDirectoryRomEntry.getLocation());
            if (workspaceDirectory != null)
            {
                NdRepositoryEntry[] shallowChildrenEntries = workspaceDirectory.getRepositoryEntries();
                NdRepositoryVersionResultSet[] subSets = workspaceDirectory.getStatusInfos(
                    (NdWorkspaceEntry[]) shallowChildrenEntries, false, false);
                for (int i = 0; i < shallowChildrenEntries.length; i++)
                {
                    if (shallowChildrenEntries[i] instanceof NdWorkspaceItem)
                    {
                        NdWorkspaceItem wsItem = (NdWorkspaceItem) shallowChildrenEntries[i];
                        // In an unversioned workspace every child item is removed. In a versioned
                        // one, a child is removed only when both the child and the instance item
                        // were created locally by this user.
                        if (!workspace.isVersioned())
                        {
                            workspaceDirectory.removeRepositoryItem(wsItem);
                        }
                        else if (NdRepositorySupport.isLocallyCreatedByThisUser(subSets[i])
                            && NdRepositorySupport.isLocallyCreatedByThisUser(infoSet))
                        {
                            workspaceDirectory.removeRepositoryItem(wsItem);
                        }
                    }
                }
            }
            // Resets the instance directory's cached entries so that the emptiness test below sees
            // the removals made above.
            parentDirectoryRomEntry.resetEntries();

            NdWorkspaceEntry fileEntry = (NdWorkspaceEntry) NdRepositorySupport.lookupEntry(workspace,
                    romEntry.getLocation());
            
            // The item's parent directory also contains the instance directory, because the two
            // are siblings.
            NdPromDirectory grandParentDir = (NdPromDirectory) item.getParentDirectory();
            if (!workspace.isVersioned())
            {
                if (workspaceDirectory != null)
                {
                    // In an unversioned workspace the instance directory is deleted by name from
                    // the shared parent, and the item file is then removed.
                    grandParentDir.deleteEntry(workspaceDirectory.getName());
                }
                if (fileEntry != null)
                {
                    parentDir.removeRepositoryItem(fileItem);
                }
            }
            else
            {
                // In a versioned workspace the instance directory is deleted only when no entries
                // remain after the reset. Otherwise it is kept for the children that are still
                // under version control.
                if (parentDirectoryRomEntry.getEntries().length == 0)
                {
                    grandParentDir.delete(new NdRomExplicitEntrySet(grandParentDir, false,
                        new NdRomEntry [] { parentDirectoryRomEntry }));
                }
                
                // A locally created item is simply removed. A committed item checked out by this
                // user is deleted through the workspace, unless it is already marked for deletion.
                if (NdRepositorySupport.isLocallyCreatedByThisUser(infoSet))
                {
                    if (fileEntry != null)
                    {
                        parentDir.removeRepositoryItem(fileItem);
                    }
                }
                else if (NdRepositorySupport.isCheckedOutByThisUser(lockInfo)
                    && !fileItem.isMarkedForDeletion())
                {
                    fileItem.delete();
                }
            }
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }

    /**
     * Applies the structured attributes to the project. Only NdPromProjectImpl supports this; any
     * other project type raises an error that names the project.
     */
    public static void attachProjectState(NdPromProject projectRomEntry,
        StructuredProjectAttributes projectState) throws NdRomException
    {
        if (projectRomEntry instanceof NdPromProjectImpl)
        {
            ((NdPromProjectImpl) projectRomEntry).updateProjectAttributes(projectState);
            return;
        }

        throw new NdRomException(
            NdStrings.formatString("IsNotAnInstanceOfNdPromProjectImpl", projectRomEntry.getDisplayName()));
    }

    /**
     * Finds the item stored at the location, including a separately stored item of an external
     * sub-instance, which the project directories do not list. The item is wrapped by the factory of
     * its schema element under the project directory of its parent location. Null when the
     * location holds no item.
     */
    public static NdPromItem findItemByLocation(NdPromProject promProject, NdLocation location) throws NdRomException
    {
        NdRomConnectionContext romConnectionContext = promProject.getRomConnectionContext();
        // The location is resolved from the connection's root and not through the project, so
        // items stored outside the project's listed directories are still found.
        NdRomEntry romEntry = romConnectionContext.getRoot().lookupEntry(location);
        if (!(romEntry instanceof NdRomItem))
        {
            return null;
        }
        NdLocation parentLocation;
        try
        {
            // Dropping the last external component gives the location of the directory that owns
            // the item.
            parentLocation = location.removeLastExternalComponent();
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
        NdPromDirectory parentPromDirectory = (NdPromDirectory) promProject.lookupEntryByAbsoluteLocation(parentLocation);
        NdRomSchemaElement schemaElement = romConnectionContext.getSchemaManager().lookupSchemaElement((NdRomItem) romEntry);
        // If either the owning project directory or a schema element for the item is missing, the
        // item cannot be wrapped and null is returned.
        if (parentPromDirectory == null || schemaElement == null)
        {
            return null;
        }
        return schemaElement.getItemFactory().newItem((NdRomItem) romEntry, parentPromDirectory, promProject);
    }

    /**
     * Builds an in-memory instance item at the given location without reading an existing entry. A
     * virtual workspace item with empty content and no attributes is wrapped as a mutable ROM item
     * under the ROM directory of the parent project directory, and then turned into a project item
     * by the instance item factory.
     */
    public static NdPromItem createInstanceItem(NdPromProject promProject, NdLocation instanceLocation) throws NdRomException
    {
        try
        {
            NdRomConnectionContext romConnectionContext = promProject.getRomConnectionContext();
            NdWorkspace workspace = romConnectionContext.getWorkspace();
            
            NdVirtualWorkspaceItemFactory itemFactory = new NdVirtualWorkspaceItemFactory(workspace);
            NdWorkspaceItem workspaceItem = (NdWorkspaceItem) itemFactory.newItem(instanceLocation,
                "", new NdRepositoryEntryAttribute [0]);

            // The parent is found by dropping the last external component of the location. It must
            // already exist as a project directory, since its ROM entry is used right away.
            NdPromDirectory parentPromDirectory = (NdPromDirectory) promProject.lookupEntryByAbsoluteLocation(
                instanceLocation.removeLastExternalComponent());
            NdRomDirectory parentRomDirectory = (NdRomDirectory) parentPromDirectory.getRomEntry();
            
            RomMutableItemImpl romItem = new RomMutableItemImpl(workspaceItem, parentRomDirectory, romConnectionContext);
            return new NdPromInstanceItemFactory().newItem(romItem, parentPromDirectory, promProject);
        }
        catch (NdRepositoryException e)
        {
            throw new NdRomException(e);
        }
    }
}
