package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

public class NdMoneyAmountValueListNode
    extends NdMoneyAmountValueListNodeBase
{
    //==============================================================
    // Constructors.
    //==============================================================

    public NdMoneyAmountValueListNode(
        NdInstantiationList listInstance,
        boolean checkType)
    {
        // The checkType flag is passed to NdInstanceNode.checkType, and the returned element
        // becomes the backing list.
        super((NdInstantiationList)NdInstanceNode.checkType(nodeType,
                                                            listInstance,
                                                            checkType));
    }

    public NdMoneyAmountValueListNode(NdInstantiationList listInstance)
    {
        // This form always asks for the type check.
        this(listInstance, true);
    }

    public NdMoneyAmountValueListNode(NdInstanceNode delagateNode)
    {
        super(delagateNode);
    }

    /**
     * Constructs a NdMoneyAmountValueListNode that needs to be initialized
     * using setBLAZE_DelegateNode().
     */
    public NdMoneyAmountValueListNode()
    {
    }

    /**
     * Sets the underlying object implementing this bean based on the instance
     * node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        NdInstantiationElement el = delegateNode.toInstantiationElement();
        // The delegate is checked against this node type before the superclass replaces the list
        // and view.
        NdInstanceNode.checkType(nodeType, el, true);
        super.setBLAZE_DelegateNode(delegateNode);
    }

    public NdInstanceNodeType getBLAZE_NodeType()
    {
        return nodeType;
    }

    /**
     * Appends a new item to the list.
     * @return The NODE for the added object.
     */
    public NdMoneyAmountValueNode add()
    {
        NdInstantiationList list = getInstantiationList();
        // The element is created and appended in one step, then wrapped without a second type
        // check.
        return wrapItem((NdValuedInstance)NdObjectModifiableListNode.appendNewElement(list));
    }

    /**
     * Adds an item at the given index.
     * @param index
     * @return The NODE for the inserted object.
     */
    public NdMoneyAmountValueNode addAt(int index)
    {
        NdInstantiationList list = getInstantiationList();
        // The index is a view position. If the view shows list items 0, 2 and 4, addAt(2) inserts
        // at list index 4.
        NdListView view = this.getView();
        return wrapItem((NdValuedInstance)NdObjectModifiableListNode.insertNewElementAt(list, view.getListIndex(index)));
    }

    //==============================================================
    // Static fields.
    //==============================================================

    static final NdInstanceNodeType nodeType =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdMoneyAmountValueListNode",
            new String[]{"com.quarilix.template.deploy.NdObjectValueListNode",
                         "com.quarilix.template.deploy.NdObjectModifiableListNode"},
            NdMoneyAmountValueNode.nodeType,
            false);

    //==============================================================
    // Tags.
    //==============================================================

    /**
     * Command to add an item.
     */
    public String getPARAM_Add()
    {
        // These request parameter names must match the ones templates send.
        return "blaze_op_add";
    }

    /**
     * Command to add an item at an index.
     */
    public String getPARAM_AddAt()
    {
        return "blaze_op_addAt";
    }
}
