/*
 * Copies the whole content of one workspace into another, directory by directory, after checking
 * that the two versioning setups and authorization managers fit together. convertWorkspace stores
 * both workspaces and calls validateConverting, which also records native version managers in
 * fields. copyDirectoryContents then recurses through the tree, copying items with their non-empty
 * attributes and checking each one in when the target is versioned. Afterwards, for a versioned
 * target whose manager is not the CVS one and lacks feature 1, checked-out entries at the target
 * location are released.
 */
package com.quarilix.repository.tools;

import com.quarilix.repository.base.NdRepository;
import com.quarilix.repository.base.NdRepositoryDirectory;
import com.quarilix.repository.base.NdRepositoryEntry;
import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryException;
import com.quarilix.repository.base.NdRepositoryItem;
import com.quarilix.repository.base.NdRepositoryItemContent;
import com.quarilix.repository.base.NdRepositorySupport;
import com.quarilix.repository.base.NdWorkspace;
import com.quarilix.repository.base.NdWorkspaceDirectory;
import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.repository.base.NdWorkspaceItem;
import com.quarilix.repository.base.NdWorkspaceVersionManager;
import com.quarilix.repository.base.internal.NdWorkspaceVersionManagerProxy;
import com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager;
import com.quarilix.util.NdBaseObject;

import java.util.Vector;

public class NdRepositoryConverterUtil {

    /**
     * False from the constructor; while it is false, copied items are checked in on a versioned
     * target and the __Attic pass is skipped.
     */
    private boolean atticMode;

    private boolean checkInDisabled;

    /**
     * Looked up by name so this class still loads without the CVS implementation on the classpath;
     * it is null then, and isCvsVersionManager returns false.
     */
    private static Class cvsWorkspaceVersionManagerClass;
    
    /**
     * Set by validateConverting when the unwrapped manager is native; both this field and
     * targetVersionManager must be non-null for the __Attic copy.
     */
    private NdNativeRepositoryVersionManager sourceVersionManager = null;

    private NdNativeRepositoryVersionManager targetVersionManager = null;

    static {
        try {
            cvsWorkspaceVersionManagerClass = Class.forName(
                "com.quarilix.repository.file.NdFileCVSWorkspaceVersionManager");
        } catch (ClassNotFoundException ex) {
            cvsWorkspaceVersionManagerClass = null;
        }
    }

    private NdWorkspace sourceWorkspace, targetWorkspace;

    public NdRepositoryConverterUtil() {
        atticMode = false;
        checkInDisabled = false;
    }

    protected void convertRepository(NdRepository sourceRepository, NdRepository targetRepository) throws
        NdRepositoryException {
        // Both repositories must be workspaces, or the casts fail.
        convertWorkspace((NdWorkspace) sourceRepository, (NdWorkspace) targetRepository);
    }

    protected void convertWorkspace(NdWorkspace source, NdWorkspace target) throws
        NdRepositoryException {
        sourceWorkspace = source;
        targetWorkspace = target;

        // Validation runs before any copying, so a rejected pair leaves the target unchanged.
        validateConverting(sourceWorkspace, targetWorkspace);

        copyDirectoryContents(sourceWorkspace, targetWorkspace);

        if (target.isVersioned()) {
            NdWorkspaceVersionManager workspaceVersionManager =
                target.getWorkspaceVersionManager();
            // Release happens only for a non-CVS manager that does not support feature 1. It
            // receives the target location, true, a null user and the target config's versioning
            // connection.
            if ((cvsWorkspaceVersionManagerClass == null) ||
                    (!cvsWorkspaceVersionManagerClass.isAssignableFrom(workspaceVersionManager.getClass()))) {
                if (!workspaceVersionManager.isFeatureSupported(1)) {
                    target.getRepositoryVersionSystemAdmin().releaseCheckedOutEntries(
                        NdRepositorySupport.getLocation(target), true, null,
                        target.getRepositoryConfig().getRepositoryVersionManagerConfig().
                        getVersioningRepositoryConnection());
                }
            }
        }
    }

