package com.quarilix.template.repository.objects.rules;

/**
 * 
 * This marker represents the type of the narrowest interface a content element
 * as a part of a marker 'generic type content'.
 * 
 */
public interface NdPromSrlAssociationContent extends
    NdPromSrlGenericTypeContent
{
}
