package com.quarilix.repository.base;

import java.util.EventObject;

/**
 * An event that occurred within a repository. The method
 * {@link #getRepository()} returns the repository that the event happened
 * in.
 *
 * @see #getRepository()
 */
public abstract class NdRepositoryEvent extends EventObject {

	private NdRepository repository;

	public NdRepositoryEvent(NdRepository repository) {
		// EventObject rejects a null source with IllegalArgumentException, so the repository must
		// never be null.
		super(repository);
		this.repository = repository;
	}

	public NdRepository getRepository() {
		return repository;
	}
}
