/*
 * Gathers static checks that throw NdAssertionException, along with null-tolerant comparisons. The
 * exception is unchecked, as apiError shows by throwing it without a throws clause. The checks
 * cost a call even when the condition holds, so callers pass ready-made values.
 */
package com.quarilix.util;

import java.util.Arrays;

/**
 * Static helpers that the whole program uses: run-time assertions, errors for misuse of an
 * API or for states that cannot happen, and null-safe comparisons.
 */
public class NdBaseObject
{
    /**
     * Throws an assertion exception if the condition does not hold.
     */
    public static void advAssert(boolean condition)
    {
        if (!condition)
        {
            throw new NdAssertionException("Assertion failed");
        }
    }

    public static void assert_(boolean condition)
    {
        advAssert(condition);
    }

    /**
     * Throws an assertion exception if the object is null.
     */
    public static void advAssertNonNull(Object object)
    {
        if (object == null)
        {
            throw new NdAssertionException("Unexpected null value");
        }
    }

    /**
     * Signals a misuse of an API. It always throws; the return type lets callers write
     * <code>throw NdBaseObject.apiError(...)</code>.
     */
    public static RuntimeException apiError(String message)
    {
        // The method never returns normally. Writing "throw" before the call only tells the
        // compiler that control ends here.
        throw new NdAssertionException(message);
    }

    /**
     * Signals a state that cannot happen. It always throws, like {@link #apiError}.
     */
    public static RuntimeException internalError(String message)
    {
        throw new NdAssertionException(message);
    }

    /**
     * Marks a value as used on purpose; does nothing.
     */
    public static void use(Object object)
    {
    }

    /**
     * Tells whether two objects are equal, two nulls included.
     */
    public static boolean areEqual(Object o1, Object o2)
    {
        // A null first argument is equal only to null. Otherwise the first object's equals
        // decides, so a lopsided equals gives a lopsided result.
        return o1 == null ? o2 == null : o1.equals(o2);
    }

    public static boolean areIdentical(Object o1, Object o2)
    {
        return o1 == o2;
    }

    public static boolean isAssignableFrom(Class superType, Class type)
    {
        // If either type is null the result is false rather than an exception.
        return superType != null && type != null && superType.isAssignableFrom(type);
    }

    public static void sortArray(String[] array)
    {
        Arrays.sort(array);
    }
}
