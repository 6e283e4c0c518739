package com.quarilix.repository.base;

/**
 * Class to represent an entry event object.  This event object
 * signifies that some interesting action has occurred with the 
 * repository entry specified by the event.
 *
 */
public abstract class NdRepositoryEntryEvent extends NdRepositoryEvent
{
	/**
	 * Both fields are set only in the constructor and have no setters, so an event's entry and
	 * description never change after it is created.
	 */
	private NdRepositoryEntry entry;
	private String description;

	/**
	 * Constructs a new <code>NdRepositoryEntryEvent</code> with
	 * the specified parameters.
	 */
	public NdRepositoryEntryEvent(NdRepository repository, NdRepositoryEntry entry, String description)
	{
		super(repository);
		this.entry = entry;
		this.description = description;
	}

	/**
	 * Returns the repository entry about which this event was generated.
	 */
	public NdRepositoryEntry getEntry()
	{
		return entry;
	}

	/**
	 * Returns a description of this event.
	 */
	public String getDescription()
	{
		return description;
	}

	/**
	 * Returns the physical description of this event.
	 */
	public abstract Object getPhysicalDescription();
}
