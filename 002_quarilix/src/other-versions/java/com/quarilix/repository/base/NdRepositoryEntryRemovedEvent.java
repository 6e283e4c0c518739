package com.quarilix.repository.base;

/**
 * Class to represent an event whose target is a repository entry
 * that has been removed from the repository.
 *
 */
public abstract class NdRepositoryEntryRemovedEvent extends NdRepositoryEntryEvent
{
	private NdRepositoryDirectory directory;

	/**
	 * Constructs a new <code>NdRepositoryEntryRemovedEvent</code> with
	 * the specified parameters.
	 */
	public NdRepositoryEntryRemovedEvent(NdRepository repository,
		NdRepositoryDirectory directory, NdRepositoryEntry entry )
	{
		// The description comes from NdStrings under the "EntryRemoved" key. The caller supplies
		// only the directory the entry was removed from.
		super(repository,entry,NdStrings.getString( "EntryRemoved" ));
		this.directory = directory;
	}

	/**
	 * Gets the directory in which the removed repository entry
	 * resided just prior to its deletion.
	 */
	public NdRepositoryDirectory getRepositoryDirectory()
	{
		return directory;
	}
}
