/*
 * Adds the repository entity contract to the pattern accessors and nothing more.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlPatternEntity extends NdTemplateRepositorySrlPattern,NdTemplateRepositoryEntity {
    
}
