package com.quarilix.repository.base;

/**
 * Encapsulates an authorization request for repository entry
 * lock access.
 */
public class NdRepositoryEntryLockAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest
{
	/**
	 * Adds no state; the class type alone marks this as a lock request.
	 */
	public NdRepositoryEntryLockAuthorizationRequest( NdRepository repository, NdRepositoryEntry entry )
	{
		super(repository, entry);
	}
}
