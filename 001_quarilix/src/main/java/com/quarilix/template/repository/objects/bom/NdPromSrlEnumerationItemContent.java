/*
 * A resolved enumeration item: text content that can return its enumeration, be cloned and be
 * attached to another content container.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.NdPromTextContent;

public interface NdPromSrlEnumerationItemContent
		extends NdPromTextContent, NdPromSrlEnumerationItemRawContent, Cloneable {

	NdPromSrlEnumerationContent getContainingSrlEnumerationContent();


	Object clone();

	void setContentContainer(NdContentContainer parent);
}
