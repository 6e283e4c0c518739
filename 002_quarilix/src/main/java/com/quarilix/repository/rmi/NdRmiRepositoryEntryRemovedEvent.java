package com.quarilix.repository.rmi;

import com.quarilix.repository.base.NdRepositoryEntryAttribute;
import com.quarilix.repository.base.NdRepositoryEntryRemovedEvent;

/**
 * Repository item removed event.
 */
public class NdRmiRepositoryEntryRemovedEvent extends NdRepositoryEntryRemovedEvent
{
	/**
	 * Constructor.
	 * Creates new repository entry removed event.
	 * 
	 * @param repository repository object
	 * @param directory directory from which the entry was removed
	 * @param entry removed entry
	 */
	public NdRmiRepositoryEntryRemovedEvent(NdRmiRepository repository, NdRmiRepositoryDirectory directory, NdRmiRepositoryEntry entry)
	{
		super(repository, directory, entry, new NdRepositoryEntryAttribute[0]);
	}

	/**
	 * Returns physical description of an entry for which the event was fired.
	 * 
	 **/
	public Object getPhysicalDescription()
	{
		// Always null; the removed entry's own getPhysicalDescription still returns its name if a
		// listener needs it.
		return null;
	}
}
