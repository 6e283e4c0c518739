/*
 * Lists the names of the functional parts of ruleflows, reusing the entity gathering of
 * NdPromSrlRuleflowsProvider. It overrides only the name extraction and the labels shown to users.
 */
package com.quarilix.template.repository.provider;

import com.quarilix.template.engine.NdProviderContext;
import com.quarilix.template.repository.objects.NdPromEntity;
import com.quarilix.template.repository.objects.flow.NdPromFlowRuleflow;
import com.quarilix.template.repository.objects.rules.NdPromSrlRuleflowFunctional;

import java.util.Vector;

public class NdPromRuleflowFunctionalsProvider extends NdPromSrlRuleflowsProvider {
    /**
     * Each entity must be an NdPromFlowRuleflow, otherwise the cast throws ClassCastException.
     * Names come out flattened in entity order, then in functional order, and duplicates are kept.
     * For example, two ruleflows with 2 and 3 functionals give 5 names.
     */
    protected String[] getNames(NdPromEntity[] entities) {
        Vector names = new Vector();
        for (int i = 0; i < entities.length; i++) {
            NdPromSrlRuleflowFunctional[] ruleflowFunctionals = ((NdPromFlowRuleflow) entities[i]).getRuleflowFunctionals();
            for (int k = 0; k < ruleflowFunctionals.length; k++) {
                names.addElement(ruleflowFunctionals[k].getName());
            }
        }
        String[] ruleflowFunctionalNames = new String[names.size()];
        names.copyInto(ruleflowFunctionalNames);
        return ruleflowFunctionalNames;
    }

    @Override
    public String getProviderType(NdProviderContext context) {
        // Fixed type label, not taken from the localized strings.
        return "Ruleflow Functionals provider";
    }

    @Override
    public String getDescription(NdProviderContext context) {
        return NdStrings.getString("RuleflowFunctionalsProviderDescription");
    }

    @Override
    public String getDisplayKey(NdProviderContext context) {
        return "RuleflowFunctionalsProvider";
    }

    @Override
    public String getDisplayName(NdProviderContext context) {
        return NdStrings.getString("RuleflowFunctionalsProviderDisplayName");
    }
}
