/*
 * Combines the property event rule with the ruleset-item contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPropertyEventRuleRulesetItem extends NdTemplateRepositorySrlPropertyEventRule,NdTemplateRepositorySrlRulesetItem{

}
