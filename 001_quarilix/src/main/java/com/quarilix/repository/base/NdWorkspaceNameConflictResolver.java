/*
 * Receives a set of name conflicts; the set lets a handler change storage and display names or
 * abort.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceNameConflictResolver {

    void processNameConflicts(NdWorkspaceNameConflicts nameConflicts);

}
