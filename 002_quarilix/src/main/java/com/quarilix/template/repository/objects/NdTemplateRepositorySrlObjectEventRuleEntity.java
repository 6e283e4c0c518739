/*
 * Combines the object event rule with the repository entity contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlObjectEventRuleEntity extends NdTemplateRepositorySrlObjectEventRule,NdTemplateRepositoryEntity {
    
}
