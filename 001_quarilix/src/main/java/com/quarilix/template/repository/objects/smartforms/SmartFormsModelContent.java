/*
 * Gives NdPromSmartFormsModelContent a concrete type by passing the content container and owning
 * node unchanged to PromTextContent; all text behavior is inherited.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.PromTextContent;

public class SmartFormsModelContent
	extends PromTextContent
	implements NdPromSmartFormsModelContent{

  public SmartFormsModelContent(
	NdContentContainer itemContent,
	NdPromEntityNode node) {
		super(itemContent,node);
  }
}
