/*
 * Records the addition of entries to a repository directory as a version event. It carries a
 * message and an array of the added entries on top of the repository, directory and integer passed
 * to NdRepositoryVersionEvent.
 */
package com.quarilix.repository.base;

public class NdRepositoryAddVersionEvent extends NdRepositoryVersionEvent {
    private String message;

    private NdRepositoryEntry entries[];


    public NdRepositoryAddVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryEntry, String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // A single entry is wrapped in a one-element array, so getEntries returns the same shape
        // from either constructor.
        entries = new NdRepositoryEntry[1];
        entries[0] = repositoryEntry;
    }

    public NdRepositoryAddVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryentry[], String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // The caller's array is kept by reference, so later changes to it show through getEntries.
        entries = repositoryentry;
    }

    public String getMessage() {
        return message;
    }

    public NdRepositoryEntry[] getEntries() {
        return entries;
    }
}
