package com.quarilix.template.deploy;

import com.quarilix.objects.java.NdMoneyAmount;
import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Represents an list of NdMoneyAmount objects.
 *
 * @see NdObjectValueListNode
 */
public abstract class NdMoneyAmountValueListNodeBase
    extends NdValueListNodeBase
{
    //==============================================================
    // Constructors.
    //==============================================================

    protected NdMoneyAmountValueListNodeBase(NdInstantiationList listInstance)
    {
        super(listInstance);
    }

    protected NdMoneyAmountValueListNodeBase(NdInstanceNode delagateNode)
    {
        super(delagateNode);
    }

    protected NdMoneyAmountValueListNodeBase()
    {
    }

    /**
     * Gets an array of allowed display values (NdMoneyAmount-based method).
     */
    public String[] getAllowedDisplayValues()
    {
        // The cast requires the list to return a String[]. Any other array type throws
        // ClassCastException.
        return (String[])getInstantiationList().getAllowedDisplayValues();
    }

    /**
     * Gets an array of allowed values (NdMoneyAmount-based method).
     */
    public NdMoneyAmount[] getAllowedValues()
    {
        // The cast requires an NdMoneyAmount[]. Any other array type throws ClassCastException.
        return (NdMoneyAmount[])getInstantiationList().getAllowedJavaValues();
    }

    /**
     * Converts a NdMoneyAmount value to a string.
     */
    public String convertValueToString(NdMoneyAmount value)
    {
        return getInstantiationList().convertJavaObjectToString(value);
    }

    /**
     * Converts a string to a NdMoneyAmount value using the underlying
     * NdInstantiationList.
     */
    public NdMoneyAmount convertStringToValue(String strValue)
    {
        return (NdMoneyAmount)getInstantiationList().convertStringToJavaObject(strValue);
    }

    /**
     * Wraps an NdValuedInstance in an NdMoneyAmountValueNode.
     */
    NdMoneyAmountValueNode wrapItem(NdValuedInstance item)
    {
        // The type check is skipped. Callers pass elements taken from this list or created for it.
        return new NdMoneyAmountValueNode(item, false);
    }

    /**
     * Gets the NODE value at index.
     */
    public NdMoneyAmountValueNode getItem(int index)
    {
        // The index is mapped through the view before reading the backing list.
        NdValuedInstance item = (NdValuedInstance)
            getInstantiationList().getElement(getView().getListIndex(index));

        return wrapItem(item);
    }

    /**
     * Removes the given item from the list.
     * @param value
     */
    public void remove(NdMoneyAmountValueNode value)
    {
        super.removeNode(value);
    }

    //==============================================================
    // Static fields.
    //==============================================================

    static final NdInstanceNodeType nodeType =
        new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdMoneyAmountValueListNodeBase",
            new String[]{"com.quarilix.template.deploy.NdObjectValueListNode",
                         "com.quarilix.template.deploy.NdObjectModifiableListNode"},
            NdMoneyAmountValueNode.nodeType,
            false);
}
