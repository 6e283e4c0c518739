/*
 * Keeps the event rules under a node as a lazily built Vector of SmartFormsEventRule wrappers, in
 * step with the node's own children. Each mutator first builds the Vector if needed, then changes
 * the node through NdPromSmartFormsContentUtil and the Vector at the same index. Rules go through
 * an attach visitor after insertion and a detach visitor before removal, with the checked
 * NdRomException rethrown as NdRomRuntimeException.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NamedEntityBase;
import com.quarilix.template.repository.objects.NdPromContentDetachVisitor;
import com.quarilix.template.repository.objects.NdPromContentAttachVisitor;

import java.util.Vector;

public class EventRuleCollection extends NamedEntityBase implements EventRuleHolder {
	public EventRuleCollection(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
		resetEventRules();
	}	
	
	private void resetEventRules() {
		eventRules = null;
	}
	
	/**
	 * Assumes every child element is an NdNamedContent; any other element type makes the cast
	 * throw ClassCastException.
	 */
	private Vector wrapEventRules(NdContentContainer parent) {
		Vector items = new Vector();
		int count = parent.getElementCount();
		NdContentElement elements[] = parent.getElements();
		for (int i = 0; i< count; i++) {
			NdNamedContent wrap = (NdNamedContent) elements[i];
			items.addElement(new SmartFormsEventRule(wrap, this));
		}				
		return items;
	}	
	
	public NdPromSmartFormsEventRuleContent[] getEventRules() {
		if (eventRules == null)
			eventRules = wrapEventRules(node());
		
		NdPromSmartFormsEventRuleContent ret[] = new NdPromSmartFormsEventRuleContent[eventRules.size()];		    
		eventRules.copyInto(ret);
		return ret;
	}

	public void addEventRule(NdPromSmartFormsEventRuleContent eventRuleContent) {
		if (eventRules == null)
			eventRules = wrapEventRules(node());
		// Appending is inserting at the current size, so with 3 rules the new one goes to index 3.
		insertEventRule(eventRuleContent, eventRules.size());
	}

	public void insertEventRule(NdPromSmartFormsEventRuleContent eventRuleContent, int atIndex) {
		if (eventRules == null)
			eventRules = wrapEventRules(node());
		
		// The node is changed before the cached Vector so both hold the rule at atIndex; the
		// attach visitor runs only after the rule is in place.
		NdPromSmartFormsContentUtil.getInstance().insertNodeAt(node(), eventRuleContent, eventRuleItemNames, 0, atIndex);
		eventRules.insertElementAt(eventRuleContent, atIndex);
		try {
			eventRuleContent.accept(new NdPromContentAttachVisitor());
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	}

	public void removeEventRule(NdPromSmartFormsEventRuleContent eventRuleContent) {
		if (eventRules == null)
			eventRules = wrapEventRules(node());
		
		try {
			// Detaching runs while the rule is still present in both the node and the Vector.
			eventRuleContent.accept(new NdPromContentDetachVisitor());
		} catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
		
		NdPromSmartFormsContentUtil.getInstance().removeNode(node(), eventRuleContent);		
		eventRules.removeElement(eventRuleContent);
	}
	
	protected String[][] allNames() {
		return eventRuleItemNames;
	}

	private Vector eventRules;
	
	private static final String[][] eventRuleItemNames = { {"event-rules"} };

}
