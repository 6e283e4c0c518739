package com.quarilix.template.engine.source;

import com.quarilix.repository.naming.NdLocation;
import com.quarilix.template.engine.NdSourceInfo;

/**
 * NdSourceInfo implementation used by the NdInstantiationSource class.
 */
public class NdInstantiationSourceInfo  implements NdSourceInfo {
	private NdLocation repositoryLocation;
	private String versionId;
	private String path;
	
	/**
	 * Values are kept as given; versionId is null when the element's instantiation had no loading
	 * context.
	 */
	public NdInstantiationSourceInfo(NdLocation repositoryLocation, String versionId, String path) {
		this.repositoryLocation = repositoryLocation;
		this.versionId = versionId;
		this.path = path;		
	}
	
	/**
	 * Returns the instantiation repository location. 
	 */
	public NdLocation getRepositoryLocation() {		
		return repositoryLocation;
	}

	/**
	 * Returns the version id of the instantiation.
	 */
	public String getVersionId() {
		return versionId;
	}

	/**
     * Get path of the instantiation element.
     */
    public String getPath() {
    	return path;
    }
}
