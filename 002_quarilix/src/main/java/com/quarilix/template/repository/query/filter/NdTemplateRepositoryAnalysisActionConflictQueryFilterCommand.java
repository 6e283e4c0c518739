/*
 * Reports groups of rules in a ruleset that share an equal condition expression but differ in
 * their then or else statements. Rules are first bucketed by condition, with RuleConditionKey as
 * the Hashtable key. Within each bucket that holds two or more rules, RuleBranchKey drops rules
 * whose then and else statements repeat those of an earlier rule. A bucket that still has two or
 * more rules is added to the search results as one RuleMatchGroup.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositoryElement;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdTemplateRepositoryAnalysisActionConflictQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand {

    /**
     * Hashtable key that matches two rules when NdBaseObject.areEqual holds for their condition
     * expressions, whatever their actions are.
     */
    private static class RuleConditionKey {
        private NdTemplateRepositorySrlRule rule;

        RuleConditionKey(NdTemplateRepositorySrlRule aRule) {
            rule = aRule;
        }

        private boolean sameCondition(NdTemplateRepositorySrlRule aRule1, NdTemplateRepositorySrlRule aRule2) {
            NdTemplateRepositorySrlExpr expr2 = aRule2.getSrlRuleBody().getConditionSrlExpr();
            return NdBaseObject.areEqual(aRule1.getSrlRuleBody().getConditionSrlExpr(), expr2);
        }

        public boolean equals(Object o) {
            if (!(o instanceof RuleConditionKey))
                return false;
            RuleConditionKey rsk = (RuleConditionKey) o;
            if (sameCondition(rsk.rule, rule))
                return true;
            return false;
        }

        // constant hash: keys are told apart by equals only
        public int hashCode() {
            return 1;
        }
    }

    /**
     * Hashtable key that matches two rules when both their then statements and their else
     * statements are equal; conditions are not compared.
     */
    private static class RuleBranchKey {
        private NdTemplateRepositorySrlRule rule;

        RuleBranchKey(NdTemplateRepositorySrlRule aRule) {
            rule = aRule;
        }

        /**
         * Two null arrays are equal, a null and a non-null array are not, and arrays of different
         * length are not. Otherwise the arrays are compared element by element with
         * NdBaseObject.areEqual, stopping at the first mismatch.
         */
        private boolean sameStmts(NdTemplateRepositorySrlStmt[] stmtArray1, NdTemplateRepositorySrlStmt[] stmtArray2) {
            boolean same = false;
            if (stmtArray1 == null && stmtArray2 == null) {
                same = true;
            } else if (stmtArray1 != null && stmtArray2 != null && stmtArray2.length == stmtArray1.length) {
                same = true;
                for (int i = 0; i < stmtArray2.length; i++) {
                    if (!NdBaseObject.areEqual(stmtArray1[i], stmtArray2[i])) {
                        same = false;
                        break;
                    }
                }
            }
            return same;
        }

        private boolean sameThen(NdTemplateRepositorySrlRule aRule1, NdTemplateRepositorySrlRule aRule2) {
            NdTemplateRepositorySrlStmt[] stmts1 = aRule1.getSrlRuleBody().getThenSrlStmts();
            NdTemplateRepositorySrlStmt[] stmts2 = aRule2.getSrlRuleBody().getThenSrlStmts();
            return sameStmts(stmts2, stmts1);
        }

        private boolean sameElse(NdTemplateRepositorySrlRule aRule1, NdTemplateRepositorySrlRule aRule2) {
            NdTemplateRepositorySrlStmt[] stmts1 = aRule1.getSrlRuleBody().getElseSrlStmts();
            NdTemplateRepositorySrlStmt[] stmts2 = aRule2.getSrlRuleBody().getElseSrlStmts();
            return sameStmts(stmts2, stmts1);
        }

        public boolean equals(Object o) {
            if (!(o instanceof RuleBranchKey))
                return false;
            RuleBranchKey rsk = (RuleBranchKey) o;
            if (sameThen(rsk.rule, rule) && sameElse(rsk.rule, rule))
                return true;
            return false;
        }

        // constant hash: keys are told apart by equals only
        public int hashCode() {
            return 1;
        }
    }

    private NdTemplateRepositoryElement element;

    protected void executeOnRuleSet(NdTemplateRepositorySrlRulesetEntity anEntity, Vector searchResults) {
        NdTemplateRepositorySrlRule[] rules = getRulesFromRuleset(anEntity);
        // Maps a condition key to the Vector of rules with that condition, in ruleset order.
        // Because the key hash is constant, each lookup compares the new key with the stored keys
        // by equals.
        Hashtable rulesByCondition = new Hashtable();
        for (int i = 0; i < rules.length; i++) {
            NdTemplateRepositorySrlRule rule = rules[i];
            RuleConditionKey key = new RuleConditionKey(rule);
            // The first rule seen with a given condition supplies the stored key; later rules with
            // an equal condition are only appended to its Vector.
            Vector rulesSet = (Vector) rulesByCondition.get(key);
            if (rulesSet == null) {
                rulesSet = new Vector();
                rulesByCondition.put(key, rulesSet);
            }
            rulesSet.addElement(rule);
        }
        Hashtable conditionalTable = new Hashtable();
        Enumeration enumeration = rulesByCondition.keys();
        while (enumeration.hasMoreElements()) {
            NdTemplateRepositorySrlRule r;
            Object obj = enumeration.nextElement();
            NdTemplateRepositorySrlRule[] uniqueRules;
            Vector conflictingRules = (Vector) rulesByCondition.get(obj);
            // A condition used by a single rule cannot conflict with anything, so only buckets of
            // two or more rules are examined.
            if (conflictingRules.size() > 1) {
                Vector uniqueActions = new Vector();
                // One table is reused for every bucket, so it is cleared here to stop branch keys
                // from an earlier bucket matching rules in this one.
                conditionalTable.clear();
                for (int i = 0; i < conflictingRules.size(); i++) {
                    r = (NdTemplateRepositorySrlRule) conflictingRules.elementAt(i);
                    // Keeps only the first rule of each set of identical actions. For example, if
                    // rules A, B and C share a condition and B repeats A's then and else
                    // statements, uniqueActions ends as A and C.
                    if (conditionalTable.get(new RuleBranchKey(r)) == null) {
                        uniqueActions.addElement(r);
                        conditionalTable.put(new RuleBranchKey(r), r);
                    }
                }
                // If every rule in the bucket had the same actions, one rule remains and nothing
                // is reported.
                if (uniqueActions.size() > 1) {
                    uniqueRules = new NdTemplateRepositorySrlRule[uniqueActions.size()];
                    uniqueActions.copyInto(uniqueRules);
                    String message = NdStrings.getString("ActionConflictDetails");
                    searchResults.addElement(new RuleMatchGroup(anEntity, uniqueRules, message));
                }
            }
        }
    }
}
