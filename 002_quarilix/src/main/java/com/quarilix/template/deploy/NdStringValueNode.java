package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
	Instance node implementation for value instances whose value is of
	type string.
*/
public class NdStringValueNode extends NdValueNode {
	/**
	 * NdObjectValueNode is listed as a matching name for this type.
	 */
	static final NdInstanceNodeType nodeType = new NdInstanceNodeType(
		"com.quarilix.template.deploy.NdStringValueNode",
		new String[] {
			"com.quarilix.template.deploy.NdObjectValueNode"
			});

	/**
		The object-based value node that this node delegates to.
	*/
	private NdObjectValueNode objectValueNode;

	/**
		Constructs an instance node for string value instantiations.
		@param instantiation the value instance to be wrapped in a node.
		@param doTypeChecking whether or not to ensure that the node
			instance matches its type.
	*/
	public NdStringValueNode(NdValuedInstance instantiation,
		boolean doTypeChecking) {
		// The check runs before the wrapped object node is built. That node is then created with
		// checking off, since the check was just done.
		checkType(nodeType, instantiation, doTypeChecking);
		this.objectValueNode = new NdObjectValueNode(instantiation, false);
		}

	/**
		Constructs an instance node for string value instantiations.
		@param instantiation the value instance to be wrapped in a node.
	*/
	public NdStringValueNode(NdValuedInstance instantiation) {
		this(instantiation, true);
		}

	/**
		Internal constructor.
	*/
	public NdStringValueNode(NdInstanceNode instanceNode) {
		// Delegating means wrapping the other node's instantiation element in a new object value
		// node. The other node itself is not kept.
		setBLAZE_DelegateNode(instanceNode);
		}

	/**
		Public, null constructor (for Bean wrapper, for example.)
	*/
	public NdStringValueNode() {
		}

	/**
		Sets the Blaze wrapping bean node that this node delegates its
		work to.
		@param instanceNode the node to delegate to.
	*/
	public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {
		// Always type-checks, whatever flag a constructor was given, and replaces any previous
		// object value node.
		this.objectValueNode = new NdObjectValueNode((NdValuedInstance)
			checkType(nodeType, instanceNode.toInstantiationElement(), true),
			false);
		}

	public NdInstanceNodeType getBLAZE_NodeType() {
		return nodeType;
		}

	/**
	 * Unlike the value accessors, this tolerates a node made by the no-argument constructor and
	 * returns null.
	 */
	public String getBLAZE_NodeName() {
		String result = null;

		if (this.objectValueNode != null)
			result = this.objectValueNode.getBLAZE_NodeName();
		return result;
		}

	/**
		Returns the string value of the value node's value.
	*/
	public String getValue() {
		// Throws NullPointerException when no delegate was set. The cast throws ClassCastException
		// for a value that is not a String.
		return (String) this.objectValueNode.getValue();
		}

	/**
		Sets the value of the value node's value.
		@param sValue the value to be set.
	*/
	public void setValue(String sValue) {
		this.objectValueNode.setValue(sValue);
		}

	/**
	Returns the display value of the value node's value.
*/
	public String getDisplayValue() {
		return (String) this.objectValueNode.getDisplayValue();
		}

	/**  
		Sets the display value of the value node's value.
		@param sDisplayValue the value to be set.
	*/
	public void
	setDisplayValue(String sDisplayValue) {
		this.objectValueNode.setDisplayValue(sDisplayValue);
		}

	/**
		Returns the default value of the value node's value.
	*/
	public String getDefaultValue() {
		return (String) (this.objectValueNode.getDefaultValue());
		}

	/**
		Returns the default display value of the value node's value.
	*/
	public String getDefaultDisplayValue() {
		return (String) (this.objectValueNode.getDefaultDisplayValue());
		}

	/**
		Returns an array of display values allowed for the node's value.
	*/
	public String[] getAllowedDisplayValues() {
		return (String[]) (this.objectValueNode.getAllowedDisplayValues());
		}

	/**
		Returns an array of values that are allowed for the node's value.
	*/
	public String[] getAllowedValues() {
		return (String[]) (this.objectValueNode.getAllowedValues());
		}

	/**
		Returns the display value of the node, or null if the node has
		no delegate.
	*/
	public String toString() {
		// Guarded so that a node with no delegate prints as null instead of throwing.
		String tmpDisplayValue = null;
		if (this.objectValueNode != null)
			tmpDisplayValue = getDisplayValue();
		return tmpDisplayValue;
		}

	protected NdInstantiationElement toInstantiationElement() {
		return this.objectValueNode.toInstantiationElement();
		}
	}
