package com.quarilix.repository.base;

/**
 * AuthorizationRequest for repository items.
 */
public abstract class NdRepositoryItemAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest {

	/**
	 * Create a new AuthorizationRequest for an item in a repository
	 * @param repository the repository containing the item.
	 * @param item  the item being checked
	 */
	protected NdRepositoryItemAuthorizationRequest(NdRepository repository, NdRepositoryItem item)
	{
		super(repository, item);
	}

	/**
	 * Get the item being checked
	 * @return the item being checked
	 */
	public NdRepositoryItem getRepositoryItem() 
	{ 
		// The constructor accepts only an NdRepositoryItem, which it passes to the superclass as
		// the target entry.
		return (NdRepositoryItem)getTargetRepositoryEntry();
	}
}
