/*
 * Base class for cross-reference checks that decide whether one repository element refers to
 * another. execute stores the context and argument, runs initQuery again, and asks isApplicable.
 * Only if that passes does it call the subclass's executeInternal, and it returns that boolean.
 * Subclasses read the stored state through the getters and may override lookupElement to resolve
 * names and types.
 */
package com.quarilix.template.repository.query.checker.xref;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommand;

public abstract class NdAbstractTemplateRepositoryXRefQueryCheckerCommand implements NdTemplateRepositoryQueryCheckerCommand {
    /**
     * Null when the object is built with the no-argument constructor.
     */
    private NdAbstractTemplateRepositoryXRefQueryCheckerCommand parentCommand;
    private NdTemplateRepositoryQueryExecutionContext executionContext;
    private Object argument;

    public NdAbstractTemplateRepositoryXRefQueryCheckerCommand(NdAbstractTemplateRepositoryXRefQueryCheckerCommand command) {
        super();
        // initQuery runs here before any subclass field initializers, so an override must not rely
        // on them; execute calls it again later.
        parentCommand = command;
        initQuery();
    }

    public NdAbstractTemplateRepositoryXRefQueryCheckerCommand() {
        this(null);
    }

    protected Object lookupElement(String name) throws NdTemplateRepositoryQueryException {
        Object result;

        // Returns null unless a subclass overrides it.
        result = null;
        return result;
    }

    protected Object lookupElement(NdTemplateRepositorySrlGenericType type) throws NdTemplateRepositoryQueryException {
        Object result;

        result = null;
        return result;
    }

    protected NdTemplateRepositoryQueryExecutionContext getExecutionContext() {
        return executionContext;
    }

    protected Object getArgument() {
        return argument;
    }

    protected void initQuery() {

    }

    protected abstract boolean executeInternal() throws NdTemplateRepositoryQueryException;

    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) {
        return true;
    }

    public boolean execute(NdTemplateRepositoryQueryExecutionContext context, Object arg) throws NdTemplateRepositoryQueryException {
        boolean result;

        result = false;

        // These are set first so that initQuery and isApplicable can read them through the
        // getters.
        executionContext = context;
        argument = arg;

        initQuery();

        // When the check is not applicable, the result stays false and executeInternal is skipped.
        if (isApplicable(context)) {
            result = executeInternal();
        }
        
        return result;
    }
}
