/*
 * Flags a rule whose then and else statement lists are both empty, where a null list counts as
 * empty; the rule body itself must be non-null.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;

public class NdTemplateRepositoryAnalysisEmptyRuleQueryCheckerCommand extends NdTemplateRepositoryAnalysisUnaryRuleQueryCheckerCommand {

    /**
     * Null and zero-length arrays are treated the same.
     */
    private boolean isEmptyStmts(NdTemplateRepositorySrlStmt[] stmts) {
        boolean isEmpty = false;
        if (stmts==null||
            stmts.length==0) {
            isEmpty = true;
        }
        return isEmpty;
    }

    protected boolean executeInternal(NdTemplateRepositorySrlRule rule) {
        boolean isEmptyRule = false;
        NdTemplateRepositorySrlStmt[] thens = rule.getSrlRuleBody().getThenSrlStmts();
        NdTemplateRepositorySrlStmt[] elses = rule.getSrlRuleBody().getElseSrlStmts();
        // A rule with actions in only one branch is not reported as empty.
        if (this.isEmptyStmts(thens) &&
            this.isEmptyStmts(elses)) {
            isEmptyRule = true;
        }
        return isEmptyRule;
    }

}
