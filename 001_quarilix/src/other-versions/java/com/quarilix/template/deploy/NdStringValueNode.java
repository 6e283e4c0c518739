package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/** 
 * A node for a field whose value is a string.
 * It wraps an <code>NdObjectValueNode</code> and exposes its values as strings.
 * <p>
 * This node is compatible with the type <code>com.quarilix.template.deploy.NdObjectValueNode</code>.</p>
 */
public class NdStringValueNode extends NdValueNode {

    /** 
     * Constructor - creates a string value node from a valued instance.
     * @param instantiation a string value instantiation.
     * @param checkType to determine whether a type-check must be performed between this class and the instantiation supplied, set this to <code>true</code>.
     * (Internal).
     */
    public NdStringValueNode(NdValuedInstance instantiation, boolean checkType) {
        // The type is checked once here, so the wrapped NdObjectValueNode is built with its own
        // check turned off.
        NdInstanceNode.checkType(TYPE, instantiation, checkType);
        this.valueNode = new NdObjectValueNode(instantiation, false);
    }

    /** 
     * Constructor - creates a string value node from a valued instance.
     * @param instantiation a string value instantiation.
     */
    public NdStringValueNode(NdValuedInstance instantiation) {
        this(instantiation, true);
    }


    /** 
     * Constructor - creates a string value node from an instance node. (Internal).
     * @param instanceNode instance node.
     */
    public NdStringValueNode(NdInstanceNode instanceNode) {
        // All state comes from the delegate; the type check happens in setBLAZE_DelegateNode.
        setBLAZE_DelegateNode(instanceNode);
    }


    /**
     * Constructor - for a delegate node. (Internal).
     */
    public NdStringValueNode() {
    }


    /** 
     * Sets the delegate node for the instance node.
     * @param instanceNode instance node to attach to the instance node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode instanceNode) {

	// Replaces any previously wrapped node. A delegate of the wrong type throws before the field
	// changes.
	this.valueNode = 
	    new NdObjectValueNode((NdValuedInstance)NdInstanceNode
				  .checkType(TYPE, instanceNode.toInstantiationElement(), true), 
				  false);
    }


    /** 
     * Retrieves the name of the instance node.
     */
    public String getBLAZE_NodeName() {
        // Returns null for a node built with the no-argument constructor, which leaves valueNode
        // null.
        return valueNode != null? valueNode.getBLAZE_NodeName(): null;
    }

    
    /**
	 * Retrieves the value of the field.
	 * @return value.
     */
    public String getValue() {
        // Unlike getBLAZE_NodeName and toString, this and the other accessors assume valueNode is
        // set and would throw NullPointerException otherwise.
        return (String)valueNode.getValue();
    }
    
    /**
	 * Sets the value of the field.
	 * @param value value.
     */
    public void setValue(String value) {
        valueNode.setValue(value);
    }

    
    /**
     * Retrieves the <em>display value</em> of the field. 
	 * The display value is a human-readable form of the value.
	 * @return display value.
     */
    public String getDisplayValue() {
        return (String) valueNode.getDisplayValue();
    }

    /**
	 * Sets the <em>display value</em> of the field. 
	 * The display value is a human-readable form of the value.
	 * @param value display value.
     */
    public void setDisplayValue(String value) {
        valueNode.setDisplayValue(value);
    }

    
    /**
     * Retrieves the <em>default value</em> of the field. 
	 * @return default value.
     */
    public String getDefaultValue() {
        return (String)valueNode.getDefaultValue();
    }

    /**
     * Retrieves the <em>default display value</em> of the field. 
	 * The default display value is that default value's corresponding
	 * display value.
	 * @return default display value.
     */
    public String getDefaultDisplayValue() {
        return (String)valueNode.getDefaultDisplayValue();
    }

 
    /**
	 * Retrieves the allowed display values of the field. 
	 * @return list of allowed display values.
     */
    public String[] getAllowedDisplayValues() {
	return (String[]) ((String[])valueNode.getAllowedDisplayValues());
    }
    
    
    /**
	 * Retrieves the allowed values of the field. 
	 * @return list of allowed values.
     */
    public String[] getAllowedValues() {
	return (String[]) ((String[])valueNode.getAllowedValues());
    }


    /**
	 * Returns the display value, or <code>null</code> if no value node is attached.
	 */
    public String toString() {
        // Returns null rather than failing when no value node is attached.
        return valueNode != null? getDisplayValue(): null;
    }


    public NdInstanceNodeType getBLAZE_NodeType() {
	return TYPE;
    }


    /**
     * Exposes the wrapped node's element, so type checks on this node see the underlying valued
     * instance.
     */
    protected NdInstantiationElement toInstantiationElement() {
        return valueNode.toInstantiationElement();
    }

    /**
     * Compatible only with NdObjectValueNode, whose value this class exposes as strings.
     */
    static final NdInstanceNodeType TYPE =
        new NdInstanceNodeType("com.quarilix.template.deploy.NdStringValueNode", new String[] {
            "com.quarilix.template.deploy.NdObjectValueNode",
        });

    /**
     * Null only for nodes built with the no-argument constructor until a delegate is set.
     */
    private NdObjectValueNode valueNode;
}
