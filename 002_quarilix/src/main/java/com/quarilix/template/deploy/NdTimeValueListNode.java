package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * This node wraps/encapsulates an {@link NdInstantiationList NdInstantiationList} object,
 * treating it as a modifiable list of time values.
 */
public class NdTimeValueListNode extends NdTimeValueListNodeBase {
    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     * @param suppressChecking - suppress validation checking.
     */
    public NdTimeValueListNode(NdInstantiationList list, boolean suppressChecking) {
        // The list is type-checked against this class's type before the base class wraps it.
        super((NdInstantiationList)NdInstanceNode.checkType(nodeTypeInfo2, list, suppressChecking));
    }

    /**
     * Create an instance that wraps/encapsulates an instantiation list object, whose type is
     * checked against the node type of this class.
     * @param list - instantiation list to wrap/encapsulate with this new instance.
     */
    public NdTimeValueListNode(NdInstantiationList list) {
        // Checking is suppressed by default in this convenience constructor.
        this(list, true);
    }

    /**
     * Create an instance that refers back to an existing instance. The object wrapped by the new
     * instance will be the same instantiation object wrapped by the existing node.
     * @param delegateNode - for the new instance, the node that it refers back to.
     */
    public NdTimeValueListNode(NdInstanceNode delegateNode) {
        super(delegateNode);
    }

    /**
     * Create an instance to later bind to an existing node.
     */
    public NdTimeValueListNode() { }

    /**
     * Override the normal binding method to check the type of the delegate node before binding.
     * @param delegateNode - for this instance, the node that it refers back to.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        // The check here uses this class's type. The base-class binding then checks against its
        // own type too, so the delegate must satisfy both.
        NdInstanceNode.checkType(nodeTypeInfo2, delegateNode.toInstantiationElement(), true);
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
        // A shared static type object is returned, not a fresh one per call.
        return nodeTypeInfo2;
    }

    //
    // methods to manipulate elements
    // --------------------------------------------------
    //

    /**
     * Add a new element to the end of the list.
     * @return information for the new list element.
     */
    public NdTimeValueNode add()
    {
        // The new element is appended to the underlying list, whatever the view shows. The cast
        // assumes list elements are NdValuedInstance.
        return createValueNode((NdValuedInstance)NdObjectModifiableListNode.appendNewElement(getInstantiationList()));
    }

    /**
     * Insert a new element into the list.
     * @param position - zero-based integer position where the new value is to be inserted.
     * @return information for the new list element.
     */
    public NdTimeValueNode addAt(int position)
    {
        // The position is a view position and is mapped to an index in the full list before the
        // insertion.
        return createValueNode((NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(getInstantiationList(), getView().getListIndex(position)));
    }

    //
    // parameter and action queries
    // --------------------------------------------------
    //

    public String getPARAM_Add()
    {
        return "blaze_op_add";
    }

    /**
     * These parameter names are fixed strings with no node name appended, unlike the class-name
     * remove parameter.
     */
    public String getPARAM_AddAt()
    {
        return "blaze_op_addAt";
    }

    //
    // static data members
    // --------------------------------------------------
    //

    /**
     * Type information for the class associated with this node.
     */
    static final NdInstanceNodeType nodeTypeInfo2 =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdTimeValueListNode",
            new String[] {
                "com.quarilix.template.deploy.NdObjectValueListNode",
                "com.quarilix.template.deploy.NdObjectModifiableListNode",
            },
            NdTimeValueNode.nodeTypeInfo, false);
}
