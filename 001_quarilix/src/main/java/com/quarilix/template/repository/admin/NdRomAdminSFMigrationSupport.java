package com.quarilix.template.repository.admin;

import com.quarilix.repository.base.NdRepositoryVersionHistory;
import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomConnectionException;
import com.quarilix.template.repository.NdRomDirectory;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomProject;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.NdRomVersioningDirectory;
import com.quarilix.template.repository.NdRomVersioningEntrySet;
import com.quarilix.template.repository.NdRomVersioningLoadingContextEntrySet;
import com.quarilix.template.repository.impl.NdRomDirectoryImpl;
import com.quarilix.template.repository.impl.RomProjectEntry;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.objects.NdPromTemplate;
import com.quarilix.template.repository.objects.smartforms.NdPromSmartFormsModelContent;
import com.quarilix.template.repository.util.RepositoryEntryUtil;
import com.quarilix.util.NdBase64;

import java.util.ArrayList;

/**
 * Static helpers for locating projects, reading version history and replacing repository items.
 * The class holds no state; every method works only on its arguments.
 */
public class NdRomAdminSFMigrationSupport
{
    /**********************************************************************
     * Smart Forms are obsolete, so the form template can no longer be
     * obtained.
     * @param projectHome Src repository object for which the form is to be
     * retrieved
     * @return Never returns normally
     * @exception NdRomException Declared by the method signature
     * @exception RuntimeException Always thrown
     **********************************************************************/
    public static NdPromTemplate getFormTemplate(NdPromProject projectHome)
            throws NdRomException
    {
        // Not supported anymore
        throw new RuntimeException(NdStrings.getString("SmartFormsIsObsolete"));
    }

    /**********************************************************************
     * This helper method recursivly iterates through a directory structure
     * and collects all projects it encounters in a list.
     *
     * @param directory The directory to process
     * @param context The connection context to use for project resolution
     * @return An arraylist of the projects found in the directory tree
     * @exception NdRomException Thrown if project resolution fails
     * 
     **********************************************************************/
    public static ArrayList getProjectsInDirectory(
            NdRomDirectory directory, NdRomConnectionContext context)
        throws NdRomException
    {
        // Walks the tree depth first. An empty directory yields an empty list, and results from a
        // subdirectory are appended after the projects already found at the same level.
        ArrayList result = new ArrayList();
        NdRomEntry[] entries = directory.getEntries();
        for (int i = 0; i < entries.length; ++i)
        {
            // The project check comes first, so an entry that is both a project and a directory is
            // collected as a project and its contents are not searched.
            if (entries[i] instanceof RomProjectEntry)
            {
                result.add(context.getProjectFactory().createProject(
                    (NdRomProject) entries[i]));
            }
            else if (entries[i] instanceof NdRomDirectory)
            {
                result.addAll(getProjectsInDirectory(
                    (NdRomDirectoryImpl) entries[i], context));
            }
        }
        return result;
    }

    /**********************************************************************
     * Replaces the target repository item with a new item created from
     * the content specified by the sourceInstance object.
     *
     * @param admin The admin instance to use
     * @param targetConnection The connection to the project represented by
     * targetProject
     * @param targetProject The project that contains the target object
     * @param targetInstance The target object to replace
     * @param sourceInstance The instance to replace targetInstance with.
     *
     * @exception NdRomException Thrown in case of repository errors
     **********************************************************************/
    public static void replaceUnversionedInstance(
        NdRomAdmin admin, NdWorkspaceConnection targetConnection, NdPromProject targetProject,
        NdPromItem targetInstance, NdPromInstance sourceInstance)
        throws NdRomException
    {
        targetProject.acquireLock();
        try
        {   // Create item object from source instance data
            // The new item is built before anything is removed, so a failure here leaves the
            // target untouched.
            NdPromItem newInstance = createItemForPromInstance(targetProject, sourceInstance);
            // Retrieve parent container
            NdPromDirectory container =
                (NdPromDirectory) targetInstance.getParentDirectory();
            // Remove old instance entry
            container.removeItem(targetInstance);
            // The removal is saved before the replacement is added; if adding fails after this
            // point, the old item is already gone.
            targetInstance.save();
            // Place entry in right container
            container.addItem(newInstance);
            newInstance.save();
        }
        finally
        {
            // Released in finally so an exception from any step above does not leave the project
            // locked.
            targetProject.releaseLock();
        }
    }

