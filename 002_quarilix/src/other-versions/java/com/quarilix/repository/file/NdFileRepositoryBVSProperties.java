package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;
import com.quarilix.repository.base.NdVersionedRepositoryProperties;

import java.io.File;

/**
 * This class contains properties for connecting to a BVS-versioned file repository.
 */
public class NdFileRepositoryBVSProperties extends NdFileRepositoryProperties implements NdVersionedRepositoryProperties, NdRepositoryPropertiesDescriptionProvider {

	/**
	 * Default repository implementation class, which setRepositoryClass can replace.
	 */
	private String repositoryClassName = "com.quarilix.repository.file.NdFileRepository";
	/**
	 * getClass() gives the runtime class, so a subclass reports its own name rather than this
	 * class's.
	 */
	private String beanClass = getClass().getName();
	
	/**
	 * Default class contructor.
	 */
	public NdFileRepositoryBVSProperties () {
		super();
		}
	
	/**
	 * Returns the repository class name.
	 */
	public String getRepositoryClass() {
		return repositoryClassName;
		}
	
	/**
	 * Allows the repository class to be overridden.
	 * 
	 * @param repClass the repository class to use.
	 */
	public void setRepositoryClass(String repClass) {
		repositoryClassName = repClass;
		}
	
	/**
	* Returns the repository properties bean class name.
	*/
	public String getBeanClass() {
		return beanClass;
		}
	
	/**
	 * Allows the repository properties bean class to be overridden.
	 * 
	 * @param beanClassName the bean class name for this provider.
	 */
	public void setBeanClass(String beanClassName) {
		beanClass = beanClassName;
		}
	
	/**
	* @see com.quarilix.repository.base.NdVersionedRepositoryProperties#allowConnectionsToSubdirectories
	*/
	public boolean allowConnectionsToSubdirectories() {
		// Always false, whatever the properties hold.
		return false;
		}
		
	/**
	 * @see com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider#getRepositoryPropertiesDescription
	 */
	public String getRepositoryPropertiesDescription() {
		// Location and name are joined as NdFileRepository joins them. For example, "/data/reps"
		// and "rules" give "/data/reps/rules" on Unix.
		return NdStrings.formatOne("BVSFileRepositoryDescription", (getRepositoryLocation() + File.separator + getRepositoryName()));
		}
}
