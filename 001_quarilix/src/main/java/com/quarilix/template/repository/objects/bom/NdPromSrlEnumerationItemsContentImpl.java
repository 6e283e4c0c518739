/*
 * Holds the "enum-items" section of an enumeration and its item list. Each of the three item
 * methods first fills the vector from the node through BomContentFactory if it is still null.
 * Inserts and removals then change the node and the vector in that order, keeping them in step.
 */
package com.quarilix.template.repository.objects.bom;

import com.quarilix.template.engine.NdContentContainer;
import com.quarilix.template.engine.NdContentSection;
import com.quarilix.template.repository.NdPromProject;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.template.repository.objects.NdPromEntityContentVisitor;
import com.quarilix.template.repository.objects.AbstractPromContentNode;

import java.util.Vector;

/**
 * Rom base object representing the enum-items element of an SRL enumeration. Container for
 * SRL enumeration items.
 */
public class NdPromSrlEnumerationItemsContentImpl extends AbstractPromContentNode
		implements NdPromSrlEnumerationItemsContent {

	/**
	 * Element name used for each item when BomContentFactory.insertContent places it in the
	 * section.
	 */
	private static final String[][] enumItemElementNames = {{"enum-item"}};

	/**
	 * Null until the first item method collects the items; the parent passed for collection must
	 * be an NdPromSrlEnumerationContentImpl.
	 */
	private Vector enumItems = null;


	public NdPromSrlEnumerationItemsContentImpl(NdContentContainer node,
			NdPromSrlEnumerationContentImpl parent) {
		super(node, parent);
	}

	public NdPromSrlEnumerationItemsContentImpl(NdPromProject repository) {
		// Builds a bare "srl" section with no parent.
		this(createItemsSection(), null);
	}

	private static NdContentSection createItemsSection() {
		return new NdContentSection("srl");
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public NdPromSrlEnumerationItemRawContent[] getSrlEnumerationItemContents() {
		if (enumItems == null) {
			NdPromSrlEnumerationContentImpl parent
					= (NdPromSrlEnumerationContentImpl) getParent();
			enumItems = BomContentFactory.collectEnumerationItems(node(), parent);
		}

		// Returns a new array on each call, so callers can change it without touching the stored
		// list.
		NdPromSrlEnumerationItemRawContent[] items
				= new NdPromSrlEnumerationItemRawContent[enumItems.size()];
		enumItems.copyInto(items);
		return items;
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public void insertSrlEnumerationItemContentAt(NdPromSrlEnumerationItemRawContent itemContent,
			int index) throws NdRomException {
		if (enumItems == null) {
			NdPromSrlEnumerationContentImpl parent
					= (NdPromSrlEnumerationContentImpl) getParent();
			enumItems = BomContentFactory.collectEnumerationItems(node(), parent);
		}

		// The same index goes to the node and to the vector, so both hold the item at the same
		// position.
		BomContentFactory.insertContent(node(), itemContent, enumItemElementNames, 0, index);
		enumItems.insertElementAt(itemContent, index);
	}

	// NdPromSrlEnumerationItemsContainerContent implementation
	public void removeSrlEnumerationItemContent(NdPromSrlEnumerationItemRawContent itemContent)
			throws NdRomException {
		if (enumItems == null) {
			NdPromSrlEnumerationContentImpl parent
					= (NdPromSrlEnumerationContentImpl) getParent();
			enumItems = BomContentFactory.collectEnumerationItems(node(), parent);
		}

		BomContentFactory.removeContent(node(), itemContent);
		// Vector.removeElement drops only the first equal entry and does nothing when the item is
		// absent.
		enumItems.removeElement(itemContent);
	}

	public int getType() {
		// Type code for the items section; the enumeration itself is 19.
		return 22;
	}

	public int getSubType() {
		return 0;
	}

	public void accept(NdPromEntityContentVisitor visitor) throws NdRomException {
		visitor.visit(this);
	}
}
