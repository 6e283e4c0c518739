/*
 * Reads an input stream to its end into a byte array, passing the work to NdIOUtil.
 */
package com.quarilix.util;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stream helpers.
 */
public class StreamUtils
{
    /**
     * Reads the stream to its end; the stream is left open.
     */
    public static byte[] readBytes(InputStream in) throws IOException
    {
        return NdIOUtil.readAllBytes(in);
    }
}
