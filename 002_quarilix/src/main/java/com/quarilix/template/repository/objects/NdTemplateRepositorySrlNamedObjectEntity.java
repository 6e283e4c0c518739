/*
 * Joins the named-object accessors with the repository entity contract, adding no members.
 */
package com.quarilix.template.repository.objects;

public interface NdTemplateRepositorySrlNamedObjectEntity extends NdTemplateRepositorySrlNamedObject,NdTemplateRepositoryEntity{
    
}
