package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Represents a set of discrete 64-bit integer values from which one can be
 * chosen.
 */
public class NdIntegerValueSelectionNode
    extends NdIntegerValueListNodeBase
{
    //==============================================================
    // Constructors.
    //==============================================================

    public NdIntegerValueSelectionNode(
        NdInstantiationList listInstance,
        boolean checkType)
    {
        // The checkType flag is passed straight to NdInstanceNode.checkType, and the element it
        // returns becomes the backing list of the superclass.
        super((NdInstantiationList)NdInstanceNode.checkType(nodeType,
                                                            listInstance,
                                                            checkType));
    }

    public NdIntegerValueSelectionNode(NdInstantiationList listInstance)
    {
        // This form always asks for the type check.
        this(listInstance, true);
    }

    public NdIntegerValueSelectionNode(NdInstanceNode delagateNode)
    {
        super(delagateNode);
    }

    /**
     * Constructs a NdIntegerValueSelectionNode that should be initialized
     * through setBLAZE_DelegateNode().
     */
    public NdIntegerValueSelectionNode()
    {
    }

    /**
     * Sets the underlying object implementing this bean based on the instance
     * node.
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegateNode)
    {
        NdInstantiationElement el = delegateNode.toInstantiationElement();
        // The delegate's element is checked against this node type before the superclass replaces
        // the backing list and view.
        NdInstanceNode.checkType(nodeType, el, true);
        super.setBLAZE_DelegateNode(delegateNode);
    }

    public NdInstanceNodeType getBLAZE_NodeType()
    {
        return nodeType;
    }

    /**
     * Gets the item with the given value, or null if there is none.
     */
    public NdIntegerValueNode tryGetItemByValue(long value)
    {
        // The value is boxed with the same helper that addValue uses when storing, so the lookup
        // compares values of the same boxed form.
        Long lvalue = (Long) NdIntegerValueNode.boxValue(value);

        // A miss yields null here instead of an exception.
        NdValuedInstance item = this.findByValueInView(lvalue);
        return (item == null ? null : createItemNode(item));
    }

    /**
     * Gets the item with the given display value, or null if there is none.
     */
    public NdIntegerValueNode tryGetItemByDisplayValue(String displayValue)
    {
        NdValuedInstance item = this.findByDisplayValueInView(displayValue);
        return item == null ? null : createItemNode(item);
    }

    /**
     * Gets the item with the given value.
     */
    public NdIntegerValueNode getItemByValue(long value)
    {
        NdValuedInstance item = this.getByValue(NdIntegerValueNode.boxValue(value));

        return createItemNode(item);
    }

    /**
     * Gets the item with the given display value.
     */
    public NdIntegerValueNode getItemByDisplayValue(String displayValue)
    {
        NdValuedInstance item = this.getByDisplayValue(displayValue);
        return createItemNode(item);
    }

    /**
     * Adds the specified value to this selection.
     * @param value The value to add.
     * @return The NODE that wraps the new item.
     */
    public NdIntegerValueNode addValue(long value)
    {
        NdInstantiationList list = this.getInstantiationList();

        // The new element is only created here and does not belong to the list until the next line
        // adds it.
        NdValuedInstance item =
            (NdValuedInstance)NdListNode.createListElement(list);

        // The element joins the list first and is given its value afterwards.
        list.addElement(item);
        item.setFromJavaObject(NdIntegerValueNode.boxValue(value));

        return this.createItemNode(item);
    }

    /**
     * Adds the specified value to this selection at the given index.
     * @param value The value to add.
     * @return The NODE that wraps the new item.
     */
    public NdIntegerValueNode addValueAt(long value, int index)
    {
        NdInstantiationList list = this.getInstantiationList();

        //
        // Create an empty element.
        //
        NdValuedInstance item =
            (NdValuedInstance)NdListNode.createListElement(list);

        // The caller's index counts positions in the view, not in the list. If the view shows list
        // items 2, 5 and 7, an index of 1 inserts at list position 5, ahead of the item currently
        // shown second.
        NdListView view = this.getView();

        //
        // The index is converted from the view to the list.
        //
        list.insertElementAt(item, view.getListIndex(index));
        item.setFromJavaObject(NdIntegerValueNode.boxValue(value));

        return this.createItemNode(item);
    }

    /**
     * Adds the specified value to this selection.
     * @param value The value to add.
     * @return The NODE that wraps the new item.
     */
    public NdIntegerValueNode addDisplayValue(String value)
    {
        NdInstantiationList list = this.getInstantiationList();

        NdValuedInstance item =
            (NdValuedInstance)NdListNode.createListElement(list);

        list.addElement(item);
        // The string is applied as a display value, not parsed here as a long.
        item.setFromDisplayValue(value);

        return this.createItemNode(item);
    }

    /**
     * Adds a value to the selection at the given index.
     * @param value
     * @param index The index in the view.
     * @return The NODE that wraps the value.
     */
    public NdIntegerValueNode addDisplayValueAt(String value, int index)
    {
        NdInstantiationList list = this.getInstantiationList();

        //
        // Create an empty element.
        //
        NdValuedInstance item =
            (NdValuedInstance)NdListNode.createListElement(list);

        // The index is mapped through the view the same way as in addValueAt.
        NdListView view = this.getView();

        //
        // The index is converted from the view to the list.
        //
        list.insertElementAt(item, view.getListIndex(index));
        item.setFromDisplayValue(value);

        return this.createItemNode(item);
    }

    /**
     * These accessors only forward to the superclass and add no behaviour.
     */
    public String getPARAM_RemoveDisplayValue()
    {
        return super.getPARAM_RemoveDisplayValue();
    }

    /**
     * Parameter name for remove value.
     */
    public String getPARAM_RemoveValue()
    {
        return super.getPARAM_RemoveValue();
    }

    public String getACTION_RemoveValue(String base)
    {
        return super.getACTION_RemoveValue(base);
    }

    public String getACTION_RemoveDisplayValue(String base)
    {
        return super.getACTION_RemoveDisplayValue(base);
    }

    //==============================================================
    // Static fields.
    //==============================================================

    static final NdInstanceNodeType nodeType =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdIntegerValueSelectionNode",
            new String[]{"com.quarilix.template.deploy.NdObjectValueSelectionNode",
                         "com.quarilix.template.deploy.NdObjectSelectionNode"},
            NdIntegerValueNode.nodeType,
            true);
}
