/*
 * Filter that accepts every repository entry without inspecting it.
 */
package com.quarilix.repository.base;

public class NdDefaultRepositoryEntryFilter implements NdRepositoryEntryFilter {
    public boolean accepts(NdRepositoryEntry entry) throws NdRepositoryException {
        return true;
    }
}
