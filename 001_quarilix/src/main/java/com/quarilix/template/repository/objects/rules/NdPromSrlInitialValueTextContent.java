package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * The initial value for a named object in the SRL content tree.
 * 
 */
public interface NdPromSrlInitialValueTextContent 
	extends SrlMarker, NdPromTextContent
{
}
