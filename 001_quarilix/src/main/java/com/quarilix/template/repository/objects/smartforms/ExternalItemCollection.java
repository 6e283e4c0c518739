/*
 * Holds the page items under a node, cached lazily both as an ordered Vector of
 * SmartFormsExternalItem wrappers and as a Hashtable keyed by each item's name string. loadItems
 * fills both structures at once, and every add, insert and remove updates the node through
 * NdPromSmartFormsContentUtil, the Vector and the name index together. Name lookups build the
 * caches on demand, as the list methods do.
 */
package com.quarilix.template.repository.objects.smartforms;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentElement;
import com.quarilix.template.engine.NdNamedContent;
import com.quarilix.template.repository.objects.NdPromEntityNode;
import com.quarilix.template.repository.objects.NamedEntityBase;

import java.util.Hashtable;
import java.util.Vector;

public class ExternalItemCollection extends NamedEntityBase implements NdPromSmartFormsExternalCollectionContent {
	public ExternalItemCollection(NdNamedContent content, NdPromEntityNode node) {
		super(content, node);
		resetItems();
	}	
	
	private void resetItems() {
		items = null;
		itemsByName = null;
	}
	
	private Vector loadItems(NdContentContainer parent) {
		Vector loaded = new Vector();
		// The name index is rebuilt on every load, so it matches the Vector this call returns.
		itemsByName = new Hashtable();
		int count = parent.getElementCount();
		NdContentElement elements[] = parent.getElements();
		for (int i = 0; i< count; i++) {
			NdNamedContent wrap = (NdNamedContent) elements[i];
			SmartFormsExternalItem item = new SmartFormsExternalItem(wrap, this);
			loaded.addElement(item);
			indexItem(item);
		}				
		return loaded;
	}	
	private void indexItem(NdPromSmartFormsExternalItemContent item) {
		// Items with the same name string share one key, so the later one replaces the earlier in
		// the index while both stay in the Vector; Hashtable throws NullPointerException on a null
		// name.
		itemsByName.put(item.getNameString(), item);
	}
	private void unindexItem(NdPromSmartFormsExternalItemContent item) {
		// Removes by name, so when two items share a name, removing either drops the single index
		// entry.
		itemsByName.remove((item.getNameString()));
	}
	
	// item collection services
	
	@Override
	public NdPromSmartFormsExternalItemContent[] getAllExternalItemContents() {
		if (items == null)
			items = loadItems(node());
		NdPromSmartFormsExternalItemContent ret[] = new NdPromSmartFormsExternalItemContent[items.size()];		    
		items.copyInto(ret);
		return ret;
	}

	@Override
	public void addExternalItemContent(NdPromSmartFormsExternalItemContent itemContent) {
		if (items == null)
			items = loadItems(node());		
		NdPromSmartFormsContentUtil.getInstance().insertNodeAt(node(), itemContent, pageItemNames, 0, items.size());
		// Index items.size() is the end of the list, so this appends; with 2 items the new one
		// lands at index 2.
		items.insertElementAt(itemContent, items.size());
		indexItem(itemContent);
	}

	@Override
	public void insertExternalItemContent(NdPromSmartFormsExternalItemContent itemContent, int atIndex) {
		if (items == null)
			items = loadItems(node());
		NdPromSmartFormsContentUtil.getInstance().insertNodeAt(node(), itemContent, pageItemNames, 0, atIndex);
		items.insertElementAt(itemContent, atIndex);
		indexItem(itemContent);
	}

	@Override
	public void removeExternalItemContent(NdPromSmartFormsExternalItemContent itemContent) {
		if (items == null)
			items = loadItems(node());
		NdPromSmartFormsContentUtil.getInstance().removeNode(node(), itemContent);
		items.removeElement(itemContent);
		unindexItem(itemContent);
	}
	
	@Override
	public void removeExternalItemContent(int atIndex) {
		if (items == null)
			items = loadItems(node());
		NdPromSmartFormsContentUtil.getInstance().removeNode(node(), atIndex);
		// The item is fetched by position before removal so its name can still be dropped from the
		// index.
		NdPromSmartFormsExternalItemContent item = (NdPromSmartFormsExternalItemContent)items.elementAt(atIndex);
		unindexItem(item);
		items.removeElementAt(atIndex);
	}
	
	// item services
	
	@Override
	public NdPromSmartFormsExternalItemContent getExternalItemContent(String name) {
		if (itemsByName == null)
			items = loadItems(node());
		return (NdPromSmartFormsExternalItemContent)itemsByName.get(name);
	}

	@Override
	public boolean hasItemContent(String name) {
		if (itemsByName == null)
			items = loadItems(node());
		return itemsByName.containsKey(name);
	}
		
	@Override
	public NdPromSmartFormsExternalItemContent newExternalItemContent() {
		return NdPromSmartFormsContentFactory.newExternalItemContent();
	}
	
	protected String[][] allNames() {
		return pageItemNames;
	}
	
	private Vector items;
	private Hashtable itemsByName;
	
	private static final String[][] pageItemNames = { {"page-item"} };
}
