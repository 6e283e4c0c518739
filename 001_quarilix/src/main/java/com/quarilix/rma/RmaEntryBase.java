package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.repository.naming.NdLocationFactory;
import com.quarilix.template.repository.NdPromDirectory;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomEntry;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomExplicitEntrySet;
import com.quarilix.template.repository.security.NdRomAuthorizationRequestFactory;
import com.quarilix.template.repository.util.RepositoryEntryUtil;

/**
 * This is the base implementation class for all RMA entries.
 */
public class RmaEntryBase implements NdRmaEntry {

    //the project that this entry comes from
    private final NdRmaProject project;

    //the directory that this entry is in 
    private final NdRmaDirectory directory;

    //the actual NdPromEntry wrapped by this class
    private NdPromEntry entry;


    /**
     * Creates a new RmaEntryBase object.
     *
     * @param entry -- the NdPromEntry for this entry
     */
    public RmaEntryBase(NdPromEntry entry) {
        // Project and directory stay null here. Every method that goes through getPromProject()
        // needs a project, so an entry built this way supports only the plain accessors.
        this(entry, null, null);
    } //end constructor RmaEntryBase(NdPromEntry)


    /**
     * Creates a new RmaEntryBase object.
     *
     * @param entry     -- the NdPromEntry for this entry
     * @param project   -- the project that this entry belongs to
     * @param directory -- the directory that this entry belongs to
     */
    public RmaEntryBase(NdPromEntry entry, NdRmaProject project, NdRmaDirectory directory) {
        this.entry = entry;
        this.project = project;
        this.directory = directory;
    } //end constructor RmaEntryBase(NdPromEntry, NdRmaProject, NdRmaDirectory)


    /**
     * Sets the entry that this RMA object wraps.
     *
     * @param entry the entry to set
     * @throws NdRMAException if the entry could not be updated for some reason
     */
    public void setEntry(NdPromEntry entry) throws NdRMAException {
        // The base class only swaps the wrapped entry. Subclasses override this to drop state
        // derived from the old entry, and they call this first.
        this.entry = entry;
    } //end method setEntry(NdPromEntry)


    /**
     * Gets the entry that this RMA object wraps. Does not assert in progress.
     *
     * @return the entry wrapped by this RMA object
     */
    protected final NdPromEntry getEntry() {
        return entry;
    } //end method getEntry()


