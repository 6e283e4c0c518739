/*
 * Adds helpers for rule-pair checks that compare two rules piece by piece: condition expressions,
 * then statements and else statements, each with NdBaseObject.areEqual. Subclasses combine
 * conditionExpressionsMatch and actionsMatch to classify a pair.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.util.NdBaseObject;

public abstract class NdTemplateRepositoryAnalysisMatchingRuleQueryCheckerCommand extends NdTemplateRepositoryAnalysisBinaryRuleQueryCheckerCommand {

    /**
     * Two null lists match, but a null list never matches a non-null one, even an empty array.
     * Otherwise the lengths must agree and the elements are compared pairwise in order, so
     * reordered statements do not match: [a,b] against [b,a] fails at index 0.
     */
    private boolean stmtsMatch(NdTemplateRepositorySrlStmt[] stmts1, 
                               NdTemplateRepositorySrlStmt[] stmts2) {
        boolean matches = false;
        if (stmts1==null&&stmts2==null) {
            matches = true;
        } else if (stmts1!=null&&stmts2!=null&&stmts1.length==stmts2.length) {
            matches = true;
            for (int i=0; i<stmts2.length; i++) {
                if (NdBaseObject.areEqual(stmts1[i],stmts2[i])==false) {
                    matches = false;
                    break;
                }
            }
        }
        return matches;
    }

    private boolean thenMatch(NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2) {
        NdTemplateRepositorySrlStmt[] stmts1 = rule1.getSrlRuleBody().getThenSrlStmts();
        NdTemplateRepositorySrlStmt[] stmts2 = rule2.getSrlRuleBody().getThenSrlStmts();
        return this.stmtsMatch(stmts1,stmts2);
    }

    private boolean elseMatch(NdTemplateRepositorySrlRule rule1, NdTemplateRepositorySrlRule rule2) {
        NdTemplateRepositorySrlStmt[] stmts1 = rule1.getSrlRuleBody().getElseSrlStmts();
        NdTemplateRepositorySrlStmt[] stmts2 = rule2.getSrlRuleBody().getElseSrlStmts();
        return this.stmtsMatch(stmts1,stmts2);
    }

    /**
     * Equality is delegated to NdBaseObject.areEqual, which receives the original expression first
     * and the test expression second.
     */
    protected boolean conditionExpressionsMatch(NdTemplateRepositorySrlRule originalRule, 
                                                NdTemplateRepositorySrlRule testRule) {
        NdTemplateRepositorySrlExpr testExpr = testRule.getSrlRuleBody().getConditionSrlExpr();
        NdTemplateRepositorySrlExpr originalExpr = originalRule.getSrlRuleBody().getConditionSrlExpr();
        return NdBaseObject.areEqual(originalExpr,testExpr);
    }

    /**
     * Both branches must match; if the then lists differ, the else comparison is skipped.
     */
    protected boolean actionsMatch(NdTemplateRepositorySrlRule originalRule, 
                                   NdTemplateRepositorySrlRule testRule) {
        boolean result = false;
        if (this.thenMatch(originalRule,testRule) && 
            this.elseMatch(originalRule,testRule)) {
            result = true;
        }
        return result;
    }
}
