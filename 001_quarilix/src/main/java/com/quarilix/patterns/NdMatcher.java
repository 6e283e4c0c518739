/*
 * Base of all matchers: each subclass decides in matches whether a value passes.
 */
package com.quarilix.patterns;

/**
 * Tells whether values meet a condition, for filtering lists.
 */
public abstract class NdMatcher
{
    public abstract boolean matches(Object value);
}
