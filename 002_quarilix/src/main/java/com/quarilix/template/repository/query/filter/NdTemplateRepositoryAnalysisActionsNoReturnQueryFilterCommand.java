/*
 * Reports rulesets with a non-void type in which no rule has a return statement in either its then
 * or its else branch. A ReturnDetector evaluator walks each branch. When it reaches a return, it
 * sets the owning command's returnFound flag, which hasReturn resets before every walk. If the
 * whole ruleset has no return, all of its rules are reported together in one RuleMatchGroup.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlReturn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlType;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;

import java.util.Vector;

public class NdTemplateRepositoryAnalysisActionsNoReturnQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand {

    /**
     * Evaluator that reports a return back to its owner by setting the owner's returnFound field,
     * which the owner reads after evaluateStatements completes.
     */
    static class ReturnDetector extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        private NdTemplateRepositoryAnalysisActionsNoReturnQueryFilterCommand owner;

        public ReturnDetector(NdTemplateRepositoryAnalysisActionsNoReturnQueryFilterCommand aCommand) {
            super();
            owner = aCommand;
        }

        /**
         * The flag is set before the superclass handling runs, so the return counts even if that
         * handling throws.
         */
        public void evaluateReturn(NdTemplateRepositorySrlReturn aSrlReturn) throws NdTemplateRepositoryQueryException {
            owner.returnFound = true;
            super.evaluateReturn(aSrlReturn);
        }
    }

    private ReturnDetector detector;
    private boolean returnFound;

    private static final String VOID_TYPE_NAME = "void";

    public NdTemplateRepositoryAnalysisActionsNoReturnQueryFilterCommand() {
        super();
        detector = new ReturnDetector(this);
        returnFound = false;
    }

    /**
     * A null type counts as void. A type that is not an NdTemplateRepositorySrlType is never
     * treated as void.
     */
    private boolean isVoid(NdTemplateRepositorySrlGenericType srlGenericType) {
        boolean isVoid = false;
        if (srlGenericType == null) {
            // treat as void
            isVoid = true;
        } else if (srlGenericType instanceof NdTemplateRepositorySrlType) {
            if (((NdTemplateRepositorySrlType) srlGenericType).getName().equals(VOID_TYPE_NAME))
                isVoid = true;
        }
        return isVoid;
    }

    /**
     * The flag is cleared first because it is shared across calls. Without this, a return found in
     * one branch would count for every later branch.
     */
    private boolean hasReturn(NdTemplateRepositorySrlStmt[] stmts) throws NdTemplateRepositoryQueryException {
        returnFound = false;
        detector.evaluateStatements(stmts);
        return returnFound;
    }

    protected void executeOnRuleSet(NdTemplateRepositorySrlRulesetEntity anEntity, Vector searchResults) throws NdTemplateRepositoryQueryException {
        // A ruleset with a void type need not return anything, so it is never reported.
        if (isVoid(anEntity.getSrlGenericType()))
            return;
        NdTemplateRepositorySrlRule[] srlRules = getRulesFromRuleset(anEntity);
        Vector rulesWithoutReturn = new Vector();
        for (int i = 0; i < srlRules.length; i++) {
            NdTemplateRepositorySrlStmt[] thenStmts = srlRules[i].getSrlRuleBody().getThenSrlStmts();
            NdTemplateRepositorySrlStmt[] elseStmts = srlRules[i].getSrlRuleBody().getElseSrlStmts();
            // The else branch is walked only when the then branch has no return, because of
            // short-circuit evaluation.
            if (!hasReturn(thenStmts) && !hasReturn(elseStmts)) {
                rulesWithoutReturn.addElement(srlRules[i]);
            }
        }
        // Reports only when every rule lacked a return, and then the group holds all of the
        // ruleset's rules, not just a subset.
        if (rulesWithoutReturn.size() == srlRules.length) {
            String message = NdStrings.getString("ActionsNoReturnDetails");
            searchResults.addElement(new RuleMatchGroup(anEntity, srlRules, message));
        }
    }
}
