package com.quarilix.verifier.cfa.consistency;

import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.test.NdAssert;
import com.quarilix.verifier.NdAnomalyType;
import com.quarilix.verifier.NdVerificationMessage;
import com.quarilix.verifier.NdVerificationMessageArg;
import com.quarilix.verifier.NdVerificationMessageArgImpl;
import com.quarilix.verifier.NdVerificationMessageImpl;
import com.quarilix.verifier.NdVerifierCallback;
import com.quarilix.verifier.cfa.NdBranchAnnotation;
import com.quarilix.verifier.cfa.NdBranchAnnotationImpl;
import com.quarilix.verifier.cfa.NdRuleModel;
import com.quarilix.verifier.cfa.NdRuleMutableModel;
import com.quarilix.verifier.er.NdExternalAstNode;
import com.quarilix.verifier.predicate.NdTopLevelPredicate;
import com.quarilix.verifier.util.NdStack;
import com.quarilix.verifier.util.NdVerifierLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.SortedSet;

/**
  * Ruleset loop analyzer.
  *
  */
public class NdForwardChainingRulesetAnalyzer
{
    public static final String NAME = NdForwardChainingRulesetAnalyzer.class.getName();

    /**
     * Creates analyzer.
     *
     * @param componentId verifier component identifier
     * @param dependencyAnomalyType verifier anomaly type to report dependencies
     * @param loopAnomalyType verifier anomaly type to report loop
     */
    public NdForwardChainingRulesetAnalyzer(
            String componentId,
            NdAnomalyType dependencyAnomalyType,
            NdAnomalyType loopAnomalyType)
    {
        m_componentId = componentId;
        m_dependencyAnomalyType = dependencyAnomalyType;
        m_loopAnomalyType = loopAnomalyType;
        m_exploredRules = new HashSet();
        m_reportedRules = new HashSet();
        m_reportedLoops = new HashSet();
        // Pruning of already reported rules stays on until setExhaustiveSearch(true) is called.
        m_pruneReported = true;
    }

    /**
     * Should we use exhaustive search to detect loops.
     *
     * @param exhaustiveSearch true to use exhaustive search
     */
    public void setExhaustiveSearch(boolean exhaustiveSearch)
    {
        m_pruneReported = !exhaustiveSearch;
    }

