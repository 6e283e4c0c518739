package com.quarilix.template.repository.objects.rules;

/**
 * SRL otherwise feature.
 */
public interface NdPromSrlOtherwise extends NdPromSrlEntityNode, NdPromSrlStatementsContainer {

}
