/*
 * Registry of connection managers: one workspace connection manager plus shared managers keyed by
 * connection name. Callers look up, add, remove or open shared managers on demand. They can also
 * query, read the last error of, and reset a per-name failure state.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdWorkspaceConnection;
import com.quarilix.repository.base.NdWorkspaceConnectionManager;

public interface NdWorkspaceConnectionManagerRegistry {

    NdWorkspaceConnectionManager getWorkspaceConnectionManager();

    NdRomConnectionManager getSharedConnectionManager(String connName);

    /**
     * Declares both the no-such-connection and the duplicate-connection exceptions, so opening on
     * demand can fail either way.
     */
    NdRomConnectionManager getOrOpenSharedConnectionManager(String connName) throws NdRomException, NdRomNoSuchConnectionException, NdRomDuplicateConnectionException;

    void removeSharedConnectionManager(String connName)  throws NdRomException, NdRomNoSuchConnectionException;

    void addSharedConnectionManager(NdRomConnectionManager connMgr)  throws NdRomException, NdRomDuplicateConnectionException;

    boolean isFailedConnection(String connName);

    Throwable getLastConnectionError(String connName);

    void resetFailedConnection(String connName);

    void removeSharedConnectionManagerIfUnused(String connName)  throws NdRomException, NdRomNoSuchConnectionException;

    NdWorkspaceConnection getEquivalentOpenConnection(NdWorkspaceConnection conn) throws NdRomException;

}
