package com.quarilix.repository.base;

/**
 * A repository event that occurs when an entry has been removed.
 */
public abstract class NdRepositoryEntryRemovedEvent extends NdRepositoryEntryEvent {

	private NdRepositoryEntryAttribute[] attributes;
	private NdRepositoryDirectory repositoryDirectory;

	public NdRepositoryEntryRemovedEvent(NdRepository repository, NdRepositoryDirectory repositoryDirectory, NdRepositoryEntry entry, NdRepositoryEntryAttribute[] attr) {
		super(repository, entry);
		this.repositoryDirectory = repositoryDirectory;
		// The array is copied so later changes by the caller do not alter the event; a null array
		// throws NullPointerException here.
		this.attributes = new NdRepositoryEntryAttribute[attr.length];
		System.arraycopy(attr, 0, this.attributes, 0, this.attributes.length);
	}

	public NdRepositoryDirectory getRepositoryDirectory() {
		return repositoryDirectory;
	}

	/**
	 * Returns a copy of the attributes that were associated with the entry when it was removed.
	 */
	public NdRepositoryEntryAttribute[] getAttributes() {
		// A fresh array is returned on each call, so callers cannot replace stored elements; the
		// attribute objects themselves are shared.
		NdRepositoryEntryAttribute[] attr = new NdRepositoryEntryAttribute[attributes.length];
		System.arraycopy(attributes, 0, attr, 0, attributes.length);
		return attr;
	}
}