    /**********************************************************************
     * Replaces an instances content in a versioned environment.
     * When this method is called:<br>
     * 1. A new item is created from the first instance<br>
     * 2. The old item is checked out, deleted and checked in<br>
     * 3. The new item is added to its previous parent and saved<br>
     * 4. For each instance the item is checked out, its content updated
     * and checked in again with the matching previous checkin comment
     * <p>
     * Note that this operation will reset both content and name, but may not 
     * set all metadata properly!
     *
     * @param admin The admin instance to use
     * @param targetConnection The connection to the project represented by
     * targetProject
     * @param targetProject The project that contains the target object
     * @param targetInstance The target object to replace
     * @param instances An array of instances (all of them!) to add to
     * the new item
     *
     * @exception NdRomException Thrown in case of repository errors
     **********************************************************************/
    public static void replaceVersionedInstance(
        NdRomAdmin admin, NdWorkspaceConnection targetConnection, NdPromProject targetProject,
        NdPromItem targetInstance, NdPromInstance[] instances)
        throws NdRomException
    {
        // 1. Retrieve the comments of all versions
        String[] comments = getCheckinComments(targetInstance);
        // With no instances nothing is replaced and the lock is never taken, although the comments
        // above have already been read.
        if (instances.length > 0)
        {
            targetProject.acquireLock();
            try
            {   // 2. Replace the versioned entry with a new regular repository entry
                // Built from the first instance only; the remaining instances are applied as later
                // versions in the loop below.
                NdPromItem newInstance = createItemForPromInstance(targetProject, instances[0]);
                // Retrieve parent container
                NdPromDirectory container =
                    (NdPromDirectory) targetInstance.getParentDirectory();
                // The old entry is checked out, deleted and checked in, so the deletion itself is
                // recorded with the ItemDeleted comment.
                admin.checkOut(targetConnection, targetInstance.getLocation(), false);
                // Remove old instance entry
                admin.delete(targetConnection, targetInstance.getRomEntry().getLocation());
                admin.checkIn(targetConnection, targetInstance.getRomEntry().getLocation(),
                    NdStrings.getString("ItemDeleted"), false);
                // Place entry in right container
                container.addItem(newInstance);
                // The new item is saved once before the loop; each pass then checks it out again.
                newInstance.save();
                // 3. Fill in the content and set the same comments as before
                for (int i = 0; i < instances.length; ++i)
                {
                    // One pass per instance produces one version. comments[i] pairs with
                    // instances[i], so the instances must follow the order of getCheckinComments
                    // and must not outnumber the comments, or the index runs past that array.
                    RepositoryEntryUtil.checkOutEntry(newInstance);
                    newInstance.setItemStorageContent(instances[i]);
                    newInstance.save();
                    RepositoryEntryUtil.checkInEntry(newInstance, comments[i]);
                }
            }
            finally
            {
                targetProject.releaseLock();
            }
        }
    }

    /**********************************************************************
     * Returns all projects in a repository
     * @param connection A repository connection
     * @param context The connection context whose root is searched
     * 
     * @return An arraylist of the projects found in the repository
     * @exception NdRomException Thrown in case of errors contacting the
     * repository
     **********************************************************************/
    public static ArrayList getProjects(
        NdWorkspaceConnection connection, NdRomConnectionContext context)
        throws NdRomException
    {
        try
        {
            return getProjectsInDirectory(context.getRoot(), context);
        }
        catch (NdRomConnectionException e)
        {
            // Connection failures are rethrown as NdRomException so callers handle a single
            // exception type.
            throw new NdRomException(e);
        }
    }

    /**********************************************************************
     * Returns the base64 decoded model of a given Smart Forms form
     * 
     * @param content The model content in base64 format
     * @return The decoded model string
     **********************************************************************/
    public static String getDecodedModelString(NdPromSmartFormsModelContent content)
    {
        // new String(byte[]) decodes the bytes with the platform default charset.
        return new String(decodeBase64(content.toString()));
    }

    private static byte[] decodeBase64(String content)
    {
        return NdBase64.decode(content);
    }


    /**********************************************************************
     * Creates a new item for the given instance in the given project
     * @param project The destination project entry to add the item to
     * @param sourceStorage The source instance to create the item from
     * @return Newly created item
     * @exception NdRomException Thrown if a schema error occurs or if the
     * item cannot be created for any other reason
     **********************************************************************/
    public static NdPromItem createItemForPromInstance(
        NdPromProject project, NdPromInstance sourceStorage)
        throws NdRomException
    {
        NdRomSchemaManager schema = project.getRomConnectionContext().getSchemaManager();
        // Type and subtype of the source select both the entity config, whose target is passed on,
        // and the schema element whose item factory builds the item.
        int type = sourceStorage.getType();
        int subType = sourceStorage.getSubType();
        // Create the item
        return schema.lookupSchemaElement(type, subType, 3,
            schema.lookupEntityConfig(type, subType).getTarget()).getItemFactory().newItem(sourceStorage, project);
    }

