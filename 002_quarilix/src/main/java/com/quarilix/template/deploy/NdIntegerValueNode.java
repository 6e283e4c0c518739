package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

 /** provides explicit access to an integer value instance node */
public class NdIntegerValueNode extends NdValueNode {

	/** box a long value as its java object */
	static Object boxValue(long value) {
		// Integer values always travel as Long; unboxValue casts, so an Integer or other boxed
		// type throws ClassCastException and null throws NullPointerException.
		return new Long(value);
	}

	/** unbox a java object to its long value */
	static long unboxValue(Object javaValue) {
		return ((Long)javaValue).longValue();
	}

	/** alternate constructor */
	public NdIntegerValueNode(NdValuedInstance delegateNode, boolean doTypeCheck) {
		// The check runs here, so the inner NdObjectValueNode is built with its own check turned
		// off.
		NdInstanceNode.checkType(nodeType, delegateNode, doTypeCheck);
		delegate = new NdObjectValueNode(delegateNode, false);
	}

	/** alternate constructor */
	public NdIntegerValueNode(NdValuedInstance delegateNode) {
		this(delegateNode, true);
	}

	/** alternate constructor */
	public NdIntegerValueNode(NdInstanceNode delegateNode) {
		// This path always type-checks, through setBLAZE_DelegateNode.
		setBLAZE_DelegateNode(delegateNode);
	}
	
	/** alternate constructor */
	public NdIntegerValueNode() {
		// Leaves delegate null: getBLAZE_NodeName and toString then return null, and the value
		// accessors throw NullPointerException until setBLAZE_DelegateNode is called.
		super();
	}
	
	/** set the delegate node */
	public void setBLAZE_DelegateNode(NdInstanceNode delegateNode) {
		delegate = new NdObjectValueNode((NdValuedInstance)NdInstanceNode.checkType(nodeType, delegateNode.toInstantiationElement(), true), false);
	}

	/** return the delegate object node name */
	public String getBLAZE_NodeName() {
		String nodeName = null;
		if (delegate != null) {
			nodeName = delegate.getBLAZE_NodeName();
		}
		return nodeName;
	}

	/** the value of this item */
	public long getValue() {
		return unboxValue(delegate.getValue());
	}

	/** set the value for this item */
	public void setValue(long value) {
		delegate.setValue(boxValue(value));
	}

	/** the display value of this item */
	public String getDisplayValue() {
		return (String)delegate.getDisplayValue();
	}

	/** set display value for this item */
	public void setDisplayValue(String displayValue) {
		delegate.setDisplayValue(displayValue);
	}
	
	/** the default for this item */
	public long getDefaultValue() {
		// A null default value makes unboxValue throw NullPointerException.
		return unboxValue(delegate.getDefaultValue());
	}

	/** the default as display value of this item */
	public String getDefaultDisplayValue() {
		return (String)delegate.getDefaultDisplayValue();
	}

	/** the array of allowed values as display values for this item */
	public String[] getAllowedDisplayValues() {
		return (String[])delegate.getAllowedDisplayValues();
	}

	/** the list of allowed values for this item */
	public long[] getAllowedValues() {
		Object[] boxedJavaValues = delegate.getAllowedValues();
		int n = boxedJavaValues.length;
		long[] result = new long[n];
		for (int i=0; i<n; i++) {
			result[i] = unboxValue(boxedJavaValues[i]);
		}
		return result;
	}

	/** converts the supplied value to a string that can be displayed */
	public String convertValueToString(long value) {
		return delegate.convertValueToString(boxValue(value));
	}

	/** converts the supplied display value to the value */
	public long convertStringToValue(String displayValue) {
		return unboxValue(delegate.convertStringToValue(displayValue));
	}

	/** return the string representation of this integer node as the display value */
	public String toString() {
		String text = null;
		if (delegate != null) {
			text = getDisplayValue();
		}
		return text;
	}
	
	/** return the typing information for this node */
	public NdInstanceNodeType getBLAZE_NodeType() {
		return nodeType;
	}

	/** returns the node as an instantiation element */
	protected NdInstantiationElement toInstantiationElement() {
		return delegate.toInstantiationElement();
	}
		
	private NdObjectValueNode delegate;

	/**
	 * No component type is given, so this is a non-list type; NdObjectValueNode in the interface
	 * list lets types for that class accept this one.
	 */
	static final NdInstanceNodeType nodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdIntegerValueNode",
		new String[]{
			"com.quarilix.template.deploy.NdObjectValueNode"});
}
