/*
 * Shared logic for collections of named text items whose element name, allowed names and name
 * index come from subclasses. Items are wrapped lazily in a Vector of CollectionItem objects. Each
 * add or insert renames the given content to the item name, puts it into the node through
 * NdPromSmartFormsContentUtil, then wraps the node element now at that position, so the Vector
 * holds a new wrapper rather than the caller's object.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NdPromTextContent;
import com.quarilix.template.repository.objects.PromContentUtils;
import com.quarilix.template.repository.objects.NamedEntityBase;

import java.util.Vector;

public abstract class MetaCollectionBase extends NamedEntityBase implements NdPromSmartFormsMetaCollectionContent {
	@Override
	public NdPromTextContent[] getItems() {
		if (items == null)
			items = wrapItems(node());
		// A CollectionItemContent array can receive the elements because wrapItems and the insert
		// methods store only CollectionItem objects.
		CollectionItemContent ret[] = new CollectionItemContent[items.size()];		    
		items.copyInto(ret);
		return ret;
	}

	@Override
	public void addItem(NdPromTextContent itemContent) {
		itemContent = PromContentUtils.renameTextContent(getItemName(), itemContent);
		if (items == null)
			items = wrapItems(node());		
		NdPromSmartFormsContentUtil.getInstance().insertNodeAt(node(), itemContent, allItemNames(), getItemNameIndex(), items.size());
		// Reads the node element at the old size, the slot the appended content occupies when the
		// node holds only items.
		items.insertElementAt(new CollectionItem((NdNamedContent) node().getElements()[items.size()], this), items.size());
	}

	@Override
	public void insertItem(NdPromTextContent itemContent, int atIndex) {
		itemContent = PromContentUtils.renameTextContent(getItemName(), itemContent);
		if (items == null)
			items = wrapItems(node());
		NdPromSmartFormsContentUtil.getInstance().insertNodeAt(node(), itemContent, allItemNames(), getItemNameIndex(), atIndex);
		items.insertElementAt(new CollectionItem((NdNamedContent) node().getElements()[atIndex], this), atIndex);
	}

	@Override
	public void removeItem(NdPromTextContent itemContent) {
		itemContent = PromContentUtils.renameTextContent(getItemName(), itemContent);
		if (items == null)
			items = wrapItems(node());
		NdPromSmartFormsContentUtil.getInstance().removeNode(node(), itemContent);
		items.removeElement(itemContent);
	}
	
	@Override
	public void removeItemAt(int atIndex) {
		if (items == null)
			items = wrapItems(node());
		NdPromSmartFormsContentUtil.getInstance().removeNode(node(), atIndex);
		// Removes by position from both the node and the Vector, so the two must keep the same
		// order for the index to refer to one item.
		items.removeElementAt(atIndex);
	}
	
	public MetaCollectionBase(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
		resetItems();
	}
	
	private Vector wrapItems(NdContentContainer parent) {
		Vector wrapped = new Vector();
		int count = parent.getElementCount();
		NdContentElement elements[] = parent.getElements();
		for (int i = 0; i< count; i++) {
			NdNamedContent wrap = (NdNamedContent) elements[i];
			wrapped.addElement(new CollectionItem(wrap, this));
		}				
		return wrapped;
	}
	private void resetItems() {
		items = null;
	}
	
	protected String[][] allNames() {
		return null;
	}
	
	private Vector items;	
}
