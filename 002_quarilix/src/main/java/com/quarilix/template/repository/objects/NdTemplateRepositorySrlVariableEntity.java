/*
 * Combines the variable accessors with the repository entity contract, adding nothing.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlVariableEntity extends NdTemplateRepositorySrlVariable,NdTemplateRepositoryEntity{
}
