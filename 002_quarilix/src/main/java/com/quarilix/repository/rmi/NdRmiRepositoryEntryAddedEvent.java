package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAddedEvent;

/**
 * Repository item added event.
 */
public class NdRmiRepositoryEntryAddedEvent extends NdRepositoryEntryAddedEvent
{
	/**
	 * Constructor.
	 * Creates new repository entry added event.
	 * 
	 * @param repository repository object
	 * @param directory directory where entry added
	 * @param entry added entry
	 */
	public NdRmiRepositoryEntryAddedEvent(NdRmiRepository repository, NdRmiRepositoryDirectory directory, NdRmiRepositoryEntry entry)
	{
		super(repository, directory, entry);
	}

	/**
	 * Returns physical description of an entry for which the event was fired.
	 * 
	 **/
	public Object getPhysicalDescription() {
		// RMI entry events carry no physical description; this always returns null, unlike the
		// entry itself, which returns its name.
		return null;
	}
}
