/*
 * Collection whose items are "page-ref" elements; its single allowed-name group holds only that
 * name, and getItemNameIndex returns 0, that name's position.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;

public class PageRefCollection extends MetaCollectionBase {

	public PageRefCollection(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
	}

	@Override
	public String[][] allItemNames() {
		return pageRefItemNames;
	}

	@Override
	public int getItemNameIndex() {
		return 0;
	}
	@Override
	public String getItemName() {
		return "page-ref";
	}

	private static final String[][] pageRefItemNames = { {"page-ref"} };

}
