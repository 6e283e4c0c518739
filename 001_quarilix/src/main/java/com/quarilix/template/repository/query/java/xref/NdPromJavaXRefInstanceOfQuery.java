package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.bom.NdPromClass;
import com.quarilix.template.repository.objects.rules.NdPromSrlNamedObject;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefInstanceOfQueryPrimitive;
import com.quarilix.template.repository.query.java.NdPromJavaQueryIterator;

/**
 * This query determines the instanceOf relationship between named objects
 * or classes and the elements they are checked against.
 */
public class NdPromJavaXRefInstanceOfQuery extends NdPromJavaXRefQuery {

    /**
     * Constructor.
     */
    public NdPromJavaXRefInstanceOfQuery(NdRomQueryManager owner) {
        super(owner);
        setName("instanceOf");
        setShortDescription(NdStrings.getString("instanceOfShortDescription"));
        setDescription(NdStrings.getString("instanceOfDescription"));
        setQueryPrimitive(new NdPromXRefInstanceOfQueryPrimitive());
        // The iterator is specialised so that a ruleset adds only its named objects.
        setIterator(new InstanceOfIterator());
    }  // NdPromJavaXRefInstanceOfQuery


    /**
     * Only named objects and classes are considered as arguments for this query.
     */
    protected boolean isArgumentApplicable(Object inputElement) {
        // Every other type returns false, and so does null, because instanceof is false for null.
        return ((inputElement instanceof NdPromSrlNamedObject) ||
                (inputElement instanceof NdPromClass));
    }  // isArgumentApplicable()


    /** an iterator that assembles the results sets of specific content BOM elements */
    private static class InstanceOfIterator extends NdPromJavaQueryIterator {

        public InstanceOfIterator() {
        }

        /** collects the named objects among the items of a NdPromSrlRuleset */
        protected void updateStackFromRuleset(NdPromSrlRuleset aRuleset) {
            // A null item array counts as empty. Only named-object items are pushed, with the
            // ruleset as their parent. Rules, functions and other items are passed over.
            NdPromSrlRulesetItem[] itemList = aRuleset.getSrlRulesetItems();
            int nbItems = (itemList != null) ? itemList.length : 0;
            //iterate over the ruleset items and collect named-objects
            for (int n = 0; n < nbItems; n++) {
                //if the current Ruleset item is a named-object then update the stack with that named-object
                if (itemList[n] instanceof NdPromSrlNamedObject)
                    updateStack(aRuleset, itemList[n]);
            }
        }
    }

}
