/*
 * Abstract base for an entry-added event. It passes the entry and the localized "EntryAdded" text
 * from NdStrings to NdRepositoryEntryEvent.
 */
package com.quarilix.repository.base;

public abstract class NdRepositoryEntryAddedEvent extends NdRepositoryEntryEvent {
    public NdRepositoryEntryAddedEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory,
                                       NdRepositoryEntry repositoryEntry) {
        super(repository, repositoryEntry, NdStrings.getString("EntryAdded"));
        // The containing directory is not handed to the superclass, so it is kept here for
        // getRepositoryDirectory.
        this.repositoryDirectory = repositoryDirectory;
    }

    public NdRepositoryDirectory getRepositoryDirectory() {
        return repositoryDirectory;
    }

    private NdRepositoryDirectory repositoryDirectory;
}
