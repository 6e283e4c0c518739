/*
 * Flattens text for display: for example "  Total\n   due  " becomes "Total due", and a null input
 * is returned as null.
 */
package com.quarilix.util;

/**
 * Helpers for text shown to the user.
 */
public class DisplayTextUtils
{
    /**
     * Returns the text on one line: each run of white space (line breaks included) becomes one
     * space, and leading and trailing white space is dropped. Null stays null.
     */
    public static String reduce(String text)
    {
        return text == null ? null : text.trim().replaceAll("\\s+", " ");
    }
}
