package com.quarilix.repository.base;

/**
 * Encapsulates an authorization request for repository item access.
 */
public class NdRepositoryItemAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest
{
	public NdRepositoryItemAuthorizationRequest( NdRepository repository, NdRepositoryItem item )
	{
		super(repository, item);
	}

	/**
	 * Returns the item for which access is being requested.
	 */
	public NdRepositoryItem getRepositoryItem()
	{
		// The cast cannot fail, because the only constructor stores an NdRepositoryItem as the
		// entry and the field has no setter.
		return (NdRepositoryItem) getTargetRepositoryEntry();
	}
}
