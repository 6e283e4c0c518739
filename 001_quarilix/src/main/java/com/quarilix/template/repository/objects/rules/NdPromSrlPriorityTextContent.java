/*
 * Editable priority text content. FIELD_IMMEDIATE names the immediate flag, which the accessor
 * pair reads and writes.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.repository.objects.NdPromTextContent;

/**
 * SrlPriorityFeature content.
 */
public interface NdPromSrlPriorityTextContent extends SrlMarker, NdPromTextContent {

	 String FIELD_IMMEDIATE = "immediate";

	 boolean getImmediate();

	 void setImmediate(boolean immediate);
}
