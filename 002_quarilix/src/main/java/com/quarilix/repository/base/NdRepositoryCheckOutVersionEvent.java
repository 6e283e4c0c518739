/*
 * Version event for checking entries out, holding only the affected entries beyond what
 * NdRepositoryVersionEvent keeps; unlike the check-in event it has no message.
 */
package com.quarilix.repository.base;

public class NdRepositoryCheckOutVersionEvent extends NdRepositoryVersionEvent {
    private NdRepositoryEntry entries[];

    public NdRepositoryCheckOutVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryEntry,
                                            int i) {
        super(repository, repositoryDirectory, i);
        // The single-entry form wraps the entry in a one-element array so getEntries has one
        // return shape.
        entries = new NdRepositoryEntry[1];
        entries[0] = repositoryEntry;
    }

    public NdRepositoryCheckOutVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryentry[], int i) {
        super(repository, repositoryDirectory, i);
        // Stores the caller's array itself, so changes made to it afterwards are visible here.
        entries = repositoryentry;
    }

    public NdRepositoryEntry[] getEntries() {
        return entries;
    }
}
