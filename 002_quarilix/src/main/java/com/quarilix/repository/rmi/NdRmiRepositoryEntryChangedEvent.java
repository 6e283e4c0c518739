package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryChangedEvent;

/**
 * Repository entry changed event.
 */
public class NdRmiRepositoryEntryChangedEvent extends NdRepositoryEntryChangedEvent
{
	/**
	 * Constructor.
	 * Creates new repository entry changed event.
	 * 
	 * @param repository repository object
	 * @param entry changed entry
	 */
	public NdRmiRepositoryEntryChangedEvent(NdRmiRepository repository, NdRmiRepositoryEntry entry)
	{
		super(repository, entry);
	}

	/**
	 * Returns physical description of an entry for which the event was fired.
	 * 
	 **/
	public Object getPhysicalDescription() {
		// Always null for this event, even though the changed entry reports its name as physical
		// description.
		return null;
	}
}
