/*
 * Combines the rule accessors with the ruleset-item contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlRuleRulesetItem extends NdTemplateRepositorySrlRule,NdTemplateRepositorySrlRulesetItem{

}
