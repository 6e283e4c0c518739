/*
 * Wraps one named element of a collection node as text content, so collections can hold their
 * children as CollectionItem objects.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

public class CollectionItem extends PromTextContent implements CollectionItemContent {

	public CollectionItem(NdContentContainer source, NdPromEntityNode node) {
		super(source, node);
	}
	
}
