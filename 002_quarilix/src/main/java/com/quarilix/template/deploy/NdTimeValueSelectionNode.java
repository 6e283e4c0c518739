package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdTime;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * This node wraps/encapsulates an
 * {@link com.quarilix.template.engine.NdInstantiationList NdInstantiationList}
 * object, treating it as a selection of zero or more of the list elements.
 */
public class NdTimeValueSelectionNode extends NdTimeValueListNodeBase {
    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     * @param suppressChecking - suppress validation checking.
     */
    public NdTimeValueSelectionNode(NdInstantiationList list, boolean suppressChecking) {
        // The list is checked against the selection type before the base class wraps it.
        super((NdInstantiationList)NdInstanceNode.checkType(nodeTypeInfo3, list, suppressChecking));
    }

    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     */
    public NdTimeValueSelectionNode(NdInstantiationList list) {
        // Checking is suppressed by default in this convenience constructor.
        this(list, true);
    }

    /**
     * Create an instance that refers back to an existing instance. The object wrapped by the new
     * instance will be the same instantiation list object wrapped by the existing node.
     * @param delegateNode - for the new instance, the node that it refers back to.
     */
    public NdTimeValueSelectionNode(NdInstanceNode delegateNode) {
        super(delegateNode);
    }

    /**
     * Create an instance to later bind to an existing node.
     */
    public NdTimeValueSelectionNode() { }

    /**
     * Override the normal binding method to check the type of the delegate node before binding.
     * @param delegateNode - for this instance, the node that it refers back to.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        // This class's check runs first, then the base-class check, so the delegate must match
        // both types.
        NdInstanceNode.checkType(nodeTypeInfo3, delegateNode.toInstantiationElement(), true);
        super.setBLAZE_DelegateNode(delegateNode);
    }

    //
    // NdInstanceNode methods
    // ------------------------------------------------------------
    //

    /**
     * Some node types use this method for introspection.
     * @return the node type.
     */
    public NdInstanceNodeType getBLAZE_NodeType() {
        return nodeTypeInfo3;
    }

    //
    // non-indexed query/get methods
    // --------------------------------------------------
    //

    /*
     * Locate a list element whose value matches the specified value, and then if successful,
     * return an instance node that represents that element.
     * @param value - the value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element; or null if an element
     * with that value is not found.
     */
    public NdTimeValueNode tryGetItemByValue(NdTime value)
    {
        NdTimeValueNode node = null;
        // Only elements in the current view are searched, so a value that exists but is hidden by
        // the view yields null.
        NdValuedInstance element = findByValueInView(value);
        if (element != null)
            node = createValueNode(element);
        return node;
    }

    /*
     * Locate a list element whose display value matches the specified display value, and then
     * if successful, return an instance node that represents that element.
     * @param value - the display value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element; or null if an element
     * with that display value is not found.
     */
    public NdTimeValueNode tryGetItemByDisplayValue(String value)
    {
        NdTimeValueNode node = null;
        // The search is limited to the view, as in tryGetItemByValue.
        NdValuedInstance element = findByDisplayValueInView(value);
        if (element != null)
            node = createValueNode(element);
        return node;
    }

    //
    // type-specific query/get methods
    // --------------------------------------------------
    //

    /**
     * Locate a list element whose value matches the specified value, and then return an
     * instance node that represents that element.
     * @param value - the value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element.
     */
    public NdTimeValueNode getItemByValue(NdTime value)
    {
        // Any miss is handled by getByValue, which this method does not guard.
        return createValueNode(getByValue(value));
    }

    /**
     * Locate a list element whose display value matches the specified display value, and then
     * return an instance node that represents that element.
     * @param value - the display value to search for within the list of permitted values.
     * @return an instance node that represents the matching list element.
     */
    public NdTimeValueNode getItemByDisplayValue(String value)
    {
        // Any miss is handled by getByDisplayValue, which this method does not guard.
        return createValueNode(getByDisplayValue(value));
    }

