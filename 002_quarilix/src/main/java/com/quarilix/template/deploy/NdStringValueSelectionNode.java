package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
	A list node for selections of value fields whose values are string objects.
	Selections at any given time can be only one of the values or display
	values available as defined in the instantiation.
*/
public class NdStringValueSelectionNode extends NdStringValueListNodeBase {
	/**
		Creates a node for a string value selection.
		@param instantiation the string value selection instance.
		@param doTypeChecking true to ensure that the instantiation and the
			instance node's types match.
	*/
	public NdStringValueSelectionNode(NdInstantiationList instantiation,
		boolean doTypeChecking) {
		super(
			(NdInstantiationList) checkType(selectionNodeType, instantiation,
				doTypeChecking));
		}

	/**
		Creates a node for a string value selection.
		@param simpleSelection the string value selection instance.
	*/
	public NdStringValueSelectionNode(NdInstantiationList simpleSelection) {
		this(simpleSelection, true);
		}

	/**
		Internal constructor.
	*/
	public NdStringValueSelectionNode(NdInstanceNode simpleSelection) {
		super(simpleSelection);
		}

	/**
		Constructor used by Bean wrappers.
	*/
	public NdStringValueSelectionNode() {
		}

	/**
	 * The last argument is true here, while the plain string list type passes false. The element
	 * type is again the string value node type.
	 */
	static final NdInstanceNodeType selectionNodeType =
		new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdStringValueSelectionNode",
		new String[] {
			"com.quarilix.template.deploy.NdObjectValueSelectionNode",
			"com.quarilix.template.deploy.NdObjectSelectionNode"
			},
		NdStringValueNode.nodeType, true);

	public void setBLAZE_DelegateNode(NdInstanceNode node) {
		NdInstanceNode.checkType(selectionNodeType,
			node.toInstantiationElement(), true);
		super.setBLAZE_DelegateNode(node);
		}

	public NdInstanceNodeType getBLAZE_NodeType() {
		return selectionNodeType;
		}

	/**
		Returns the node associated with an item in the list
		with the value <code>value</code>. If no such item exists, <code>null
		</code> is returned.
		@param value the value to find.
		@return the item node, or <code>null</code> if it doesn't exist.
	*/
	public NdStringValueNode tryGetItemByValue(String value) {
		NdStringValueNode result = null;

		// Not finding the value returns null here. getItemByValue leaves the not-found case to
		// getByValue.
		NdValuedInstance item = findByValueInView(value);
		if (item != null)
			result = newItemNode(item);
		return result;
		}


	/**
		Returns the node associated with the item in the list that holds
		the value <code>value</code>.
		@param value the Java value.
		@return the value node associated with the item.
	*/
	public NdStringValueNode getItemByValue(String value) {
		NdValuedInstance instantiation = getByValue(value);
		return newItemNode(instantiation);
		}
	
	/**
		Returns the node associated with the item in the list that holds
		the display value <code>displayValue</code>.
		@param displayValue the display value.
		@return the value node associated with the item.
	*/
	public NdStringValueNode getItemByDisplayValue(String displayValue) {
		return newItemNode(getByDisplayValue(displayValue));
		}

	public NdStringValueNode tryGetItemByDisplayValue(String displayValue) {
		NdStringValueNode result = null;

		NdValuedInstance item = findByDisplayValueInView(displayValue);
		if (item != null)
			result = newItemNode(item);
		return result;
		}

	/**
		Adds the Java value <code>value</code>. The effect is same as adding
		a new node and then setting the value: <code>add().setValue(...);
		</code>.
	*/
	public NdStringValueNode addValue(String value) {
		NdInstantiationList instantiation = getInstantiationList();
		NdValuedInstance element = (NdValuedInstance)
			NdListNode.createListElement(instantiation);

		// The element is added before its value is set. If setFromJavaObject throws, the new
		// element stays in the list without that value.
		instantiation.addElement(element);
		element.setFromJavaObject(value);
		return newItemNode(element);
		}

	public NdStringValueNode addValueAt(String value, int index) {
		NdInstantiationList instantiation = getInstantiationList();
		NdValuedInstance element = (NdValuedInstance)
			NdListNode.createListElement(instantiation);

		// The index is a view position converted with getListIndex. Otherwise this keeps the same
		// order as addValue, including leaving the element in place if setting the value fails.
		instantiation.insertElementAt(element,
			getView().getListIndex(index));
		element.setFromJavaObject(value);
		return newItemNode(element);
		}

	/**
		Adds the display value <code>displayValue</code>.
	*/
	public NdStringValueNode addDisplayValue(String displayValue) {
		NdInstantiationList instantiation = getInstantiationList();
		NdValuedInstance element = (NdValuedInstance)
			NdListNode.createListElement(instantiation);

		// Same order as addValue, but the value comes from a display value. If conversion fails,
		// the element stays in the list.
		instantiation.addElement(element);
		element.setFromDisplayValue(displayValue);
		return newItemNode(element);
		}

	public NdStringValueNode addDisplayValueAt(String displayValue, int index) {
		NdInstantiationList instantiation = getInstantiationList();
		NdValuedInstance element = (NdValuedInstance)
			NdListNode.createListElement(instantiation);

		instantiation.insertElementAt(element,
			getView().getListIndex(index));
		element.setFromDisplayValue(displayValue);
		return newItemNode(element);
		}

	/**
		Returns the parameter element name for displayValue based remove
		operation.
		@return the name.
	*/
	public String getPARAM_RemoveDisplayValue() {
		return super.getPARAM_RemoveDisplayValue();
		}

	/**
		Returns the parameter element name for value based remove
		operation.
		@return the name.
	*/
	public String getPARAM_RemoveValue() {
		return super.getPARAM_RemoveValue();
		}

	/**
		Returns the instruction that is used for removing a list item
		based on its direct Java value.
		@return the action.
	*/
	public String getACTION_RemoveValue(String value) {
		return super.getACTION_RemoveValue(value);
		}

	/**
		Returns the instruction that is used for removing a list item
		based on its display value.
		@return the action.
	*/
	public String getACTION_RemoveDisplayValue(String displayValue) {
		return super.getACTION_RemoveDisplayValue(displayValue);
		}
	}
