/*
 * Extends ArrayList with the Vector-style names addElement and elementAt so that code written
 * against Vector can use this unsynchronized list.
 */
package com.quarilix.util;

import java.util.ArrayList;

/**
 * An unsynchronized list with the element methods of a Vector.
 */
public class NdArrayList extends ArrayList
{
    public NdArrayList()
    {
    }

    public NdArrayList(int initialCapacity)
    {
        super(initialCapacity);
    }

    public void addElement(Object element)
    {
        add(element);
    }

    public Object elementAt(int index)
    {
        return get(index);
    }

    /**
     * Copies the elements into the given array, which must be large enough.
     */
    public void copyInto(Object[] array)
    {
        // The loop copies size() elements. An array that is too short throws
        // ArrayIndexOutOfBoundsException after it has been partly filled.
        for (int i = 0; i < size(); i++)
        {
            array[i] = get(i);
        }
    }
}
