package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTime;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * This node wraps/encapsulates an {@link NdInstantiationList NdInstantiationList} object,
 * treating it as a list of time values.
 */
public abstract class NdTimeValueListNodeBase extends NdValueListNodeBase {
    /**
     * Create an instance that wraps/encapsulates an instantiation list object.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     */
    protected NdTimeValueListNodeBase(NdInstantiationList list) {
        super(list);
    }

    /**
     * Create an instance that refers back to an existing instance. The object wrapped by the
     * new instance will be the same instantiation object wrapped by the existing node.
     * @param delegateNode - for the new instance, the node that it refers back to.
     */
    protected NdTimeValueListNodeBase(NdInstanceNode delegateNode) {
        super(delegateNode);
    }

    /**
     * Create an instance to later bind to an existing node.
     */
    protected NdTimeValueListNodeBase() { }

    /**
     * Override the normal binding method to check the type of the delegate node before binding.
     * @param delegateNode - for this instance, the node that it refers back to.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        // This check runs for every subclass binding, after any subclass-specific check and before
        // the delegate is stored.
        NdInstanceNode.checkType(nodeTypeInfo, delegateNode.toInstantiationElement(), true);
        super.setBLAZE_DelegateNode(delegateNode);
    }

    //
    // methods to interpret parameters
    // --------------------------------------------------
    //

    /**
     * @return the list of display values that are applicable to this instance.
     */
    public String[] getAllowedDisplayValues()
    {
        // The cast succeeds only if the list returns an actual String[]; an Object[] would cause a
        // ClassCastException.
        return (String [])getInstantiationList().getAllowedDisplayValues();
    }

    /**
     * @return the list of values that are applicable to this instance.
     */
    public NdTime[] getAllowedValues()
    {
        // The list's allowed Java values must be a runtime NdTime[] for this cast to succeed.
        return (NdTime [])getInstantiationList().getAllowedJavaValues();
    }

    /**
     * Convert a time value to a `displayable' string.
     * @param value - value to be converted.
     * @return an encoded version of the value.
     */
    public String convertValueToString(NdTime value)
    {
        return getInstantiationList().convertJavaObjectToString(value);
    }

    /**
     * Convert a `displayable' string to a time value.
     * @param displayValue - value to be converted.
     * @return a decoded version of the value.
     */
    public NdTime convertStringToValue(String displayValue)
    {
        return (NdTime)getInstantiationList().convertStringToJavaObject(displayValue);
    }

    //
    // methods to manipulate elements
    // --------------------------------------------------
    //

    /**
     * @return a value node that corresponds to the specified instantiation element.
     */
    NdTimeValueNode createValueNode(NdValuedInstance element)
    {
        // False is passed, so every wrapped element is checked against the time value node type.
        return new NdTimeValueNode(element, false);
    }

    /**
     * @return the nth value in the list.
     */
    public NdTimeValueNode getItem(int index)
    {
        // The index is a position in the current view, mapped to the full-list index before the
        // element is fetched.
        return createValueNode((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(index)));
    }

    /**
     * Remove an element from the collection of list elements.
     * @param element - list element to be removed.
     */
    public void remove(NdTimeValueNode element)
    {
        // Removal is handled entirely by the base class's removeNode.
        super.removeNode(element);
    }

    //
    // static data members
    // --------------------------------------------------
    //

    /**
     * Type information for the class associated with this node.
     */
    static final NdInstanceNodeType nodeTypeInfo =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdTimeValueListNodeBase",
            new String[] {
                "com.quarilix.template.deploy.NdObjectValueListNode",
                "com.quarilix.template.deploy.NdObjectModifiableListNode",
            },
            NdTimeValueNode.nodeTypeInfo, false);
}
