package com.quarilix.repository.base;

import java.util.EventObject;

/**
 * Class to represent a repository event object.  This event object
 * signifies that some interesting action has occurred with the
 * repository.
 *
 */
public abstract class NdRepositoryEvent extends EventObject
{
	private NdRepository repository;

	/**
	 * Constructs a new <code>NdRepositoryEvent</code> with
	 * the specified parameters.
	 */
	public NdRepositoryEvent(NdRepository repository)
	{
		// EventObject rejects a null source, so an empty string is passed. Use getRepository, not
		// getSource, to reach the repository.
		super("");
		this.repository = repository;
	}

	/**
	 * Returns the repository about which this event was generated.
	 */
	public NdRepository getRepository()
	{
		return repository;
	}
}
