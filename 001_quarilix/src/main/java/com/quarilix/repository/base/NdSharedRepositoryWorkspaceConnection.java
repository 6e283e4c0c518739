package com.quarilix.repository.base;

/**
 * A shared repository workspace connection.
 */
public interface NdSharedRepositoryWorkspaceConnection extends NdRepositoryConnection {
    /**
     * Copy shared connection info to another shared repository workspace connection.
     *
     * @param otherConnection The shared repository workspace connection to
     *                   which to copy shared connection info.
     * @return <code>true</code> if the info was copied; <code>false</code> if not.
     */
    boolean copySharedConnectionInfoTo(NdSharedRepositoryWorkspaceConnection otherConnection);
}
