/*
 * Supplies the scheduling rule for modifying an entry and runs a workspace runnable under a given
 * rule.
 */
package com.quarilix.repository.base;

public interface NdWorkspaceOperationManager {

    NdSchedulingRule modifyRule(NdWorkspaceEntry entry);

    void run(NdWorkspaceRunnable operation, NdSchedulingRule rule) throws NdRepositoryException;

}
