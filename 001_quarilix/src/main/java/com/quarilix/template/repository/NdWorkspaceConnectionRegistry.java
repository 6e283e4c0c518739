/*
 * Named registry of workspace connections with listener support. Removal and modification declare
 * the veto exception, matching the listener's prepare callbacks. Plain and transient adds cannot
 * be refused.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspaceConnection;

public interface NdWorkspaceConnectionRegistry {

    NdWorkspaceConnection[] getConnections() throws NdRomException;

    NdWorkspaceConnection getConnectionByName(String connName) throws NdRomException;

	void addConnection (NdWorkspaceConnection conn);

	void addTransientConnection (NdWorkspaceConnection conn);

	void removeConnection (String connName) throws NdWorkspaceConnectionChangeVetoException;

    void modifyConnection(NdWorkspaceConnection conn) throws NdWorkspaceConnectionChangeVetoException;

	/**
	 * saveChanges is the only mutator here declared to throw NdRomException.
	 */
	void saveChanges () throws NdRomException;

	void addWorkspaceConnectionListener(NdWorkspaceConnectionListener listener);

	void removeWorkspaceConnectionListener(NdWorkspaceConnectionListener listener);
}
