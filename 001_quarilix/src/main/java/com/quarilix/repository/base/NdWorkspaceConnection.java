/*
 * Adds to a repository connection the repository class name, an admin factory and a check for
 * whether two connections belong to the same workspace.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.config.NdRepositoryAdminFactory;

public interface NdWorkspaceConnection extends NdRepositoryConnection 
{
	public static final String WORKSPACE_CONNECTION_WORKSPACE_NAME_TAG      =   "com_quarilix_repository_workspacename";       
	public static final String WORKSPACE_CONNECTION_IS_FOR_WORKSPACE_TAG    =   "com_quarilix_repository_isForWorkspace";      

	public String getRepositoryClassName();
	public NdRepositoryAdminFactory getRepositoryAdminFactory();

	public boolean isSameWorkspace(NdWorkspaceConnection __connection);
}
