/*
 * Describes a lock request for the authorization check. One constructor covers a single entry with
 * both flags false; the other covers a directory, setting lockDirect and taking recursive from the
 * caller.
 */
package com.quarilix.repository.base;

/**  
 *  A request to lock a repository entry, or the entries within a directory.
 */
 
public class NdRepositoryEntryLockAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest {
	
	/**
	 * Set only by the directory constructor, so a true value means the target is an
	 * NdRepositoryDirectory.
	 */
	private boolean lockDirect;
	private boolean recursive;
	
	public NdRepositoryEntryLockAuthorizationRequest(NdRepository repository, NdRepositoryEntry entryRequestedToBeLocked) {
		super (repository, entryRequestedToBeLocked);	
		lockDirect = false; recursive = false;
	}

	public NdRepositoryEntryLockAuthorizationRequest(NdRepository repository, NdRepositoryDirectory directoryRequestedToBeLocked, boolean recursive) {
		super (repository, directoryRequestedToBeLocked);	
		lockDirect = true; this.recursive = recursive;
	}

	public boolean isRecursive() { return recursive; }
	public boolean lockDirectDescendents() { return lockDirect; }
	
}
