package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Encapsulates an instance list of atomic real value instances.
 * 
 * This class extends the functionality of the class <b>NdRealValueListNodeBase</b>
 * by adding methods for modifying the list as well as getting
 * instances of the list by value or display value.
 * 
 * @see NdObjectSelectionNode
 * @see NdObjectValueSelectionNode
 */

public class NdRealValueSelectionNode extends NdRealValueListNodeBase
{
    //
    // Constructors
    //
    /**
     * Creates a new <b>NdRealValueSelectionNode</b> and installs
     * the parameter instance list as the instance controlled by this node.
     * 
     * @param instantiationList
     *                An instantiation list within the current
     *                instantiation tree.
     * @param checkInCache
     *                Passed on to the type check of the instantiation list.
     */
    public NdRealValueSelectionNode(NdInstantiationList instantiationList,
            boolean checkInCache)
    {
        // The check has to sit inside the super call, since Java allows no statement before it.
        // The checked list, cast back, is what the base stores.
        super((NdInstantiationList) (NdInstanceNode.checkType(realValueSelectionNodeType,
                instantiationList, checkInCache)));
    }

    /**
     * {@link NdRealValueSelectionNode#NdRealValueSelectionNode(NdInstantiationList, boolean)}
     */
    public NdRealValueSelectionNode(NdInstantiationList instantiationList)
    {
        // Defaults checkInCache to true.
        this(instantiationList, true);
    }

    /**
     * Creates a node that wraps the instantiation element of the given node.
     */
    public NdRealValueSelectionNode(NdInstanceNode delegate)
    {
        super(delegate);
    }

    /**
     * The no-argument constructor of <b>NdRealValueSelectionNode</b> supports derived classes. Such classes
     * can establish the underlying delegate NdInstantiationList by calling the method
     * {@link NdRealValueSelectionNode#setBLAZE_DelegateNode(NdInstanceNode)}.
     * 
     * @see NdRealValueSelectionNode#setBLAZE_DelegateNode(NdInstanceNode)
     */
    public NdRealValueSelectionNode()
    {
    }

    public void setBLAZE_DelegateNode(NdInstanceNode delegate)
    {
        // The selection type is checked first, so a list that fails it is rejected before the base
        // class replaces the delegate.
        NdInstanceNode.checkType(realValueSelectionNodeType, delegate
                .toInstantiationElement(), true);
        super.setBLAZE_DelegateNode(delegate);
    }

    /**
     * The <b>getBLAZE_NodeType</b> method returns the <b>NdInstanceNodeType</b> object for this object.
     * 
     * @return The <B>getBLAZE_NodeType</B> method returns the <b>NdInstanceNodeType</b> object for this object.
     */

    public NdInstanceNodeType getBLAZE_NodeType()
    {
        return realValueSelectionNodeType;
    }

    /**
     * The <b>tryGetItemByValue</b> method will return an
     * {@link NdRealValueNode} object encapsulating an item whose
     * value matches the value parameter.
     * 
     * @param value
     *                The search value for the item to be retrieved.
     * @return If no matching value is found the return value will be null. Otherwise, the return value
     *         will be NOT-NULL.
     * @see NdRealValueSelectionNode#getItemByValue(double)
     * @see NdRealValueNode#convertStringToValue(String)
     * @see NdRealValueNode#convertValueToString(double)
     */
    public NdRealValueNode tryGetItemByValue(double value)
    {
        NdRealValueNode item = null;
        // The value is boxed to Double for the search. No match gives null rather than an
        // exception.
        NdValuedInstance instance = findByValueInView(NdRealValueNode
                .boxValue(value));
        if (instance != null)
            item = wrapInstance(instance);
        return item;
    }

    /**
     * The <b>tryGetItemByDisplayValue</b> method will return an
     * {@link NdRealValueNode} object encapsulating an item whose
     * display value matches the display value parameter.
     * 
     * @param displayValue
     *                The search display value for the item to be retrieved.
     * @return If no matching display value is found the return value will be null. Otherwise, the return
     *         value will be NOT-NULL.
     * @see NdRealValueSelectionNode#getItemByDisplayValue(String)
     */
    public NdRealValueNode tryGetItemByDisplayValue(String displayValue)
    {
        NdRealValueNode item = null;
        // No match gives null rather than an exception.
        NdValuedInstance instance = findByDisplayValueInView(displayValue);
        if (instance != null)
            item = wrapInstance(instance);
        return item;
    }

    /**
     * The <b>getItemByValue</b> method will return an
     * {@link NdRealValueNode} object encapsulating an item whose
     * value matches the value parameter.
     * 
     * @param value
     *                The search value for the item to be retrieved.
     * @see NdRealValueSelectionNode#tryGetItemByValue(double)
     * @see NdRealValueNode#convertStringToValue(String)
     * @see NdRealValueNode#convertValueToString(double)
     */
    public NdRealValueNode getItemByValue(double value)
    {
        // Unlike tryGetItemByValue, the lookup result is wrapped with no null check. getByValue
        // decides what happens when nothing matches.
        return wrapInstance(getByValue(NdRealValueNode.boxValue(value)));
    }

