package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;

/** The list node class for modifiable lists with elements of arbitrary node type.
*/
public class NdObjectModifiableListNode extends NdObjectListNode {

	/** Creates a new NdObjectModifiableListNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdObjectModifiableListNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectModifiableListNode (NdInstantiationList instantiation, boolean checkSchema) {
		// The list is already checked against this class's type, so false keeps NdObjectListNode
		// from checking it again against its own type.
		super ((NdInstantiationList)checkType (objectModifiableListNodeType, instantiation, checkSchema), false);
	}

	/** Creates a new NdObjectModifiableListNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdObjectModifiableListNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectModifiableListNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdObjectModifiableListNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdObjectModifiableListNode (NdInstanceNode instanceNode) {
		// setBLAZE_DelegateNode calls setDelegateNodeChecked, which is overridden below, so the
		// check uses this class's type with schema checking on.
		setBLAZE_DelegateNode (instanceNode);
	}

	/** Creates a new uninitialized NdObjectModifiableListNode
	*		instance.
	*/
	public NdObjectModifiableListNode () {
		super ();
	}

	void setDelegateNodeChecked (NdInstanceNode newDelegate, boolean checkSchema) {
		checkType(objectModifiableListNodeType,newDelegate.toInstantiationElement(),checkSchema);
		// This checks against the modifiable list type with the caller's flag, then passes false
		// so the parent does not repeat the check against the plain list type.
		super.setDelegateNodeChecked(newDelegate, false);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdObjectModifiableListNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		return createNodeType(objectModifiableListNodeType);
	}

	/** Returns the name of the container element for
	*	the <TT>add()</TT> operation associated with the calling
	*	NdObjectModifiableListNode instance.
	*/
	public String getPARAM_Add () {
		// This fixed name is also returned by NdObjectValueListNode and NdRealValueListNode.
		return ("blaze_op_add");
	}

	/** Returns the name of the container element for
	*	the <TT>addAt()</TT> operation associated with the calling
	*	NdObjectModifiableListNode instance.
	*/
	public String getPARAM_AddAt () {
		return ("blaze_op_addAt");
	}

	/**
	 * The helper is static so the value-list classes reuse it. The element is attached before
	 * initializeAllValues(true) runs, and it is returned already in the list.
	 */
	static NdInstantiationElement appendNewElement (NdInstantiationList slave) {
		NdInstantiationElement newSlave = NdListNode.createListElement (slave);
		slave.addElement (newSlave);
		newSlave.initializeAllValues(true);
		return (newSlave);
	}

	/** Appends a new item in the wrapped list.
	*/
	public NdInstanceNode add () {
		return createInstanceNode(appendNewElement(getInstantiationList()));
	}

	/**
	 * insertAt is an index in the underlying list, not a view position; callers map it first.
	 */
	static NdInstantiationElement insertNewElementAt (NdInstantiationList slave, int insertAt) {
		NdInstantiationElement newSlave = NdListNode.createListElement (slave);
		slave.insertElementAt (newSlave, insertAt);
		newSlave.initializeAllValues(true);
		return (newSlave);
	}

	/** Inserts a new item at a specified position inside the wrapped list.
	* @param at the position at which to insert the item. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdInstanceNode addAt (int at) {
		int insertAt = getView().getListIndex(at);
		return createInstanceNode(insertNewElementAt(getInstantiationList(),insertAt));
	}

	/** Removes a specified item from the wrapped list.
	* @param toRemove the item to be removed from the wrapped list
	* @exception NdInstantiationRuntimeException if the item could not be removed
	*/
	public void remove (NdInstanceNode toRemove) {
		NdInstantiationList instantiation = getInstantiationList();
		NdInstantiationElement e2rem = toRemove.toInstantiationElement();
		// removeChild reports failure as false, which is turned into an exception naming both the
		// item path and the list path.
		if (!instantiation.removeChild( e2rem )) {
			throw (new NdInstantiationRuntimeException(NdStrings.formatWithTwo(
				"FailedToRemoveItem",
				e2rem.getPath(),
				instantiation.getPath() ),
				instantiation ));
		}
	}

	/** Removes the item at  a specified position from the wrapped list.
	* @param from the position from which to remove the item. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public void removeAt (int from) {
		NdInstantiationList slave = getInstantiationList();
		// from is mapped from a view position to a list index. Unlike remove, the result of
		// removeChild is not checked here.
		slave.removeChild(slave.getElement(getView().getListIndex(from)));
	}

	static final NdInstanceNodeType objectModifiableListNodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdObjectModifiableListNode",
		new String[]{}, NdInstanceNode.instanceNodeType, false );
}
