package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationList;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Encapsulates an instance list of atomic valued instances whose Java value
 * class is Double.
 *
 * This class extends the functionality of the class
 * <b>NdObjectValueListNode</b>.
 *
 * @see NdRealValueNode
 */
public abstract class NdRealValueListNodeBase
extends NdValueListNodeBase
{
    protected NdRealValueListNodeBase(NdInstantiationList instantiationList)
    {
        super(instantiationList);
    }

    protected NdRealValueListNodeBase(NdInstanceNode delegate)
    {
        super(delegate);
    }

    protected NdRealValueListNodeBase()
    {
    }

    /**
     * 	The <b>getAllowedDisplayValues</b> method will return a <b>String[]</b>
     *	object containing the allowed display values of the instance list
     *	associated with this node.
     *
     * @return	The allowed display values of the instance list associated with this node.
     */
    public String[] getAllowedDisplayValues()
    {
        // Only a cast; the list must return a String array, or a ClassCastException is thrown
        // here.
        return (String[])(getInstantiationList().getAllowedDisplayValues());
    }

    /**
     * The <b>getAllowedValues</b> method will return a <b>double[]</b> object
     * containing all those real values that are allowed for the instance
     * list associated with this node.
     *
     * @return	 The <b>getAllowedValues</b> method will return a <b>double[]</b>
     * object containing all those real values that are allowed for the instance list associated with this node.
     */
    public double[] getAllowedValues()
    {
        // Each allowed value must be a non-null Double, or unboxValue throws. An empty list gives
        // an empty array.
        Object[] instanceValues = getInstantiationList().getAllowedJavaValues();
        int count = instanceValues.length;
        double[] values = new double[count];
        for(int i = 0;i < count;i++)
            values[i] = NdRealValueNode.unboxValue(instanceValues[i]);
        return values;
    }

    /**
     * The <b>convertValueToString</b> method will return the default display
     * representation for the real value specified as the parameter.
     *
     * @param value
     *          The real value to be converted to display
     *          representation.
     * @see NdRealValueNode#convertValueToString(double)
     */
    public String convertValueToString(double value)
    {
        // Boxed to Double so the list converts the same object type it stores.
        return getInstantiationList().convertJavaObjectToString(NdRealValueNode.boxValue(value));
    }

    /**
     * The <b>convertStringToValue</b> method will return the real
     * representation for the display value specified in the parameter.
     *
     * @param displayValue
     *          The display value to be converted to
     *          its corresponding real value.
     * @see NdRealValueNode#convertStringToValue(String)
     */
    public double convertStringToValue(String displayValue)
    {
        // The converted object must be a non-null Double, or unboxing throws.
        return NdRealValueNode.unboxValue(getInstantiationList().convertStringToJavaObject(displayValue));
    }

    //
    // Methods to support creating descendant instance nodes from the list.
    //
    NdRealValueNode wrapInstance(NdValuedInstance instance)
    {
        // Passes false for checkInCache, where the one-argument NdRealValueNode constructor passes
        // true.
        return new NdRealValueNode(instance, false);
    }

    /**
     * The <b>getItem</b> method will return a {@link NdRealValueNode}
     * object that encapsulates the value instance whose index is specified as
     * the parameter.
     *
     * The return value will be NOT-NULL.
     *
     * @param index    The position of the desired instance within the current list
     *                 view. The first instance will be at the index value of zero.
     */
    public NdRealValueNode getItem(int index)
    {
        // The index is a view index. It is mapped through getView() to a list position before the
        // lookup. The element found must be an NdValuedInstance.
        return wrapInstance((NdValuedInstance)getInstantiationList().getElement(getView().getListIndex(index)));
    }

    /**
     * The <b>remove</b> method will <i>unlink</i> the specified real value
     * from its current instance list.
     *
     * @param node     An existing real value instance to be removed from its
     *                 list.
     */
    public void remove(NdRealValueNode node)
    {
        super.removeNode(node);
    }

    /**
     * Type descriptor for this class. Its element type is NdRealValueNode's type. The flag is
     * false here, while NdRealValueSelectionNode passes true.
     */
    static final NdInstanceNodeType realValueListNodeBaseType = new NdInstanceNodeType
    (
        "com.quarilix.template.deploy.NdRealValueListNodeBase",
        new String[]
        {
            "com.quarilix.template.deploy.NdObjectValueListNode",
            "com.quarilix.template.deploy.NdObjectModifiableListNode"
        },
        NdRealValueNode.realValueNodeType,
        false
    );
}
