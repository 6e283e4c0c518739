/*
 * Answers whether the argument is called by the context element by swapping the roles and running
 * a calls check. The argument becomes the only element of a new context, and the original first
 * context element becomes the argument. For example, context [F] with argument G checks whether G
 * refers to F.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositoryRuleflow;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlFunctionEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.query.NdDefaultTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;

public class NdTemplateRepositoryXRefCalledByQueryCheckerCommand extends NdAbstractTemplateRepositoryXRefQueryCheckerCommand {
    protected boolean executeInternal() throws NdTemplateRepositoryQueryException {
        boolean result;
        NdTemplateRepositoryQueryExecutionContext subcontext;
        Object[] subcontextElements;

        subcontextElements = new Object[1];
        subcontextElements[0] = getArgument();


        subcontext = new NdDefaultTemplateRepositoryQueryExecutionContext(subcontextElements);

        // The inner command applies its own isApplicable to the new context, so an argument of a
        // kind that command does not visit gives false.
        result = new NdTemplateRepositoryXRefCallsQueryCheckerCommand().execute(subcontext, getExecutionContext().getContextElements()[0]);
        return result;
    }

    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) {
        boolean result;
        Object element;

        result = false;
        // Only the first context element counts; an empty element array throws
        // ArrayIndexOutOfBoundsException.
        element = context.getContextElements()[0];

        if(element instanceof NdTemplateRepositorySrlFunctionEntity || element instanceof NdTemplateRepositorySrlRulesetEntity || element instanceof NdTemplateRepositoryRuleflow) {
            result = true;
        }

        return result;
    }
}
