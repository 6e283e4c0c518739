package com.quarilix.template.repository.impl;

import com.quarilix.template.repository.NdPromPublishedTargetContext;
import com.quarilix.template.repository.NdRomConnectionContext;
import com.quarilix.template.repository.NdRomException;
import com.quarilix.util.NdHashMap;

import java.util.Enumeration;

/**
 * Base class for the implementation of the NdPromPublishedTargetContext interface.  The context
 * keeps its properties in a map.
 */
public abstract class NdAbstractPromPublishedTargetContext implements NdPromPublishedTargetContext
{

    //used to store properties associated with this context
    private NdHashMap properties = new NdHashMap();


    /**
     * Used to create the NdPromPublishedTargetContext
     */
    public NdAbstractPromPublishedTargetContext()
    {

        // Every new context starts with these two entries, so getPropertyStrict finds "flattened"
        // and "subProjectProcess" before any setter has run.
        properties.put("flattened", Boolean.FALSE);
        properties.put("subProjectProcess", new Integer(0));
    }


    /**
     * Package-private and returns the live map rather than a copy; copyProperties reads another
     * context's state through it.
     */
    NdHashMap getProperties()
    {

        return properties;
    }


    /**
     * The connection context that is the target of this publication action.
     *
     * @return Target rom connection context
     */
    public abstract NdRomConnectionContext getConnectionContext();


    /**
     * Returns the value of the specific property.
     *
     * @param name The name of the property
     * @return The value of the specific property
     */
    public Object getProperty(String name)
    {

        return properties.get(name);
    }


    /**
     * Returns the value of the specific property.  If the property does not exist or its value is
     * null then an exception is thrown.
     *
     * @param name The name of the property
     * @return The value of the specific property
     * @throws NdRomException If the property does not exist or its value is null
     */
    public Object getPropertyStrict(String name)
            throws NdRomException
    {

        // A key that is present but mapped to null counts as missing here, while getProperty
        // returns null for both cases without telling them apart.
        if (!properties.containsKey(name) || properties.get(name) == null)
            throw new NdRomException(
                    NdStrings.formatString("CannotFindValueForProperty",
                                           name));
        return properties.get(name);
    }


    /**
     * Sets the value of the specific property.
     *
     * @param name The name of the property
     * @param val The value of the specific property
     */
    public void setProperty(String name, Object val)
    {

        properties.put(name, val);
    }


    /**
     * Sets the value of the specific property.
     *
     * @param name The name of the property
     * @param val The value of the specific property
     */
    public void setProperty(String name, int val)
    {

        properties.put(name, new Integer(val));
    }


    /**
     * Sets the value of the specific property.
     *
     * @param name The name of the property
     * @param val The value of the specific property
     */
    public void setProperty(String name, boolean val)
    {

        properties.put(name, new Boolean(val));
    }


    /**
     * Copies properties from the provided publication context to this context.
     *
     * @param targetContext The context from which to copy properties
     */
    public void copyProperties(NdPromPublishedTargetContext targetContext)
    {

        // The argument must extend this class, or the cast throws ClassCastException; every key in
        // its map must be a String.
        NdHashMap props =
                ((NdAbstractPromPublishedTargetContext)targetContext).getProperties();

        for (Enumeration e = props.keys();
                e.hasMoreElements();
                ) {
            String key = (String)e.nextElement();

            // Keys from the source overwrite the same keys here, including the "flattened" and
            // "subProjectProcess" defaults; keys found only in this context stay as they are.
            setProperty(key, props.get(key));
        }
    }
}