    /**
     * Recursively copies the entries of source into target under the same names.
     */
    private void copyDirectoryContents(NdWorkspaceDirectory source, NdWorkspaceDirectory target)
        throws NdRepositoryException {
        String name;

        NdWorkspaceDirectory workspaceDirectory;
        NdWorkspaceItem workspaceItem;

        boolean versioningMode;

        // Read once per directory level, from the workspace that contains target.
        versioningMode =
                NdRepositorySupport.getWorkspace(target).isVersioned();

        NdWorkspaceEntry[] repositoryEntries = (NdWorkspaceEntry[]) source.getRepositoryEntries();
        for (int i = 0; i < repositoryEntries.length; i++) {
            NdRepositoryEntry entry = repositoryEntries[i];
            name = entry.getName();
            if (entry instanceof NdRepositoryDirectory) {
                // Directories named CVS are skipped together with everything inside them.
                if (!name.equals("CVS")) {
                    // Only one attribute is requested, so index 0 holds it; a null value adds the
                    // directory without attributes.
                    NdRepositoryEntryAttribute[] attbs =
                        NdRepositorySupport.getRepositoryEntryAttributes(
                            entry, new String[] {"innovatorShortDesc"});
                    workspaceDirectory =
                        (NdWorkspaceDirectory)target.createRepositoryDirectory(name);
                    if (attbs[0].getAttbValue() == null) {
                        target.addRepositoryDirectory(workspaceDirectory, null);
                    } else {
                        target.addRepositoryDirectory(workspaceDirectory, attbs);
                    }
                    // Copying the subfolder
                    copyDirectoryContents((NdWorkspaceDirectory) entry, workspaceDirectory);
                }
            } else {
                if (name.startsWith(".") || name.equals("com_quarilix_repository_config.cfg")) {
                    // Ignore files that start with a period and the file
                    // com_quarilix_repository_config.cfg.
                    continue;
                }
                // Get source item.
                workspaceItem = (NdWorkspaceItem)entry;
                // Null when the item has no attribute with a value.
                NdRepositoryEntryAttribute[] entryAttributes =
                    getNonEmptyAttributes(source, workspaceItem);
                NdRepositoryItemContent itemContent = workspaceItem.getContent();
                // A new content object is built from the source data, so the target item gets its
                // own content object.
                itemContent = new NdRepositoryItemContent(itemContent.getData());
                workspaceItem = (NdWorkspaceItem)target.createRepositoryItem(name);
                target.addRepositoryItem(workspaceItem, itemContent, entryAttributes);

                // Each copied item is checked in right after it is added, with the CheckInComment
                // string from NdStrings.
                if (versioningMode && !atticMode) {
                    workspaceItem.checkIn(NdStrings.getString("CheckInComment"));
                }
            }
        }
        // Runs after the regular entries at every directory level, nested ones included, and only
        // when atticMode is on and both native managers were recorded.
        if (atticMode && sourceVersionManager != null && targetVersionManager != null) {
            // Get attic ( Deleted items ) folder
            NdWorkspaceDirectory sourceAtticFolder = (NdWorkspaceDirectory)
                    source.lookupRepositoryEntry("__Attic");

            // A source without __Attic gets no __Attic directory in the target.
            if (sourceAtticFolder != null) {

                //Create Attic(deleted items) directory in target.
                NdWorkspaceDirectory targetAtticDirectory = (NdWorkspaceDirectory) target.
                        createRepositoryDirectory("__Attic");
                target.addRepositoryDirectory(targetAtticDirectory, null);

                //Copy the contents of source attic to the target attic.
                copyDirectoryContents(sourceAtticFolder, targetAtticDirectory);

            }
        }
    }

    public void validateConverting(NdRepository sourceRepository, NdRepository targetRepository) throws
        NdRepositoryException {
        // Casts both repositories to workspaces and delegates.
        validateConverting((NdWorkspace) sourceRepository, (NdWorkspace) targetRepository);
    }

