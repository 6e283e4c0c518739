/*
 * Reads a whole file into memory by handing it to NdIOUtil.readAllBytes.
 */
package com.quarilix.util;

import java.io.File;
import java.io.IOException;

/**
 * File helpers.
 */
public class FileUtilities
{
    public static byte[] readBytes(File file) throws IOException
    {
        return NdIOUtil.readAllBytes(file);
    }
}
