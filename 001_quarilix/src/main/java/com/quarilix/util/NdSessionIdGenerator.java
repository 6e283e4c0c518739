/*
 * Wraps DeterminatorKey so that a key built for an owner yields its formatted text as a session
 * identifier; the form constant equals the key's standard format.
 */
package com.quarilix.util;

/**
 * A key generator for session identifiers: a {@link DeterminatorKey} whose text is the new
 * identifier.
 */
public class NdSessionIdGenerator extends DeterminatorKey
{
    /** The form of the identifier: the standard text of the key. */
    public static final int SESSION_ID_FORMAT = STANDARD_FORMAT;

    public NdSessionIdGenerator(Object owner)
    {
        super(owner);
    }

    /**
     * Returns the identifier in the given form.
     */
    public String getSessionId(int form)
    {
        // Delegates to the inherited format with the caller's form.
        return format(form);
    }
}
