/*
 * JavaBean of connection settings for a version-enabled file repository. It extends the plain file
 * repository properties with the class names of the repository implementation, the bean and the
 * version manager, plus a private-workspace flag kept as the string "true" or "false". All of
 * these are set as defaults at construction, and the setters replace them. The bean refuses
 * subdirectory connections and describes itself by its location and name.
 */
package com.quarilix.repository.file;

import com.quarilix.repository.base.NdRepositoryPropertiesDescriptionProvider;
import com.quarilix.repository.base.NdVersionedRepositoryProperties;

import java.io.File;

/**
 * A JavaBean that defines the properties needed to connect to a file
 * version-enabled repository.
 */
public class NdFileRepositoryBVSProperties extends NdFileRepositoryProperties
		implements NdVersionedRepositoryProperties,
			NdRepositoryPropertiesDescriptionProvider
{
	private String repositoryClass = "com.quarilix.repository.file.NdFileRepository";
	/**
	 * getClass() yields the runtime class, so a subclass instance records the subclass's name
	 * here.
	 */
	private String beanClass = getClass().getName();
	private String versionManagerClass;
    private String privateWorkspaceSupported = "false";
    
    public NdFileRepositoryBVSProperties() {
      versionManagerClass = "com.quarilix.repository.generic.version.NdNativeRepositoryVersionManager";
    }
   
 
    public String getRepositoryClass() {
		return repositoryClass;
	}

	public void setRepositoryClass(String repositoryClass) {
		this.repositoryClass = repositoryClass;
	}	       
    
    public String getVersionManagerClass() {
       return versionManagerClass;
    }
    
    public void setVersionManagerClass(String versionManagerClass) {
       this.versionManagerClass = versionManagerClass;
    }  
	
	public String getBeanClass() {
		return beanClass;
	}
	
	public void setBeanClass(String beanClass) {
		this.beanClass = beanClass;
	}
    
    public String isPrivateWorkspaceSupported() {
        return privateWorkspaceSupported;
    }
    
    public void setPrivateWorkspaceSupported(String privateWorkspaceSupported) {
        this.privateWorkspaceSupported = privateWorkspaceSupported;
    }
    
   /**
    * Returns <code>false</code>: connections to subdirectories
    * are not allowed.
    **/
    public boolean allowConnectionsToSubdirectories () {
      return false;
    }
    
	public String getRepositoryPropertiesDescription () {
      // Location and name are joined with the platform separator, so "C:\repos" and "main" give
      // "C:\repos\main" on Windows.
      return NdStrings.formatOne("BVSFileRepositoryDescription", 
       		this.getRepositoryLocation() + File.separator + this.getRepositoryName());
	}
}