    /**********************************************************************
     * Creates an instance of a versioning entry set for the given entry,
     * using the given version id. The entry set can be used
     * to retrieve a specific version of item
     * @param project The project to lock while creating the entry set
     * @param entry The entry containing the repository object
     * @param versionId The version id to load
     * @return An instance of a version set to be used as a version descriptor
     * with getEntriesByVersion
     * @exception NdRomException Thrown if the entry set could not be created
     **********************************************************************/
    private static NdRomVersioningEntrySet createVersionEntrySet(
            NdPromProject project, NdPromItem entry, String versionId)
        throws NdRomException
    {
        // The lock is held only while the entry set is built, not while versions are later loaded
        // from it.
        project.acquireLock();
        try
        {
            NdRomDirectory implDir = entry.getParentDirectory();
            // The entry set wraps exactly one entry, the item whose version is requested.
            NdRomEntry[] targetEntry = {entry};
            NdLocation location = entry.getLocation();
            return new NdRomVersioningLoadingContextEntrySet(implDir, targetEntry, location, versionId);
        }
        finally
        {
            project.releaseLock();
        }
    }

    /**********************************************************************
     * Loads and returns an array of versions of the given entry.<p>
     *
     * @param project Project the entry belongs to
     * @param entry The target entry to load all versions for
     * @return An array of entries referencing all different versions for
     * the given entry
     * @exception NdRomException Thrown if the versions could not be retrieved
     **********************************************************************/
    public static NdPromItem[] getItemVersions(NdPromProject project, NdPromItem entry)
        throws NdRomException
    {
        // ids follow the order of getVersionIds, so versionedEntries[i] matches ids[i] and comment
        // i from getCheckinComments.
        String[] ids = getVersionIds(entry);
        // Load one entry per version id
        NdPromItem[] versionedEntries = new NdPromItem[ids.length];
        NdRomEntry[] loadedEntries = null;
        NdRomVersioningDirectory loadDir = (NdRomVersioningDirectory) 
            entry.getParentDirectory();
        // Each version gets its own entry set and its own load from the parent directory.
        for (int i = 0; i < ids.length; ++i)
        {
            NdRomVersioningEntrySet vSet =
                createVersionEntrySet(project, entry, ids[i]);
            // Only the first loaded entry is kept for each version id.
            loadedEntries = loadDir.getEntriesByVersion(vSet);
            // Assume the right one was found
            versionedEntries[i] = (NdPromItem) loadedEntries[0];
        }
        return versionedEntries;
    }

    /**********************************************************************
     * Retrieves and returns all the version ids of the given entry, in
     * the reverse order of its version history.
     *
     * @param entry The entry to retrieve version ids from
     * @return A string array containing the version ids
     * @exception NdRomException Thrown if the ids could not be retrieved
     **********************************************************************/
    public static String[] getVersionIds(NdPromItem entry)
        throws NdRomException
    {
        NdRepositoryVersionHistory[] verInfo = RepositoryEntryUtil.getHistory(
            entry.getRomEntry());
        // Reversed copy: with three history entries, verInfo[0] lands in ids[2] and verInfo[2] in
        // ids[0]. An empty history gives an empty array.
        String[] ids = new String[verInfo.length];
        
        // Make sure id array is ordered properly
        for (int i = 0; i < verInfo.length; i++)
            ids[verInfo.length - i - 1] = verInfo[i].getVersionId();
        return ids;
    }

    /**********************************************************************
     * Retrieves the checkin comments associated with all the versions of <code>entry</code>.
     * The comments are ordered like the version IDs from getVersionIds.
     *
     * @param entry The entry to retrieve version history from
     * @return A string array containing the versioning comments of the <code>entry</code>
     * @exception NdRomException Thrown if the comments could not be retrieved
     * @see NdRomAdminSFMigrationSupport#getItemVersions
     **********************************************************************/
    public static String[] getCheckinComments(NdPromItem entry)
        throws NdRomException
    {
        NdRepositoryVersionHistory[] verInfo = RepositoryEntryUtil.getHistory(
            entry.getRomEntry());
        // Uses the same reversal as getVersionIds, so index i of both arrays refers to the same
        // version; replaceVersionedInstance depends on this.
        String[] comments = new String[verInfo.length];
        
        // Make sure comment array is ordered properly
        for (int i = 0; i < verInfo.length; i++)
            comments[verInfo.length - i - 1] = verInfo[i].getComment();
        return comments;
    }

}
