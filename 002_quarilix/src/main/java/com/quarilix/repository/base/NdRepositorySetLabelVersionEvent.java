/*
 * Version event that holds a single entry, a label and a revision, all fixed at construction and
 * exposed only through getters.
 */
package com.quarilix.repository.base;

public class NdRepositorySetLabelVersionEvent extends NdRepositoryVersionEvent {
    
    public NdRepositorySetLabelVersionEvent(NdRepository repository, NdRepositoryDirectory directory, NdRepositoryEntry entry, String label, String revision, int eventOrder) {
        super(repository, directory, eventOrder);
        this.label = label;
        // A null revision leaves the default text in place, while the label is stored as given
        // even when null.
        if (revision != null)
            this.revisionId = revision;
        this.entry = entry;
    }
    
    public String getLabel() {
        return label;
    }
    
    public String getRevisionId() {
        return revisionId;
    }
    
    public NdRepositoryEntry getEntry() {
        return entry;
    }
    
    private String label;
    private String revisionId = "current revision";
    private NdRepositoryEntry entry;
}
