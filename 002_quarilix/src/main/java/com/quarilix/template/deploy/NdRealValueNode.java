package com.quarilix.template.deploy;

import com.quarilix.template.engine.NdInstantiationElement;
import com.quarilix.template.engine.NdValuedInstance;

/**
 * Encapsulates an atomic valued instance whose Java value class is
 * Double.
 * 
 * This class extends the functionality of the class <b>NdObjectValueNode</b>.
 * 
 * @see NdObjectValueListNode
 * @see NdObjectValueNode
 */
public class NdRealValueNode extends NdValueNode
{

    /**
     * Returns a {@link Double} object holding the given value.
     * 
     * @param v
     *                The value to be boxed.
     */
    static Object boxValue(double v)
    {
        // Each call yields a new Double, so boxed values must be compared with equals, not ==.
        return new Double(v);
    }

    /**
     * Returns a double value from a {@link Double} object.
     * 
     * @param o
     *                The <b>Double</b> object whose value is to be returned.
     */
    static double unboxValue(Object o)
    {
        // The argument must be a non-null Double. A null throws NullPointerException, and any
        // other Number type throws ClassCastException rather than being converted.
        return ((Double) o).doubleValue();
    }

    /**
     * Constructs a new <b>NdRealValueNode</b> wrapper node for the atomic
     * instance whose reference is provided as the parameter.
     * 
     * @param instance
     *                An atomic valued instance.
     * @param checkInCache
     *                Passed on to the type check of the instance.
     */
    public NdRealValueNode(NdValuedInstance instance, boolean checkInCache)
    {
        // The type check runs before the delegate is built, so a rejected instance is never
        // wrapped. The inner node receives false because this node's own check has just been made.
        NdInstanceNode.checkType(realValueNodeType, instance, checkInCache);
        delegate = new NdObjectValueNode(instance, false);
    }

    /**
     * {@link NdRealValueNode#NdRealValueNode(NdValuedInstance, boolean)}
     */
    public NdRealValueNode(NdValuedInstance instance)
    {
        this(instance, true);
    }

    /**
     * Creates a node that wraps the instantiation element of the given node.
     * 
     * @see #setBLAZE_DelegateNode(NdInstanceNode)
     */
    public NdRealValueNode(NdInstanceNode delegate)
    {
        // Goes through setBLAZE_DelegateNode, so this constructor gets the same type check as a
        // later call to that method.
        setBLAZE_DelegateNode(delegate);
    }

    /**
     * Creates a node without a delegate; derived classes can set it with
     * {@link #setBLAZE_DelegateNode(NdInstanceNode)}.
     */
    public NdRealValueNode()
    {
    }

    /**
     * The <b>setBLAZE_DelegateNode</b> method will set the delegate of this node from the instantiation element of
     * the specified <b>NdInstanceNode</b> object.
     * 
     * @param delegate
     */
    public void setBLAZE_DelegateNode(NdInstanceNode delegate)
    {
        // Only the given node's instantiation element is kept, rewrapped in a new
        // NdObjectValueNode. The check here always passes true for checkInCache. Any earlier
        // delegate is replaced.
        this.delegate = new NdObjectValueNode((NdValuedInstance) (NdInstanceNode.checkType(
                realValueNodeType, delegate.toInstantiationElement(), true)),
                false);
    }

    /**
     * The <b>getBLAZE_NodeName</b> method will return the name of this object
     * node, or <b>null</b> if no delegate has been set.
     */
    public String getBLAZE_NodeName()
    {
        // A node made with the no-argument constructor has no delegate until setBLAZE_DelegateNode
        // is called, so this must tolerate null.
        String nodeName = null;
        if (delegate != null)
            nodeName = delegate.getBLAZE_NodeName();
        return nodeName;
    }

    /**
     * The <b>getValue</b> method will return the double data value of the
     * instance associated with this node.
     */
    public double getValue()
    {
        // Needs a delegate, and the delegate's value must be a Double.
        return unboxValue(delegate.getValue());
    }

    /**
     * The <b>setValue</b> method will set the double data value of this
     * node.
     */
    public void setValue(double value)
    {
        delegate.setValue(NdRealValueNode.boxValue(value));
    }

    /**
     * The <b>getDisplayValue</b> method will return the display string of the
     * current double value of this node.
     * 
     * @return This will be the display-value for the node based on its current
     *         value.
     */
    public String getDisplayValue()
    {
        // The delegate's display value must be a String or null.
        return (String) (delegate.getDisplayValue());
    }