    //
    // methods to manipulate elements
    // --------------------------------------------------
    //

    /**
     * Add an element to the list irrespective of whether a list element with the same value
     * already exists.
     * @param value - the value for the new list element.
     * @return the node for the new element.
     */
    public NdTimeValueNode addValue(NdTime value)
    {
        NdInstantiationList list = getInstantiationList();
        // A new element is created for the list and appended to its end. No duplicate check is
        // made, so equal values can appear more than once.
        NdValuedInstance element = (NdValuedInstance)NdListNode.createListElement(list);
        list.addElement(element);
        // The value is set only after the element has joined the list, so the element is in the
        // list before it holds the value.
        element.setFromJavaObject(value);
        return createValueNode(element);
    }

    /**
     * Add an element to the list irrespective of whether a list element with the same value
     * already exists.
     * @param value - the value for the new list element.
     * @param position - zero-based integer position where the new value is to be inserted.
     * @return the node for the new element.
     */
    public NdTimeValueNode addValueAt(NdTime value, int position)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance element = (NdValuedInstance)NdListNode.createListElement(list);
        // The position is a view position, mapped to a full-list index before the insertion.
        list.insertElementAt(element, getView().getListIndex(position));
        element.setFromJavaObject(value);
        return createValueNode(element);
    }

    /**
     * Add an element to the list irrespective of whether a list element with the same display
     * value already exists.
     * @param value - the display value for the new list element.
     * @return the node for the new element.
     */
    public NdTimeValueNode addDisplayValue(String value)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance element = (NdValuedInstance)NdListNode.createListElement(list);
        list.addElement(element);
        // The display string is converted into the element's value after the element has been
        // appended.
        element.setFromDisplayValue(value);
        return createValueNode(element);
    }

    /**
     * Add an element to the list irrespective of whether a list element with the same display
     * value already exists.
     * @param value - the display value for the new list element.
     * @param position - zero-based integer position where the new value is to be inserted.
     * @return the node for the new element.
     */
    public NdTimeValueNode addDisplayValueAt(String value, int position)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance element = (NdValuedInstance)NdListNode.createListElement(list);
        // The view position is mapped to a list index, and the display value is applied after the
        // insertion.
        list.insertElementAt(element, getView().getListIndex(position));
        element.setFromDisplayValue(value);
        return createValueNode(element);
    }

    //
    // parameter and action queries
    // --------------------------------------------------
    //

    /**
     * Return the name that is to be used for a remove operation by display value.
     * @return the name that would be used to remove an item with a given display value.
     */
    public String getPARAM_RemoveDisplayValue()
    {
        return super.getPARAM_RemoveDisplayValue();
    }

    /**
     * Return the name that is to be used for a remove operation by value.
     * @return the name that would be used to remove an item with a given value.
     */
    public String getPARAM_RemoveValue()
    {
        return super.getPARAM_RemoveValue();
    }

    /**
     * Return the code to be executed when an item is to be removed.
     * @param value - the value to search for within the list of permitted values.
     * @return code to remove the item that matches the specified value.
     */
    public String getACTION_RemoveValue(String value)
    {
        return super.getACTION_RemoveValue(value);
    }

    /**
     * Return the code to be executed when an item is to be removed.
     * @param value - the display value to search for within the list of permitted values.
     * @return code to remove the item that matches the specified display value.
     */
    public String getACTION_RemoveDisplayValue(String value)
    {
        return super.getACTION_RemoveDisplayValue(value);
    }

    //
    // static data members
    // --------------------------------------------------
    //

    /**
     * Type information for the class associated with this node.
     */
    static final NdInstanceNodeType nodeTypeInfo3 =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdTimeValueSelectionNode",
            new String[] {
                "com.quarilix.template.deploy.NdObjectValueSelectionNode",
                "com.quarilix.template.deploy.NdObjectSelectionNode",
            },
            NdTimeValueNode.nodeTypeInfo, true);
}
