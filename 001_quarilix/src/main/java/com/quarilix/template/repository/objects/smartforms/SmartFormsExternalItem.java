/*
 * Wraps an entity node with comment, name and content children, exposing content as a lazily
 * cached SmartFormsModelContent and the name as generated text. setItemContent writes through
 * PromContentUtils and replaces the cache.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.NamedEntityBase;
import com.quarilix.template.repository.objects.PromContentUtils;

public class SmartFormsExternalItem
	extends NamedEntityBase
	implements NdPromSmartFormsExternalItemContent {

	public SmartFormsExternalItem(
		NdNamedContent itemContent, NdPromEntityNode node) {
		super(itemContent,node);
		resetItemContent();
	}
	
	private void resetItemContent() {
		itemContent = null;
	}

	public NdPromSmartFormsModelContent getItemContent() {
		if (itemContent == null) {
		  // Built on the first call from the node's content child, then reused.
		  itemContent = 	new SmartFormsModelContent(
							node().getChildByName("content"),this);
		}
		return itemContent;
	}

	public void setItemContent(NdPromSmartFormsModelContent ruleModel) {
		if(ruleModel != null){
			// Index 2 selects the content entry of childNames; a null model is ignored, leaving
			// node and cache as they were.
			PromContentUtils.updateNamedContent(
				node(),
				ruleModel,
				childNames,
				2);
			itemContent = ruleModel;
		}
	}

	public String getNameString() {
		NdPromTextContent nameContent = getNameContent();
		String nameString;
		try{
		  // No name content gives null; a generation failure is rethrown unchecked.
		  nameString = (nameContent != null ? nameContent.generate(): null);
		}catch(NdRomException e){
		  throw new NdRomRuntimeException(e);	
		}
		return nameString;
	}
	
  protected String[][] allNames() {
		return childNames;
  }
  
	private static final String[][] childNames = {
			{"comment"},
			{"name"},
			{"content"}};

	private NdPromSmartFormsModelContent itemContent;

}
