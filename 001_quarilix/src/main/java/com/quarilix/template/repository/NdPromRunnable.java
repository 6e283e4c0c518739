/*
 * Callback run by NdPromWorkspaceOperationManager.run; unlike java.lang.Runnable, its run may
 * throw NdRomException.
 */
package com.quarilix.template.repository;

public interface NdPromRunnable {
    void run () throws NdRomException;
}