    /**
     * The <b>getItemByDisplayValue</b> method will return an
     * {@link NdRealValueNode} object encapsulating an item whose
     * display value matches the display value parameter.
     * 
     * @param displayValue
     *                The search display value for the item to be retrieved.
     * @see NdRealValueSelectionNode#tryGetItemByDisplayValue(String)
     */
    public NdRealValueNode getItemByDisplayValue(String displayValue)
    {
        return wrapInstance(getByDisplayValue(displayValue));
    }

    //
    // Methods to support insertion of various objects into the selection list
    //
    /**
     * The <b>addValue</b> method will add a new real value to the end of
     * the current template list and the return value will be an object
     * encapsulating the new item.
     * 
     * @param value
     *                The value to be added to the selection list.
     * @see NdRealValueNode#convertStringToValue(String)
     */
    public NdRealValueNode addValue(double value)
    {
        NdInstantiationList list = getInstantiationList();
        // The new element is added to the list before its value is set. If setting the value
        // throws, the element stays in the list with whatever value it was created with.
        NdValuedInstance instance = (NdValuedInstance) (NdListNode.createListElement(list));
        list.addElement(instance);
        instance.setFromJavaObject(NdRealValueNode.boxValue(value));
        return wrapInstance(instance);
    }

    /**
     * The <b>addValueAt</b> method will add a new real value to the specified
     * index position in the current selection list. The return value will
     * be an object encapsulating the new item.
     * 
     * @param value
     *                The real value to be added to the list.
     * @param index
     *                The index position at which to add the new item.
     * @see NdRealValueNode#convertStringToValue(String)
     */
    public NdRealValueNode addValueAt(double value, int index)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance instance = (NdValuedInstance) (NdListNode.createListElement(list));
        // The index is a view index, mapped through getView() to the list position where the
        // element is inserted.
        list.insertElementAt(instance, getView().getListIndex(index));
        instance.setFromJavaObject(NdRealValueNode.boxValue(value));
        return wrapInstance(instance);
    }

    /**
     * The <b>addDisplayValue</b> method will add a new real
     * value to the end of the current template list and the return value will
     * be an object encapsulating the new item.
     * 
     * @param displayValue
     *                The display value to be added to the selection list.
     * @see NdRealValueNode#convertValueToString(double)
     */
    public NdRealValueNode addDisplayValue(String displayValue)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance instance = (NdValuedInstance) (NdListNode.createListElement(list));
        list.addElement(instance);
        // The display string is parsed by the instance itself. As in addValue, the element is
        // already in the list when this runs.
        instance.setFromDisplayValue(displayValue);
        return wrapInstance(instance);
    }

    /**
     * The <b>addDisplayValueAt</b> method will add a new real value to the specified
     * index position in the current selection list. The return value
     * will be an object encapsulating the new item.
     * 
     * @param displayValue
     *                The display value to be added to the list.
     * @param index
     *                The index position at which to add the new item.
     * @see NdRealValueNode#convertValueToString(double)
     */
    public NdRealValueNode addDisplayValueAt(String displayValue, int index)
    {
        NdInstantiationList list = getInstantiationList();
        NdValuedInstance instance = (NdValuedInstance) (NdListNode.createListElement(list));
        // Same view-to-list index mapping as in addValueAt.
        list.insertElementAt(instance, getView().getListIndex(index));
        instance.setFromDisplayValue(displayValue);
        return wrapInstance(instance);
    }

    //
    // Parameter and action methods
    //
    /**
     * The <b>getPARAM_RemoveDisplayValue</b> method will return the service parameter
     * that is used as the display value when removing a value.
     */
    public String getPARAM_RemoveDisplayValue()
    {
        return super.getPARAM_RemoveDisplayValue();
    }

    /**
     * The <b>getPARAM_RemoveValue</b> method will return the service parameter
     * that is used as the value when removing a value.
     */
    public String getPARAM_RemoveValue()
    {
        return super.getPARAM_RemoveValue();
    }

    /**
     * The <b>getACTION_RemoveValue</b> method will return the service that removes the current real value
     * from the node's list.
     */
    public String getACTION_RemoveValue(String displaySelector)
    {
        return super.getACTION_RemoveValue(displaySelector);
    }

    /**
     * The <b>getACTION_RemoveDisplayValue</b> method will return the service that removes the current display
     * value from the node's list.
     */
    public String getACTION_RemoveDisplayValue(String displaySelector)
    {
        return super.getACTION_RemoveDisplayValue(displaySelector);
    }

    /**
     * Type descriptor with the class names of the related object value and selection node types,
     * and NdRealValueNode's type as element type. The flag is true, where the non-selection base
     * passes false.
     */
    static final NdInstanceNodeType realValueSelectionNodeType = new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdRealValueSelectionNode",
            new String[] { "com.quarilix.template.deploy.NdObjectValueSelectionNode",
                    "com.quarilix.template.deploy.NdObjectSelectionNode" },
            NdRealValueNode.realValueNodeType, true);
}
