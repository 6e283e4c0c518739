package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/** Class used by deployed services to wrap
*a predefined selection of NdMoneyAmountValueNode elements.
*/
public class NdMoneyAmountValueSelectionNode extends NdMoneyAmountValueListNodeBase {

	/** Creates a new NdMoneyAmountValueSelectionNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdMoneyAmountValueSelectionNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdMoneyAmountValueSelectionNode (NdInstantiationList instantiation, boolean checkSchema) {
		// The list is checked against this selection type before the base constructor wraps it, so
		// a list of another kind throws and is never wrapped. The cast restores the list type on
		// the result of checkType.
		super ((NdInstantiationList)checkType (moneyAmountValueSelectionType, instantiation, checkSchema));
	}

	/** Creates a new NdMoneyAmountValueSelectionNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdMoneyAmountValueSelectionNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdMoneyAmountValueSelectionNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdMoneyAmountValueSelectionNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdMoneyAmountValueSelectionNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	/** Creates a new uninitialized NdMoneyAmountValueSelectionNode
	*		instance.
	*/
	public NdMoneyAmountValueSelectionNode () {
		super();
	}

	/** Points the calling NdInstanceNode to the specified instance node
	* as the new delegate instantiation object.
	* <p>This method is not meant to be called by the application user.
	* @param newDelegate the new delegate instance node
	*/
	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		// The type check runs first and its result is discarded. If it throws, the current
		// delegate stays in place; otherwise the base class replaces it.
		checkType (moneyAmountValueSelectionType, newDelegate.toInstantiationElement(), true);
		super.setBLAZE_DelegateNode(newDelegate);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdMoneyAmountValueSelectionNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		// This returns the shared static type as is. The object-valued classes instead pass their
		// type through createNodeType.
		return moneyAmountValueSelectionType;
	}

	/** Returns the NdMoneyAmountValueNode element contained in the wrapped list that
	*		matches the specified value. If no element in the wrapped list match the
	*		specified value, <TT>tryGetItemByValue</TT> returns <TT>null</TT>.
	*/
	public NdMoneyAmountValueNode tryGetItemByValue (NdMoneyAmount value) {
		NdMoneyAmountValueNode child = null;
		// Only the view is searched. When nothing matches, no wrapper is made and the caller gets
		// null rather than an exception.
		NdValuedInstance slave = findByValueInView (value);
		if (slave != null) {
			child = wrapItem(slave);
		}
		return (child);
	}

	/** Returns the NdMoneyAmountValueNode element contained in the wrapped list
	*		that matches the specified display value. If no element
	*		in the wrapped list match the specified display value,
	*		<TT>tryGetItemByDisplayValue</TT> returns <TT>null</TT>.
	*/
	public NdMoneyAmountValueNode tryGetItemByDisplayValue (String value) {
		NdMoneyAmountValueNode child = null;
		NdValuedInstance slave = findByDisplayValueInView (value);
		if (slave != null) {
			child = wrapItem(slave);
		}
		return (child);
	}

	/** Returns the NdMoneyAmountValueNode element contained in the wrapped list
	*		that matches the specified value.
	*/
	public NdMoneyAmountValueNode getItemByValue (NdMoneyAmount value) {
		// There is no null check here, unlike tryGetItemByValue; the result of getByValue goes
		// straight to wrapItem.
		NdValuedInstance slave = getByValue(value);
		return wrapItem(slave);
	}

	/** Returns the NdMoneyAmountValueNode element contained in the wrapped list
	*		that matches the specified display value.
	*/
	public NdMoneyAmountValueNode getItemByDisplayValue (String value) {
		NdValuedInstance slave = getByDisplayValue(value);
		return wrapItem(slave);
	}

	/** Appends a new value in the wrapped list.
	* @param value the new value to be added
	*/
	public NdMoneyAmountValueNode addValue (NdMoneyAmount value) {
		NdInstantiationList slave = getInstantiationList();
		// A new element is made for this list, attached at the end, and only then given its value.
		// If setFromJavaObject throws, the element is already in the list.
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.addElement( newSlave );
		newSlave.setFromJavaObject( value );
		return wrapItem(newSlave);
	}

	/** Inserts a new value at a specified position inside the wrapped list.
	* @param value the value of the new NdMoneyAmountValueNode element
	* @param at the position at which to insert the element. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdMoneyAmountValueNode addValueAt (NdMoneyAmount value, int at) {
		NdInstantiationList slave = getInstantiationList();
		NdValuedInstance newSlave =(NdValuedInstance)NdListNode.createListElement(slave);
		// at counts positions in the view, and getListIndex maps it to an index in the underlying
		// list, so view position 0 need not be list index 0.
		slave.insertElementAt( newSlave, getView().getListIndex(at));
		newSlave.setFromJavaObject( value );
		return wrapItem(newSlave);
	}

	/** Appends a new value in the wrapped list.
	* @param displayValue the new display value to be added
	*/
	public NdMoneyAmountValueNode addDisplayValue (String displayValue) {
		NdInstantiationList slave = getInstantiationList();
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.addElement( newSlave );
		// This is the same order as addValue, but the value comes from a display value through
		// setFromDisplayValue.
		newSlave.setFromDisplayValue( displayValue );
		return wrapItem(newSlave);
	}

	/** Inserts a new value at a specified position inside the wrapped list.
	* @param displayValue the display value of the new NdMoneyAmountValueNode element
	* @param at the position at which to insert the element. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdMoneyAmountValueNode addDisplayValueAt (String displayValue, int at) {
		NdInstantiationList slave = getInstantiationList();
		NdValuedInstance newSlave =(NdValuedInstance)NdListNode.createListElement(slave);
		// The view position is mapped to a list index before inserting, as in addValueAt.
		slave.insertElementAt( newSlave, getView().getListIndex(at));
		newSlave.setFromDisplayValue( displayValue );
		return wrapItem(newSlave);
	}

	/** Returns the parameter name of the remove-by-display-value operation.
	*/
	public String getPARAM_RemoveDisplayValue () {
		// This override only calls the superclass, so the remove parameter name is the inherited
		// one.
		return super.getPARAM_RemoveDisplayValue();
	}

	/** Returns the parameter name of the remove-by-value operation.
	*/
	public String getPARAM_RemoveValue () {
		return super.getPARAM_RemoveValue();
	}

	/** Returns the remove-by-value action for the specified entry.
	*/
	public String getACTION_RemoveValue (String entry) {
		return super.getACTION_RemoveValue (entry);
	}

	/** Returns the remove-by-display-value action for the specified entry.
	*/
	public String getACTION_RemoveDisplayValue (String entry) {
		return super.getACTION_RemoveDisplayValue (entry);
	}

	/**
	 * The first argument is the type name, the array lists the node types this one is also
	 * accepted as, and the third is the element type. The final flag is true for every selection
	 * type in this package and false for the list types.
	 */
	static final NdInstanceNodeType moneyAmountValueSelectionType = new NdInstanceNodeType(
      "com.quarilix.template.deploy.NdMoneyAmountValueSelectionNode",
      new String[] {
        "com.quarilix.template.deploy.NdObjectValueSelectionNode",
        "com.quarilix.template.deploy.NdObjectSelectionNode"
      }, NdMoneyAmountValueNode.nodeType, true );

}
