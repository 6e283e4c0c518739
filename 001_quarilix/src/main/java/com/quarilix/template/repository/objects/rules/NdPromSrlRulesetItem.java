package com.quarilix.template.repository.objects.rules;

/**
 * An object that can be an item of an SRL ruleset.
 */
public interface NdPromSrlRulesetItem{
    
    /**
     * Model-side view of the ruleset; contents expose getContainingSrlRulesetContent instead.
     */
    NdPromSrlRuleset getContainingSrlRuleset();
}
