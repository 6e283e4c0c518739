/*
 * Provides static checks that throw NdAssertionFailedError when a condition fails; every check
 * funnels through assertTrue(String, boolean) and then fail(String).
 */
package com.quarilix.test;

/**
 * Run-time assertions used by the program's own code: a failed one throws an
 * {@link NdAssertionFailedError}.
 */
public class NdAssert
{
    public static void assertTrue(boolean condition)
    {
        assertTrue("Assertion failed", condition);
    }

    public static void assertTrue(String message, boolean condition)
    {
        if (!condition)
        {
            fail(message);
        }
    }

    /**
     * Reports the generic message, not one about the negated condition.
     */
    public static void assertFalse(boolean condition)
    {
        assertTrue(!condition);
    }

    public static void assertNotNull(Object object)
    {
        assertTrue("Unexpected null value", object != null);
    }

    public static void assertEquals(int expected, int actual)
    {
        assertTrue("Expected " + expected + " but was " + actual, expected == actual);
    }

    /**
     * Two nulls are equal; otherwise the expected object's equals decides, so a null expected
     * value with a non-null actual value fails.
     */
    public static void assertEquals(Object expected, Object actual)
    {
        assertTrue("Expected " + expected + " but was " + actual,
            expected == null ? actual == null : expected.equals(actual));
    }

    public static void fail()
    {
        fail("Assertion failed");
    }

    public static void fail(String message)
    {
        throw new NdAssertionFailedError(message);
    }
}
