package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdInstantiationRuntimeException;
import com.quarilix.template.engine.NdValuedInstance;
import com.quarilix.util.NdBaseObject;

/** Class used by deployed services to wrap
*a predefined selection of NdObjectValueNode elements.
*/
public class NdObjectValueSelectionNode extends NdObjectValueListNodeBase {
	
	/** Creates a new NdObjectValueSelectionNode wrapping the
	* specified list.
	* @param instantiation the list to wrap with the new NdObjectValueSelectionNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectValueSelectionNode (NdInstantiationList instantiation, boolean checkSchema) {
		super ((NdInstantiationList)checkType (objectValueSelectionNodeType, instantiation, checkSchema));
	}

	/** Creates a new NdObjectValueSelectionNode wrapping the
	* specified list, with schema checking.
	* @param instantiation the list to wrap with the new NdObjectValueSelectionNode
	*		instance
	* @exception NdInstantiationRuntimeException if the operation fails
	*		because the instantiation object passed to the method is actually
	*		of another kind than a list instantiation
	*/
	public NdObjectValueSelectionNode (NdInstantiationList instantiation) {
		this (instantiation, true);
	}

	/** Creates a new NdObjectValueSelectionNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdObjectValueSelectionNode (NdInstanceNode instanceNode) {
		super(instanceNode);
	}

	/** Creates a new uninitialized NdObjectValueSelectionNode
	*		instance.
	*/
	public NdObjectValueSelectionNode () {
		super();
	}

