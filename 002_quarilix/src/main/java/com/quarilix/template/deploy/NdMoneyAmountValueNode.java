package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * A NODE facade for a single NdMoneyAmount value.
 */
public class NdMoneyAmountValueNode
    extends NdValueNode
{
    /**
     * The instance is checked against this class's type, so the inner NdObjectValueNode is built
     * with its own check turned off.
     */
    public NdMoneyAmountValueNode(NdValuedInstance instance, boolean checkType)
    {
        NdInstanceNode.checkType(nodeType, instance, checkType);
        this.valueNode = new NdObjectValueNode(instance, false);
    }

    /**
     * Creates an NdMoneyAmountValueNode for an NdValuedInstance.
     *
     * @param instance The instance to wrap.
     */
    public NdMoneyAmountValueNode(NdValuedInstance instance)
    {
        this(instance, true);
    }

    /**
     * Creates an NdMoneyAmountValueNode for an NdInstanceNode.
     *
     * @param delegateNode The node that will be mapped to an
     *                     NdMoneyAmountValueNode.
     */
    public NdMoneyAmountValueNode(NdInstanceNode delegateNode)
    {
        // This calls the overridable setBLAZE_DelegateNode, so a subclass override runs before the
        // subclass's constructor body.
        setBLAZE_DelegateNode(delegateNode);
    }

    /**
     * Constructs an NdMoneyAmountValueNode that must be initialized with
     * setBLAZE_DelegateNode().
     */
    public NdMoneyAmountValueNode()
    {
    }

    /**
     * Sets the underlying object implementing this bean based on the instance
     * node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        NdInstantiationElement el = delegateNode.toInstantiationElement();
        // The delegate is always type-checked here, whatever the constructors allow.
        this.valueNode = new NdObjectValueNode(
            (NdValuedInstance)NdInstanceNode.checkType(nodeType, el, true), false);
    }

    /**
     * Returns the name of the underlying node.
     */
    public String getBLAZE_NodeName()
    {
        // This returns null while no delegate has been set, as after the no-argument constructor.
        String name = null;

        if (this.valueNode != null)
            name = this.valueNode.getBLAZE_NodeName();

        return name;
    }

    /**
     * Gets the underlying value as a strongly typed value.
     */
    public NdMoneyAmount getValue()
    {
        // This and the other accessors use valueNode directly, so the node must be initialised
        // first.
        return (NdMoneyAmount)this.valueNode.getValue();
    }

    /**
     * Sets the underlying value.
     */
    public void setValue(NdMoneyAmount value)
    {
        valueNode.setValue(value);
    }

    /**
     * Gets the underlying value as a string value.
     */
    public String getDisplayValue()
    {
        return (String)valueNode.getDisplayValue();
    }

    /**
     * Sets the underlying value display.
     */
    public void setDisplayValue(String displayValue)
    {
        valueNode.setDisplayValue(displayValue);
    }

    /**
     * Returns the default value as a strong type.
     */
    public NdMoneyAmount getDefaultValue()
    {
        return (NdMoneyAmount)valueNode.getDefaultValue();
    }

    /**
     * Returns the default display value.
     */
    public String getDefaultDisplayValue()
    {
        return (String)valueNode.getDefaultDisplayValue();
    }

    /**
     * Gets an array of string values that represent the allowed display
     * values for this value.
     */
    public String[] getAllowedDisplayValues()
    {
        return (String[])valueNode.getAllowedDisplayValues();
    }

    /**
     * Gets an array of allowed values.
     */
    public NdMoneyAmount[] getAllowedValues()
    {
        return (NdMoneyAmount[])valueNode.getAllowedValues();
    }

    /**
     * Converts a NdMoneyAmount value to a string.
     */
    public String convertValueToString(NdMoneyAmount value)
    {
        return valueNode.convertValueToString(value);
    }

    /**
     * Converts a string to a NdMoneyAmount value.
     */
    public NdMoneyAmount convertStringToValue(String strValue)
    {
        return (NdMoneyAmount)valueNode.convertStringToValue(strValue);
    }

    /**
     * Converts this NODE to a simple string object.
     */
    public String toString()
    {
        // This gives null before initialisation instead of reading the display value.
        String str = null;
        if (valueNode != null)
            str = getDisplayValue();
        return str;
    }

    /**
     * Returns the node type of this node.
     */
    public NdInstanceNodeType getBLAZE_NodeType()
    {
        return nodeType;
    }

    /**
     * Returns an NdInstantiation element from the backing node.
     */
    protected NdInstantiationElement toInstantiationElement()
    {
        return valueNode.toInstantiationElement();
    }

    //==============================================================
    // Static fields.
    //==============================================================

    static final NdInstanceNodeType nodeType =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdMoneyAmountValueNode",
            new String[]{"com.quarilix.template.deploy.NdObjectValueNode"});

    /**
     * All behaviour is delegated to this node. It is null until a constructor or
     * setBLAZE_DelegateNode sets it.
     */
    private NdObjectValueNode valueNode;
}
