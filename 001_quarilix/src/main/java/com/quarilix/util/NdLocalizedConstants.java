/*
 * Supplies label punctuation from the package's NdStrings bundle; when the bundle or its Colon key
 * is missing, the key text Colon itself comes back.
 */
package com.quarilix.util;

/**
 * Punctuation whose form depends on the language of the messages.
 */
public class NdLocalizedConstants
{
    private static final NdStringsLoader strings = new NdStringsLoader(NdLocalizedConstants.class);

    /**
     * Returns the colon that follows a label.
     */
    public static String getColon()
    {
        return strings.get("Colon");
    }
}