	/** Points the calling NdInstanceNode to the specified instance node
	* as the new delegate instantiation object.
	* <p>This method is not meant to be called by the application user.
	* @param newDelegate the new delegate instance node
	*/
	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		checkType(objectValueSelectionNodeType,newDelegate.toInstantiationElement(),true);
		super.setBLAZE_DelegateNode(newDelegate);
	}

	/** Returns the static type of the node wrapped by
	*the calling NdObjectValueSelectionNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		return createNodeType(objectValueSelectionNodeType);
	}

	/**
	 * The element is attached before setFromJavaObject. Unlike appendNewElement,
	 * initializeAllValues is not called, so the value comes only from setFromJavaObject.
	 */
	static NdValuedInstance addValueInstance (
		NdInstantiationList slave,
		Object value
	) {
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.addElement( newSlave );
		newSlave.setFromJavaObject( value );
		return (newSlave);
	}

	/** Returns the NdObjectValueNode element contained in the wrapped list that
	*		matches the specified value. If no element in the wrapped list match the
	*		specified value, <TT>tryGetItemByValue</TT> returns <TT>null</TT>.
	*/
	public NdObjectValueNode tryGetItemByValue (Object value) {
		NdObjectValueNode child = null;
		// Only the view is searched, and null is returned when nothing matches.
		NdValuedInstance slave = findByValueInView (value);
		if (slave != null) {
			child = newValueNode(slave);
		}
		return (child);
	}

	/** Returns the NdObjectValueNode element contained in the wrapped list
	*		that matches the specified display value. If no element
	*		in the wrapped list match the specified display value,
	*		<TT>tryGetItemByDisplayValue</TT> returns <TT>null</TT>.
	*/
	public NdObjectValueNode tryGetItemByDisplayValue (Object displayValue) {
		NdObjectValueNode child = null;
		NdValuedInstance slave = findByDisplayValueInView (displayValue);
		if (slave != null) {
			child = newValueNode(slave);
		}
		return (child);
	}

	/** Returns the NdObjectValueNode element contained in the wrapped list
	*		that matches the specified value.
	*/
	public NdObjectValueNode getItemByValue (Object value) {
		// There is no null handling; the result of getByValue is wrapped directly.
		return newValueNode(getByValue(value));
	}

	/** Returns the NdObjectValueNode element contained in the wrapped list
	*		that matches the specified display value.
	*/
	public NdObjectValueNode getItemByDisplayValue (Object displayValue) {
		return newValueNode(getByDisplayValue(displayValue));
	}

	/** Appends a new value in the wrapped list.
	* @param value the new value to be added
	*/
	public NdObjectValueNode addValue (Object value) {
		return newValueNode (addValueInstance(getInstantiationList(),value));
	}

	/**
	 * insertAt is a list index, not a view position; addValueAt maps it before calling.
	 */
	static NdValuedInstance insertValueInstance (
		NdInstantiationList slave,
		Object value,
		int insertAt
	) {
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.insertElementAt( newSlave, insertAt );
		newSlave.setFromJavaObject( value );
		return (newSlave);
	}

	/** Inserts a new value at a specified position inside the wrapped list.
	* @param value the value of the new NdObjectValueNode element
	* @param at the position at which to insert the element. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdObjectValueNode addValueAt (Object value, int at) {
		return newValueNode(insertValueInstance(getInstantiationList(),value,getView().getListIndex(at)));
	}

	static NdValuedInstance addDisplayValueInstance (
		NdInstantiationList slave,
		Object displayValue
	) {
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.addElement( newSlave );
		newSlave.setFromDisplayValue( displayValue );
		return (newSlave);
	}

	/** Appends a new value in the wrapped list.
	* @param displayValue the new display value to be added
	*/
	public NdObjectValueNode addDisplayValue (Object displayValue) {
		return newValueNode(addDisplayValueInstance(getInstantiationList(),displayValue));
	}

	static NdValuedInstance insertDisplayValueInstance (
		NdInstantiationList slave,
		Object displayValue,
		int insertAt
	) {
		NdValuedInstance newSlave = (NdValuedInstance)NdListNode.createListElement(slave);
		slave.insertElementAt( newSlave, insertAt );
		newSlave.setFromDisplayValue( displayValue );
		return (newSlave);
	}

	/** Inserts a new value at a specified position inside the wrapped list.
	* @param displayValue the display value of the new NdObjectValueNode element
	* @param at the position at which to insert the element. 0 is the first position,
	* 1 is the second position, and so on.
	*/
	public NdObjectValueNode addDisplayValueAt (Object displayValue, int at) {
		return newValueNode(insertDisplayValueInstance(getInstantiationList(),displayValue,getView().getListIndex(at)));
	}

	/** Removes the first element whose value equals the specified value and
	*		returns its path; throws if no element matches.
	*/
	static String removeInstanceByValue (NdInstantiationList list, Object value) {
		// Scans the array from getElements and removes only the first match, so with duplicates
		// each call removes one element, earliest first.
		String itemPath = null;
		NdInstantiationElement[] slaves = list.getElements();
		boolean removed = false;
		int n = slaves.length;
		for (int i = 0; i < n; i++) {
			NdValuedInstance slave = (NdValuedInstance)slaves[i];
			// Values are compared with NdBaseObject.areEqual, the given value first and the
			// element's value second.
			if (NdBaseObject.areEqual(value,slave.getJavaObject())) {
				// The path is read while the element is still in the list, before it is removed.
				itemPath = slave.getPath();
				NdValueListNodeBase.removeElementFrom( list, slave );
				removed = true;
				break;
			}
		}
		// With no match, including on an empty list, this throws. String.valueOf turns a null
		// value into "null" in the message.
		if (!removed) {
			throw (new NdInstantiationRuntimeException(NdStrings.formatWithTwo(
				"FailedToRemoveItemWithValue",
				String.valueOf(value),
				list.getPath() ),
				list ));
		}
		return (itemPath);
	}

	/** Removes the first element whose display value equals the specified one and
	*		returns its path; throws if no element matches.
	*/
	static String removeInstanceByDisplayValue (NdInstantiationList list, Object displayValue) {
		String itemPath = null;
		NdInstantiationElement[] slaves = list.getElements();
		boolean removed = false;
		int n = slaves.length;
		for (int i = 0; i < n; i++) {
			NdValuedInstance slave = (NdValuedInstance)slaves[i];
			// Same scan as removeInstanceByValue, comparing display values instead of values.
			if (NdBaseObject.areEqual(displayValue,slave.getDisplayValue())) {
				itemPath = slave.getPath();
				NdValueListNodeBase.removeElementFrom( list, slave );
				removed = true;
				break;
			}
		}
		if (!removed) {
			throw (new NdInstantiationRuntimeException(NdStrings.formatWithTwo(
				"FailedToRemoveItemWithDisplayValue",
				String.valueOf(displayValue),
				list.getPath() ),
				list ));
		}
		return (itemPath);
	}

	/** Returns the parameter name of the remove-by-display-value operation.
	*/
	public String getPARAM_RemoveDisplayValue () {
		// These overrides only call the superclass and return its names and actions unchanged.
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
	 * This type is also accepted as NdObjectSelectionNode and holds object value nodes; the true
	 * flag marks it as a selection.
	 */
	static final NdInstanceNodeType objectValueSelectionNodeType = new NdInstanceNodeType(
	  "com.quarilix.template.deploy.NdObjectValueSelectionNode",
	  new String[] { "com.quarilix.template.deploy.NdObjectSelectionNode" },
	  NdObjectValueNode.objectValueNodeType, true );
}
