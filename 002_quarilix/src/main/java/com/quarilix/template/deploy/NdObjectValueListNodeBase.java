package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Shared base for object-valued lists and selections. Value conversions and allowed values come
 * from the wrapped list's schema type.
 */
public abstract class NdObjectValueListNodeBase extends NdValueListNodeBase {
	
	protected NdObjectValueListNodeBase (NdInstantiationList newEmptySlave) {
		super (newEmptySlave);
	}
	
	protected NdObjectValueListNodeBase (NdInstanceNode instanceNode) {
		super (instanceNode);
	}
	
	protected NdObjectValueListNodeBase () {
		super ();
	}

	/** Returns an array of accepted display values for the schema type this list was
	*		created with.
	*/
	public Object[] getAllowedDisplayValues () {
		return (getInstantiationList().getAllowedDisplayValues());
	}

	/** Returns an array of accepted values for the schema type this list was
	*		created with.
	*/
	public Object[] getAllowedValues () {
		return (getInstantiationList().getAllowedJavaValues());
	}
	
	/** Returns the string corresponding to the specified display
	*		value and the schema type this list was created with.
	* @see NdInstantiationList#convertDisplayValueToString(Object)
	*/
	public String convertDisplayValueToString (Object displayValue) {
		return (getInstantiationList().convertDisplayValueToString(displayValue));
	}

	/** Returns a display value created from
	*		the specified string representation of the value.
	*/
	public Object convertStringToDisplayValue (String text) {
		return (getInstantiationList().convertStringToDisplayValue (text));
	}
	
	/** Returns the string representation of the specified value, that can be parsed
	*		back in by {@link #convertStringToValue convertStringToValue()}.
	*/
	public String convertValueToString (Object value) {
		return (getInstantiationList().convertJavaObjectToString (value));
	}

	/** Returns a value created from the
	*		specified string representation of the value.
	*/
	public Object convertStringToValue (String text) {
		return (getInstantiationList().convertStringToJavaObject (text));
	}

	/**
	 * Elements come from this list, so the wrapper skips the schema check. Every call makes a new
	 * wrapper, so two calls for the same item give distinct objects.
	 */
	NdObjectValueNode newValueNode (NdValuedInstance newSlave) {
		return (new NdObjectValueNode(newSlave, false/*checkSchema*/));
	}

	/** Returns the NdObjectValueNode element contained in the wrapped list at
	*		a specified position.
	* @param at the position of the NdObjectValueNode element to get.
	*		0 is the first position, 1 is the second position, and so on.
	*/
	public NdObjectValueNode getItem (int at) {
		// at is a view position. The cast assumes the element at the mapped index is an
		// NdValuedInstance.
		return (newValueNode ((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(at))));
	}

	/** Removes a specified NdObjectValueNode element from the
	*		wrapped list.
	* @param toRemove the element to be removed from the wrapped list
	*/
	public void remove (NdObjectValueNode toRemove) {
		// Removal goes through the inherited removeNode.
		super.removeNode (toRemove);
	}

}
