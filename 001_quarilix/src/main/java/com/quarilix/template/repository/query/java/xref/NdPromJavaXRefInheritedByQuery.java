package com.quarilix.template.repository.query.java.xref;

import com.quarilix.template.repository.objects.rules.NdPromSrlRule;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleset;
import com.quarilix.template.repository.objects.rules.NdPromSrlRulesetItem;
import com.quarilix.template.repository.query.NdRomQueryManager;
import com.quarilix.template.repository.query.checker.xref.NdPromXRefInheritedByQueryPrimitive;

/**
 * Query that finds what rules inherit from the target rule. The argument has to be a rule.
 *
 */
public class NdPromJavaXRefInheritedByQuery extends NdPromJavaXRefQuery {

    /**
     * Constructor sets all initial internals.
     *
     * @param queryManager to use.
     */
    public NdPromJavaXRefInheritedByQuery(NdRomQueryManager queryManager) {
        super(queryManager);
        setName("inheritedBy");
        setShortDescription(NdStrings.getString("inheritedByShortDescription"));
        setDescription(NdStrings.getString("inheritedByDescription"));

        setQueryPrimitive(new NdPromXRefInheritedByQueryPrimitive());
        setIterator(new NdPromJavaXRefInheritedByIterator());
    }

    /**
     * Only rules can be reported as inheriting from the target.
     */
    protected boolean isArgumentApplicable(Object argument) {
        return (argument instanceof NdPromSrlRule);
    }

    /**
     * Special iterator that fetches all rules of the ruleset containing the target rule.
     *
     */
    static class NdPromJavaXRefInheritedByIterator extends NdPromJavaXRefQueryIterator {

        /**
         * Customized iterator.
         */
        public NdPromJavaXRefInheritedByIterator() {
        }

        /**
         * Populates the stack with the rules of the containing ruleset, with the ruleset as the parent.
         */
        public void populateTopLevelItems() {
            Object obj = getQueryContext().getTarget();

            // A target that is not a rule leaves the stack empty, so the query finds nothing.
            if (obj instanceof NdPromSrlRule) {
                NdPromSrlRulesetItem rule = (NdPromSrlRulesetItem) obj;
                NdPromSrlRuleset ruleset = rule.getContainingSrlRuleset();
                NdPromSrlRulesetItem[] items = ruleset.getSrlRulesetItems();
                // A null item array is treated as empty.
                int itemCnt = (items == null) ? 0 : items.length;
                for(int i = 0; i < itemCnt; i++) {
                    // Other ruleset items are skipped. Each rule found is pushed with the ruleset
                    // as its parent.
                    if(items[i] instanceof NdPromSrlRule) {
                        updateStack(ruleset, items[i]);
                    }
                }
            }
        }
    }
}
