/*
 * Adds the ruleset-item contract to the pattern accessors and nothing more.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPatternRulesetItem extends NdTemplateRepositorySrlPattern,NdTemplateRepositorySrlRulesetItem{

}