    /**
     * Searches forward chaining loops among the rules and reports them.
     * @param ruleset root ruleset in the ruleset hirarchy
     * @param rules subordinate ruleset rules
     * @param inferenceModel inference model that estabilsh links
     * @param callback user callback
     */
    public void searchCycles(NdPromSrlRuleset ruleset,
                             List rules,
                             NdInferenceModel inferenceModel,
                             NdVerifierCallback callback)
    {
        if (NdVerifierLog.isTraceEnabled(NAME))
        {
            NdVerifierLog.trace(NAME, "processRules: process " + rules.size() +
                                " rule models in " +
                                ruleset.getName());
        }

        // destroy data left over from processing of other rulesets
        // if any
        m_exploredRules.clear();
        m_reportedRules.clear();
        m_reportedLoops.clear();

        // we need both recursion and backtracking for cycle search, so
        // instead of the call stack an explicit stack is used here.
        NdStack searchTreeStack = new NdStack();

        // Copied so that removing entry points does not change the caller's list.
        List ruleList = new ArrayList(rules);
        int totalRules = ruleList.size();

        // complete path
        List path = new ArrayList();

        // mark-n-sweep algorithms is necessary for cycle detection
        Set markedArcs = new HashSet();

        // Counts loop iterations for the closing trace line only.
        int steps = 0;

        while (true)
        {
            NdRuleModel currentRule = null;
            SortedSet currentArcs = null;
            if (searchTreeStack.isEmpty())
            {
                // new search, if there is a rule left
                // we pick start for new search from unused antecedent
                if (ruleList.isEmpty())
                {
                    // we are done, quit
                    break;
                }

                // The do/while stops as soon as the list is empty, so the last rule taken is used
                // as a start even without constant consequent facts.
                do
                {
                    currentRule = (NdRuleModel)ruleList.remove(0);

                    // rules without constant consequent facts
                    // are skipped as search algorithm entry points
                } while (!ruleList.isEmpty() &&
                         currentRule.getConsequentFactConstantness().isEmpty());
            }
            else
            {
                currentArcs = (SortedSet)searchTreeStack.pop();
                if (currentArcs.size() > 0)
                {
                    currentRule = (NdRuleModel)currentArcs.first();
                    currentArcs.remove(currentRule);

                    // put the remaining arcs back so they are explored
                    // after the current one, even if it is skipped
                    searchTreeStack.push(currentArcs);

                    if (m_exploredRules.contains(currentRule))
                    {
                        if (NdVerifierLog.isTraceEnabled(NAME))
                        {
                            NdVerifierLog.trace(NAME, "processRules: skip already explored arc: " +
                                                currentRule.getName());
                        }
                        steps++;
                        continue;
                    }

                    // In the default, non-exhaustive mode, a rule that already closed a loop is
                    // not followed again. setExhaustiveSearch(true) turns this off.
                    if (this.m_pruneReported &&
                        m_reportedRules.contains(currentRule))
                    {
                        // optimization (somtimes helpfull for a completley wrong rulesets
                        // it allows to avoid exponentail explosion of loops
                        steps++;
                        continue;
                    }
                }
                else
                {
                    // An exhausted arc set belongs to the rule at the end of the path. Removing
                    // that rule from both path and markedArcs keeps the two in step.
                    currentRule = (NdRuleModel)path.remove(path.size() - 1);
                    markedArcs.remove(currentRule);

                    // mark in-path arcs as an explored rules
                    // once we complete explortation of all
                    // chains rooted in the arc the arc is
                    // considered to be as an arc with completely
                    // explored sub-chains. Such arcs are filtered
                    // out in right side search cycle for any
                    // path
                    m_exploredRules.add(currentRule);

                    // as 'currentRule' has no arcs left so we just
                    // pop the 'currentRule' out of the path and get
                    // one step back
                    steps++;
                    continue;
                }
            }

            if (NdVerifierLog.isTraceEnabled(NAME))
            {
                traceLoop(path, currentRule);
            }

            // A hit means the rule is already on the current chain and closes a loop. It is not
            // added to the path again, and its remaining siblings are already back on the stack.
            if (markedArcs.contains(currentRule))
            {
                // avoid blind simulation of refraction
                if (!inferenceModel.isRefractable(path, currentRule))
                {
                    // mark rule as processed, even if cycle was not reported
                    // for some reason
                    m_reportedRules.add(currentRule);

                    if (NdVerifierLog.isTraceEnabled(NAME))
                    {
                        NdVerifierLog.trace(NAME, "processRules: report loop: " +
                            path + " + " + currentRule.getName());
                    }
                    reportLoop(path, currentRule, callback.getContainer(), callback);
                }
                else if(NdVerifierLog.isTraceEnabled(NAME))
                {
                    NdVerifierLog.trace(NAME, "processRules: refract loop: " +
                        path + " + " + currentRule.getName());
                }
            }
            else
            {
                int prevRuleIdx = path.size();
                NdRuleModel prevRule = (prevRuleIdx > 0)
                        ? ((NdRuleModel)path.get(prevRuleIdx - 1))
                        : null;
                path.add(currentRule);
                markedArcs.add(currentRule);
                // Successors depend on the previous rule too, so the same rule can yield different
                // arcs on different paths. For a search start prevRule is null.
                SortedSet nextArcs = inferenceModel.match(prevRule, currentRule, true);
                if (nextArcs.size() > 0)
                {
                    // we have some not-analyzed arc, got deeper one level
                    searchTreeStack.push(nextArcs);
                }
                else
                {
                    // current arcs is an end of a path, removed is out
                    // from the path
                    currentRule = (NdRuleModel)path.remove(path.size() - 1);

                    // unmark the arc so it can be rechecked in
                    // later paths
                    markedArcs.remove(currentRule);
                }
            }

            steps++;
        }

        if (NdVerifierLog.isTraceEnabled(NAME))
        {
            NdVerifierLog.trace(NAME, "" + totalRules + " processed, " +
                                steps + " steps is done");
        }
    }

    /**
     * Stores for each rule the rules it can trigger. When report is true it also fires one
     * dependency anomaly per rule with dependents, all in one block. Elements of rules must be
     * NdRuleMutableModel.
     */
    public void searchDependencies(NdPromSrlRuleset ruleset,
                                   List rules,
                                   NdInferenceModel inferenceModel,
                                   NdVerifierCallback callback,
                                   boolean report)
    {
        if (NdVerifierLog.isTraceEnabled(NAME))
        {
            NdVerifierLog.trace(NAME, "processRules: process " + rules.size() +
                                " rule models in " +
                                ruleset.getName());
        }

        // collect all anomalies before reporting
        List messageList = new ArrayList();
        int prevRuleCnt = rules.size();
        for (int prevRuleIdx = 0; prevRuleIdx < prevRuleCnt; prevRuleIdx++)
        {
            NdRuleMutableModel prevRule = (NdRuleMutableModel) rules.get(prevRuleIdx);
            // collect all rules that can be trigered from the current
            SortedSet subList = inferenceModel.match(prevRule, prevRule, false);

            // exclude rule that may trigger iteself
            if (prevRule.isPattern() && subList.contains(prevRule))
            {
                subList.remove(prevRule);
            }

            if (subList.size() > 0)
            {
                if (report)
                {
                    reportDependencies(prevRule, subList, callback.getContainer(), messageList);
                }

                // save dependent rules
                NdRuleModel[] dependentRules = new NdRuleModel[subList.size()];
                int nRule = 0;
                for (Iterator i = subList.iterator(); i.hasNext(); )
                {
                    dependentRules[nRule++] = (NdRuleModel)i.next();
                }
                // Rules with no dependents are not updated here, so dependents set earlier are
                // kept.
                prevRule.setDependentRules(dependentRules);
            }
        }

        // Nothing is fired when no rule has dependents or report is false.
        if (messageList.size() > 0)
        {
            // fire anomalies
            NdVerificationMessage[] messageBlock = new NdVerificationMessage[messageList.size()];
            messageList.toArray(messageBlock);
            callback.fireAnomalyBlock(messageBlock);
        }
    }

