package com.quarilix.repository.base;

/**
 * A repository event that is related to an entity. The method
 * {@link #getEntry()} returns the entry.
 *
 * @see #getEntry()
 */
public abstract class NdRepositoryEntryEvent extends NdRepositoryEvent {

	/**
	 * Set once by the constructor, with no null check; subclasses reach it only through
	 * getEntry().
	 */
	private NdRepositoryEntry entry;

	public NdRepositoryEntryEvent(NdRepository repository, NdRepositoryEntry entry) {
		super(repository);
		this.entry = entry;
	}

	public NdRepositoryEntry getEntry() {
		return entry;
	}
}
