/*
 * Version event for deleting entries, carrying a message and the deleted entries along with the
 * repository, directory and integer handed to NdRepositoryVersionEvent.
 */
package com.quarilix.repository.base;

public class NdRepositoryDeleteVersionEvent extends NdRepositoryVersionEvent {
    private String message;

    private NdRepositoryEntry entries[];


    public NdRepositoryDeleteVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory,
                                          NdRepositoryEntry repositoryEntry, String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // One entry is placed in a one-element array so that getEntries returns an array from
        // either constructor.
        entries = new NdRepositoryEntry[1];
        entries[0] = repositoryEntry;
    }

    public NdRepositoryDeleteVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory,
                                          NdRepositoryEntry repositoryentry[], String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // Keeps the supplied array itself rather than a copy, so the caller and the event share
        // its contents.
        entries = repositoryentry;
    }

    public String getMessage() {
        return message;
    }

    public NdRepositoryEntry[] getEntries() {
        return entries;
    }
}
