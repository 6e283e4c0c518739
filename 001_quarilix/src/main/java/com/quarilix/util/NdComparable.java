package com.quarilix.util;

/**
 * An object that orders itself against others of its kind, for the sorting of
 * {@link NdArray}.
 */
public interface NdComparable
{
    /**
     * Returns a negative number, zero or a positive number as this object comes before, with
     * or after the given one.
     */
    int compareTo(NdComparable other);
}
