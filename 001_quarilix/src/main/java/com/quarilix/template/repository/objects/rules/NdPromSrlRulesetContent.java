package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.group.NdPromGroupItemContent;

/**
 * This interface represents the storage that holds syntax information about a {@link NdPromSrlRuleset} object. 
 */
public interface NdPromSrlRulesetContent extends NdPromSrlFunctionalContent, NdPromGroupItemContent, NdPromSrlRulesetItemsContainerContent{
    /**
     * Field name for the item list. It differs from the "ruleset-body" node name the
     * implementation reads the items from.
     */
    public static final String FIELD_SRL_RULESET_ITEMS = "srl-ruleset-items";

    Object clone();
}
