/*
 * Sorts a permutation of indexes rather than the items themselves, so the sorted indexes and the
 * sorted items both come from one cached order. sortedOrder builds that order when it is first
 * needed, through an anonymous comparator that calls compare and applies the descending flag. sort
 * and reverseOrder clear the cache, so the next query sorts again.
 */
package com.quarilix.util;

import java.util.Arrays;
import java.util.Comparator;

/**
 * Sorts items, or finds the order they sort in. Nulls come first; strings compare with or
 * without regard to case; other comparable items by their own order; the rest by their text.
 * A subclass can order items its own way by overriding {@link #compare}. The sort is stable.
 */
public class NdItemSorter implements Comparator
{
    private Object[] items;
    private boolean ignoreCase;
    private boolean descending;
    /**
     * The cached permutation: order[k] is the index of the item at sorted place k. It is null
     * until first needed and after sort or reverseOrder; changing the items array in place does
     * not clear it.
     */
    private Integer[] order;

    public NdItemSorter()
    {
        this(new Object[0], false);
    }

    public NdItemSorter(Object[] items)
    {
        this(items, false);
    }

    public NdItemSorter(Object[] items, boolean ignoreCase)
    {
        this.items = items;
        this.ignoreCase = ignoreCase;
    }

    /**
     * Takes new items to sort.
     */
    public void sort(Object[] items, boolean ignoreCase)
    {
        this.items = items;
        this.ignoreCase = ignoreCase;
        this.order = null;
    }

    /**
     * Sorts from last to first.
     */
    public void reverseOrder()
    {
        // Each call flips the direction, so two calls restore ascending order.
        descending = !descending;
        order = null;
    }

    /**
     * Returns, for each place in the sorted order, the index of the item there.
     */
    public int[] getSortedIndexes()
    {
        Integer[] sorted = sortedOrder();
        int[] result = new int[sorted.length];
        for (int i = 0; i < sorted.length; i++)
        {
            // Example: items b, null, a sort to null, a, b, so the result is 1, 2, 0.
            result[i] = sorted[i].intValue();
        }
        return result;
    }

    /**
     * Returns the items in sorted order, in a new array.
     */
    public Object[] getSortedItems()
    {
        Integer[] sorted = sortedOrder();
        Object[] result = new Object[sorted.length];
        for (int i = 0; i < sorted.length; i++)
        {
            // A new array is made each time, so callers cannot change the cached order.
            result[i] = items[sorted[i].intValue()];
        }
        return result;
    }

    private Integer[] sortedOrder()
    {
        if (order == null)
        {
            Integer[] indexes = new Integer[items.length];
            for (int i = 0; i < indexes.length; i++)
            {
                indexes[i] = Integer.valueOf(i);
            }
            // Arrays.sort on objects is stable, and negating 0 keeps ties at 0, so equal items
            // keep their original order in both directions.
            Arrays.sort(indexes, new Comparator()
            {
                public int compare(Object i1, Object i2)
                {
                    int result = NdItemSorter.this.compare(items[((Integer) i1).intValue()], items[((Integer) i2).intValue()]);
                    return descending ? -result : result;
                }
            });
            order = indexes;
        }
        return order;
    }

    public int compare(Object o1, Object o2)
    {
        if (o1 == null || o2 == null)
        {
            return o1 == null ? (o2 == null ? 0 : -1) : 1;
        }
        if (o1 instanceof String && o2 instanceof String)
        {
            return ignoreCase ? ((String) o1).compareToIgnoreCase((String) o2) : ((String) o1).compareTo((String) o2);
        }
        // Comparable is used only when o2 is an instance of o1's class; mixed types fall back to
        // their text, so an Integer 10 and a Long 9 compare as the strings 10 and 9, which puts 10
        // first.
        if (o1 instanceof Comparable && o1.getClass().isInstance(o2))
        {
            return ((Comparable) o1).compareTo(o2);
        }
        String s1 = o1.toString();
        String s2 = o2.toString();
        return ignoreCase ? s1.compareToIgnoreCase(s2) : s1.compareTo(s2);
    }
}
