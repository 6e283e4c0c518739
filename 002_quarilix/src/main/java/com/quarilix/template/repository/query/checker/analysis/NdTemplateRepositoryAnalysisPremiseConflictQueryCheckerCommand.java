/*
 * Flags a rule pair that performs the same then and else actions under condition expressions that
 * are not equal.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;

public class NdTemplateRepositoryAnalysisPremiseConflictQueryCheckerCommand extends NdTemplateRepositoryAnalysisMatchingRuleQueryCheckerCommand {

    protected boolean executeInternal(NdTemplateRepositorySrlRule originalRule,
                                      NdTemplateRepositorySrlRule testRule) {
        boolean result = false;
        // Pairs that match on both counts are not reported here; the rule-equality check reports
        // those.
        if (super.conditionExpressionsMatch(originalRule,testRule)==false && 
            super.actionsMatch(originalRule,testRule) == true) {
            result = true;
        }
        return result;
    }

}
