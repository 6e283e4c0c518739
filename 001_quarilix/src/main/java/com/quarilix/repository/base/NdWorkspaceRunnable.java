/*
 * A unit of workspace work that may throw NdRepositoryException, handed to
 * NdWorkspaceOperationManager.run.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceRunnable {

    void run() throws NdRepositoryException;

}
