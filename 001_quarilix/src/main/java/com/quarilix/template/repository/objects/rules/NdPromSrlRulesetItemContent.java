package com.quarilix.template.repository.objects.rules;

/**
 * This interface provides access to the ruleset content which contains the implementer of this interface.
 * 
 */
public interface NdPromSrlRulesetItemContent{
    
    /**
     * Null for a placeholder that has not yet been placed in a ruleset, or that was just cloned.
     */
    NdPromSrlRulesetContent getContainingSrlRulesetContent();

}
