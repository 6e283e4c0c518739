package com.quarilix.template.repository.objects.rules;

/**
 * Case action is a place holder entity which can be populated from different
 * sources and branch into different sub-types providing additional possibilities
 * in this place in the SRL.
 * 
 */
public interface NdPromSrlCaseAction extends NdPromSrlEntityNode,
    NdPromSrlStatementsContainer
{
}
