/*
 * Finds groups of rules that can trigger one another in a loop, using the trigger map built by the
 * dependent-rules superclass. For each rule, a depth-first search follows trigger edges and
 * records every path that leads back to that rule. All rules on those paths become one CycleGroup.
 * removeSupersets then drops any later group that contains all members of an earlier one, and each
 * remaining group is reported as a RuleMatchGroup.
 */
package com.quarilix.template.repository.query.filter;

import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRule;
import com.quarilix.template.repository.objects.NdTemplateRepositorySrlRulesetEntity;
import com.quarilix.template.repository.query.NdTemplateRepositoryQueryException;
import com.quarilix.util.NdArray;
import com.quarilix.util.NdBaseObject;
import com.quarilix.util.NdComparable;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Stack;
import java.util.Vector;

public class NdTemplateRepositoryAnalysisCycleRulesQueryFilterCommand extends NdTemplateRepositoryAnalysisDependentRulesQueryFilterCommand {

    /**
     * Ordered, duplicate-free set of rules. The seen table gives fast membership checks, and
     * members keeps the order in which rules were first added.
     */
    private static class CycleGroup implements NdComparable {
        private Hashtable seen;

        CycleGroup() {
            super();
            seen = new Hashtable();
        }

        private Vector members = new Vector();

        /**
         * Orders groups by member count, so a group with fewer rules compares as smaller.
         */
        public int compareTo(NdComparable nc) {
            NdBaseObject.assert_(nc instanceof CycleGroup);
            CycleGroup cg = (CycleGroup) nc;
            int res = members.size() - cg.members.size();
            return res;
        }

        /**
         * Adding a rule that is already present does nothing, so the members list holds each rule
         * once.
         */
        void add(Object obj) {
            if (seen.get(obj) == null) {
                seen.put(obj, obj);
                members.addElement(obj);
            }
        }

        Vector getRules() {
            return members;
        }

        boolean contains(Object obj) {
            if (seen.get(obj) == null)
                return false;
            return true;
        }

        // true when every member of this group is also in cg2
        boolean containsAll(CycleGroup cg2) {
            boolean containsAll = true;
            for (int i = 0; i < members.size(); i++) {
                Object o = members.elementAt(i);
                if (!cg2.contains(o)) {
                    containsAll = false;
                    break;
                }
            }
            return containsAll;
        }
    }

    public NdTemplateRepositoryAnalysisCycleRulesQueryFilterCommand() {
        super();
    }

    /**
     * Depth-first search from current along trigger edges, with rule as the start rule. stack
     * holds the path from rule to current. Each path that reaches rule again is added to dest as
     * the path followed by rule.
     */
    private void searchCycles(NdTemplateRepositorySrlRule rule, NdTemplateRepositorySrlRule current, Vector dest, Stack stack, Hashtable ruleDependencies) {
        stack.push(current);
        Hashtable dependencies = (Hashtable) ruleDependencies.get(current);
        if (dependencies != null) {
            Enumeration rulesTriggered = dependencies.keys();
            while (rulesTriggered.hasMoreElements()) {
                NdTemplateRepositorySrlRule matchingrule = (NdTemplateRepositorySrlRule) rulesTriggered.nextElement();
                if (matchingrule.equals(rule)) {
                    // A rule that triggers itself directly leaves only the start rule on the
                    // stack, so that case is not recorded as a cycle.
                    if (stack.size() > 1) {
                        Vector cycle = (Vector) stack.clone();
                        cycle.addElement(matchingrule);
                        dest.addElement(cycle);
                    }
                } else {
                    // Stack.search returns -1 only when the rule is not on the stack, so a rule
                    // already on the current path is skipped. This keeps the search from looping
                    // on cycles that do not pass through the start rule.
                    if (stack.search(matchingrule) > -1)
                        continue;
                    searchCycles(rule, matchingrule, dest, stack, ruleDependencies);
                }
            }
        }
        // Popping here restores the path for the caller, so sibling branches do not see this rule
        // as visited.
        stack.pop();
    }

    /**
     * Builds one group per rule that lies on at least one cycle. For example, with A triggering B
     * and B triggering A, the search from A yields the path A, B, A and the group {A, B}, while
     * the search from B yields {B, A}.
     */
    private NdArray findCycles(NdTemplateRepositorySrlRule[] rules, Hashtable rulesTriggered) {
        NdArray cycles = new NdArray();
        for (int i = 0; i < rules.length; i++) {
            Vector triggeredCycles = new Vector();
            CycleGroup cg = new CycleGroup();
            Stack state = new Stack();
            searchCycles(rules[i], rules[i], triggeredCycles, state, rulesTriggered);
            if (triggeredCycles.size() > 0) {
                cg.add(rules[i]);
                for (int k = 0; k < triggeredCycles.size(); k++) {
                    Vector rulesInCycle = (Vector) triggeredCycles.elementAt(k);
                    for (int m = 0; m < rulesInCycle.size(); m++)
                        cg.add(rulesInCycle.elementAt(m));
                }
                cycles.addSorted(cg);
            }
        }
        return cycles;
    }

    /**
     * For each group, removes every later group that contains all of its members. In the A and B
     * example, the second group {B, A} contains all of {A, B} and is deleted, so the cycle is
     * reported once.
     */
    private void removeSupersets(NdArray cycles) {
        for (int i = 0; i < cycles.count(); i++) {
            CycleGroup cg1 = (CycleGroup) cycles.get(i);
            for (int j = i + 1; j < cycles.count(); j++) {
                CycleGroup cg2 = (CycleGroup) cycles.get(j);
                if (cg2.containsAll(cg1)) {
                    cycles.del(j);
                    // The index is stepped back after a deletion so that the same position is
                    // checked again.
                    j--;
                }
            }
        }
    }

    protected void executeOnRuleSet(NdTemplateRepositorySrlRulesetEntity anEntity, Vector searchResults) throws NdTemplateRepositoryQueryException {
        NdTemplateRepositorySrlRule[] srlRules = getRulesFromRuleset(anEntity);
        Hashtable rulesTriggered = getRulesTriggered(srlRules);
        NdArray cycles = findCycles(srlRules, rulesTriggered);
        removeSupersets(cycles);
        for (int i = 0; i < cycles.count(); i++) {
            CycleGroup cg = (CycleGroup) cycles.get(i);
            Vector cycleRules = cg.getRules();
            NdTemplateRepositorySrlRule[] cycRules = new NdTemplateRepositorySrlRule[cycleRules.size()];
            cycleRules.copyInto(cycRules);
            String message = NdStrings.getString("CycleRulesDetails");
            searchResults.addElement(new RuleMatchGroup(anEntity, cycRules, message));
        }
    }
}
