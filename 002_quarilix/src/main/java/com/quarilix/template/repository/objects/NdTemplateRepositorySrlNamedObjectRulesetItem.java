/*
 * Joins the named-object accessors with the ruleset-item contract, adding no members.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlNamedObjectRulesetItem extends NdTemplateRepositorySrlNamedObject,NdTemplateRepositorySrlRulesetItem{

}
