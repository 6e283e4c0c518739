package com.quarilix.template.repository.objects.rules;

/**
 * Depending on the complexity of the element itself, the subtypes of this
 * element can occur as a container and sub-containers.
 * 
 */
public interface NdPromSrlAssociationTo extends NdPromSrlEntityNode,
    NdPromSrlGenericTypeContainer
{
}
