/*
 * Builds the calledBy cross-reference query, which walks elements with a query iterator and
 * records each examinee that the calledBy primitive accepts for the target. The constructor sets
 * the name, the localized descriptions, the primitive and the iterator. runQueryOnElements then
 * passes each examinee through a duplicate check, the primitive's applicability to the target and
 * isArgumentApplicable, and only then calls the primitive.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.flow.NdPromFlowSubprocess;
import com.quarilix.template.repository.objects.flow.NdPromFlowTask;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCalledByQueryPrimitive;

import java.util.Hashtable;

/**
 * Cross reference query "calledBy". Reports the functions, rulesets, rules, event rules, classes,
 * named objects, ruleflows, subprocesses and tasks accepted by the query primitive.
 *
 */
public class NdPromJavaXRefCalledByQuery extends NdPromJavaXRefQuery {

    /**
     * Construct setting query name, descriptions, primitive and iterator.
     */
    public NdPromJavaXRefCalledByQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("calledBy");
        String key1 = "calledByShortDescription";
        setShortDescription(NdStrings.getString(key1));
        String key2 = "calledByDescription";
        setDescription(NdStrings.getString(key2));

        // runQueryOnElements later reads this primitive through getQueryPrimitive, both for the
        // applicability test on the target and for execute.
        setQueryPrimitive(new NdPromXRefCalledByQueryPrimitive());
        setIterator(new NdPromJavaXRefQueryIterator(true));
    }

    protected void runQueryOnElements(Object target, Object examinee, Hashtable revisedIssueTable) throws NdRomQueryException {

        // The table maps each hit to itself, so containsKey works as a visited set. An examinee
        // that is already recorded is skipped before the primitive runs again. Hashtable rejects
        // null keys, so the examinee must be non-null here.
        if (revisedIssueTable.containsKey(examinee)) return;
        if (!getQueryPrimitive().isApplicable(target)) return;
        if (!isArgumentApplicable(examinee)) return;
        if (getQueryPrimitive().execute(target, examinee)) {
            revisedIssueTable.put(examinee, examinee);
        }

    }

    /**
     * Accepts only the nine listed repository types. Any other object is rejected before the
     * primitive is executed, and so is null, because instanceof is false for null.
     */
    protected boolean isArgumentApplicable(Object argument) {
        return ((argument instanceof NdPromSrlFunction)
                || (argument instanceof NdPromSrlRuleset)
                || (argument instanceof NdPromSrlRule)
                || (argument instanceof NdPromSrlEventRule)
                || (argument instanceof NdPromClass)
                || (argument instanceof NdPromSrlNamedObject)
                || (argument instanceof NdPromFlowRuleflow)
                || (argument instanceof NdPromFlowSubprocess)
                || (argument instanceof NdPromFlowTask));
    }
}
