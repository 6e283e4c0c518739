/*
 * Inverts the references query by running a fresh references checker with the roles swapped. The
 * argument becomes its sole context element, and this command's first context element becomes its
 * argument.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.query.NdDefaultTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;

/**
 * xref-referenced-by
 *
 * Inverse of the references query: checks whether the argument references the context element.
 */
public class NdTemplateRepositoryXRefReferencedByQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {

    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        NdTemplateRepositoryXRefReferencesQueryCheckerCommand checker = new NdTemplateRepositoryXRefReferencesQueryCheckerCommand();
        // Only the first context element is passed on, and the references checker's result is
        // returned unchanged.
        boolean res = checker.execute(new NdDefaultTemplateRepositoryQueryExecutionContext(new Object[] {this.getArgument()}), this.getExecutionContext().getContextElements()[0]);
        return res;
    }
    
    /**
     * Reports the command as applicable whatever the execution context holds.
     */
    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext executionContext) {
        return true;
    }
    
}
