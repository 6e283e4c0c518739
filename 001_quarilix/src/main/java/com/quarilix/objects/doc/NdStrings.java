/*
 * Formats this package's messages by key with one argument, through a single NdStringsLoader tied
 * to this class.
 */
package com.quarilix.objects.doc;

import com.quarilix.util.NdStringsLoader;

/**
 * The messages of this package, from its NdStrings bundle.
 */
class NdStrings
{
    /**
     * One loader for the class, created when the class is initialized.
     */
    private static final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String format(String key, Object arg0)
    {
        return loader.format(key, arg0);
    }
}
