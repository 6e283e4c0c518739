package com.quarilix.repository.base;

/**  
 *  An action using the specified NdRepositoryEntry is to be carried out.
  */
 
public class NdRepositoryEntryAuthorizationRequest extends NdRepositoryAuthorizationRequest {
	
	private NdRepositoryEntry targetEntry;
	
	public NdRepositoryEntryAuthorizationRequest(NdRepository repository, NdRepositoryEntry targetEntry) {
		super(repository);
		this.targetEntry = targetEntry;	
	}
	
	/**
	 * For lock or unlock requests built for a directory, this is that directory.
	 */
	public NdRepositoryEntry getTargetRepositoryEntry() {
		return targetEntry;
	}
}
