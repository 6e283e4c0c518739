package com.quarilix.util;

/**
 * A key generator for session identifiers: a {@link DeterminatorKey} whose text is the new
 * identifier.
 */
public class WjHzAhT extends DeterminatorKey
{
    /** The form of the identifier: the standard text of the key. */
    public static final int WjHzAhP = STANDARD_FORMAT;

    public WjHzAhT(Object owner)
    {
        super(owner);
    }

    /**
     * Returns the identifier in the given form.
     */
    public String WjHzAhS(int form)
    {
        return format(form);
    }
}
