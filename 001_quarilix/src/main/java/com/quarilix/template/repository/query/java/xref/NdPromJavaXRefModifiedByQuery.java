package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlEventRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlFunction;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.query.NdRomQueryException;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefModifiedByQueryPrimitive;

import java.util.Hashtable;

/**
 * This query can be used to fetch all the elements that modify the given element.
 *
 */
public class NdPromJavaXRefModifiedByQuery extends NdPromJavaXRefQuery {

    /**
     * Constructor.
     */
    public NdPromJavaXRefModifiedByQuery(NdRomQueryManager owner) {
        super(owner);
        setName("modifiedBy");
        setShortDescription(NdStrings.getString("modifiedByShortDescription"));
        setDescription(NdStrings.getString("modifiedByDescription"));
        setQueryPrimitive(new NdPromXRefModifiedByQueryPrimitive());
        setIterator(new NdPromJavaXRefQueryIterator(true));
    }  // NdPromJavaXRefModifiedByQuery


    /**
     * This method determines if the specified element is modified by the
     * target. If it is, it adds it to the result set.
     *
     * @param aTarget The target element of the query.
     * @param currentElement The element that is checked against the target.
     * @param matchesCollection The set of result elements that modify the input element.
     */
    protected void runQueryOnElements(Object aTarget, Object currentElement, Hashtable matchesCollection)
                                                                    throws NdRomQueryException {

        // An element that has already been collected is skipped before the primitive runs. The
        // target's applicability is tested before execute. isArgumentApplicable is not called
        // here, unlike in the invokes and modifies queries.
        if ((!matchesCollection.containsKey(currentElement)) && getQueryPrimitive().isApplicable(aTarget) && getQueryPrimitive().execute(aTarget, currentElement))
            matchesCollection.put(currentElement, currentElement);
    }  // runQueryOnElements()


     /**
     * Determines if the inputElement matches the positional type for this
     * query.  For this query, only functions, rulesets, rules, event rules,
     * classes and named objects should be considered.
     */
    protected boolean isArgumentApplicable(Object inputElement) {
        // Classes and named objects are accepted here, which the invokes query does not accept.
        // Flow elements are not accepted.
        return ((inputElement instanceof NdPromSrlFunction) ||
                (inputElement instanceof NdPromSrlRuleset) ||
                (inputElement instanceof NdPromSrlRule) ||
                (inputElement instanceof NdPromSrlEventRule) ||
                (inputElement instanceof NdPromClass) ||
                (inputElement instanceof NdPromSrlNamedObject));

    }  // isArgumentApplicable()


}
