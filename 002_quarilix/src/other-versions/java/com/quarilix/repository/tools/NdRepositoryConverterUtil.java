/*
 * Copies the whole tree of one repository into another. convertRepository first runs
 * validateConversion, which rejects version-manager pairs that cannot be converted and differing
 * authorization-manager classes. validateConversion also records the native version managers in
 * fields. copyDirectory then walks the source depth-first, recreating directories and items with
 * their attributes in the target. It reads those fields to decide whether to also copy each
 * directory's "__Attic" subdirectory. Last, any checked-out items in the target are released.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryAuthorizationManager;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositoryVersionManager;
import com.quarilix.repository.file.NdFileCMRepositoryVersionManager;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;

import java.util.Vector;

/**
 * Repository converter utility class.
 */
public class NdRepositoryConverterUtil{
    
    /**
     * Constructor
     */
    public NdRepositoryConverterUtil()
    {
        
    }
    
    
    /**
     * This is the separate entry to convert repository.
     *
     * @param sourceRepository repository to copy from
     * @param targetRepository repository to copy into
     * @exception NdRepositoryException
     */

    protected void convertRepository(NdRepository sourceRepository, NdRepository targetRepository)
                throws NdRepositoryException
    {
        // Must come first: besides throwing on mismatched repositories, it sets the native
        // version-manager fields that copyDirectory reads.
        validateConversion(sourceRepository, targetRepository);
        
        // The repositories themselves are passed as the root directories, so the copy starts at
        // the top level of each.
        copyDirectory(sourceRepository, targetRepository);

        NdRepositoryVersionManager targetVersionManager = targetRepository.getRepositoryVersionManager();
        // A null version manager marks a non-versioning target, which has nothing to release.
        if (targetVersionManager != null)
            targetVersionManager.releaseCheckedOutItems(targetRepository, null);
    }
    
    
    // recursively deep iterrate directories and convert the repository
    private void copyDirectory(NdRepositoryDirectory sourceDirectory, NdRepositoryDirectory targetDirectory)
                throws NdRepositoryException
    {
        // copy repository items and attributes
        NdRepositoryEntry[] dirEntries = sourceDirectory.getRepositoryEntries();
        // Entries are copied in the order getRepositoryEntries returns them, each directory being
        // filled completely before its next sibling is handled.
        for (int i =0; i < dirEntries.length; i++)
        {
            NdRepositoryEntry repositoryEntry = dirEntries[i];
            String entryName = repositoryEntry.getName();
            if (repositoryEntry instanceof NdRepositoryDirectory)
            {
                // do not copy CVS directory
                if (!entryName.equals("CVS"))
                {
                    // Only the innovatorShortDesc attribute is requested, and element 0 is read
                    // below as its result.
                    NdRepositoryEntryAttribute[] directoryAttributes = sourceDirectory.getRepositoryEntryAttributes(repositoryEntry, new String[] {"innovatorShortDesc"});
                    NdRepositoryDirectory newDirectory = targetDirectory.createRepositoryDirectory(entryName);
                    // A directory whose description has no value is added with no attributes, not
                    // with an attribute holding null.
                    if (directoryAttributes[0].getAttbValue() == null)
                        targetDirectory.addRepositoryDirectory(newDirectory, null);
                    else
                        targetDirectory.addRepositoryDirectory(newDirectory, directoryAttributes);
                    // Recursion happens after the new directory is added to the target, so its
                    // children are created inside an existing directory.
                    copyDirectory((NdRepositoryDirectory)repositoryEntry, newDirectory);
                }
            }
            else
            {
                // do not copy any item or config file starting with "."
                // and com_quarilix_repository_config.cfg file
                if (!entryName.startsWith(".") && !entryName.equals("com_quarilix_repository_config.cfg"))
                {
                    NdRepositoryItem repositoryItem = (NdRepositoryItem)repositoryEntry;
                    // May be null when none of the listed attributes has a value, and it is passed
                    // to addRepositoryItem as is.
                    NdRepositoryEntryAttribute[] itemAttributes = collectItemAttributes(sourceDirectory, repositoryItem);
                    NdRepositoryItemContent fileContent = repositoryItem.getContent();
                    NdRepositoryItem newItem = targetDirectory.createRepositoryItem(entryName);
                    targetDirectory.addRepositoryItem(newItem, fileContent, itemAttributes);
                }
            }
        }

        // copy the attic directory between native versioning repositories
        if (sourceNativeVersionManager != null && targetNativeVersionManager != null)
        {
            NdRepositoryDirectory sourceAtticDir = (NdRepositoryDirectory) sourceDirectory.lookupRepositoryEntry("__Attic");
            if (sourceAtticDir != null)
            {
                NdRepositoryDirectory  atticDir = targetDirectory .createRepositoryDirectory("__Attic");
                targetDirectory.addRepositoryDirectory(atticDir, null);
                copyDirectory(sourceAtticDir, atticDir);
            }
        }
    }
        
    
    // validate if conversion can be done Will throw exception if source and
    // destination repositories do not match
    private void validateConversion(NdRepository  sourceRepository, NdRepository targetRepository)
                throws NdRepositoryException
    {
        // A null manager means a non-versioning repository. Allowed pairs: both null, a file-CM
        // source into a non-versioning target, or any other versioning source into a versioning
        // target that is not file-CM.
        NdRepositoryVersionManager sourceVersionManager = sourceRepository.getRepositoryVersionManager();
        NdRepositoryVersionManager targetVersionManager = targetRepository.getRepositoryVersionManager();

        if (sourceVersionManager == null && targetVersionManager != null)
            throw new NdRepositoryException("Converting repository failed. Could not converting a non-versioning repository to a versioning repository");
        if (sourceVersionManager != null)
        {
            if (!(sourceVersionManager instanceof NdFileCMRepositoryVersionManager))
            {
                if (targetVersionManager == null)
                    throw new NdRepositoryException("Converting repository failed. Could not converting a BVS versioning repository to a non-versioning repository");
                if (targetVersionManager instanceof NdFileCMRepositoryVersionManager)
                    throw new NdRepositoryException("Converting repository failed. Could not converting a BVS versioning repository to a CVS versioning repository");
            }
            else if (targetVersionManager != null)
                throw new NdRepositoryException("Converting repository failed. Could not converting a CVS versioning repository");
        }
        // These fields stay null unless the matching side uses the native manager, which keeps the
        // attic copy off.
        if (sourceVersionManager != null && sourceVersionManager instanceof NdNativeRepositoryVersionManager)
                sourceNativeVersionManager = (NdNativeRepositoryVersionManager) sourceVersionManager;
        if (targetVersionManager != null && targetVersionManager instanceof NdNativeRepositoryVersionManager)
                targetNativeVersionManager = (NdNativeRepositoryVersionManager) targetVersionManager;

        NdRepositoryAuthorizationManager  sourceAuthorizationManager = sourceRepository.getRepositoryAuthorizationManager();
        NdRepositoryAuthorizationManager  targetAuthorizationManager = targetRepository.getRepositoryAuthorizationManager();
        // Compares class names, so both sides must use the same authorization manager class. Both
        // managers are expected to be non-null here.
        if (!sourceAuthorizationManager.getClass().getName().equals(targetAuthorizationManager.getClass().getName()))
            throw new NdRepositoryException("Converting repository failed. The source repository has a conflict authorization manager configuration with the target repository");
    }
    
