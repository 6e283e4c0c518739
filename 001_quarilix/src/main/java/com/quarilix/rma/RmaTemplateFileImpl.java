package com.quarilix.rma;

import com.quarilix.template.repository.NdPromEntry;
import com.quarilix.template.repository.NdPromItem;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomSchemaManager;
import com.quarilix.template.repository.objects.NdPromTemplate;

/**
 * This is the implementation of the NdRmaTemplateFile interface. 
 * An NdRmaTemplateFile is a wrapper around NdPromItems which represent
 * templates.
 */
public class RmaTemplateFileImpl extends RmaFileBase implements NdRmaTemplateFile  {
    
    //the template object associated with this file   
    private NdRmaTemplate template;
    
    
    /**
     * Creates a new RmaTemplateFileImpl object.
     * @param item -- the NdPromItem for this entry.
     * @param project
     * @param directory
     */
    public RmaTemplateFileImpl(NdPromItem item, NdRmaProject project,NdRmaDirectory directory) {
        super(item, project, directory);
    } //end constructor RmaTemplateFileImpl(NdPromItem, NdRmaProject, NdRmaDirectory)


    /**
     * This method overrides setEntry and clears the cached template after 
     * calling the same method in the superclass.
     * @throws NdRMAException   If the entry could not be updated for 
     *                          some reason.
     */
    public void setEntry(NdPromEntry entry) throws NdRMAException {
        super.setEntry(entry);
        // The cached template was built from the old entry. Clearing it makes the next
        // getTemplate() rebuild it from the new one.
        template = null;
    } //end method setEntry(entry)
    
    public String getDisplayName() throws NdRMAException {
        String retval = null;
        NdPromProject project = getPromProject();
        project.acquireLock();
        try {
            // Both kinds returned by getTemplate() are TemplateFileEntry instances, since
            // RmaQueryTemplate extends it, so this cast holds for either.
            NdPromTemplate prom_template = ((TemplateFileEntry) getTemplate()).getPromTemplate();
            retval = prom_template.getDisplayLabel();
            if (retval == null) {
                retval = prom_template.getStorageName();
            } //end if the display label is null
        } finally {
            project.releaseLock();
        }
        return retval;
    } //end method getDisplayName
    

    /**
     * Decides whether the template of this file is wrapped as a query template.
     *  
     * @return true if this file holds a query template
     */
    private boolean isTemplateFile() {
        return RmaEntryUtil.isTemplateFileType54(this);
    } //end method isTemplateFile()


    /**
     * Gets the template contained by this template file entry. 
     * It is an NdRmaQueryTemplate if the file holds a query template;
     * otherwise it is an NdRmaTemplate. The template is cached.
     * @return The template contained in this entry.
     */
    public NdRmaTemplate getTemplate() {
        // The template is created on first use and reused until setEntry() clears it. The query
        // template or plain template choice is made once per entry.
        if (template == null) {
            if (isTemplateFile()) {
                template = new RmaQueryTemplate(this);
            } else {
                template = new TemplateFileEntry(this);
            } //end if this is a query template
        } //end if the template hasn't been created yet

        return template;
    } //end method getTemplate()


    /** 
     * Save this template as a template of the same type.
     */
    public NdRmaFile saveAs(NdRmaDirectory directory,
                            String newDisplayName) throws NdRMAException{
        // Historical file versions cannot be saved under a new name. This check runs before any
        // name validation or repository work.
        assertNotFileVersion("saveAs()");
        RepositoryDirectory dir = (RepositoryDirectory) directory;
        // The new name is validated before the project is locked, so a bad name fails without
        // touching the template.
        dir.validateNewEntryName(newDisplayName);
        try{
            NdPromProject project = getPromProject();
            project.acquireLock();
            NdPromItem item;
            try {
                NdPromTemplate prom_template = ((TemplateFileEntry) getTemplate()).getPromTemplate();
                // The copy is renamed, not the original, so this file's template keeps its display
                // name.
                NdPromTemplate template_copy = (NdPromTemplate) prom_template.clone();
                template_copy.setDisplayName(newDisplayName);
                NdRomSchemaManager schemamgr = 
                        project.getRomConnectionContext().getSchemaManager();
                int type = prom_template.getType();
                int subtype = prom_template.getSubType();
                // The new item is built by the schema element for the same type, subtype and
                // entity target as the source template.
                int target = schemamgr.lookupEntityConfig(type, subtype).getTarget();
                item = schemamgr.lookupSchemaElement(type, subtype, 2, 
                        target).getItemFactory().newItem(template_copy, project);
            } finally {
                // The lock is released before saveItem(), so the directory saves the new item
                // outside the project lock.
                project.releaseLock();
            }
            // An NdRomException from the lookup, the copy or the save is rethrown as an
            // NdRMAException.
            return (NdRmaFile) dir.saveItem(item);
        }catch(NdRomException ex){
            throw new NdRMAException(ex);
        }
    } //end method saveAs(NdRmaDirectory, String)
    
    
    public Object getTemplateObject() {
        return getTemplate();
    }


} //end class RmaTemplateFileImpl
