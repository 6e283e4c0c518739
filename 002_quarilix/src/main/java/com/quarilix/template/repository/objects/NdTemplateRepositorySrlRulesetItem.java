/*
 * Base for ruleset items: a settable name plus a read-only link to the containing ruleset.
 */
package com.quarilix.template.repository.objects;

import java.io.Serializable;

public interface NdTemplateRepositorySrlRulesetItem extends Serializable{
    public String getName();
    public NdTemplateRepositorySrlRulesetEntity getContainingRuleset();

    public void setName(String name);
}
