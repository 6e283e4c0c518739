package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

 /**
  * list node of integer values.
  */
public class NdIntegerValueListNode extends NdIntegerValueListNodeBase {

	/** constructor */
	public NdIntegerValueListNode(NdInstantiationList instantiationList, boolean doTypeCheck) {
		// checkType is called inside the super argument because no statement may precede super();
		// doTypeCheck false skips the check.
		super((NdInstantiationList)NdInstanceNode.checkType(nodeType, instantiationList, doTypeCheck));
	}
	
	/** constructor */
	public NdIntegerValueListNode(NdInstantiationList instantiationList) {
		this(instantiationList, true);
	}
	
	/** constructor */
	public NdIntegerValueListNode(NdInstanceNode delegateNode) {
		super(delegateNode);
	}
	
	/** constructor */
	public NdIntegerValueListNode() {
		super();
	}
	
	/** set the delegate node */
	public void setBLAZE_DelegateNode(NdInstanceNode delegateNode) {
		// Unlike the constructor taking a delegate node, this path always checks the delegate
		// against this list type before storing it.
		NdInstanceNode.checkType(nodeType, delegateNode.toInstantiationElement(), true);
		super.setBLAZE_DelegateNode(delegateNode);
	}
	
	/** 
	 * appends an item to the end of the Integer List 
	 **/
	public NdIntegerValueNode add() {
		return createItemNode((NdValuedInstance)NdObjectModifiableListNode.appendNewElement(getInstantiationList()));
	}
	
	/** 
	 * adds an item to the Integer List ahead of the supplied index 
	 * @param index index of element to insert before.
	 **/
	public NdIntegerValueNode addAt(int index) {
		// index counts positions in the view and is mapped through getView().getListIndex before
		// inserting into the instantiation list.
		return createItemNode((NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(), getView().getListIndex(index)));
	}
	
	/** return the typing information for this node */
	public NdInstanceNodeType getBLAZE_NodeType() {
		return nodeType;
	}

	/** name of the add operation parameter */
	public String getPARAM_Add() {
		return "blaze_op_add";
	}

	/** name of the addAt operation parameter */
	public String getPARAM_AddAt() {
		return "blaze_op_addAt";
	}

	/**
	 * Loading these class names runs at class initialization; a missing class throws
	 * NdWrappedError. It also initializes NdIntegerValueNode first, to supply the component type.
	 */
	static final NdInstanceNodeType nodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdIntegerValueListNode",
		new String[]{
			"com.quarilix.template.deploy.NdObjectValueListNode",
			"com.quarilix.template.deploy.NdObjectModifiableListNode"},
		NdIntegerValueNode.nodeType, false);
}
