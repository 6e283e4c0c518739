package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTime;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * This node wraps/encapsulates an {@link NdValuedInstance NdValuedInstance} object
 * containing an {@link NdTime NdTime}.
 */
public class NdTimeValueNode extends NdValueNode
{
    /**
     * Create an instance that wraps/encapsulates an instantiation instance, whose type is
     * checked against the node type of this class.
     * @param instance - instantiation instance to wrap/encapsulate with this new instance.
     * @param suppressChecking - suppress validation checking.
     */
    public NdTimeValueNode(NdValuedInstance instance, boolean suppressChecking) {
        // The instance is type-checked first, and then wrapped in an NdObjectValueNode that
        // handles all value operations for this node.
        NdInstanceNode.checkType(nodeTypeInfo, instance, suppressChecking);
        // False is passed here, so the object node checks its own type even when this node's check
        // was suppressed.
        objectNode = new NdObjectValueNode(instance, false);
    }

    /**
     * Create an instance that wraps/encapsulates an instantiation instance, whose type is
     * checked against the node type of this class.
     * @param instance - instantiation instance to wrap/encapsulate with this new instance.
     */
    public NdTimeValueNode(NdValuedInstance instance) {
        this(instance, true);
    }

    /**
     * Create an instance that refers back to an existing instance. The object wrapped by the new
     * instance will be the same instantiation instance wrapped by the existing node.
     * @param delegateNode - for the new instance, the node that it refers back to.
     */
    public NdTimeValueNode(NdInstanceNode delegateNode) {
        // Binding goes through the overridable setBLAZE_DelegateNode, so any subclass override
        // runs during construction.
        setBLAZE_DelegateNode(delegateNode);
    }

    /**
     * Create an instance to later bind to an existing node.
     */
    public NdTimeValueNode() {}

    /**
     * Override the normal binding method to check the type of the delegate node and wrap its
     * instantiation element.
     * @param delegateNode - for this instance, the node that it refers back to.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        // Binding replaces objectNode with a new wrapper around the delegate's element, with no
        // call to a superclass. Rebinding discards the previous wrapper.
        objectNode = new NdObjectValueNode((NdValuedInstance)NdInstanceNode.checkType(nodeTypeInfo, delegateNode.toInstantiationElement(), true), false);
    }

    //
    // NdInstanceNode methods
    // ------------------------------------------------------------
    //

    /**
     * @return the name associated with this node, or null if this node is not bound yet.
     */
    public String getBLAZE_NodeName()
    {
        String result = null;
        // Only this method and toString tolerate an unbound node. The value accessors dereference
        // objectNode directly and throw NullPointerException before binding.
        if (objectNode != null)
            result = objectNode.getBLAZE_NodeName();
        return result;
    }

    //
    // methods to bind data elements
    // --------------------------------------------------
    //

    /**
     * @return the value associated with a node.
     */
    public NdTime getValue()
    {
        // The stored Java object must be an NdTime, or the cast throws ClassCastException.
        return (NdTime)objectNode.getValue();
    }

    /**
     * Set the value associated with a node; the counterpart of {@link #getValue}.
     * @param value - value that is to be set.
     */
    public void setValue(NdTime value)
    {
        objectNode.setValue(value);
    }

    /**
     * This method is similar to {@link #getValue}.
     * @return the display value associated with a node.
     */
    public String getDisplayValue()
    {
        return (String)objectNode.getDisplayValue();
    }

    /**
     * This method is similar to {@link #setValue}.
     * @param displayValue - display value to be set for a node.
     */
    public void setDisplayValue(String displayValue)
    {
        objectNode.setDisplayValue(displayValue);
    }

    /**
     * Get the default value for the templated property associated with the specified node.
     * @return the default value for an entity that corresponds to the node.
     */
    public NdTime getDefaultValue()
    {
        return (NdTime)objectNode.getDefaultValue();
    }

    /**
     * Get the default value string for the templated property associated with the
     * specified node.
     * @return the default display value for an entity that corresponds to the node.
     */
    public String getDefaultDisplayValue()
    {
        return (String)objectNode.getDefaultDisplayValue();
    }

    /**
     * @return the list of display values that are applicable to this instance.
     */
    public String[] getAllowedDisplayValues()
    {
        return (String [])objectNode.getAllowedDisplayValues();
    }

    /**
     * @return the list of values that are applicable to this instance.
     */
    public NdTime[] getAllowedValues()
    {
        return (NdTime [])objectNode.getAllowedValues();
    }

    /**
     * Convert a time value to a `displayable' string.
     * @param value - value to be converted.
     * @return an encoded version of the value.
     */
    public String convertValueToString(NdTime value)
    {
        return objectNode.convertValueToString(value);
    }

    /**
     * Convert a `displayable' string to a time value.
     * @param displayValue - value to be converted.
     * @return a decoded version of the value.
     */
    public NdTime convertStringToValue(String displayValue)
    {
        return (NdTime)objectNode.convertStringToValue(displayValue);
    }

    //
    // miscellaneous methods
    // --------------------------------------------------
    //

    /**
     * Get the display value associated with this list element.
     * @return a string representation of the value, or null if this node is not bound yet.
     */
    public String toString()
    {
        String result = null;
        // An unbound node prints as null instead of failing.
        if (objectNode != null)
            result = getDisplayValue();
        return result;
    }

    /**
     * Some node types use this method for introspection.
     * @return the node type.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return nodeTypeInfo;
    }

    /**
     * @return the instantiation element wrapped by this node.
     */
    protected NdInstantiationElement toInstantiationElement() {
        // The element comes from the wrapper, so this fails on an unbound node.
        return objectNode.toInstantiationElement();
    }

    //
    // instance variables
    // --------------------------------------------------
    //

    private NdObjectValueNode objectNode;


    //
    // static data members
    // --------------------------------------------------
    //

    /**
     * Type information for the class associated with this node.
     */
    static final NdInstanceNodeType nodeTypeInfo =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdTimeValueNode",
            new String[] {
                "com.quarilix.template.deploy.NdObjectValueNode",
            });
}
