package com.quarilix.repository.base;

/**
 * Class to represent an event whose target is a repository entry
 * that has changed.
 */

public abstract class NdRepositoryEntryChangedEvent extends NdRepositoryEntryEvent
{
	/**
	 * Constructs a new <code>NdRepositoryEntryChangedEvent</code> with
	 * the specified parameters.
	 */
	public NdRepositoryEntryChangedEvent(
		NdRepository repository, NdRepositoryEntry entry )
	{
		// The description is taken from NdStrings under the "EntryChanged" key; the caller does
		// not supply it.
		super(repository, entry, NdStrings.getString( "EntryChanged" ));
	}
}
