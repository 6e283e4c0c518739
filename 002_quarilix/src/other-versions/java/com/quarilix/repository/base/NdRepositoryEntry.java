/*
 * Minimal contract for anything in the repository tree: a name, a physical description object, and
 * lock and unlock calls.
 */
package com.quarilix.repository.base;

public interface NdRepositoryEntry {
    public abstract String getName() throws NdRepositoryException;

    public abstract Object getPhysicalDescription();

    public abstract void lock() throws NdRepositoryException;

    public abstract void unlock() throws NdRepositoryException;
}
