package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdTemplateException;

import java.util.Hashtable;

/**
 * List-valued instance node. The count, the add/delete/duplicate flags and the value options are
 * fixed from the list's state when the node is built.
 */
public abstract class NdAbstractInstanceListNode extends NdAbstractInstanceNode {

	/**
	 * Creates a node for the given list element.
	 * 
	 * @param listElement
	 *            com.quarilix.template.engine.NdInstantiationList
	 */
	NdAbstractInstanceListNode(NdInstantiationList listElement) throws NdTemplateException {
		super(listElement);
		elementCount = listElement.getElementCount();
		// Delete needs more elements than the minimum. For example, minimum 1 with 1 element
		// leaves delete disallowed.
		if (elementCount > listElement.getMinimum())
			deleteAllowed = true;
		// Add is allowed below the maximum, or always when the maximum is unlimited.
		if (listElement.hasUnlimitedMaximum() || elementCount < listElement.getMaximum())
			addAllowed = true;

		// A selection offers only values not yet chosen, so its options exclude current items and
		// duplicates are not allowed.
		duplicatesAllowed = (!listElement.isSelection());
		
		Object[] values = (listElement.isSelection()) ?
							listElement.getUnselectedDisplayValues() :
							listElement.getAllowedDisplayValues();
		this.valueOptions = new String[values.length];
		for (int i = 0; i < values.length; i++)
			this.valueOptions[i] = listElement.convertDisplayValueToString(values[i]);
	}
	
	private int elementCount;
	private boolean addAllowed = false;
	private boolean deleteAllowed = false;
	private boolean duplicatesAllowed;
	private String[] valueOptions;

	/**
	 * Returns the count property value.
	 * 
	 * @return int
	 */
	public int getCount() {
		return elementCount;
	}

	/**
	 * Returns true, since this node is a list.
	 * 
	 * @return boolean
	 */
	public boolean isList() {
		return true;
	}

	/**
	 * Returns true if list items can be duplicated, i.e. the list is not a
	 * selection.
	 */
	public boolean allowsDuplicates() {
		return this.duplicatesAllowed;
	}

	public boolean canAdd() {
		return addAllowed;
	}

	public boolean canDelete() {
		return deleteAllowed;
	}
	
	public String[] getValueOptions() {
		return this.valueOptions;
	}
	
	public abstract NdInstanceNode getListItemNode(int index);
	
	/**
	 * One attribute table is shared by reference between this node and items 0 to getCount()-1.
	 */
	void setAttributes(Hashtable attrs) {

		super.setAttributes(attrs);
		for (int i = 0; i < getCount(); i++)
			getListItemNode(i).setAttributes(attrs);
	}
}
