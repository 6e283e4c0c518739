package com.quarilix.repository.base;

/**
 * Encapsulates an authorization request for repository entry
 * unlock access.
 */
public class NdRepositoryEntryUnlockAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest
{
	public NdRepositoryEntryUnlockAuthorizationRequest( NdRepository repository, NdRepositoryEntry entry )
	{
		// Adds no state; the class type alone marks this as an unlock request.
		super(repository, entry);
	}
}
