/*
 * Lists, inserts at a position, and removes ruleset item contents; removal returns an int
 * position.
 */
package com.quarilix.template.repository.objects.rules;

public interface NdPromSrlRulesetItemsContainerContent {

    NdPromSrlRulesetItemContent[] getSrlRulesetItemContents();
    
    void insertSrlRulesetItemContentAt(NdPromSrlRulesetItemContent srlRulesetItemContent, int position);
    
    int removeSrlRulesetItemContent(NdPromSrlRulesetItemContent srlRulesetItemContent);

}
