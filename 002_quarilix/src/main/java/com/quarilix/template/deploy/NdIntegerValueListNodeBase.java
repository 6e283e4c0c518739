package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

 /**
  * base of list nodes of integer values.
  */
public abstract class NdIntegerValueListNodeBase extends NdValueListNodeBase {

	/** constructor */
	protected NdIntegerValueListNodeBase(NdInstantiationList instantiationList) {
		super(instantiationList);
	}
	
	/** constructor */
	protected NdIntegerValueListNodeBase(NdInstanceNode delegateNode) {
		super(delegateNode);
	}
	
	/** constructor */
	protected NdIntegerValueListNodeBase() {
		super();
	}
	
	/** the list of allowed display values for this list*/
	public String[] getAllowedDisplayValues() {
		// The cast requires the list to yield a String array.
		return (String[])getInstantiationList().getAllowedDisplayValues();
	}

	/** the list of allowed values for this item */
	public long[] getAllowedValues() {
		// Every allowed Java value must be a Long; any other type makes unboxValue throw
		// ClassCastException.
		Object[] boxedJavaValues = getInstantiationList().getAllowedJavaValues();
		int n = boxedJavaValues.length;
		long[] result = new long[n];
		for (int i=0; i<n; i++) {
			result[i] = NdIntegerValueNode.unboxValue(boxedJavaValues[i]);
		}
		return result;
	}

	/** converts the supplied value to a string that can be displayed */
	public String convertValueToString(long value) {
		return getInstantiationList().convertJavaObjectToString(NdIntegerValueNode.boxValue(value));
	}

	/** converts the supplied display value to the value */
	public long convertStringToValue(String displayValue) {
		return NdIntegerValueNode.unboxValue(getInstantiationList().convertStringToJavaObject(displayValue));
	}

	/** wraps the element in an integer value node without type check */
	NdIntegerValueNode createItemNode(NdValuedInstance newElement) {
		// Skips the type check, so the element must already be an integer value instance.
		return new NdIntegerValueNode(newElement, false);
	}

	/** 
	 * returns the item at the supplied index 
	 * @param index index of element to get.
	 **/
	public NdIntegerValueNode getItem(int index) {
		// index counts positions in the view and is mapped to the underlying list position first.
		return createItemNode((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(index)));
	}

	/** 
	 * removes an item from the Integer List 
	 * @param item item to remove from list.
	 **/
	public void remove(NdIntegerValueNode item) {
		super.removeNode(item);
	}

	/**
	 * Same interfaces and component as the subclass's type; only nodeClass differs, so the two
	 * types are not equal. A subclass's static nodeType hides this one.
	 */
	static final NdInstanceNodeType nodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdIntegerValueListNodeBase",
		new String[]{
			"com.quarilix.template.deploy.NdObjectValueListNode",
			"com.quarilix.template.deploy.NdObjectModifiableListNode"},
		NdIntegerValueNode.nodeType, false);
}
