package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** Class used by deployed services to wrap an editable list
* of NdObjectValueNode elements.
*/
public class NdObjectValueListNode extends NdObjectValueListNodeBase {

	/** Creates a new NdObjectValueListNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdObjectValueListNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectValueListNode (NdInstantiationList instantiation, boolean checkSchema) {
		super ((NdInstantiationList)checkType (objectValueListNodeType, instantiation, checkSchema));
	}

	/** Creates a new NdObjectValueListNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdObjectValueListNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectValueListNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdObjectValueListNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdObjectValueListNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	/** Creates a new uninitialized NdObjectValueListNode
	*		instance.
	*/
	public NdObjectValueListNode () {
		super();
	}

	/** Points the calling NdInstanceNode to the specified instance node
	* as the new delegate instantiation object.
	* <p>This method is not meant to be called by the application user.
	* @param newDelegate the new delegate instance node
	*/
	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		// Schema checking is always on for a new delegate. A mismatch throws before the base class
		// replaces the current one.
		checkType(objectValueListNodeType,newDelegate.toInstantiationElement(),true);
		super.setBLAZE_DelegateNode(newDelegate);
	}

	/** Adds a new item in the wrapped list.
	*/
	public NdObjectValueNode add () {
		NdInstantiationList slave = getInstantiationList();
		NdValuedInstance newSlave
			= (NdValuedInstance)NdObjectModifiableListNode.appendNewElement(slave);
		return newValueNode(newSlave);
	}

	/** Inserts a new item at a specified position inside the wrapped list.
	* @param at the position at which to insert the item. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdObjectValueNode addAt (int at) {
		NdValuedInstance newSlave
			= (NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(
			getInstantiationList(), getView().getListIndex(at));
		return newValueNode(newSlave);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdObjectValueListNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		return createNodeType(objectValueListNodeType);
	}

	/** Returns the name of the container element for
	*	the <TT>add()</TT> operation associated with the calling
	*	NdObjectValueListNode instance.
	*/
	public String getPARAM_Add () {
		// This is the same fixed name the modifiable and real list nodes return.
		return ("blaze_op_add");
	}

	/** Returns the name of the container element for
	*	the <TT>addAt()</TT> operation associated with the calling
	*	NdObjectValueListNode instance.
	*/
	public String getPARAM_AddAt () {
		return ("blaze_op_addAt");
	}

	/**
	 * This type is also accepted as NdObjectModifiableListNode, and its elements must be of the
	 * object value node type.
	 */
	static final NdInstanceNodeType objectValueListNodeType = new NdInstanceNodeType(
	  "com.quarilix.template.deploy.NdObjectValueListNode",
	  new String[]{ "com.quarilix.template.deploy.NdObjectModifiableListNode" },
	  NdObjectValueNode.objectValueNodeType, false );
}
