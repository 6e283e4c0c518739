/*
 * Flags a rule pair as equal when the condition expressions and both the then and else statement
 * lists match under the base-class comparisons; the action check is skipped once the conditions
 * differ.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;

public class NdTemplateRepositoryAnalysisRuleEqualityQueryCheckerCommand extends NdTemplateRepositoryAnalysisMatchingRuleQueryCheckerCommand {

    protected boolean executeInternal(NdTemplateRepositorySrlRule rule1,
                                      NdTemplateRepositorySrlRule rule2) {
        boolean result = false;
        if(super.conditionExpressionsMatch(rule1,rule2)&&
           super.actionsMatch(rule1,rule2)) {
            result = true;
        }
        return result;
    }
}
