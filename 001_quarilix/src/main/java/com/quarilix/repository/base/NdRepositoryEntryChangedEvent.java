package com.quarilix.repository.base;

/**
 * A repository event that occurs when an entry has been changed. The method
 * {@link #getEntry()} returns the entry that was changed.
 */
public abstract class NdRepositoryEntryChangedEvent extends NdRepositoryEntryEvent {

	/**
	 * Unlike the added and removed events, this carries no directory, only the repository and
	 * entry.
	 */
	public NdRepositoryEntryChangedEvent(NdRepository repository, NdRepositoryEntry entry) {
		super(repository, entry);
	}
}
