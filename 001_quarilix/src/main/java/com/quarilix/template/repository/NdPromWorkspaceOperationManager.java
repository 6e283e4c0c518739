package com.quarilix.template.repository;

import com.quarilix.repository.base.NdSchedulingRule;

/**
 * Each rule method yields an NdSchedulingRule for run. NdPromWorkspaceModifyOperation uses
 * modifyRule this way.
 */
public interface NdPromWorkspaceOperationManager {
    /**
     * Returns rule for modifying the given item.
     */
    public NdSchedulingRule modifyRule (NdPromEntry entryToModify);

    /**
     * Returns rule for creating the given entry inside the given parent.
     */
    public NdSchedulingRule createRule (NdPromDirectory parent, String newEntryName);

    /**
     * Returns rule for deleting the given entry.
     */
    public NdSchedulingRule deleteRule (NdPromEntry entryToDelete);

    /**
     * Returns rule for deleting children of the given parent.
     */
    public NdSchedulingRule deleteChildRule (NdPromDirectory parentToModify);

    /**
     * Runs the given runnable under the given scheduling rule.
     */
    public void run (NdPromRunnable runnable, NdSchedulingRule rule) throws NdRomException;

    /**
     * Returns whether synchronization is supported.
     */
    public boolean isSynchronizationSupported ();
}
