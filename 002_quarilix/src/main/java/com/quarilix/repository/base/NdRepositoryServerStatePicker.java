/*
 * One-method contract returning a server state as an untyped Object, which may throw a repository
 * exception.
 */
package com.quarilix.repository.base;

public interface NdRepositoryServerStatePicker {
    
    public Object getRepositoryServerState() throws NdRepositoryException;
}