    /**
     * Gets the project that this entry belongs to.
     *
     * @return the NdPromProject interface for this entry's project
     */
    public final NdPromProject getPromProject() {
        // The project must be an EmbeddedRmaProjectImpl whose entry is an NdPromProject. Any other
        // project type fails with a ClassCastException.
        return (NdPromProject) ((EmbeddedRmaProjectImpl)getProject()).getEntry();
    } //end method getPromProject()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getDisplayName()
     */
    public String getDisplayName() throws NdRMAException {
        String name = null;
        NdPromEntry entry = getEntry();
        NdPromProject project = getPromProject();
        // The lock is taken before the try, so the finally releases only a lock this call actually
        // holds.
        project.acquireLock();
        try {
            name = entry.getDisplayName();
            // An entry without a display name falls back to its storage name, so the result is
            // null only if both are null.
            if (name == null) {
                name = entry.getStorageName();
            } //end if the display name is null
        } catch (NdRomException e) {
            throw new NdRMAException(e);
        } finally {
            project.releaseLock();
        } //end try/catch/finally
        
        return name;
    } //end method getDisplayName()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getDisplayPath()
     */
    public String[] getDisplayPath() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        String displayName;
        try {
            NdRomConnectionContext rcc = project.getRomConnectionContext();
            try {
                // The entry's location string is resolved to a display path through the project's
                // connection context while the project lock is held.
                displayName = RepositoryEntryUtil.resolveDisplayPath(rcc, getEntry().getLocation().toString(), 
                                                                     project);
            } catch (NdRomException e) {
                throw new NdRMAException(e);
            } //end try/catch

            // The resolved display path is split into its components, one string per path level.
            return NdLocationFactory.createLocation(displayName).getComponents();
        } finally {
            project.releaseLock();
        } //end try/finally
    } //end method getDisplayPath()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getLocation()
     */
    public NdLocation getLocation() {
        return entry.getLocation();
    } //end method getLocation()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getType()
     */
    public int getType() {
        // -1 means the base entry has no resolved type. File entries override this and ask the
        // repository's type resolver.
        return -1;
    } //end method getType()
    
    
    /**
     * @see com.quarilix.rma.NdRmaEntry#getSubType()
     */
    public int getSubType() {
        return 0;
    } //end method getSubType()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getContentType()
     */
    public int getContentType() {
        return 0;
    } //end method getContentType
    
    
    /**
     * @see com.quarilix.rma.NdRmaEntry#getTarget()
     */
    public int getTarget() {
        return 0;
    } //end method getTarget


    /**
     * @see com.quarilix.rma.NdRmaEntry#getParentDirectory()
     */
    public NdRmaDirectory getParentDirectory() {
        return directory;
    } //end method getParentDirectory()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getProject()
     */
    public NdRmaProject getProject() {
        return project;
    } //end method getProject()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getVersioningInfo()
     */
    public NdRmaEntryVersioningInfo getVersioningInfo() {
        // The base entry has no versioning info. File entries override this and return info only
        // when the repository is version controlled.
        return null;
    } //end method getVersioningInfo()


    /**
     * @see com.quarilix.rma.NdRmaEntry#getVersioningOperations()
     */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        return null;
    } //end method getVersioningOperations()


    /**
     * Returns true if both the ROM and the PROM content read requests are authorized.
     */
    public boolean isContentReadable() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        boolean content_readable = false;
        try {
            // The wrapped entry must be an NdPromItem. A directory entry fails here with a
            // ClassCastException, which is not wrapped.
            NdPromItem item = (NdPromItem) getEntry();
            boolean rom_ok = item.isOperationAuthorized(NdRomAuthorizationRequestFactory.newRomItemContentReadRequest(item));
            boolean prom_ok = item.isOperationAuthorized(NdRomAuthorizationRequestFactory.newPromItemContentReadRequest(item));
            // Both requests are always evaluated. Content counts as readable only if both the ROM
            // and the PROM request are granted.
            content_readable = rom_ok && prom_ok;
        } catch (NdRomException rom_e) {
            throw new NdRMAException(rom_e);
        } finally {
            project.releaseLock();
        }
        return content_readable;
    } //end method isContentReadable()


    /**
     * Returns true if both the ROM and the PROM content write requests are authorized.
     */
    public boolean isContentWritable() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        boolean content_writable = false;
        try {
            NdPromEntry entry = getEntry();
            NdPromItem item = (NdPromItem) entry;
            // The ROM write request is built with the item's current content, so the content is
            // read under the same lock as the check.
            boolean rom_ok = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.
                        newRomItemContentWriteRequest(item, item.getContent()));
            boolean prom_ok = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.
                        newPromItemContentWriteRequest(item));
            content_writable = rom_ok && prom_ok;
        } catch (NdRomException rom_e) {
            throw new NdRMAException(rom_e);
        } finally {
            project.releaseLock();
        }
        return content_writable;
    } //end method isContentWritable()


    /**
     * Returns true if versioning this entry in its parent directory is authorized.
     */
    public boolean isVersioningPermitted() throws NdRMAException {
        NdPromProject project = getPromProject();
        project.acquireLock();
        NdRomEntry rom_entry;
        boolean permitted = false;
        try {
            NdPromEntry entry = getEntry();
            rom_entry = entry.getRomEntry();
            // The parent directory must be an NdPromDirectory. The request names only this entry's
            // ROM entry as the set to version.
            NdPromDirectory pdir = (NdPromDirectory) entry.getParentDirectory();
            permitted = entry.isOperationAuthorized(NdRomAuthorizationRequestFactory.
                        newPromDirectoryVersioningRequest(pdir,
                                                          new NdRomExplicitEntrySet(pdir, false,
                                                                                    new NdRomEntry[]{rom_entry})));
        } catch (NdRomException rom_e) {
            throw new NdRMAException(rom_e);
        } finally {
            project.releaseLock();
        } //end try/catch/finally
        return permitted;
    } //end method isVersioningPermitted()
} //end class RmaEntryBase
