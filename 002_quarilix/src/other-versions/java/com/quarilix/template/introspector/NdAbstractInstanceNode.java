package com.quarilix.template.introspector;

import com.quarilix.template.engine.NdConstrainedListProvider;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdSourceInfo;
import com.quarilix.template.engine.NdTemplate;
import com.quarilix.template.engine.NdTemplateException;
import com.quarilix.template.engine.NdTemplateParameter;
import com.quarilix.template.engine.NdValuedTemplate;

import java.util.Hashtable;

/**
 * Display view of one instantiation element. Name, path and flags are captured once, at
 * construction.
 */
public abstract class NdAbstractInstanceNode {
	/**
	 * Creates a node for the given element.
	 * 
	 * @param element
	 *            com.quarilix.template.engine.NdInstantiationElement
	 */
	protected NdAbstractInstanceNode(NdInstantiationElement element)
							throws NdTemplateException {
		this(element, null);
	}
	
	/**
	 * Creates a node for the given element; a non-null parent list marks it
	 * as a list item.
	 * 
	 * @param element
	 *            com.quarilix.template.engine.NdInstantiationElement
	 * @param parentList
	 *            the list node this item belongs to, or null
	 */
	protected NdAbstractInstanceNode(NdInstantiationElement element, NdAbstractInstanceListNode parentList)
							throws NdTemplateException {
		super();
		
		
		NdTemplateParameter param = element.getParameter();
		NdTemplate e = param.getTemplate();
		path = element.getPath();
		// A list item copies name, valued and selectable from its parent list rather than reading
		// its own parameter, so all items display alike.
		if (parentList == null) {
			// Falls back to the parameter's local name when no display name is set.
			name = param.getDisplayName();
			if (name == null)
				name = param.getName().getName();
			valued = false;
			selectable = false;
			if (e.isValued()) {
				NdValuedTemplate t = (NdValuedTemplate) e;
				// Only value type 0 marks the node valued. Any other valued type leaves valued
				// false and is selectable only with a constrained list provider.
				if (t.getValueType() == 0) {
					// This is a text value container, but the list of values
					// can be constrained by a list provider.
					valued = true;
					selectable = element.isValueConstrainedByList();
				} else {
					selectable = t.getProvider() instanceof NdConstrainedListProvider;
				}
			}
			listItem = false;
		} else {
			name = parentList.getName();
			valued = parentList.isValued();
			selectable = parentList.isSelectable();
			listItem = true;
		}
		// Referred to only when at least one element depends on this one; a null or empty result
		// gives false.
		NdInstantiationElement[] dependentElements = element.getInstantiation().determineDependantNodes(element);
		referredTo = (dependentElements != null && dependentElements.length > 0);
		sourceInfo = element.getSourceInfo();
		sourceDefined = (param.getSourceName() != null);
		
		// Starts empty so getAttribute works before setAttributes. setAttributes then replaces
		// this table by reference.
		attributes = new Hashtable();
	}

	private String name;
	private String path;
	private boolean valued;
	private boolean selectable;
	private boolean listItem;
	private boolean referredTo;
	private NdSourceInfo sourceInfo;
	private Hashtable attributes;
	
	
	private boolean sourceDefined;

	/**
	 * Returns the name property value.
	 * 
	 * @return java.lang.String
	 */
	public String getName() {
		return name;
	}

	/**
	 * Returns the path property value.
	 * 
	 * @return java.lang.String
	 */
	public String getPath() {
		return path;
	}

	/**
	 * Returns the true if this node has values.
	 * 
	 * @return boolean
	 */
	public boolean isValued() {
		return valued;
	}

	/**
	 * Returns the true if this node is selectable.
	 * 
	 * @return boolean
	 */
	public boolean isSelectable() {
		return selectable;
	}

	/**
	 * Returns true if this node is a list.
	 * 
	 * @return boolean
	 */
	public abstract boolean isList();
	
	public abstract String[] getValueOptions();
	
	public boolean isListItem() {
		return listItem;
	}

	/**
	 * Returns true if other nodes depend on this node.
	 * 
	 * @return boolean
	 */
	public boolean isReferredTo() {
		return referredTo;
	}

	public boolean hasSourceDefined() {
		return sourceDefined;
	}
	
	public NdSourceInfo getSourceInfo() {
		return sourceInfo;
	}

	void setAttributes(Hashtable attrs) {
		this.attributes = attrs;
	}
	
	public String getAttribute(String name) {
		
		// Returns null for an absent name. Stored values must be strings.
		return (String) this.attributes.get(name);
	}
}
