/*
 * Keeps a ruleset's items in a Vector mirrored from the node and filled on first access. Insertion
 * writes the node first, then the list, then links and attaches the item and fires an event.
 * Removal detaches the item first, then takes it out of the list, unlinks it, deletes it from the
 * node and fires an event. Reads return an array copy, so callers cannot alter the cached list.
 */
package com.quarilix.template.repository.objects.rules;

import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.NdRomRuntimeException;
import com.quarilix.template.repository.objects.AbstractPromContentNode;
import com.quarilix.template.repository.objects.NdPromContentAttachVisitor;
import com.quarilix.template.repository.objects.NdPromContentDetachVisitor;
import com.quarilix.template.repository.objects.NdPromEntityContent;

import java.util.Vector;

class RulesetItemsRule extends AbstractPromContentNode implements
	RulesetItemsContainer {

    /**
     * The single name group passed to SrlNodeFactory.insertContent when a new item is placed in
     * the node.
     */
    private static final String [][] ITEM_NAMES = {
	{
	    "named-object", "pattern", "variable", "rule",
	    "property-event-rule", "object-event-rule"
	}
    };
    private Vector rulesetItems = null;

    RulesetItemsRule(NdNamedContent content, NdPromSrlRulesetContentImpl node) {
	super(content, node);
    }

    @Override
    public NdPromSrlRulesetItemContent[]
		getSrlRulesetItemContents() {
	if (rulesetItems == null)
	    rulesetItems = SrlNodeFactory.createRulesetItems(node(),
			    	(NdPromSrlRulesetContentImpl)getParent());

	NdPromSrlRulesetItemContent[] tmp =
	    new NdPromSrlRulesetItemContent[rulesetItems.size()];
	rulesetItems.copyInto(tmp);
	return tmp;
    }

    @Override
    public void insertSrlRulesetItemContentAt(
    					NdPromSrlRulesetItemContent
					item, int index) {
	if (rulesetItems == null)
	    rulesetItems = 
			SrlNodeFactory.createRulesetItems(node(),
			    (NdPromSrlRulesetContentImpl)getParent());

	SrlNodeFactory.insertContent(node(), item, ITEM_NAMES, 0,
		    					index);
	rulesetItems.insertElementAt(item, index);
	
	// Placeholder items are linked to the parent ruleset here; removal sets this link back to
	// null.
	if (item instanceof NdPromSrlRulesetItemContentPlaceholder)
		((NdPromSrlRulesetItemContentPlaceholder)item)
			.setContainingSrlRulesetContent((NdPromSrlRulesetContent)getParent());
	
	if (item instanceof NdPromEntityContent)
		try {
			((NdPromEntityContent)item).accept(new NdPromContentAttachVisitor());
		}
		catch (NdRomException e) {
			throw new NdRomRuntimeException(e);
		}
	
	fireObjectAdded(this, this, getParent(),
		"srl-ruleset-items", index);
    }

    @Override
    public int removeSrlRulesetItemContent(
    		NdPromSrlRulesetItemContent item) {
	if (rulesetItems == null)
	    rulesetItems = SrlNodeFactory.createRulesetItems(node(),
			    	(NdPromSrlRulesetContentImpl)getParent());

	int index = rulesetItems.indexOf(item);
	// An item that is not in the list leaves the node untouched, fires no event and returns -1.
	if (index > -1) {
		if (item instanceof NdPromEntityContent)
			try {
				((NdPromEntityContent)item).accept(new NdPromContentDetachVisitor());
			}
			catch (NdRomException e) {
				throw new NdRomRuntimeException(e);
			}
		
		rulesetItems.removeElementAt(index);
	    
		if (item instanceof NdPromSrlRulesetItemContentPlaceholder)
			((NdPromSrlRulesetItemContentPlaceholder)item)
				.setContainingSrlRulesetContent(null);

		SrlNodeFactory.removeContent(node(), item);
		fireObjectRemoved(this, this,
	    	getParent(), "srl-ruleset-items", index);
	}
	return index;
    }
}
