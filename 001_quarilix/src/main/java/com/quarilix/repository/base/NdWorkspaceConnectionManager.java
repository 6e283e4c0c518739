/*
 * Maps a workspace connection to its storage or implementation connection and tells whether a
 * connection is a storage connection.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceConnectionManager 
{
	public boolean isStorageWorkspaceConnection(NdWorkspaceConnection __connection);
	public NdWorkspaceConnection getStorageWorkspaceConnection(NdWorkspaceConnection __connection);
	public NdWorkspaceConnection getImplementationWorkspaceConnection(NdWorkspaceConnection __connection);
}
