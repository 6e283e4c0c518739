package com.quarilix.rma;

import com.quarilix.repository.base.NdWorkspaceEntry;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomItem;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.util.NdAssertionException;

import java.util.Date;

/**
 * This is the base class for file entries. It holds per-file state that setEntry() must reset:
 * version number, original tip entry, cached versioning info and sub-instance location data.
 */
public class RmaFileBase extends RmaEntryBase implements NdRmaFile {
    
    private String fileVersion;
    private NdRmaEntry originalTipEntry;
    private NdPromInstance promInstance;
    private NdRmaInstanceFile rootInstanceFile;
    private String subInstancePath;
    private String subInstanceSectionName;
    private String subInstanceIdePath;
    private EntryVersioningInfo cachedVersioningInfo;

    /**
     * Creates a new RmaFileBase object.
     *
     * @param item      the NdPromItem for this entry.
     * @param project   The project containing this entry.
     * @param directory The directory containing this entry.
     */
    public RmaFileBase(NdPromItem item, NdRmaProject project, NdRmaDirectory directory) {
        super(item, project, directory);
    } //end constructor RmaFileBase(NdPromItem, NdRmaProject, NdRmaDirectory)


    /**
     * @see com.quarilix.rma.NdRmaFile#isNew()
     */
    public boolean isNew() {
        // A file counts as new only while its entry has no workspace entry.
        return (getEntry().getWorkspaceEntry() == null);
    } //end method isNew()


    /**
     * @see com.quarilix.rma.NdRmaFile#getLastModifiedDate()
     */
    public Date getLastModifiedDate() throws NdRMAException {
        Date modified = null;
        NdPromEntry entry = getEntry();
        // Only ROM items carry a modification date. Any other entry returns null without locking.
        if (entry instanceof NdRomItem) {
            NdPromProject project = getPromProject();
            project.acquireLock();
            try {
                // Entries in a virtual workspace report no modification date.
                if (isWorkspaceVirtual()) {
                    modified = null;
                } else {
                    modified = ((NdRomItem) entry).getLastModified();
                }
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            } finally {
                project.releaseLock();
            }
        } //end if the entry is an item
        
        return modified;
    } //end method getLastModifiedDate()


    /**
     * Gets the item that this entry represents. <em>Not</em>
     * asserted in progress.
     *
     * @see com.quarilix.rma.RmaEntryBase#getEntry()
     */
    protected final NdPromItem getItem() {
        // The wrapped entry must be an NdPromItem, or this throws a ClassCastException.
        return (NdPromItem) getEntry();
    } //end method getItem()


    /**
     * In addition to the normal superclass behavior, this method also clears the cached versioning info,
     * the file version and the original tip entry of this object.
     *
     * @see com.quarilix.rma.RmaEntryBase#setEntry(com.quarilix.template.repository.NdPromEntry)
     */
    public void setEntry(NdPromEntry entry) throws NdRMAException {
        // The superclass swaps the entry first. Then the versioning info, file version and tip
        // entry of the old entry are cleared, so the new entry starts as a tip with no cached
        // info.
        super.setEntry(entry);
        clearCachedVersioningInfo();
        setFileVersion(null);
        setOriginalTipEntry(null);
    } //end method setEntry(entry)


    /**
     * Returns null: subclasses that have actual templates override this method.
     * <p/>
     * This method returns the template for template files, or <code>null</code> for non-template files.
     *
     * @return (Object) an reference to the template of this file if this file is a template file, or
     *         <code>null</code> otherwise
     */
    public Object getTemplateObject() {
        return null;
    }


    // override the inherited implementations from RmaEntryBase.

