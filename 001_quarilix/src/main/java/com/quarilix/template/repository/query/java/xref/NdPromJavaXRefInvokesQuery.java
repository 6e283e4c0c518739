package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.flow.NdPromFlowDecisionBranch;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlow;
import com.quarilix.template.repository.objects.flow.NdPromFlowFlowItem;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryContext;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCachingRelationshipTester;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefInvokesQueryPrimitive;

import java.util.Hashtable;
import java.util.Vector;

/**
 * This query can be used to fetch the objects that the specified object invokes.
 */
public class NdPromJavaXRefInvokesQuery extends NdPromJavaXRefQuery {

    /** Constructor */
    public NdPromJavaXRefInvokesQuery(NdRomQueryManager owner) {
        super(owner);
        setName("invokes");
        setShortDescription(NdStrings.getString("invokesShortDescription"));
        setDescription(NdStrings.getString("invokesDescription"));
        setQueryPrimitive(new NdPromXRefInvokesQueryPrimitive());

        //replace the default xref relationship tester with the caching version.
        ((NdPromXRefInvokesQueryPrimitive)getQueryPrimitive()).replaceRelationshipTester(new NdPromXRefCachingRelationshipTester());

        setIterator(new NdPromJavaXRefQueryIterator(true));
    }  // NdPromJavaXRefInvokesQuery


    /**
     * This method determines if the specified target invokes the specified
     * element. If it does, the element is added to the result set.
     *
     * @param aTarget The target element of the query.
     * @param currentElement The element that is checked against the target.
     * @param matchesCollection The set of result elements that invoke the input element.
     */
    protected void runQueryOnElements(Object aTarget, Object currentElement, Hashtable matchesCollection)
                                                                    throws NdRomQueryException {

        //if this element has already been added to the collection, then skip it.  This will
        //prevent cycles like void run(){ run();} from elongating the execution
        if (matchesCollection.containsKey(currentElement)) return;

        // The checks are ordered from cheap to costly. The primitive's test of the target and the
        // type test run first, and execute runs only when both pass. Each element is stored as its
        // own key and value.
        if (getQueryPrimitive().isApplicable(aTarget) && isArgumentApplicable(currentElement) && getQueryPrimitive().execute(aTarget, currentElement))
            matchesCollection.put(currentElement, currentElement);
    }    // runQueryOnElements()


     /**
     * Determines if the inputElement matches the positional type for this
     * query.  For this query, only functions, rulesets, rules, event rules,
     * ruleflows, flows and flow items should be considered.
     */
    protected boolean isArgumentApplicable(Object inputElement) {
        return ((inputElement instanceof NdPromSrlFunction) ||
                (inputElement instanceof NdPromSrlRuleset) ||
                (inputElement instanceof NdPromSrlRule) ||
                (inputElement instanceof NdPromSrlEventRule) ||
                (inputElement instanceof NdPromFlowRuleflow) ||
                (inputElement instanceof NdPromFlowFlow) ||
                (inputElement instanceof NdPromFlowFlowItem));
    }  // isArgumentApplicable()

    /**
     * Decision branches count as flow elements for the recursion. isArgumentApplicable still does
     * not accept them.
     */
    private boolean isFlowElement(Object anObject) {
        return (anObject instanceof NdPromFlowRuleflow ||
                anObject instanceof NdPromFlowFlowItem ||
                anObject instanceof NdPromFlowFlow ||
                anObject instanceof NdPromFlowDecisionBranch);
    }

    /**
     * This walk is depth first. matchesCollection records the callees already visited, so each
     * callee enters results only once and a cycle among flow elements comes to an end. A target
     * that is not a flow element adds nothing. A callee the primitive rejects is neither recorded
     * nor expanded.
     */
    private void collectFlowElements(NdRomQueryContext context, Object aTarget,
                                     Vector results, Hashtable matchesCollection)
            throws NdRomQueryException {
        Vector targetDirectCallees = new Vector();

        if (isFlowElement(aTarget)) {
            //find the target's callees.
            executeDirectly(context, aTarget, targetDirectCallees);

            //add callees to the results, and handle the callees of flow elements recursively.
            int nbTargetCallees = targetDirectCallees.size();
            for (int n = 0; n < nbTargetCallees; n++) {
                Object targetCallee = targetDirectCallees.elementAt(n);

                //if the current element has not already been added to the query collection,
                //then add it to the table and add it to the results
                if (matchesCollection.get(targetCallee) == null && getQueryPrimitive().isApplicable(targetCallee)) {
                    // The callee is recorded before the recursive call. That ordering is what
                    // stops a flow that calls itself from recursing without end.
                    matchesCollection.put(targetCallee, targetCallee);
                    results.addElement(targetCallee);
                    
                    //recursive call
                    if (isFlowElement(targetCallee)) collectFlowElements(context, targetCallee, results, matchesCollection);
                }
            }
        }
    }

    /**
     * First collects the ruleset's own direct callees, then each item's callees. Item callees are
     * de-duplicated through matchesCollection. The ruleset's own callees go straight into results
     * without being recorded there. A null item array counts as empty.
     */
    private void collectRulesetItems(NdRomQueryContext context, NdPromSrlRuleset target,
                                     Vector results, Hashtable matchesCollection)
            throws NdRomQueryException {
        executeDirectly(context, target, results);
        NdPromSrlRulesetItem[] srlRulesetItems = target.getSrlRulesetItems();
        int nbRulesetItems = (srlRulesetItems != null) ? srlRulesetItems.length : 0;
        for (int i = 0; i < nbRulesetItems; i ++) {
            Vector rulesetItemCallees = new Vector();
            executeDirectly(context, srlRulesetItems[i], rulesetItemCallees);
            for (int n = 0; n < rulesetItemCallees.size(); n++) {
                Object currentCallee = rulesetItemCallees.elementAt(n);
                if (matchesCollection.get(currentCallee) == null) {
                    //add the callee to the result only once
                    matchesCollection.put(currentCallee, currentCallee);
                    results.addElement(currentCallee);
                }
            }
        }

    }
    /**
     * This method executes the given query on the given target.
     *
     * @param context The query context that is being used which contains the
     *                context information (any scope information etc required).
     * @param target The element to execute the query on.
     * @return An array containing the results collected for ruleflows and
     *         rulesets.
     */
    public Object[] executeDeep(NdRomQueryContext context, Object target) throws NdRomQueryException {
        //The collection of result elements that is being assembled
        Hashtable matchesCollection = new Hashtable();
        // results keeps the order of discovery. matchesCollection serves only for membership
        // tests.
        Vector results = new Vector();

        //Start collecting the ruleflow elements
        if (target instanceof NdPromFlowRuleflow) {
            collectFlowElements(context, target, results, matchesCollection);
        }
        else if (target instanceof NdPromSrlRuleset) {
            collectRulesetItems(context, (NdPromSrlRuleset)target, results, matchesCollection);
        }
        else {
            return super.executeDeep(context, target);
        }

        //now convert the vector into an array
        Object[] returnArray = new Object[results.size()];
        // The array keeps the order of discovery. For example, three distinct callees give an
        // array of length 3.
        results.copyInto(returnArray);
        return (returnArray);
    }

}
