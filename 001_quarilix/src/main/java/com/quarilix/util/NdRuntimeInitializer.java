/*
 * Runs the start-up hook for the NdInnovator product, whose body in NdProductInfo is empty.
 */
package com.quarilix.util;

/**
 * Prepares the run time of the program before its first connection. The products of this build
 * are plain Java; see {@link NdProductInfo#initializeProduct}.
 */
public class NdRuntimeInitializer
{
    public static void initialize()
    {
        NdProductInfo.initializeProduct("NdInnovator");
    }
}
