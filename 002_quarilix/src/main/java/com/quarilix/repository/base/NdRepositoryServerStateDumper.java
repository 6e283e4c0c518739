/*
 * Serializable one-method contract that accepts a server state object and may throw a repository
 * exception.
 */
package com.quarilix.repository.base;

import java.io.Serializable;

public interface NdRepositoryServerStateDumper extends Serializable {
    
    public void dumpRepositoryServerState(Object repositoryServerState) throws NdRepositoryException;
}
