/*
 * Flags a rule whose condition is the built-in constant with value 2, as tested by isAlwaysFalse;
 * a null condition, a comparison or any other expression kind is not reported.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;

public class NdTemplateRepositoryAnalysisFalsePremiseQueryCheckerCommand extends NdTemplateRepositoryAnalysisPremiseEvalQueryCheckerCommand {

    protected boolean executeInternal(NdTemplateRepositorySrlRule rule) {
        boolean result = false;
        NdTemplateRepositorySrlExpr expr = rule.getSrlRuleBody().getConditionSrlExpr();
        if (super.isAlwaysFalse(expr) == true) {
            result = true;
        }
        return result;
    }

}
