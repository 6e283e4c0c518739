package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** Class used by deployed services to wrap an editable list of
* floating point valued elements.
*/
public class NdRealValueListNode extends NdRealValueListNodeBase {
	
	/** Creates a new NdRealValueListNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdRealValueListNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation.
	*/
	public NdRealValueListNode (NdInstantiationList instantiation, boolean checkSchema) {
		super ((NdInstantiationList)checkType (realValueListNodeType, instantiation, checkSchema));
	}

	/** Creates a new NdRealValueListNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdRealValueListNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation.
	*/
	public NdRealValueListNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdRealValueListNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdRealValueListNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	/** Creates a new uninitialized NdRealValueListNode
	*		instance.
	*/
	public NdRealValueListNode () {
		super();
	}

	/** Points the calling NdInstanceNode to the specified instance node
	* as the new delegate instantiation object.
	* <p>This method is not meant to be called by the application user.
	* @param newDelegate the new delegate instance node
	*/
	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		// Schema checking is always on here. A mismatch throws before the base class replaces the
		// delegate.
		checkType(realValueListNodeType,newDelegate.toInstantiationElement(),true);
		super.setBLAZE_DelegateNode(newDelegate);
	}

	/** Adds a new item in the wrapped list.
	*/
	public NdRealValueNode add () {
		NdInstantiationList slave = getInstantiationList();
		NdValuedInstance newSlave
			= (NdValuedInstance)NdObjectModifiableListNode.appendNewElement(slave);
		return wrapInstance(newSlave);
	}

	/** Inserts a new item at a specified position inside the wrapped list.
	* @param at the position at which to insert the item. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdRealValueNode addAt (int at) {
		NdValuedInstance newSlave
			= (NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(
			getInstantiationList(), getView().getListIndex(at));
		return wrapInstance(newSlave);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdRealValueListNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		// The static type is returned directly, not passed through createNodeType as in
		// NdObjectValueListNode.
		return realValueListNodeType;
	}

	/** Returns the name of the container element for
	*	the <TT>add()</TT> operation associated with the calling
	*	NdRealValueListNode instance.
	*/
	public String getPARAM_Add () {
		// This is the same fixed name the other modifiable list nodes return.
		return ("blaze_op_add");
	}

	/** Returns the name of the container element for
	*	the <TT>addAt()</TT> operation associated with the calling
	*	NdRealValueListNode instance.
	*/
	public String getPARAM_AddAt () {
		return ("blaze_op_addAt");
	}

	/**
	 * This type is also accepted as both object list types, holds real value nodes, and has the
	 * list flag false.
	 */
	static final NdInstanceNodeType realValueListNodeType = new NdInstanceNodeType(
	  "com.quarilix.template.deploy.NdRealValueListNode",
	  new String[]{
	    "com.quarilix.template.deploy.NdObjectValueListNode",
	    "com.quarilix.template.deploy.NdObjectModifiableListNode"
	  },
	  NdRealValueNode.realValueNodeType, false );
}
