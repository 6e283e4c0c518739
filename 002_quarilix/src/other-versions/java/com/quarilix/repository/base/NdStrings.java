/*
 * Looks up localized text by key for this package, returning it plain or formatted with one to
 * four arguments or an array. Being package-private, it serves only code here, such as
 * DELETE_COMMENT in NdRepositoryVersionManager.
 */
package com.quarilix.repository.base;

import com.quarilix.util.NdStringsLoader;

class NdStrings 
{
    static String getString(String aKey)
    {
        return loader.get(aKey);
    }



    static String formatArray(String aKey, Object aArguments[])
    {
        return loader.format(aKey, aArguments);
    }



    static String formatOne(String aKey, Object argA)
    {
        return loader.format(aKey, argA);
    }



    static String formatTwo(String aKey, Object argA, Object argB)
    {
        return loader.format(aKey, argA, argB);
    }



    static String formatThree(String aKey, Object argA, Object argB, Object argC)
    {
        return loader.format(aKey, argA, argB, argC);
    }



    static String formatFour(String aKey, Object argA, Object argB, Object argC, Object argD)
    {
        return loader.format(aKey, argA, argB, argC, argD);
    }



    /**
     * Built once when the class initializes, so every lookup and format call shares this single
     * loader tied to NdStrings.
     */
    private static NdStringsLoader loader = new NdStringsLoader(NdStrings.class);

}
