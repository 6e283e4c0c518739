/*
 * Turns the children of a flow's content into typed flow-item wrappers, choosing the wrapper class
 * from each child's name.
 */
package com.quarilix.template.repository.objects;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;

class RuleflowFlowObject extends SrlObjectBase
	implements NdTemplateRepositoryRuleflowFlow {

	RuleflowFlowObject(NdNamedContent content) {
		super(content);
	}

	public NdTemplateRepositoryRuleflowFlowItem[] getFlowItems() {
		NdContentContainer container = getContent();
		int count = container.getElementCount();
		NdTemplateRepositoryRuleflowFlowItem[] items =
			new NdTemplateRepositoryRuleflowFlowItem[count];
		NdContentElement[] elements = container.getElements();
		for (int i=0; i < count; i++) {
			// Every element is cast to NdNamedContent, so any other element type throws
			// ClassCastException.
			NdNamedContent content = (NdNamedContent)elements[i];
			String name = content.getName();
    		// A child named anything other than loop, boolean-decision, eventset, task or
    		// subprocess leaves a null slot. The array length therefore always equals the child
    		// count, and callers may see null entries.
    		if ("loop".equals(name))
      		items[i] = new RuleflowLoop(content);
    		else if ("boolean-decision".equals(name))
        	items[i] = new RuleflowDecisionObject(content);
    		else if ("eventset".equals(name))
        items[i] = new RuleflowEventSetNode(content);
    		else if ("task".equals(name))
        items[i] = new RuleflowTaskNode(content);
    		else if ("subprocess".equals(name))
        items[i] = new RuleflowSubprocessNode(content);
		}
		return items;
	}

	public void setFlowItems(NdTemplateRepositoryRuleflowFlowItem[] items) {
	}
}
