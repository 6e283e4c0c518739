/*
 * Formats a MessageFormat pattern after turning every argument into its String.valueOf text, so no
 * locale-specific number or date formatting applies.
 */
package com.quarilix.util;

import java.text.MessageFormat;

/**
 * Formats a message pattern in the form of <code>java.text.MessageFormat</code>, with each
 * argument put in as its plain text: numbers and dates are not formatted for the locale, so
 * <code>rule{0}</code> with 1000 gives <code>rule1000</code>.
 */
public class NdMessageFormat
{
    public static String format(String pattern, Object[] args)
    {
        // A null argument array is treated as no arguments; a null element becomes the text null.
        Object[] texts = new Object[args == null ? 0 : args.length];
        for (int i = 0; i < texts.length; i++)
        {
            texts[i] = String.valueOf(args[i]);
        }
        return MessageFormat.format(pattern, texts);
    }
}
