/*
 * Gives pages a static HTML encoding for text, passing it straight to NdIOUtil.encodeHtmlString.
 */
package com.quarilix.web;

import com.quarilix.util.NdIOUtil;

/**
 * Encodings for text put into web pages.
 */
public class NdBaseHttpServerUtility
{
    /**
     * Returns the text with <code>&amp; &lt; &gt; "</code> written as HTML entities.
     */
    public static String encodeHtmlString(String text)
    {
        return NdIOUtil.encodeHtmlString(text);
    }
}
