/*
 * Defines the createdBy cross-reference query. The constructor sets its name, its localized
 * descriptions, the createdBy primitive and a query iterator. runQueryOnElements adds each
 * examinee that passes the filters and the primitive to the result table.
 */
package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlLocalNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlVariable;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefCreatedByQueryPrimitive;

import java.util.Hashtable;

/**
 * Cross reference query "createdBy" that finds what creates the target.
 *
 */
public class NdPromJavaXRefCreatedByQuery extends NdPromJavaXRefQuery {

    /**
     * Constructor sets all initial internals.
     *
     * @param queryManager to use.
     */
    public NdPromJavaXRefCreatedByQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("createdBy");
        setShortDescription(NdStrings.getString("createdByShortDescription"));
        setDescription(NdStrings.getString("createdByDescription"));

        setQueryPrimitive(new NdPromXRefCreatedByQueryPrimitive());
        setIterator(new NdPromJavaXRefQueryIterator(true));
    }

    protected void runQueryOnElements(Object target, Object examinee, Hashtable revisedIssueTable) throws NdRomQueryException {

        // Result keys are the examinees themselves, so an element met a second time is skipped
        // without running the primitive again. A null examinee would make Hashtable throw
        // NullPointerException.
        if (revisedIssueTable.containsKey(examinee)) return;
        if (!getQueryPrimitive().isApplicable(target)) return;
        if (!isArgumentApplicable(examinee)) return;
        // This is reached only when the target suits the primitive and the examinee is one of the
        // accepted types. A true result stores the examinee as both key and value.
        if (getQueryPrimitive().execute(target, examinee)) {
            revisedIssueTable.put(examinee, examinee);
        }

    }

    /**
     * Eight types count as possible creators, including variables and local named objects. Null
     * and every other type give false.
     */
    protected boolean isArgumentApplicable(Object argument) {
        return ((argument instanceof NdPromSrlRule)
                || (argument instanceof NdPromSrlRuleset)
                || (argument instanceof NdPromSrlFunction)
                || (argument instanceof NdPromSrlEventRule)
                || (argument instanceof NdPromSrlVariable)
                || (argument instanceof NdPromSrlNamedObject)
                || (argument instanceof NdPromSrlLocalNamedObject)
                || (argument instanceof NdPromClass));
    }
}
