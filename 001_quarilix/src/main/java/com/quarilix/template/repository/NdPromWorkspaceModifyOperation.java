/*
 * Base for a repository change run under a scheduling rule: a subclass implements execute(), and
 * run() hands it to an NdPromWorkspaceOperationManager together with that rule. The entry
 * constructor finds the manager through the entry's project and connection context and asks it for
 * the entry's modify rule.
 */
package com.quarilix.template.repository;

import com.quarilix.repository.base.NdSchedulingRule;

public abstract class NdPromWorkspaceModifyOperation {
    private final NdPromWorkspaceOperationManager workspaceOperationManager;
    private final NdSchedulingRule schedulingRule;

    private static NdPromWorkspaceOperationManager operationManagerFor (NdPromEntry toModify) {
        return toModify.getProject().getRomConnectionContext().getPromWorkspaceOperationManager();
    }

    public NdPromWorkspaceModifyOperation (NdPromEntry toModify) throws NdRomException {
        // The lookup runs twice because this(...) must be the first statement, leaving nowhere to
        // keep it in a local; a null entry throws NullPointerException.
        this(operationManagerFor(toModify), operationManagerFor(toModify).modifyRule(toModify));
    }

    public NdPromWorkspaceModifyOperation (NdPromWorkspaceOperationManager operationManager, NdSchedulingRule rule) throws NdRomException {
        workspaceOperationManager = operationManager;
        schedulingRule = rule;
    }

    protected abstract void execute () throws NdRomException;

    public void run () throws NdRomException {
        try {
            workspaceOperationManager.run(new NdPromRunnable() {
                public void run () throws NdRomException {
                    try {
                        execute();
                    }
                    catch (RuntimeException e) {
                        throw new NdRomException(e);
                    }
                }
            }, schedulingRule);
        }
        catch (RuntimeException e) {
            throw new NdRomException(e);
        }
    }
}
