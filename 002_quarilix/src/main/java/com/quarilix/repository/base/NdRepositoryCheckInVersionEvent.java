/*
 * Version event for checking entries in, holding a message and the affected entries alongside the
 * repository, directory and integer given to NdRepositoryVersionEvent.
 */
package com.quarilix.repository.base;

public class NdRepositoryCheckInVersionEvent extends NdRepositoryVersionEvent {
    private String message;

    private NdRepositoryEntry entries[];


    public NdRepositoryCheckInVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryEntry, String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // A lone entry becomes a one-element array, so callers of getEntries always get an array
        // from either constructor.
        entries = new NdRepositoryEntry[1];
        entries[0] = repositoryEntry;
    }

    public NdRepositoryCheckInVersionEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry repositoryentry[], String s, int i) {
        super(repository, repositoryDirectory, i);
        message = s;
        // The array is stored as passed, not copied; the caller and this event share it.
        entries = repositoryentry;
    }

    public String getMessage() {
        return message;
    }

    public NdRepositoryEntry[] getEntries() {
        return entries;
    }
}
