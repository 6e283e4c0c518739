package com.quarilix.template.repository.objects.rules;

/**
 * A generic type in the SRL content tree.
 *  
 */
public interface NdPromSrlGenericTypeContent
{
}
