/*
 * Percent-encodes a name for use inside a URL path.
 */
package com.quarilix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * URL helpers.
 */
public class UrlUtil
{
    /**
     * Returns a name as one segment of a URL path: every character other than letters, digits
     * and <code>. - * _</code> percent-encoded as UTF-8.
     */
    public static String toUrlString(String name)
    {
        try
        {
            // URLEncoder turns spaces into plus signs, so they are rewritten as %20; a literal
            // plus is already %2B. Example: a b+c gives a%20b%2Bc.
            return URLEncoder.encode(name, "UTF-8").replace("+", "%20");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }
}