    /**
     * Gets the type for this file.
     *
     * @return the type for this file.
     * @see com.quarilix.rma.RmaEntryBase#getType()
     */
    public int getType() {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            // The repository must be an EmbeddedRmaRepositoryImpl. Its type resolver reads the item while
            // the project lock is held, and the same holds for the subtype, content type and
            // target below.
            return (((EmbeddedRmaRepositoryImpl) getProject().getRepository()).getSchemaSupport().getType(getItem()));
        } finally {
            project.releaseLock();
        } //end try/finally
    } //end method getType()


    /**
     * Gets the subtype for this file.
     *
     * @return the subtype for this file.
     * @see com.quarilix.rma.RmaEntryBase#getSubType()
     */
    public int getSubType() {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            return (((EmbeddedRmaRepositoryImpl) getProject().getRepository()).getSchemaSupport().getSubType(getItem()));
        } finally {
            project.releaseLock();
        } //end try/finally
    } //end method getSubType()


    /**
     * Gets the content type for this file.
     *
     * @return the content type for this file.
     * @see com.quarilix.rma.RmaEntryBase#getContentType()
     */
    public int getContentType() {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            return (((EmbeddedRmaRepositoryImpl) getProject().getRepository()).getSchemaSupport().getContentType(getItem()));
        } finally {
            project.releaseLock();
        } //end try/finally
    } //end method getContentType
    
    
    /**
     * Gets the target for this file.
     * @return the target for this file.
     * @see com.quarilix.rma.RmaEntryBase#getTarget()
     */
    public int getTarget() {
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            return (((EmbeddedRmaRepositoryImpl) getProject().getRepository()).getSchemaSupport().getTarget(getItem()));
        } finally {
            project.releaseLock();
        } //end try/finally
    } //end method getTarget


    // implement NdRmaFile

    public void clearCachedVersioningInfo() {
        cachedVersioningInfo = null;
    } //end method clearCachedVersioningInfo


    protected void setCachedVersioningInfo(EntryVersioningInfo info) {
        cachedVersioningInfo = info;
    } //end method setCachedVersioningInfo


    protected NdRmaEntryVersioningInfo getCachedVersioningInfo() {
        return cachedVersioningInfo;
    } //end method getCachedVersioningInfo


    /**
     * See NdRmaFile.getVersioningInfo(). Returns an EntryVersioningInfo for the file, or null if the
     * repository is not version controlled or this is a file version.
     */
    public NdRmaEntryVersioningInfo getVersioningInfo() {
        //return null if the repository is not under version control
        if (!getProject().getRepository().isVersionControlled()) {
            return null;
        } //end if the repository is not under version control

        //return null if the file version is not null, as we
        //don't support versioning info for individual file versions
        if (getFileVersion() != null) {
            return null;
        } //end if the file version is not null

        //if the versioning info isn't cached yet, cache it
        if (cachedVersioningInfo == null) {
            // The info is built on first use. It is dropped by setEntry(), refreshContent() and
            // clearCachedVersioningInfo().
            cachedVersioningInfo = new EntryVersioningInfo(this);
        } //end if the versioning info isn't cached

        //return the cached versioning info
        return cachedVersioningInfo;
    } //end method getVersioningInfo


    /***
     * @see com.quarilix.rma.NdRmaEntry#getVersioningOperations()
     */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        //return null if the repository is not under version control
        if (!getProject().getRepository().isVersionControlled()) {
            return null;
        } //end if the repository is not under version control

        // A new operations object is returned on every call. Only the versioning info is cached.
        return new RmaEntryVersioning(this);
    } //end method getVersioningOperations()


    /**
     * Returns <code>true</code> if this is a historical version of a file, and <code>false</code> otherwise.
     * This method returns <code>false</code> if the version number or the original tip entry is <code>null</code>.
     *
     * @return <code>true</code> if this is a historical version of a file, <code>false</code> otherwise.
     * @see com.quarilix.rma.NdRmaFile#isFileVersion()
     */
    public boolean isFileVersion() {
        // Both values must be set. setEntry() clears both, so a re-targeted file is never a file
        // version.
        return (getOriginalTipEntry() != null) && (getFileVersion() != null);
    } //end method isFileVersion()


    /**
     * Returns <code>true</code> if the workspace for this entry is marked
     * virtual, and <code>false</code> otherwise. Note that this returns false
     * if the workspace is not set. 
     * @return <code>true</code> if this entry is in a virtual workspace,
     * <code>false</code> otherwise.
     */
    public boolean isWorkspaceVirtual() {
        boolean virtual = false;
        
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            // A missing ROM entry or workspace entry counts as not virtual.
            NdRomEntry entry = getEntry().getRomEntry();
            if (entry != null) {
                NdWorkspaceEntry ws_entry = entry.getWorkspaceEntry();
                if (ws_entry != null) {
                    virtual = ws_entry.isVirtual();
                } //end if the entry has a workspace entry
            } //end if the entry is not null
        } finally {
            project.releaseLock();
        } //end try/finally
        return virtual;
    } //end method isWorkspaceVirtual()


    /**
     * Sets the file version number for this file.
     *
     * @param version the version number for this file. A value of <code>null</code> means "no version".
     */
    public final void setFileVersion(String version) {
        // Null means the tip, or no version at all. assertNotFileVersion() checks only this field.
        fileVersion = version;
    } //end method setFileVersion


    /**
     * Gets the file version number for this file.
     *
     * @return the version number for this file, or <code>null</code> if this is not a versioned file, or if this
     *         is the head version of a versioned file.
     */
    public final String getFileVersion() {
        return fileVersion;
    } //end method getFileVersion


    /**
     * See NdRmaFile.isLogicallyDeleted().
     */
    public boolean isLogicallyDeleted() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        boolean is_deleted = false;

        try {
            is_deleted = getItem().isLogicallyDeleted();
        } catch (NdRomException rom_e) {
            throw new NdRMAException(rom_e);
        } finally {
            project.releaseLock();
        } //end try/catch/finally

        return is_deleted;
    } //end method isLogicallyDeleted()


    /**
     * This method does the following in the following order:
     * <ol>
     * <li>Reverts the item.
     * <li>Refreshes the content of the file, even if reverting failed.
     * </ol>
     *
     * @see com.quarilix.rma.NdRmaFile#reloadContent()
     */
    public void reloadContent() throws NdRMAException {
        try {
            NdPromProject project = getPromProject();
            // Only the revert runs under the lock. The lock is released before refreshContent()
            // runs.
            project.acquireLock();
            try {
                NdPromItem item = getItem();
                item.revert();
            } finally {
                project.releaseLock();
            }
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            // This runs in the finally block, so caches are cleared even when the revert throws.
            // The revert's exception still propagates unless refreshContent() itself throws, in
            // which case that exception replaces it.
            refreshContent();
        } //end try/catch/finally
    } //end method reloadContent()


    /**
     * See NdRmaFile.refreshContent(). This currently only calls clearCachedVersioningInfo(). Subclasses with content
     * caches should override this method and clear their caches.
     */
    public void refreshContent() throws NdRMAException {
        clearCachedVersioningInfo();
    } //end method refreshContent


    /**
     * Asserts that this file is not a historical version, and throws
     * an exception if it is. Historical/versioned files have <code>getFileVersion()</code>
     * set to a non-null value.
     *
     * @param method_name the name of the method asserting that this file is not versioned
     * @throws NdAssertionException thrown if this file is a versioned file
     */
    protected final void assertNotFileVersion(String method_name) throws NdAssertionException {
        if (getFileVersion() != null) {
            // Unlike isFileVersion(), this ignores the original tip entry. Any non-null file
            // version is rejected.
            throw new NdAssertionException(NdStrings.formatOne("MethodNotAllowedNotTipVersion", method_name));
        } //end if this is a versioned file
    } //end method assertNotFileVersion(String)


    /**
     * @param promInstance the promInstance to set.
     */
    public final void setPromInstance(NdPromInstance promInstance) {
        this.promInstance = promInstance;
    }


    public final NdPromInstance getPromInstance() {
        return promInstance;
    }


    public final void setOriginalTipEntry(NdRmaEntry entry) {
        originalTipEntry = entry;
    }


    /**
     * @see com.quarilix.rma.NdRmaFile#getOriginalTipEntry()
     */
    public final NdRmaEntry getOriginalTipEntry() {
        return originalTipEntry;
    }


    public final void setRootInstanceFile(NdRmaInstanceFile rootInstanceFile) {
        this.rootInstanceFile = rootInstanceFile;
    }


    /**
     * @see com.quarilix.rma.NdRmaFile#getRootInstanceFile()
     */
    public final NdRmaInstanceFile getRootInstanceFile() {
        return rootInstanceFile;
    }


    public final void setSubInstancePath(String subInstancePath) {
        this.subInstancePath = subInstancePath;
    }


    /**
     * @see com.quarilix.rma.NdRmaFile#getSubInstancePath()
     */
    public final String getSubInstancePath() {
        return subInstancePath;
    }


    public final void setSubInstanceIdePath(String subInstanceIdePath) {
        this.subInstanceIdePath = subInstanceIdePath;
    }


    /**
     * @see com.quarilix.rma.NdRmaFile#getSubInstanceIdePath()
     */
    public final String getSubInstanceIdePath() {
        return subInstanceIdePath;
    }


    public final void setSubInstanceSectionName(String subInstanceSectionName) {
        this.subInstanceSectionName = subInstanceSectionName;
    }


    /**
     * @see com.quarilix.rma.NdRmaFile#getSubInstanceSectionName()
     */
    public final String getSubInstanceSectionName() {
        return this.subInstanceSectionName;
    }
} //end class RmaFileBase
