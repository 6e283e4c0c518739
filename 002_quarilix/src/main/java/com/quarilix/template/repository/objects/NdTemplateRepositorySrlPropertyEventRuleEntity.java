/*
 * Combines the property event rule with the repository entity contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPropertyEventRuleEntity extends NdTemplateRepositorySrlPropertyEventRule,NdTemplateRepositoryEntity {
    
}
