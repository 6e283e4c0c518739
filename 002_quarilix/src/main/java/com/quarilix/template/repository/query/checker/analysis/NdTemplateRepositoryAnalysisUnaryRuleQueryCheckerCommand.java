/*
 * Base for checks on one rule. execute takes the rule from element 0 of the query context, ignores
 * the extra object argument and passes the rule to the subclass's executeInternal. If the first
 * element is missing or is not a rule, execute returns false without calling the subclass.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommand;

public abstract class NdTemplateRepositoryAnalysisUnaryRuleQueryCheckerCommand implements NdTemplateRepositoryQueryCheckerCommand {

    /**
     * Goes through isApplicable first so the cast cannot throw; null means the context is not
     * applicable.
     */
    private NdTemplateRepositorySrlRule getRuleFromContext(NdTemplateRepositoryQueryExecutionContext context) {
        NdTemplateRepositorySrlRule foundRule = null;
        if (this.isApplicable(context)) {
            foundRule = (NdTemplateRepositorySrlRule)context.getContextElements()[0];
        }
        return foundRule;
    }

    protected abstract boolean executeInternal(NdTemplateRepositorySrlRule rule) throws NdTemplateRepositoryQueryException;

    /**
     * A null or empty element array is not applicable, and elements after the first are never
     * examined.
     */
    public boolean isApplicable(NdTemplateRepositoryQueryExecutionContext context) {
        boolean isGood = false;
        Object[] contextElements = context.getContextElements();
        if (contextElements != null &&
            contextElements.length>0) {
            if (contextElements[0] instanceof NdTemplateRepositorySrlRule) {
                isGood = true;
            }
        }
        return isGood;
    }

    public boolean execute(NdTemplateRepositoryQueryExecutionContext context, Object obj) throws NdTemplateRepositoryQueryException {
        boolean result = false;
        NdTemplateRepositorySrlRule rule = this.getRuleFromContext(context);
        if (rule != null) {
            result = this.executeInternal(rule);
        }
        return result;
    }

    /**
     * Convenience form that passes null for the object argument, which this base class does not
     * use.
     */
    public boolean execute(NdTemplateRepositoryQueryExecutionContext context) throws NdTemplateRepositoryQueryException {
        return this.execute(context,null);

    }

}
