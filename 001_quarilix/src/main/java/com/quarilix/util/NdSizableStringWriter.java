/*
 * A StringWriter whose initial buffer has the given size but never fewer than 16 characters, so
 * zero or negative sizes are accepted.
 */
package com.quarilix.util;

import java.io.StringWriter;

/**
 * A string writer whose buffer starts at a given size, for text whose size is known roughly.
 */
public class NdSizableStringWriter extends StringWriter
{
    public NdSizableStringWriter(int initialSize)
    {
        super(Math.max(initialSize, 16));
    }
}
