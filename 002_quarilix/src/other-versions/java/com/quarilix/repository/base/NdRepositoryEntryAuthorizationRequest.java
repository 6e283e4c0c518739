package com.quarilix.repository.base;

/**
 * Encapsulates an authorization request for repository access.
 */
public class NdRepositoryEntryAuthorizationRequest extends NdRepositoryAuthorizationRequest
{
	/**
	 * The entry whose access is being authorized. Subclasses use their own type to say which kind
	 * of access is meant.
	 */
	private NdRepositoryEntry entry;

	public NdRepositoryEntryAuthorizationRequest( NdRepository repository, NdRepositoryEntry entry )
	{
		super(repository);
		this.entry = entry;
	}

	/**
	 * Returns the entry for which access is being requested.
	 */
	public NdRepositoryEntry getTargetRepositoryEntry()
	{
		return entry;
	}
}
