/*
 * Reports true for a rule pair whose condition expressions are equal but whose actions differ,
 * using the comparison helpers of the matching-rule base class.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;

public class NdTemplateRepositoryAnalysisActionConflictQueryCheckerCommand extends NdTemplateRepositoryAnalysisMatchingRuleQueryCheckerCommand {

    protected boolean executeInternal(NdTemplateRepositorySrlRule originalRule, 
                                      NdTemplateRepositorySrlRule testRule) {
        boolean result = false;
        // Both rules must have a non-null rule body, since the inherited helpers read the
        // condition and statement lists from it directly.
        if (super.conditionExpressionsMatch(originalRule,testRule)==true &&
            super.actionsMatch(originalRule,testRule)==false) {
            result = true;
        }
        return result;
    }
}
