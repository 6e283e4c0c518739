/*
 * Version event that names one or more entries and a revision. The single-entry constructor wraps
 * its entry in a one-element array, so getEntries has the same shape whichever constructor was
 * used.
 */
package com.quarilix.repository.base;

public class NdRepositoryLockVersionEvent extends NdRepositoryVersionEvent {
    
    public NdRepositoryLockVersionEvent(NdRepository repository, NdRepositoryDirectory directory, NdRepositoryEntry repositoryEntry, String revision, int eventOrder) {
        super(repository, directory, eventOrder);
        // A null revision keeps the field's default text rather than overwriting it with null.
        if (revision != null)
            this.revisionId = revision;
        this.entries = new NdRepositoryEntry[1];
        this.entries[0] = repositoryEntry;
    }

    public NdRepositoryLockVersionEvent(NdRepository repository, NdRepositoryDirectory directory, NdRepositoryEntry[] repositoryEntries, String revision, int eventOrder) {
        super(repository, directory, eventOrder);
        if (revision != null)
            this.revisionId = revision;
        // The caller's array is stored by reference, so later changes to it show through
        // getEntries.
        this.entries = repositoryEntries;
    }

    public String getRevisionId() {
        return revisionId;
    }

    public NdRepositoryEntry[] getEntries() {
        return entries;
    }

    private String revisionId = "current revision";
    private NdRepositoryEntry[] entries;
    
}