    /**
     * Allowed pairs are non-versioning to non-versioning, native (BVS) versioning to native
     * versioning, and CVS to non-versioning; both workspaces must use the same kind of
     * authorization manager. A native version manager on either side is remembered for copying the
     * deleted items folders.
     */
    public void validateConverting(NdWorkspace source, NdWorkspace target) throws
        NdRepositoryException {
        NdWorkspaceVersionManager sourceManager = getVersionManager(source);
        NdWorkspaceVersionManager targetManager = getVersionManager(target);
        if (sourceManager == null && targetManager != null)
            throw new NdRepositoryException("Converting repository failed. Could not converting a non-versioning repository to a versioning repository");
        // Worked cases: native to native passes, native to none fails, native to CVS fails, CVS to
        // none passes, CVS to any versioned target fails, and none to any versioned target fails.
        if (sourceManager != null) {
            if (!isCvsVersionManager(sourceManager)) {
                if (targetManager == null)
                    throw new NdRepositoryException("Converting repository failed. Could not converting a BVS versioning repository to a non-versioning repository");
                if (isCvsVersionManager(targetManager))
                    throw new NdRepositoryException("Converting repository failed. Could not converting a BVS versioning repository to a CVS versioning repository");
            }
            else if (targetManager != null)
                throw new NdRepositoryException("Converting repository failed. Could not converting a CVS versioning repository");
        }
        // Recorded only here; a manager that is not native leaves the field as it was.
        if (sourceManager instanceof NdNativeRepositoryVersionManager)
            sourceVersionManager = (NdNativeRepositoryVersionManager) sourceManager;
        if (targetManager instanceof NdNativeRepositoryVersionManager)
            targetVersionManager = (NdNativeRepositoryVersionManager) targetManager;

        Object sourceAuthorization = source.getRepositoryAuthorizationManager();
        Object targetAuthorization = target.getRepositoryAuthorizationManager();
        // Managers are compared by class name, with null standing for no manager, so two different
        // instances of one class pass.
        if (!NdBaseObject.areEqual(sourceAuthorization == null ? null : sourceAuthorization.getClass().getName(),
                targetAuthorization == null ? null : targetAuthorization.getClass().getName()))
            throw new NdRepositoryException("Converting repository failed. The source repository has a conflict authorization manager configuration with the target repository");
    }

    /**
     * The manager behind the workspace's version manager proxy, or null for a workspace without
     * versioning.
     */
    private static NdWorkspaceVersionManager getVersionManager(NdWorkspace workspace) {
        NdWorkspaceVersionManager manager = workspace.getWorkspaceVersionManager();
        // Only one level of proxy is unwrapped.
        if (manager instanceof NdWorkspaceVersionManagerProxy)
            manager = ((NdWorkspaceVersionManagerProxy) manager).getDelegate();
        return manager;
    }

    private static boolean isCvsVersionManager(NdWorkspaceVersionManager manager) {
        // False whenever the CVS class could not be loaded.
        return cvsWorkspaceVersionManagerClass != null && cvsWorkspaceVersionManagerClass.isInstance(manager);
    }

    /**
     * Keeps the original order, so values x, null, y give the first and third attributes. Returns
     * null rather than an empty array when the folder returns no attributes or every value is
     * null.
     */
    private NdRepositoryEntryAttribute[] getNonEmptyAttributes(NdRepositoryDirectory folder, NdRepositoryItem entry) throws
        NdRepositoryException {

        NdRepositoryEntryAttribute[] repositoryEntryAttributes;
        NdRepositoryEntryAttribute[] nonEmptyRepositoryEntryAttributes = null;
        Vector vect = new Vector();

        repositoryEntryAttributes = folder.getRepositoryEntryAttributes(entry);
        if (repositoryEntryAttributes != null && repositoryEntryAttributes.length > 0) {
            for (int i = 0; i < repositoryEntryAttributes.length; i++) {
                if (repositoryEntryAttributes[i].getAttbValue() != null) {
                    vect.addElement(repositoryEntryAttributes[i]);
                }
            }
            if (vect.size() > 0) {
                nonEmptyRepositoryEntryAttributes = new NdRepositoryEntryAttribute[vect.size()];
                vect.copyInto(nonEmptyRepositoryEntryAttributes);
            }
        }
        return nonEmptyRepositoryEntryAttributes;
    }
}