    /**
     * Generate dependency anomaly and add it to the message list.
     * @param currentRule current rule in chain loop
     * @param subRules matched subruleset
     * @param container external abstract syntax tree node
     * @param messageList list collecting generated anomalies
     */
    private void reportDependencies(NdRuleModel currentRule,
                                    SortedSet subRules,
                                    NdExternalAstNode container,
                                    List messageList)
    {
        if (m_dependencyAnomalyType.isEnabled())
        {
            StringBuffer buffer = new StringBuffer();

            // compose anomaly argument list
            NdVerificationMessageArg[] messageArgs =
                    new NdVerificationMessageArg[subRules.size() + 2];
            messageArgs[0] = new NdVerificationMessageArgImpl(
                container.getDisplayName(), container);
            messageArgs[1] = new NdVerificationMessageArgImpl(
                currentRule.getDisplayName(), currentRule.getAntecedent().getExternalAstNode());
            int idx = 2;
            for (Iterator i = subRules.iterator(); i.hasNext(); )
            {
                NdRuleModel nextRule = (NdRuleModel)i.next();

                // compose anomaly message
                buffer.append("{" + idx + "}");
                if (i.hasNext())
                {
                    buffer.append(", ");
                }

                messageArgs[idx] = new NdVerificationMessageArgImpl(
                    nextRule.getName(),
                    nextRule.getAntecedent().getExternalAstNode());
                idx++;
            }

            String message = NdStrings.getMessage(this.m_dependencyAnomalyType.getMessageId());
            message = replacePlaceholder(message, "{2}", buffer.toString());

            // mark anomaly
            NdVerificationMessage ndMessage = new NdVerificationMessageImpl(
                this.m_componentId,
                m_dependencyAnomalyType,
                message,
                messageArgs);
            messageList.add(ndMessage);
        }
    }

    /**
     * Traces the path plus nextRule as condition names joined by "->", e.g. "A->B->C". Path
     * elements must be NdBranchAnnotationImpl with a "Condition" entry.
     */
    private void traceLoop(List path, NdRuleModel nextRule)
    {
        StringBuffer buffer = new StringBuffer();

        if ((path != null) && (path.size() > 0))
        {
            NdBranchAnnotation loopAnnot = (NdBranchAnnotation)path.get(0);
            for (Iterator i = path.iterator(); i.hasNext(); )
            {
                NdBranchAnnotationImpl rule = (NdBranchAnnotationImpl)i.next();
                NdTopLevelPredicate topConstraint = (NdTopLevelPredicate)rule.get("Condition");
                boolean branchFormat = (loopAnnot == rule);

                if (!branchFormat)
                {
                    buffer.append("->");
                    buffer.append(topConstraint.getName());
                }
                else
                {
                    buffer.append(topConstraint.getName());
                }
            }

            NdTopLevelPredicate topConstraint =
                    nextRule.getAntecedent();
            buffer.append("->");
            buffer.append(topConstraint.getName());
        }
        else
        {
            NdTopLevelPredicate topConstraint = nextRule.getAntecedent();
            buffer.append(topConstraint.getName());
        }
        NdVerifierLog.trace(NAME, buffer.toString());
    }

