/*
 * Names the ruleset-items container contract without adding any members.
 */
package com.quarilix.template.repository.objects.rules;

public interface RulesetItemsContainer extends NdPromSrlRulesetItemsContainerContent { }
