/*
 * Stores elements in an array that doubles when full, with count marking the used prefix. Elements
 * are ordered by one comparator used by both addSorted and sortQuick. That comparator prefers
 * NdComparable.compareTo and otherwise compares the text of the elements, honouring ignoreCase.
 * All inserts, including add and addSorted, go through insert, which does the bounds check, growth
 * and shifting.
 */
package com.quarilix.util;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Vector;

/**
 * A growable array of objects that can keep itself sorted. Elements are ordered by
 * {@link NdComparable#compareTo} when they are <code>NdComparable</code>, else by their text
 * (strings compared with or without case, as the array was made).
 */
public class NdArray
{
    /**
     * Slots from count onwards are null, because del clears the slot it vacates.
     */
    private Object[] elements;
    private int count;
    /**
     * The int constructors always set this to false, so case is ignored only when asked through
     * the copying constructors.
     */
    private final boolean ignoreCase;

    public NdArray()
    {
        this(10);
    }

    public NdArray(int initialCapacity)
    {
        // The capacity is at least 1, so doubling can never stay stuck at zero.
        this.elements = new Object[Math.max(initialCapacity, 1)];
        this.ignoreCase = false;
    }

    /**
     * Makes an array holding the given elements; <code>ignoreCase</code> tells whether text
     * is compared without case.
     */
    public NdArray(Object[] items, boolean ignoreCase)
    {
        this.elements = new Object[Math.max(items.length, 1)];
        // The elements are copied into a new array, so later changes to the items array are not
        // seen here.
        System.arraycopy(items, 0, this.elements, 0, items.length);
        this.count = items.length;
        this.ignoreCase = ignoreCase;
    }

    public NdArray(Vector items, boolean ignoreCase)
    {
        this(items.toArray(), ignoreCase);
    }

    public int count()
    {
        return count;
    }

    public Object get(int index)
    {
        checkIndex(index, count);
        return elements[index];
    }

    public void add(Object element)
    {
        insert(count, element);
    }

    public void insert(int index, Object element)
    {
        // The limit is count + 1 so that inserting at index count appends.
        checkIndex(index, count + 1);
        if (count == elements.length)
        {
            elements = Arrays.copyOf(elements, elements.length * 2);
        }
        // This shifts the tail one slot right to open the index.
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count++;
    }

    /**
     * Removes the element at the given index.
     */
    public void del(int index)
    {
        checkIndex(index, count);
        System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        // Clearing the vacated last slot stops the array from holding the removed reference.
        elements[--count] = null;
    }

    /**
     * Inserts the element after all elements that do not come after it, so that a sorted array
     * stays sorted and equal elements keep the order they were added in.
     */
    public void addSorted(Object element)
    {
        // A binary search finds the first element that comes after the new one. Adding b to [a, b,
        // b, c] checks middle 2 (b ≤ b, so low becomes 3), then middle 3 (c > b, so high becomes
        // 3), and inserts at 3, behind the existing b's.
        Comparator order = comparator();
        int low = 0;
        int high = count;
        while (low < high)
        {
            // The unsigned shift halves the sum without going negative on int overflow.
            int middle = (low + high) >>> 1;
            if (order.compare(elements[middle], element) <= 0)
            {
                low = middle + 1;
            }
            else
            {
                high = middle;
            }
        }
        insert(low, element);
    }

    /**
     * Sorts the elements.
     */
    public void sortQuick()
    {
        // Arrays.sort on objects is stable, so equal elements keep their relative order.
        Arrays.sort(elements, 0, count, comparator());
    }

    /**
     * Returns the elements in a new array of their number.
     */
    public Object[] getArray()
    {
        return Arrays.copyOf(elements, count);
    }

    /**
     * Copies the elements into the given array, which must be large enough.
     */
    public void copyInto(Object[] array)
    {
        System.arraycopy(elements, 0, array, 0, count);
    }

    private Comparator comparator()
    {
        return new Comparator()
        {
            public int compare(Object o1, Object o2)
            {
                // Both elements must be NdComparable. A mixed pair, or a null (whose text is
                // "null"), falls back to comparing text.
                if (o1 instanceof NdComparable && o2 instanceof NdComparable)
                {
                    return ((NdComparable) o1).compareTo((NdComparable) o2);
                }
                String s1 = String.valueOf(o1);
                String s2 = String.valueOf(o2);
                return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
            }
        };
    }

    private static void checkIndex(int index, int limit)
    {
        if (index < 0 || index >= limit)
        {
            throw new ArrayIndexOutOfBoundsException(index);
        }
    }
}