    /**
     * Generate anomaly and fire to the user.
     * @param path current path in forward chain topology.
     * @param nextRule rule that closes the loop
     * @param container external abstract syntax tree node
     * @param callback user anomaly callback
     */
    private void reportLoop(List path,
                            NdRuleModel nextRule,
                            NdExternalAstNode container,
                            NdVerifierCallback callback)
    {
        // When the loop anomaly type is disabled nothing is built or recorded, and m_reportedLoops
        // stays unchanged.
        if (m_loopAnomalyType.isEnabled())
        {
            StringBuffer buffer = new StringBuffer();

            NdAssert.assertTrue(path.size() > 0);

            // get last element of the list
            int topIndex = path.size() - 1;

            // clip loop body: find where the next rule entered the path
            int theRuleIdx;
            // Searches by identity from the end of the path. The caller reports only rules found
            // in markedArcs, which holds exactly the rules on the path, so the index stays at or
            // above 0.
            for (theRuleIdx = topIndex;
                 theRuleIdx >= 0 && path.get(theRuleIdx) != nextRule;
                 theRuleIdx--)
            {
            }
            NdBranchAnnotation loopAnnot = (NdBranchAnnotation)path.get(theRuleIdx);

            NdVerificationMessageArg[] messageArgs =
                new NdVerificationMessageArg[topIndex - theRuleIdx + 3];
            int arcIdx = 0;

            StringBuffer loopId = new StringBuffer();

            // make loop container first argument
            messageArgs[0] = new NdVerificationMessageArgImpl(
                container.getDisplayName(), container);
            for (int ruleIdx = theRuleIdx; ruleIdx <= topIndex; ruleIdx++)
            {
                NdBranchAnnotationImpl rule = (NdBranchAnnotationImpl)path.get(ruleIdx);
                NdTopLevelPredicate topConstraint = (NdTopLevelPredicate)rule.get("Condition");
                boolean branchFormat = (rule == loopAnnot);

                // tell user about iteration number
                if (!branchFormat)
                {
                    // rules in loop
                    buffer.append("->{" + (arcIdx + 1) + "}");
                }
                else
                {
                    // first rule in loop
                    buffer.append("{" + (arcIdx + 1) + "}");
                }

                // make loop condition argument
                messageArgs[arcIdx + 1] = new NdVerificationMessageArgImpl(
                    topConstraint.getName(), topConstraint.getExternalAstNode());

                // make loop unique id
                loopId.append(topConstraint.getName()).append(':');

                // process next constraint if any
                arcIdx++;
            }

            // append next rule on the loop
            // as we need fully processed loop

            buffer.append("->{" + (arcIdx + 1) + "}");

            NdTopLevelPredicate topConstraint = nextRule.getAntecedent();
            messageArgs[arcIdx + 1] = new NdVerificationMessageArgImpl(
                topConstraint.getName(), topConstraint.getExternalAstNode());
            // The id lists condition names from the loop start to the closing rule, e.g.
            // "B:C:D:B:". The same loop entered at C would give "C:D:B:C:" and count as a
            // different loop.
            loopId.append(topConstraint.getName()).append(':');

            // Ids already present are skipped, so within one searchCycles call a loop with the
            // same id fires only once.
            if (!this.m_reportedLoops.contains(loopId.toString()))
            {
                String message = NdStrings.getMessage(this.m_loopAnomalyType.getMessageId());
                // For a three-rule loop the buffer reads "{1}->{2}->{3}->{4}" and replaces the
                // first "{1}" of the template.
                message = replacePlaceholder(message, "{1}", buffer.toString());

                // mark anomaly
                NdVerificationMessage ndMessage = new NdVerificationMessageImpl(
                    this.m_componentId, m_loopAnomalyType, message, messageArgs);
                callback.fireAnomaly(ndMessage);
                this.m_reportedLoops.add(loopId.toString());
            }
        }
    }

    /**
     * Replaces only the first occurrence, and a template without the placeholder is returned as
     * is. For "A {1} B", "{1}" and "x->y" the result is "A x->y B".
     */
    private String replacePlaceholder(String template, String placeholder, String value)
    {
        int position = template.indexOf(placeholder);

        if (position >= 0)
        {
            StringBuffer buffer = new StringBuffer();

            if (position > 0)
            {
                buffer.append(template.toCharArray(), 0, position);
            }
            buffer.append(value);

            if (position + placeholder.length() < template.length())
            {
                buffer.append(template.toCharArray(), position + placeholder.length(),
                              template.length() - (position + placeholder.length()));
            }

            return buffer.toString();
        }
        return template;
    }

    private String m_componentId;
    private NdAnomalyType m_loopAnomalyType;
    private NdAnomalyType m_dependencyAnomalyType;
    /**
     * Rules whose sub-chains were all searched. This and the two sets below are cleared at the
     * start of searchCycles, so one instance must not run two searches at once.
     */
    private Set m_exploredRules;
    /**
     * Rules that closed a non-refractable loop, whether or not an anomaly was fired; used for
     * pruning.
     */
    private Set m_reportedRules;
    private boolean m_pruneReported;
    /**
     * Loop ids built by reportLoop from condition names.
     */
    private Set m_reportedLoops;
}