    // returns the item's attributes that have a value, or null if none
    private NdRepositoryEntryAttribute[] collectItemAttributes(NdRepositoryDirectory dir, NdRepositoryItem item)
                throws NdRepositoryException
    {
        // Stays null unless at least one attribute has a value, so callers get null rather than an
        // empty array.
        NdRepositoryEntryAttribute[] newEntries = null;
        NdRepositoryEntryAttribute[] entries = dir.getRepositoryEntryAttributes(item , itemAttributeNames);
        Vector vEntries = new Vector();
        if ((entries != null) && (entries.length > 0 ))
        {
            for (int j = 0; j < entries.length; j++)
            {
                // Only attributes with a non-null value are kept. For example, if 2 of the 6
                // requested names have values, the result has length 2.
                if ((entries[j].getAttbValue() != null))
                {
                    vEntries.addElement(entries[j]);
                }
            }
            if (vEntries.size() > 0)
            {
                newEntries = new NdRepositoryEntryAttribute[vEntries.size()];
                vEntries.copyInto (newEntries);
            }
        }
        return newEntries;
    }

    private boolean converting = false;

    // specific native repository ref
    private NdNativeRepositoryVersionManager  sourceNativeVersionManager;
    private NdNativeRepositoryVersionManager  targetNativeVersionManager;

    /**
     * The attribute names read from each source item and written with its copy.
     */
    private static final String[] itemAttributeNames = new String[] {
                                                    "innovatorName",
                                                    "innovatorShortDesc",
                                                    "innovatorItemType",
                                                    "innovatorTemplateRef",
                                                    "innovatorItemDeletedFlag",
                                                    "innovatorItemCreationId"};
}
