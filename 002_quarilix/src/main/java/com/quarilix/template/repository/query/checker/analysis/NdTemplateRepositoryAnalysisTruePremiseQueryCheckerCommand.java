/*
 * Flags a rule whose condition is the built-in constant with value 1, as tested by isAlwaysTrue; a
 * comparison between constants is not recognised here, and neither is a null condition.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;

public class NdTemplateRepositoryAnalysisTruePremiseQueryCheckerCommand extends NdTemplateRepositoryAnalysisPremiseEvalQueryCheckerCommand {

    protected boolean executeInternal(NdTemplateRepositorySrlRule rule) {
        boolean result = false;
        NdTemplateRepositorySrlExpr expr = rule.getSrlRuleBody().getConditionSrlExpr();
        if (super.isAlwaysTrue(expr)==true) {
            result = true;
        }
        return result;
    }

}
