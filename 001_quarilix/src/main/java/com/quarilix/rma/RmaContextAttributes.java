/*
 * Keeps named attributes in a Hashtable, so a get returns the last value set under that name, or
 * null if none was set.
 */
package com.quarilix.rma;

import java.util.Hashtable;

public class RmaContextAttributes implements NdRmaContext
{
    private Hashtable attributes = new Hashtable();
    
    public Object getContextAttribute(String name)
    {
        return attributes.get(name);
    }

    public void setContextAttribute(String name, Object value)
    {
        // Hashtable throws NullPointerException on a null name or value, and an existing name's
        // value is replaced.
        attributes.put(name, value);
    }
}
