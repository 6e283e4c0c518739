package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
	A list node for lists of value field string instance nodes. The
	list's elements' Java values are <samp>String</samp> objects. The list
	itself is not a selection, but rather an ordered list of
	possible string selections.
*/
public class NdStringValueListNode extends NdStringValueListNodeBase {
	/**
	 * The instantiation is checked against listNodeType inside the argument, before the base
	 * constructor receives it.
	 */
	public NdStringValueListNode(NdInstantiationList instantiation,
		boolean doTypeChecking) {
		super(
			(NdInstantiationList) checkType(listNodeType, instantiation,
				doTypeChecking));
		}

	public NdStringValueListNode(NdInstantiationList instantiation) {
		this(instantiation, true);
		}

	public NdStringValueListNode(NdInstanceNode instanceNode) {
		super(instanceNode);
		}

	public NdStringValueListNode() {
		}

	/**
	 * The element type is the string value node type. The last argument is false here, while the
	 * selection node type passes true.
	 */
	static final NdInstanceNodeType listNodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdStringValueListNode",
		new String[] {
			"com.quarilix.template.deploy.NdObjectValueListNode",
			"com.quarilix.template.deploy.NdObjectModifiableListNode"
			},
		NdStringValueNode.nodeType, false);

	/**
	 * Checks against this class's type, and then the base class repeats the check with its own
	 * type.
	 */
	public void setBLAZE_DelegateNode(NdInstanceNode node) {
		NdInstanceNode.checkType(listNodeType, node.toInstantiationElement(),
			true);
		super.setBLAZE_DelegateNode(node);
		}

	public NdInstanceNodeType getBLAZE_NodeType() {
		return listNodeType;
		}

	/**
		Appends a new item to the list.
	*/
	public NdStringValueNode add() {
		return newItemNode((NdValuedInstance) NdObjectModifiableListNode.appendNewElement(getInstantiationList()));
		}

	/**
		Inserts a new item at the specified position.
		@param index the zero-based index of the element to add.
	*/
	public NdStringValueNode addAt(int index) {
		// The index is a position in the view and is mapped to the underlying list index before
		// inserting.
		return newItemNode((NdValuedInstance) NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(), getView().getListIndex(index)));
		}

	public String getPARAM_Add() {
		return "blaze_op_add";
		}

	public String getPARAM_AddAt() {
		return "blaze_op_addAt";
		}
	}
