/*
 * Version event for a refresh of one or more entries at a revision. A lone entry is wrapped in a
 * one-element array, so callers of getEntries always get an array.
 */
package com.quarilix.repository.base;

public class NdRepositoryRefreshVersionEvent extends NdRepositoryVersionEvent {
        
    public NdRepositoryRefreshVersionEvent(NdRepository repository, NdRepositoryDirectory directory, NdRepositoryEntry repositoryEntry, String revision, int eventOrder) {
        super(repository, directory, eventOrder);
        // A revision is only replaced when it is non-null; null keeps the default text.
        if (revision != null)
            this.revisionId = revision;
        this.entries = new NdRepositoryEntry[1];
        this.entries[0] = repositoryEntry;
    }
    
    public NdRepositoryRefreshVersionEvent(NdRepository repository, NdRepositoryDirectory directory, NdRepositoryEntry[] repositoryEntries, String revision, int eventOrder) {
        super(repository, directory, eventOrder);
        if (revision != null)
            this.revisionId = revision;
        // The supplied array is kept as the same object, not copied.
        this.entries = repositoryEntries;
    }
    
    public String getRevisionId() {
        return revisionId;
    }
    
    public NdRepositoryEntry[] getEntries() {
        return entries;
    }
    
    /**
     * The default used when a constructor receives a null revision.
     */
    private String revisionId = "current revision";
    private NdRepositoryEntry[] entries;
}
