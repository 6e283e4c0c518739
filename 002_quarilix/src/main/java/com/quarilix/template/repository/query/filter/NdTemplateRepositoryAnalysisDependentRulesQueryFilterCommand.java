/*
 * Builds a map showing which rules can trigger which other rules, and reports it for each ruleset.
 * One rule triggers another when it assigns a member property, in its then or else branch, that
 * the other rule's condition reads. Properties are matched by PropertyKey, which compares the
 * target expression and the property name. indexRules collects readers per property and assigned
 * properties per rule, using the two evaluator collectors. buildTriggerMap then joins them. The
 * cycle-rules subclass reuses getRulesTriggered.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlAssignment;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlExpr;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlMemberProperty;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlStmt;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.util.NdBaseObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand extends NdTemplateRepositoryAnalysisRulesetQueryFilterCommand {

    /**
     * Evaluator that gathers every member property met while walking a condition expression.
     */
    static class PropertyCollector extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        private NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand owner;
        private Vector collected;

        public PropertyCollector(NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand aCommand) {
            super();
            owner = aCommand;
            collected = new Vector();
        }

        /**
         * The same Vector is cleared and returned on every call, so a caller must finish with the
         * result before the next collect.
         */
        public Vector collect(NdTemplateRepositorySrlExpr expr) throws NdTemplateRepositoryQueryException {
            collected.removeAllElements();
            evaluateExpression(expr);
            return collected;
        }

        /**
         * Records the property and does not call the superclass handler for member properties.
         */
        public void evaluateMemberProperty(NdTemplateRepositorySrlMemberProperty memberProperty) throws NdTemplateRepositoryQueryException {
            collected.addElement(memberProperty);
        }

    }

    /**
     * Evaluator that gathers the assignees of assignments in both branches when the assignee is a
     * member property. Assignments to other kinds of expression are ignored.
     */
    static class AssignmentCollector extends NdDefaultTemplateRepositorySrlExpressionEvaluator {
        private NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand owner;
        private Vector collected;

        public AssignmentCollector(NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand aCommand) {
            super();
            owner = aCommand;
            collected = new Vector();
        }

        public Vector collect(NdTemplateRepositorySrlStmt[] trueBranch, NdTemplateRepositorySrlStmt[] falseBranch) throws NdTemplateRepositoryQueryException {
            collected.removeAllElements();
            evaluateStatements(trueBranch);
            evaluateStatements(falseBranch);
            return collected;
        }

        /**
         * The superclass still handles the assignment after the assignee is recorded.
         */
        public void evaluateAssignment(NdTemplateRepositorySrlAssignment assignment) throws NdTemplateRepositoryQueryException {
            NdTemplateRepositorySrlExpr assignee = assignment.getAssigneeSrlExpr();
            if (assignee instanceof NdTemplateRepositorySrlMemberProperty) {
                collected.addElement(assignee);
            }
            super.evaluateAssignment(assignment);
        }


    }

    /**
     * Hashtable key for a property reference. Two keys are equal when the target expressions are
     * equal by NdBaseObject.areEqual and the property names are equal.
     */
    protected static class PropertyKey {
        private NdTemplateRepositorySrlExpr expr;
        private String propName;

        PropertyKey(NdTemplateRepositorySrlExpr anExpr, String aPropName) {
            expr = anExpr;
            propName = aPropName;
        }

        public boolean equals(Object o) {
            if (!(o instanceof PropertyKey))
                return false;
            PropertyKey pk = (PropertyKey) o;
            if (NdBaseObject.areEqual(expr, pk.expr)
                    && NdBaseObject.areEqual(propName, pk.propName)
                    )
                return true;
            return false;
        }

        /**
         * Hashing on the name alone stays consistent with equals, since equal keys always have
         * equal names. References to the same name on different targets share a hash but still
         * differ by equals.
         */
        public int hashCode() {
            return propName.hashCode();
        }

        NdTemplateRepositorySrlExpr getExpr() {
            return expr;
        }

        String getPropName() {
            return propName;
        }
    }

    protected AssignmentCollector assignExprEvaluator;
    protected PropertyCollector compareExprEvaluator;


    public NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand() {
        super();
        assignExprEvaluator = new AssignmentCollector(this);
        compareExprEvaluator = new PropertyCollector(this);
    }

    /**
     * Fills rulesByProperty, which maps each PropertyKey read in a condition to the set of rules
     * reading it, and propsByRule, which maps each rule to the member properties it assigns.
     */
    private void indexRules(NdTemplateRepositorySrlRule[] rules, Hashtable rulesByProperty, Hashtable propsByRule) throws NdTemplateRepositoryQueryException {
        for (int i = 0; i < rules.length; i++) {
            NdTemplateRepositorySrlExpr conditionExpr = rules[i].getSrlRuleBody().getConditionSrlExpr();
            NdTemplateRepositorySrlStmt[] trueBranch = rules[i].getSrlRuleBody().getThenSrlStmts();
            NdTemplateRepositorySrlStmt[] falseBranch = rules[i].getSrlRuleBody().getElseSrlStmts();
            Vector propReferences = getPropertyExpressionsVector(conditionExpr);
            for (int j = 0; j < propReferences.size(); j++) {
                NdTemplateRepositorySrlMemberProperty prop = (NdTemplateRepositorySrlMemberProperty) propReferences.elementAt(j);
                PropertyKey pk = new PropertyKey(prop.getSrlExpr(), prop.getPropName());
                Hashtable assignReferences = (Hashtable) rulesByProperty.get(pk);
                if (assignReferences == null) {
                    assignReferences = new Hashtable();
                    rulesByProperty.put(pk, assignReferences);
                }
                // The rule is stored as both key and value, so the table acts as a set, and a rule
                // that reads a property twice is held once.
                assignReferences.put(rules[i], rules[i]);
            }
            // Copied because the collector clears and refills its single Vector on its next call.
            Vector propAssignments = new Vector(getAssignedPropertyVector(trueBranch, falseBranch));
            propsByRule.put(rules[i], propAssignments);
        }
    }

    /**
     * For each rule, collects every rule whose condition reads a property the rule assigns. For
     * example, if R1 assigns x.a and the conditions of R2 and R3 read x.a, the result maps R1 to
     * {R2, R3}. A rule that reads what it assigns lists itself.
     */
    private Hashtable buildTriggerMap(NdTemplateRepositorySrlRule[] rules, Hashtable rulesByProperty, Hashtable propsByRule) {
        Hashtable rulesTriggered = new Hashtable();
        for (int i = 0; i < rules.length; i++) {
            Vector props = (Vector) propsByRule.get(rules[i]);
            Hashtable rulesTriggeredByRule = null;
            if (props != null) {
                for (int j = 0; j < props.size(); j++) {
                    NdTemplateRepositorySrlMemberProperty memberProperty = (NdTemplateRepositorySrlMemberProperty) props.elementAt(j);
                    Hashtable rulesTriggeredByProperty = (Hashtable) rulesByProperty.get(new PropertyKey(memberProperty.getSrlExpr(), memberProperty.getPropName()));
                    if (rulesTriggeredByProperty != null) {
                        Enumeration enumeration = rulesTriggeredByProperty.keys();
                        while (enumeration.hasMoreElements()) {
                            NdTemplateRepositorySrlRule rule = (NdTemplateRepositorySrlRule) enumeration.nextElement();
                            // The table is created only when a triggered rule is found, so rules
                            // that trigger nothing never get an entry.
                            if (rulesTriggeredByRule == null) {
                                rulesTriggeredByRule = new Hashtable();
                            }
                            rulesTriggeredByRule.put(rule, rule);
                        }
                    }
                }
            }
            if (rulesTriggeredByRule != null)
                rulesTriggered.put(rules[i], rulesTriggeredByRule);
        }
        return rulesTriggered;
    }

    protected Vector getPropertyExpressionsVector(NdTemplateRepositorySrlExpr exprToEvaluate) throws NdTemplateRepositoryQueryException {
        return compareExprEvaluator.collect(exprToEvaluate);
    }

    protected Vector getAssignedPropertyVector(NdTemplateRepositorySrlStmt[] trueBranch, NdTemplateRepositorySrlStmt[] falseBranch)
            throws NdTemplateRepositoryQueryException {
        return assignExprEvaluator.collect(trueBranch, falseBranch);
    }

    /**
     * Runs both passes over the same rules array and returns the map from each rule to the set of
     * rules it triggers.
     */
    protected Hashtable getRulesTriggered(NdTemplateRepositorySrlRule[] rules) throws NdTemplateRepositoryQueryException {
        Hashtable rulesTriggered = new Hashtable();
        Hashtable rulesReferencingProperty = new Hashtable();
        Hashtable propertiesReferencedByRule = new Hashtable();
        indexRules(rules, rulesReferencingProperty, propertiesReferencedByRule);
        rulesTriggered = buildTriggerMap(rules, rulesReferencingProperty, propertiesReferencedByRule);
        return rulesTriggered;
    }

    /**
     * Reports one RuleMatchGroup per rule that triggers at least one rule, holding the triggered
     * rules. The message is formatted with the triggering rule's name.
     */
    protected void executeOnRuleSet(NdTemplateRepositorySrlRulesetEntity anEntity, Vector searchResults) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlRule[] srlRules = getRulesFromRuleset(anEntity);
        Hashtable rulesTriggered = getRulesTriggered(srlRules);
        for (int i = 0; i < srlRules.length; i++) {
            Hashtable sr = (Hashtable) rulesTriggered.get(srlRules[i]);
            if (sr != null) {
                NdTemplateRepositorySrlRule[] matchingrules = new NdTemplateRepositorySrlRule[sr.size()];
                Enumeration enumeration = sr.keys();
                int ix = 0;
                while (enumeration.hasMoreElements()) {
                    // Each value equals its key, so this yields the triggered rule itself. The
                    // array order follows the Hashtable enumeration, not the ruleset order.
                    matchingrules[ix++] = (NdTemplateRepositorySrlRule) sr.get(enumeration.nextElement());
                }
                String message = NdStrings.formatString("DependentRulesDetails", srlRules[i].getName());
                searchResults.addElement(new RuleMatchGroup(anEntity, matchingrules, message));
            }
        }
    }
}
