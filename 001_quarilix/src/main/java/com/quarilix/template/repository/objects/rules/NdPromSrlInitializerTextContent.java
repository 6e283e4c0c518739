package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * The initializer in the SRL content tree.
 * 
 */
public interface NdPromSrlInitializerTextContent extends RuleMarker, NdPromTextContent
{
}
