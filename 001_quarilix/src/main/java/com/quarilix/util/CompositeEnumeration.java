/*
 * Chains several enumerations into one, moving on to the next part once the current one is
 * exhausted.
 */
package com.quarilix.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * Enumerates the elements of several enumerations, one after the other; null enumerations are
 * skipped.
 */
public class CompositeEnumeration implements Enumeration
{
    private final Enumeration[] parts;
    /**
     * Index of the part being read; it only grows, skipping null and exhausted parts.
     */
    private int current;

    public CompositeEnumeration(Enumeration[] parts)
    {
        this.parts = parts;
    }

    public boolean hasMoreElements()
    {
        while (current < parts.length)
        {
            if (parts[current] != null && parts[current].hasMoreElements())
            {
                return true;
            }
            current++;
        }
        return false;
    }

    public Object nextElement()
    {
        // Calling hasMoreElements first moves current onto a part that still has elements.
        if (!hasMoreElements())
        {
            throw new NoSuchElementException();
        }
        return parts[current].nextElement();
    }
}
