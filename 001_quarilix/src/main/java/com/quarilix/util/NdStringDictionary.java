package com.quarilix.util;

import java.util.Hashtable;

/**
 * A table of strings keyed by strings.
 */
public class NdStringDictionary extends Hashtable<String, String>
{
    public NdStringDictionary()
    {
    }
}
