/*
 * Base for checks that compare two rules. The first rule comes from element 0 of the query
 * context, the second is the object passed to execute, and subclasses decide the outcome in
 * executeInternal. If either side is missing or is not a rule, execute returns false without
 * calling the subclass.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryExecutionContext;
import com.quarilix.template.repository.query.checker.NdTemplateRepositoryQueryCheckerCommand;

public abstract class NdTemplateRepositoryAnalysisBinaryRuleQueryCheckerCommand implements NdTemplateRepositoryQueryCheckerCommand {

    /**
     * Re-checks applicability so the cast of element 0 cannot fail; returns null when the context
     * is not applicable.
     */
    private NdTemplateRepositorySrlRule getRuleFromContext(NdTemplateRepositoryQueryExecutionContext context) {
        NdTemplateRepositorySrlRule foundRule = null;
        if (this.isApplicable(context)) {
            foundRule = (NdTemplateRepositorySrlRule)context.getContextElements()[0];
        }
        return foundRule;
    }

    /**
     * Any non-rule object, including null, yields null.
     */
    private NdTemplateRepositorySrlRule asRule(Object obj) {
        NdTemplateRepositorySrlRule foundRule = null;
        if (obj instanceof NdTemplateRepositorySrlRule) {
            NdTemplateRepositorySrlRule testRule = (NdTemplateRepositorySrlRule)obj;
            foundRule = testRule;
        }
        return foundRule;
    }

    protected abstract boolean executeInternal(NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2) throws NdTemplateRepositoryQueryException;

    /**
     * Only element 0 is inspected, and a null or empty element array is not applicable; the
     * context itself must be non-null.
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

    /**
     * rule1 is the context rule and rule2 the candidate, and subclasses receive them in that
     * order.
     */
    public boolean execute(NdTemplateRepositoryQueryExecutionContext context, Object obj) throws NdTemplateRepositoryQueryException {
        boolean result = false;
        NdTemplateRepositorySrlRule rule1 = this.getRuleFromContext(context);
        NdTemplateRepositorySrlRule rule2 = this.asRule(obj);
        if (rule1 != null && rule2 != null) {
            result = this.executeInternal(rule1, rule2);
        }
        return result;
    }

}
