/*
 * Combines the variable accessors with the ruleset-item contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlVariableRulesetItem extends NdTemplateRepositorySrlVariable,NdTemplateRepositorySrlRulesetItem{

}
