package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;

/**
 * This interface represents entity content that holds a collection of ruleset items.
 * @see NdPromSrlRulesetContent
 */
public interface NdPromSrlRulesetItemsContent extends NdPromSrlRulesetItemsContainerContent, NdPromEntityContent {}
