/*
 * Describes an unlock request for the authorization check. One constructor covers a single entry
 * with both flags false; the other covers a directory, setting unlockDirect and taking recursive
 * from the caller.
 */
package com.quarilix.repository.base;

/**  
 *  A request to unlock a repository entry, or the entries within a directory.
 */
 
public class NdRepositoryEntryUnlockAuthorizationRequest extends NdRepositoryEntryAuthorizationRequest {
	
	/**
	 * Set only by the directory constructor, so a true value means the target is an
	 * NdRepositoryDirectory.
	 */
	private boolean unlockDirect;
	private boolean recursive;
	
	public NdRepositoryEntryUnlockAuthorizationRequest(NdRepository repository, NdRepositoryEntry entryRequestedToBeUnlocked) {
		super (repository, entryRequestedToBeUnlocked);	
		unlockDirect = false; recursive = false;
	}

	public NdRepositoryEntryUnlockAuthorizationRequest(NdRepository repository, NdRepositoryDirectory directoryRequestedToBeUnlocked, boolean recursive) {
		super (repository, directoryRequestedToBeUnlocked);	
		unlockDirect = true; this.recursive = recursive;
	}

	public boolean isRecursive() { return recursive; }
	public boolean unlockDirectDescendents() { return unlockDirect; }
	
}
