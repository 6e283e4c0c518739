/*
 * Stands in for a ruleset item by URI or surrogate placeholder and records which ruleset content
 * contains it. The containing ruleset stays null until the package-private setter is called; clone
 * clears it on the copy, so a copied placeholder belongs to no ruleset until it is set again.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdPlaceholder;
import com.quarilix.template.repository.objects.NdPromAbstractContentPlaceholder;

/**
 * A placeholder that can be an item of an SRL ruleset and keeps track of its containing ruleset content.
 */
public class NdPromSrlRulesetItemContentPlaceholder extends NdPromAbstractContentPlaceholder implements NdPromSrlRulesetItemContent {

    private NdPromSrlRulesetContent containingSrlRulesetContent;

    public NdPromSrlRulesetItemContentPlaceholder(String URI, boolean isBundle) {
        super(URI, isBundle);
    }

    NdPromSrlRulesetItemContentPlaceholder(NdPlaceholder surrogate) {
        super(surrogate);
    }

    void setContainingSrlRulesetContent(NdPromSrlRulesetContent containingSrlRulesetContent_) {
        this.containingSrlRulesetContent = containingSrlRulesetContent_;
    }

    @Override
    public NdPromSrlRulesetContent getContainingSrlRulesetContent() {
        return containingSrlRulesetContent;
    }

    @Override
    public Object clone() {
        NdPromSrlRulesetItemContentPlaceholder copy = (NdPromSrlRulesetItemContentPlaceholder) super.clone();
        copy.containingSrlRulesetContent = null;
        return copy;
    }
}
