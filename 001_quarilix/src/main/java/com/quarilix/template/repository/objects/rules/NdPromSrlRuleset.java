package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItem;

/**
 * This interface represents a Ruleset, a functional that holds ruleset items.
 */
public interface NdPromSrlRuleset extends NdPromSrlFunctional, NdPromGroupItem, NdPromSrlProjectItem {

    /**
     * Derived from the item contents held in the ruleset body.
     */
    NdPromSrlRulesetItem[] getSrlRulesetItems();
    
}
