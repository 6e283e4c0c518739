/*
 * Flags a ruleset that declares a non-void result type when none of its rules has a return
 * statement in its then or else branch. A nested evaluator visits each statement list and, on
 * reaching a return, sets a flag on the command that owns it. The command resets that flag before
 * each visit and reads it afterwards. Because of this, the visit and the read must stay paired on
 * one instance, with nothing else using the flag in between.
 */
package com.quarilix.template.repository.query.checker.analysis;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlGenericType;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlReturn;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlType;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.template.repository.query.checker.NdDefaultTemplateRepositorySrlExpressionEvaluator;

import java.util.Vector;

public class NdTemplateRepositoryAnalysisActionsNoReturnQueryCheckerCommand extends NdTemplateRepositoryAnalysisUnaryRulesetQueryCheckerCommand {

    /**
     * One evaluator per command, bound to this instance so that its return callback can write
     * hasReturn.
     */
    private ReturnFinder returnFinder = new ReturnFinder(this);
    private boolean hasReturn = false;

    private static final String VOID_TYPE = "void";

    /**
     * A null type counts as void, as does a plain type whose name is void; any other generic type
     * kind is treated as non-void.
     */
    private boolean isVoidType(NdTemplateRepositorySrlGenericType genericType) {
        boolean result = false;
        if (genericType==null) {
            result = true;
        } else if (genericType instanceof NdTemplateRepositorySrlType) {
            NdTemplateRepositorySrlType type = (NdTemplateRepositorySrlType)genericType;
            if (type.getName().equals(VOID_TYPE)) {
                result = true;
            }
        }
        return result;
    }

    static class ReturnFinder extends NdDefaultTemplateRepositorySrlExpressionEvaluator {

        private NdTemplateRepositoryAnalysisActionsNoReturnQueryCheckerCommand owner;

        public ReturnFinder(NdTemplateRepositoryAnalysisActionsNoReturnQueryCheckerCommand owner) {
            super();
            this.owner = owner;
        }

        /**
         * Only the callback for return statements is overridden; every other node kind keeps the
         * base evaluator's behaviour.
         */
        public void evaluateReturn(NdTemplateRepositorySrlReturn obj) throws NdTemplateRepositoryQueryException {
            owner.hasReturn = true;            
        }

    }

    /**
     * Resets the shared flag first, so that a return found in an earlier list does not carry over
     * into this result.
     */
    private boolean hasReturnStmts(NdTemplateRepositorySrlStmt[] stmts) 
        throws NdTemplateRepositoryQueryException {
        hasReturn = false;
        returnFinder.evaluateStatements(stmts);
        return hasReturn;
    }

    protected boolean executeInternal(NdTemplateRepositorySrlRulesetEntity testEntity) throws NdTemplateRepositoryQueryException {
        boolean foundConflict = false;
        if (isVoidType(testEntity.getSrlGenericType())==false) {
//there is no void return type for the ruleset, we just     
//cycle thru the rules to see if *any* of them have a then/else 
//that have a return statement     
            NdTemplateRepositorySrlRule[] rules = super.getRulesFromRuleset(testEntity);
            Vector failures = new Vector();
            for (int i=0; i<rules.length; i++) {
                NdTemplateRepositorySrlStmt[] thens = rules[i].getSrlRuleBody().getThenSrlStmts();
                NdTemplateRepositorySrlStmt[] elses = rules[i].getSrlRuleBody().getElseSrlStmts();
                // If the then list has a return, short-circuiting skips the visit of the else
                // list.
                if (hasReturnStmts(thens) == false &&
                    hasReturnStmts(elses) == false) {
                    failures.addElement(rules[i]);
                }
            }
            // An empty ruleset also meets this test, since zero failures equals zero rules; a
            // single rule with a return in either branch clears the conflict.
            if (failures.size() == rules.length) {
//we had a failure on every rule, bingo!
               foundConflict = true;
            }
        }
        return foundConflict;
    }

}
