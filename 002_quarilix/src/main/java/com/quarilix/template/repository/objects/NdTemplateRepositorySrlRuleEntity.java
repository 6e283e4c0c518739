/*
 * Combines the rule accessors with the repository entity contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlRuleEntity extends NdTemplateRepositorySrlRule,NdTemplateRepositoryEntity {
    
}
