/*
 * A Hashtable whose get casts the value to String, so a non-String value makes get throw
 * ClassCastException.
 */
package com.quarilix.util;

import java.util.Hashtable;

/**
 * A table of strings keyed by strings.
 */
public class NdStringDictionary extends Hashtable
{
    public NdStringDictionary()
    {
    }

    public String get(Object key)
    {
        return (String) super.get(key);
    }
}
