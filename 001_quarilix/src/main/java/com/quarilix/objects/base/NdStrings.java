package com.quarilix.objects.base;

import com.quarilix.util.NdStringsLoader;

/**
 * The messages of this package, from its NdStrings bundle.
 */
class NdStrings
{
    private static final NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

    static String formatThree(String key, Object arg0, Object arg1, Object arg2)
    {
        return loader.format(key, arg0, arg1, arg2);
    }
}
