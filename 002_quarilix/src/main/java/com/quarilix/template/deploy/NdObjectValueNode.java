package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/** An object valued node is a template node wrapping an instance node,
*	and providing object value setting/getting.
*/
public class NdObjectValueNode extends NdValueNode {
	
	/**
	 * This is the only state. It stays null after the no-argument constructor until a delegate is
	 * set, and every value method before that dereferences null.
	 */
	private NdValuedInstance valuedInstance;
	
	/** Creates a new NdObjectValueNode wrapping the
	* specified valued instance.
	* @param valuedInstance the valued instance to wrap with the new NdObjectValueNode
	*		instance
	* @param checkSchema <TT>true</TT> if XML schema information should be followed as
	*		a check; <TT>false</TT> to use the minimum information required to make
	*		the object instance.
	*/
	public NdObjectValueNode (NdValuedInstance valuedInstance, boolean checkSchema) {
		// The result of checkType is stored, so the wrapper holds whatever the check returns.
		this.valuedInstance = (NdValuedInstance)checkType (objectValueNodeType, valuedInstance, checkSchema);
	}

	/** Creates a new NdObjectValueNode wrapping the
	* specified valued instance, with schema checking.
	* @param valuedInstance the valued instance to wrap with the new NdObjectValueNode
	*		instance
	*/
	public NdObjectValueNode (NdValuedInstance valuedInstance) {
		this (valuedInstance, true);
	}

	/** Creates a new NdObjectValueNode wrapping the
	*		object delegate of the specified instance node.
	*/
	public NdObjectValueNode (NdInstanceNode instanceNode) {
		// This goes through setBLAZE_DelegateNode, which always checks with schema information.
		setBLAZE_DelegateNode (instanceNode);
	}

	/** Creates a new uninitialized NdObjectValueNode
	*		instance.
	*/
	public NdObjectValueNode () {
	}

	/** Points the calling NdInstanceNode to the specified instance node
	* as the new delegate instantiation object.
	* <p>This method is not meant to be called by the application user.
	* @param newDelegate the new delegate instance node
	*/
	public void setBLAZE_DelegateNode (NdInstanceNode newDelegate) {
		// The new instance replaces the old one; nothing is kept of the previous delegate.
		valuedInstance = (NdValuedInstance)checkType(objectValueNodeType,newDelegate.toInstantiationElement(),true);
	}

	/** Returns the object value of the wrapped instance.
	*/
	public Object getValue () {
		return (valuedInstance.getJavaObject());
	}

	/** Sets the value of the wrapped instance.
	* @param value the new object value
	*/
	public void setValue (Object value) {
		valuedInstance.setFromJavaObject (value);
	}

	/** Returns the default value of the wrapped instance.
	*/
	public Object getDefaultValue () {
		return valuedInstance.getDefaultJavaObject();
	}

	/** Returns the default display value of the wrapped instance.
	*/
	public Object getDefaultDisplayValue () {
		return valuedInstance.getDefaultDisplayValue();
	}
	
	/** Returns the display value of the wrapped instance.
	*/
	public Object getDisplayValue () {
		return (valuedInstance.getDisplayValue());
	}

	/** Sets the display value of the wrapped instance.
	* @param displayValue the new display value
	*/
	public void setDisplayValue (Object displayValue) {
		valuedInstance.setFromDisplayValue (displayValue);
	}

	/** Returns an array of accepted values for the schema type this object instance is
	*		associated with.
	*/
	public Object[] getAllowedValues () {
		return (valuedInstance.getAllowedJavaValues());
	}

	/** Returns an array of accepted display values for the schema type this object instance is
	*		associated with.
	*/
	public Object[] getAllowedDisplayValues () {
		return (valuedInstance.getAllowedDisplayValues());
	}
	
	/** Returns the string corresponding to the specified display
	*		value and the schema type this object instance is associated with.
	* @see NdValuedInstance#convertDisplayValueToString(Object)
	*/
	public String convertDisplayValueToString (Object displayValue) {
		return (valuedInstance.convertDisplayValueToString(displayValue));
	}

	/** Returns a display value created from
	*		the specified string representation of the value.
	*/
	public Object convertStringToDisplayValue (String text) {
		return (valuedInstance.convertStringToDisplayValue (text));
	}
	
	/** Returns the string representation of the specified value, that can be parsed
	*		back in by {@link #convertStringToValue convertStringToValue()}.
	*/
	public String convertValueToString (Object value) {
		return (valuedInstance.convertJavaObjectToString (value));
	}

	/** Returns a value created from the
	*		specified string representation of the value.
	*/
	public Object convertStringToValue (String text) {
		return (valuedInstance.convertStringToJavaObject (text));
	}
	
	public String toString () {
		// The display value is rendered through the type's own conversion, so the text matches
		// convertDisplayValueToString.
		return convertDisplayValueToString (getDisplayValue());
	}

	/** Returns the static type of the node wrapped by
	*the calling NdObjectValueNode
	*instance.
	* @see NdInstanceNodeType
	*/
	public NdInstanceNodeType getBLAZE_NodeType () {
		return createNodeType (objectValueNodeType);
	}
	
	protected NdInstantiationElement toInstantiationElement () {
		// This exposes the wrapped instance, which list nodes pass to checkType and to removal.
		return (valuedInstance);
	}
	
	/**
	 * This uses the two-argument form, giving only the name and an empty list of other accepted
	 * types.
	 */
	static final NdInstanceNodeType objectValueNodeType = new NdInstanceNodeType(
	  "com.quarilix.template.deploy.NdObjectValueNode",
	  new String[]{} );
}
