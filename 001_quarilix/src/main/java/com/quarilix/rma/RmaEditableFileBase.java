package com.quarilix.rma;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.util.NdAssertionException;

public abstract class RmaEditableFileBase extends RmaFileBase implements NdRmaEditableFile {

    private boolean modified;
    
    protected RmaEditableFileBase(NdPromItem item, NdRmaProject project,
            NdRmaDirectory directory) {
        super(item, project, directory);
    } // end constructor RmaEditableFileBase(NdPromItem,NdRmaProject,NdRmaDirectory)
    
    public void setEntry(NdPromEntry entry) throws NdRMAException {
        // setEntry() goes through resetEntry(), so subclasses can reset the entry without passing
        // through their own setEntry() override.
        resetEntry(entry);
    }

    protected void resetEntry(NdPromEntry entry) throws NdRMAException {
        super.setEntry(entry);
        // A newly wrapped entry always starts unmodified.
        modified = false;
    }

    public final void setModified(boolean m) throws NdRMAException {
        NdRmaEditableFile editable_file = this;
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            //we don't need to set the filters if the modified state isn't
            //changing
            boolean changed = modified != m;
            if (!changed) {
                // Returning inside the try still runs the finally, so the lock is released on this
                // path too.
                return;
            } //end if the modified state isn't changing

            modified = m;
            //clear the version result set if versioning is on
            EntryVersioningInfo info = (EntryVersioningInfo) editable_file.getVersioningInfo();
            if (info != null)
            {
                info.clearVersionResultSet();
            } //end if versioning is on

            // Only a change to true registers the location with the inclusion filter. Clearing the
            // flag does not remove it.
            if (m) {
                //instances need special locations for the inclusion filter
                RmaFilterManagerImpl filters = 
                    ((EntryFilterManager) editable_file.getProject().getEntryFilterManager()).getInclusionFilter();
                NdLocation location;
                if (editable_file instanceof InstanceFileEntry) {
                    // Instance files give their location through getLocationNoCheck() instead of
                    // getLocation().
                    location = ((InstanceFileEntry) editable_file).getLocationNoCheck();
                } else {
                    location = editable_file.getLocation();
                } //end if this is an instance or an entry
                filters.addNewOrModifiedItem(location);
            } //end if the modified state is true.
        } finally {
            project.releaseLock();
        } //end try, finally
    } //end method setModified(boolean)


    public final boolean isModified() {
        return modified;
    } //end method isModified()

    public void save() throws NdRMAException {
        // Editable files reject save, save-as and rename unless a subclass overrides them.
        throw new NdAssertionException(NdStrings.getString("SaveNotSupported"));
    } //end method save()


    public NdRmaFile saveAs(NdRmaDirectory dir, 
                            String name) throws NdRMAException {
        throw new NdAssertionException(NdStrings.getString("SaveAsNotSupported"));
    } //end method saveAs


    public void rename(String name) throws NdRMAException {
        throw new NdAssertionException(NdStrings.getString("RenameNotSupported"));
    } //end method rename
    
    
    /**
     * Reloads the content and clears the modified flag. Not allowed
     * for transient query instances.
     */
    public void reloadContent() throws NdRMAException {
        assertNotTransientQuery("reloadContent()");
        super.reloadContent();
        // The flag is cleared only if the reload returns normally. If it throws, the file stays
        // marked modified.
        modified = false;
    } //end method reloadContent()


    /**
     * Asserts that the file represented by this entry is not a transient
     * query instance.
     * @param method_name   The name of the method asserting that this
     *                      file is not a transient query instance.
     * @throws NdAssertionException     if this file represents a 
     *                                  transient query instance.
     */
    protected final void assertNotTransientQuery(String method_name) 
            throws NdAssertionException {
        if (RmaEntryUtil.isTransientInstanceFile(this)) {
            throw new NdAssertionException(NdStrings
                .formatOne("MethodNotAllowedForTransientQueryInstance", 
                           method_name));
        } //end if this is a transient query instance
    } // end method assertNotTransientQuery(String)
} // end class RmaEditableFileBase
