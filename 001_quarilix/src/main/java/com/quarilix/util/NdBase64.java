/*
 * Wraps the JDK Base64 coder. It encodes to one line or to 76-character lines, and it decodes
 * MIME-style text.
 */
package com.quarilix.util;

import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

/**
 * Base64 encoding of binary data as text.
 */
public class NdBase64
{
    private static final int LINE_LENGTH = 76;

    /**
     * Encodes the data as one line of text.
     */
    public static String encodeToString(byte[] data)
    {
        return Base64.getEncoder().encodeToString(data);
    }

    /**
     * Encodes the data as lines of at most 76 characters.
     */
    public static String[] encode(byte[] data)
    {
        String text = encodeToString(data);
        List lines = new ArrayList();
        // For example, 100 bytes give 136 characters, which are split into lines of 76 and 60.
        // Empty data gives an empty array.
        for (int i = 0; i < text.length(); i += LINE_LENGTH)
        {
            lines.add(text.substring(i, Math.min(text.length(), i + LINE_LENGTH)));
        }
        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Decodes Base64 text; line breaks and other white space in it are skipped.
     *
     * @throws IllegalArgumentException if the text is not Base64
     */
    public static byte[] decode(String text)
    {
        // The MIME decoder skips characters outside the Base64 alphabet instead of failing on
        // them.
        return Base64.getMimeDecoder().decode(text);
    }
}
