/*
 * Text content that is also an entity in the SRL content tree.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromEntityContent;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromSrlNameContent
	extends NdPromTextContent, NdPromEntityContent
{
}