    /**
     * The <b>setDisplayValue</b> method will set the value of this node from a
     * display string.
     * 
     * @param displayValue
     *                The data-display string that will be used to set
     *                the value of this node.
     */
    public void setDisplayValue(String displayValue)
    {
        delegate.setDisplayValue(displayValue);
    }

    /**
     * The <b>getDefaultValue</b> method will return the default value of this
     * node.
     * 
     * @return The return value will be the default double value for the instance associated with this node.
     * @see #getValue()
     */
    public double getDefaultValue()
    {
        return unboxValue(delegate.getDefaultValue());
    }

    /**
     * The <b>getDefaultDisplayValue</b> method will return the display value
     * of the default value of this node.
     * 
     * @return The return value will be the default display-value for the instance associated with this node.
     * @see #getDisplayValue()
     */
    public String getDefaultDisplayValue()
    {
        return (String) (delegate.getDefaultDisplayValue());
    }

    /**
     * The <b>getAllowedDisplayValues</b> method will return a <b>String[]</b>
     * object containing the allowed display values of the instance associated
     * with this node.
     * 
     * @return The allowed display values of the instance associated with this node.
     */
    public String[] getAllowedDisplayValues()
    {
        return (String[]) (delegate.getAllowedDisplayValues());
    }

    /**
     * The <b>getAllowedValues</b> method will return a <b>double[]</b> object
     * containing all those double values that are allowed for the instance
     * associated with this node.
     * 
     * @return The <b>getAllowedValues</b> method will return a <b>double[]</b>
     *         object containing all those double values that are allowed for the instance associated with this
     *         node.
     * @see NdRealValueNode#getValue()
     * @see NdRealValueNode#setValue(double)
     */
    public double[] getAllowedValues()
    {
        // Same conversion as in the list base: every allowed value must be a non-null Double, and
        // no values gives an empty array.
        Object[] instanceValues = delegate.getAllowedValues();
        int count = instanceValues.length;
        double[] values = new double[count];
        for (int i = 0; i < count; i++)
            values[i] = unboxValue(instanceValues[i]);
        return values;
    }

    /**
     * The <b>convertValueToString</b> method will return the default display
     * representation for the double value specified as the parameter.
     * 
     * @param value
     *                The double value to be converted to display
     *                representation.
     * @see #convertStringToValue(String)
     */
    public String convertValueToString(double value)
    {
        return delegate.convertValueToString(NdRealValueNode.boxValue(value));
    }

    /**
     * The <b>convertStringToValue</b> method will return the double
     * representation for the display value specified in the parameter.
     * 
     * @param displayValue
     *                The display value to be converted to
     *                its corresponding double value.
     * @see #convertValueToString(double)
     */
    public double convertStringToValue(String displayValue)
    {
        return unboxValue(delegate.convertStringToValue(displayValue));
    }

    /**
     * The <b>toString</b> method will call and return the value of the method
     * {@link #getDisplayValue()}, or <b>null</b> if no delegate has been set.
     * 
     * @return This will be the same value that is returned by the
     *         <b>getDisplayValue</b> method.
     */
    public String toString()
    {
        // Unlike getDisplayValue, this returns null instead of throwing when no delegate is set.
        String asString = null;
        if (delegate != null)
            asString = getDisplayValue();
        return asString;
    }

    /**
     * The <b>getBLAZE_NodeType</b> method returns the <b>NdInstanceNodeType</b> object for this object.
     * 
     * @return The <B>getBLAZE_NodeType</B> method returns the <b>NdInstanceNodeType</b> object for this object.
     */
    public NdInstanceNodeType getBLAZE_NodeType()
    {
        // The shared static descriptor, so all instances report the same type object.
        return realValueNodeType;
    }

    /**
     * The <b>toInstantiationElement</b> method returns the wrapped instantiation element for the associated
     * <b>NdInstanceNode</b> object.
     * 
     * @return The <B>toInstantiationElement</B> method returns the wrapped instantiation element for the associated
     *         <b>NdInstanceNode</b> object.
     */
    protected NdInstantiationElement toInstantiationElement()
    {
        return delegate.toInstantiationElement();
    }

    //
    // Static type information for this class
    //
    static final NdInstanceNodeType realValueNodeType = new NdInstanceNodeType(
            "com.quarilix.template.deploy.NdRealValueNode",
            new String[] { "com.quarilix.template.deploy.NdObjectValueNode" });
    //
    // The actual delegate implementation
    //
    private NdObjectValueNode delegate;

}
