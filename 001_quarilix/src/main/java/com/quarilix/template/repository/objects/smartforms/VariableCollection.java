/*
 * Collection whose items are "variable" elements; its single allowed-name group holds only that
 * name, and getItemNameIndex returns 0, that name's position.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public class VariableCollection extends MetaCollectionBase {

	public VariableCollection(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
	}

	@Override
	public String[][] allItemNames() {
		return variableItemNames;
	}

	@Override
	public int getItemNameIndex() {
		return 0;
	}	
	@Override
	public String getItemName() {
		return "variable";
	}

	private static final String[][] variableItemNames = { {"variable"} };

}
