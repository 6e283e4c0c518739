/*
 * Extends HashMap with Hashtable-style keys and elements methods, each returning an enumeration
 * over a snapshot.
 */
package com.quarilix.util;

import java.util.Enumeration;
import java.util.HashMap;

/**
 * A hash map with the enumerations of a Hashtable: keys and values come back as
 * enumerations, in no particular order.
 */
public class NdHashMap extends HashMap
{
    public NdHashMap()
    {
    }

    public NdHashMap(int initialCapacity)
    {
        super(initialCapacity);
    }

    public NdHashMap(int initialCapacity, float loadFactor)
    {
        super(initialCapacity, loadFactor);
    }

    public Enumeration keys()
    {
        // The keys are copied into a list first, so changes to the map after this call neither
        // affect the enumeration nor make it fail.
        return java.util.Collections.enumeration(new java.util.ArrayList(keySet()));
    }

    public Enumeration elements()
    {
        return java.util.Collections.enumeration(new java.util.ArrayList(values()));
    }
}
