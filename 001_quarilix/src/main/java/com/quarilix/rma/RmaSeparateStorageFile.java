package com.quarilix.rma;

import com.quarilix.template.engine.NdStructuredInstance;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromInstance;
import com.quarilix.template.repository.util.NdPromInstanceUtil;

/**
 * This class represents an instance file whose sub-instance may be stored
 * separately. When it is, saving, reloading and the display name go through
 * the sub-instance of the root instance.
 */
public class RmaSeparateStorageFile extends InstanceFileEntry {

    //set to true when we have discovered that the sub-instance for this
    //entry is stored separately.
    private boolean storedSeparately = false;

    public RmaSeparateStorageFile(NdPromItem item,
            NdRmaProject project, NdRmaDirectory directory) {
        super(item, project, directory);
        // This is called for its side effect. It caches the stored-separately flag as soon as the
        // item is known.
        isStoredSeparately();
    } //end constructor RmaSeparateStorageFile(NdPromItem, NdRmaProject, NdRmaDirectory)

    /**
     * @see com.quarilix.rma.RmaFileBase#setEntry(com.quarilix.template.repository.NdPromEntry)
     */
    public void setEntry(NdPromEntry entry) throws NdRMAException {
        // A separately stored entry resets the entry directly and releases its instance. Otherwise
        // the inherited setEntry() handles the instance lookup again.
        if (isStoredSeparately()) {
            resetEntry(entry);
            releaseInstance();
        } else {
            super.setEntry(entry);
        } //end if the subinstance is stored separately can reset the entry,
          //otherwise it needs to re-lookup the instance
    } //end method setEntry(NdPromEntry)

    /**
     * Returns the instance associated with this entry.
     * 
     * @return the instance associated with this entry
     */
    public final NdPromInstance getSubInstance() throws NdRMAException {
        return ((RmaInstanceImpl) getInstance()).getPromInstance();
    } //end method getSubInstance()

    /**
     * See NdRmaFile.getInstance().
     * @return the NdRmaInstance associated with this
     */
    public NdRmaInstance getInstance() {
        // A separately stored entry gets a freshly created instance on every call.
        return
            (isStoredSeparately() ?
                    createInstance(this) : super.getInstance());
    } // end method getInstance

    public boolean isStoredSeparately() {
        // Only true is cached. A false result is checked again on each call, so an entry found
        // separate later is still detected.
        if (!storedSeparately) {
            try {
                // An NdRomException during the check is ignored and leaves the flag false for this
                // call.
                storedSeparately = isWorkspaceVirtual()
                        || NdPromInstanceUtil.isEntryExternalSubInstance(getItem());
            } catch (NdRomException e) {
            } // end try/catch
        } // end if it is not known whether the subinstance is stored separately
        return storedSeparately;
    } // end method isStoredSeparately()

    /**
     * @return boolean returns opposite of whether this entry is stored
     *         separately.
     */
    public boolean isNew() {
        // Being stored separately is taken to mean the entry already exists, so a new entry is one
        // not yet stored separately.
        return (!isStoredSeparately());
    } //end method isNew()

    /**
     * Saves the sub-instance of this entry if it is stored separately,
     * refreshes the root instance file unless it is a file version and
     * clears the modified flag.
     * 
     * @see com.quarilix.rma.NdRmaFile#save()
     */
    public void save() throws NdRMAException {
        assertNotFileVersion("save()");

        // This saves the subentry of this instance
        if (isStoredSeparately()) {
            NdPromProject project = getPromProject();
            project.acquireLock();
            try {
                NdStructuredInstance part_instance = (NdStructuredInstance) 
                    getSubInstance().safeLookup(getSubInstancePath());
                NdPromInstanceUtil.saveSubInstance(part_instance);

                //refresh the root instance since we saved a subinstance
                InstanceFileEntry root = (InstanceFileEntry) getRootInstanceFile();
                // Only the tip of the root instance file is refreshed. A historical version is
                // left as it is.
                if (!root.isFileVersion()) {
                    root.refreshContent();
                } //end if the root is not a "file version", just the tip, 
                  //and can be refreshed
                setModified(false);
            } catch (NdRomException e) { 
                throw new NdRMAException(e);
            } finally {
                project.releaseLock();
            } //end try/catch/finally
        } else {
            super.save();
        } // end if the instance is direct, i.e. root content.
    } //end method save()
    
    
    /**
     * For separately stored entries, reloads the root instance file,
     * refreshes the content and clears the modified flag.
     */
    public void reloadContent() throws NdRMAException {
        if (isStoredSeparately()) {
            // The root instance file is reloaded first, because this file's content comes from it.
            // Then local caches and the modified flag are cleared.
            getRootInstanceFile().reloadContent();
            refreshContent();
            setModified(false);
        } else {
            super.reloadContent();
        } // end if the instance is stored separately
    } // end method reloadContent()


    public NdRmaFile saveAs(NdRmaDirectory dir, String name) 
            throws NdRMAException {
        // Unlike the editable base class, this throws an NdRMAException rather than an assertion.
        throw new NdRMAException(NdStrings.getString("SaveAsNotSupported"));
    } //end method saveAs(NdRmaDirectory, String)


    /**
     * Derives a display name for the subinstance from the root instance.
     */
    public String getDisplayName() throws NdRMAException {
        String name;
        if (isStoredSeparately()) {
            NdPromProject repository = getPromProject();
            repository.acquireLock();
            try {
                name = (resolveSubInstance()).safeLookup
                    (getSubInstancePath()).getDisplayName();
            } finally {
                repository.releaseLock();
            } // end try/finally
        } else {
            name = super.getDisplayName();
        } // end if the instance is not in its own schema component
        return name;
    } //end method getDisplayName()


    /**
     * Gets the explicitly set instance, or the instance of this entry
     * if none is set.
     * @return getPromInstance() or getSubInstance(), depending on
     *         which one is set.
     * @throws NdRMAException upon repository error.
     */
    private NdPromInstance resolveSubInstance() throws NdRMAException {
        // An explicitly set instance takes precedence over the one looked up for this entry.
        NdPromInstance sub_instance = getPromInstance();
        if (sub_instance == null) {
            sub_instance = getSubInstance();
        } // end if no instance is set explicitly
        return sub_instance;
    } // end method resolveSubInstance()


    public void rename(String new_name) throws NdRMAException {
        throw new NdRMAException(NdStrings.getString("RenameNotSupported"));
    } //end method rename(String)


    /**
     * See NdRmaEntry.getVersioningOperations().
     */
    public NdRmaEntryVersioningOperations getVersioningOperations() {
        //return null if the repository is not under version control
        if (!getProject().getRepository().isVersionControlled()) {
            return null;
        } //end if the repository is not under version control
        
        // Separately stored entries use their own versioning operations instead of the file-level
        // ones.
        return new StoredSeparatelyEntry(this);
    } // end method getVersioningOperations()

} // end class RmaSeparateStorageFile
