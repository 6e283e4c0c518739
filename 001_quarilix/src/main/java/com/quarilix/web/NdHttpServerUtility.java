/*
 * Encodes text for HTML by handing it to the base utility, and for JavaScript string literals by
 * escaping it one character at a time.
 */
package com.quarilix.web;

/**
 * Encodings for text put into web pages, as the pages' application offers them.
 */
public class NdHttpServerUtility
{
    NdHttpServerUtility()
    {
    }

    public String encodeHtml(String text)
    {
        return NdBaseHttpServerUtility.encodeHtmlString(text);
    }

    /**
     * Returns the text as the inside of a JavaScript string literal in single or double quotes.
     * Null gives an empty text.
     */
    public String encodeJavascript(String text)
    {
        if (text == null)
        {
            return "";
        }
        StringBuilder result = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            // Backslashes, both quote kinds and line breaks get a backslash escape, so a'b becomes
            // a\'b; every other character, tabs included, passes through unchanged.
            switch (c)
            {
                case '\\': result.append("\\\\"); break;
                case '\'': result.append("\\'"); break;
                case '"': result.append("\\\""); break;
                case '\n': result.append("\\n"); break;
                case '\r': result.append("\\r"); break;
                // Writing < as \x3C keeps a sequence such as </script> inside the literal from
                // ending an enclosing script element, while the string keeps the same character.
                case '<': result.append("\\x3C"); break;
                default: result.append(c);
            }
        }
        return result.toString();
    }
}
