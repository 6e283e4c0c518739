package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

/**
 * references
 *
 * Checks whether the context element references the argument, first in SRL, then in flows.
 */
public class NdTemplateRepositoryXRefReferencesQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {

    public NdTemplateRepositoryXRefReferencesQueryCheckerCommand(NdAbstractTemplateRepositoryXRefQueryCheckerCommand command) {
        super(command);
    }
    
    /**
     * No parent command is passed.
     */
    public NdTemplateRepositoryXRefReferencesQueryCheckerCommand() {
        this(null);
    }
    
    /**
     * SRL items are checked first. The flow checker runs only when SRL found no reference, so a
     * hit in SRL skips the flow scan. Both checkers get this command, its context and its
     * argument.
     */
    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        boolean res = false;
        
        //1st process rules, functions, etc. 
        NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand srlChecker = new NdTemplateRepositoryXRefSRLReferencesQueryCheckerCommand(this);
        res |= srlChecker.execute(this.getExecutionContext(), this.getArgument());
        
        //2nd flows, only if nothing was found yet
        if (res == false) {
            NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand flowChecker = new NdTemplateRepositoryXRefFlowReferencesQueryCheckerCommand(this);
            res |= flowChecker.execute(this.getExecutionContext(), this.getArgument());
        }
        return res;
    }
    
}
