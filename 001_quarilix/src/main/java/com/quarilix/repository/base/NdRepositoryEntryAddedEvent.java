package com.quarilix.repository.base;

/**
 * A repository event that occurs when an entry has been added.
 */
public abstract class NdRepositoryEntryAddedEvent extends NdRepositoryEntryEvent {

	/**
	 * Directory the entry was added to, kept exactly as passed in; the constructor does not check
	 * it for null.
	 */
	private NdRepositoryDirectory repositoryDirectory;

	public NdRepositoryEntryAddedEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry entry) {
		super(repository, entry);
		this.repositoryDirectory = repositoryDirectory;
	}

	public NdRepositoryDirectory getRepositoryDirectory() {
		return repositoryDirectory;
	}
}
