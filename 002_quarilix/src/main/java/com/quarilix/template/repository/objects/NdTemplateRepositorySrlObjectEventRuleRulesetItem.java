/*
 * Combines the object event rule with the ruleset-item contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlObjectEventRuleRulesetItem extends NdTemplateRepositorySrlObjectEventRule,NdTemplateRepositorySrlRulesetItem{

}
