/*
 * Form-encodes text with URLEncoder; the UTF-8 helper wraps the checked encoding exception in
 * NdWrappedRuntimeException, since every Java platform supports UTF-8.
 */
package com.quarilix.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Encodes text for a URL query (form encoding).
 */
public class NdURLEncoder
{
    public static String encodeForUTF8(String text)
    {
        try
        {
            return encode(text, "UTF-8");
        }
        catch (UnsupportedEncodingException e)
        {
            throw new NdWrappedRuntimeException(e);
        }
    }

    public static String encode(String text, String charEncoding) throws UnsupportedEncodingException
    {
        return URLEncoder.encode(text, charEncoding);
    }
}
