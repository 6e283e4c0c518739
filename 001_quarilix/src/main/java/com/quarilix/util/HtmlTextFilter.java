/*
 * Strips tags from HTML text with one regular expression, so "<b>a</b> &amp; b" becomes "a &amp;
 * b".
 */
package com.quarilix.util;

/**
 * Takes the markup out of HTML text.
 */
public class HtmlTextFilter
{
    /**
     * Returns the text without its tags (<code>&lt;...&gt;</code>); entities are left as they
     * are. Null stays null.
     */
    public static String filter(String text)
    {
        return text == null ? null : text.replaceAll("<[^<>]*>", "");
    }
}
