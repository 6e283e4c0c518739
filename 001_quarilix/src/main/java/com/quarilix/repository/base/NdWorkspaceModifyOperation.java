/*
 * Base for a workspace change that runs through the workspace's operation manager under a
 * scheduling rule. Subclasses put the work in execute, and callers start it with run. The manager
 * either comes from the entry's workspace, with the rule from manager.modifyRule(entry), or both
 * are passed in directly. run hands execute to manager.run wrapped in a runnable and converts
 * runtime exceptions into NdRepositoryException.
 */
package com.quarilix.repository.base;

import com.quarilix.repository.base.internal.NdInternalWorkspaceDirectory;

public abstract class NdWorkspaceModifyOperation {
    private NdWorkspaceOperationManager manager;
    private NdSchedulingRule rule;

    /**
     * The rule is requested from the same manager that will later run the operation.
     */
    public NdWorkspaceModifyOperation(NdWorkspaceEntry entry) throws NdRepositoryException {
        NdWorkspaceOperationManager manager = operationManagerOf(entry);
        assign(manager, manager.modifyRule(entry));
    }

    public NdWorkspaceModifyOperation(NdWorkspaceOperationManager manager, NdSchedulingRule rule)
            throws NdRepositoryException {
        assign(manager, rule);
    }

    private void assign(NdWorkspaceOperationManager manager, NdSchedulingRule rule) {
        this.manager = manager;
        this.rule = rule;
    }

    abstract protected void execute() throws NdRepositoryException;

    /**
     * The inner catch wraps runtime exceptions thrown by execute, and the outer catch wraps those
     * thrown by manager.run itself; an NdRepositoryException passes through unwrapped.
     */
    public void run() throws NdRepositoryException {
        try {
            manager.run(
                    new NdWorkspaceRunnable() {
                        public void run() throws NdRepositoryException {
                            try {
                                execute();
                            } catch (RuntimeException ex) {
                                throw new NdRepositoryException(ex);
                            }
                        }
                    }, rule);
        } catch (RuntimeException ex) {
            throw new NdRepositoryException(ex);
        }
    }

    /**
     * A workspace is its own source; any other entry reaches its workspace through its container
     * directory, which must be an NdInternalWorkspaceDirectory or the cast throws
     * ClassCastException.
     */
    private static NdWorkspaceOperationManager operationManagerOf(NdWorkspaceEntry entry) {
        return (entry instanceof NdWorkspace ? (NdWorkspace)entry :
                ((NdInternalWorkspaceDirectory)entry.getContainerDirectory()).
                        getWorkspace()).getWorkspaceOperationManager();
    }
}
