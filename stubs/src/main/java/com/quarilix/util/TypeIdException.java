package com.quarilix.util;

/**
 * Stand-in for the refusal of the licence service by {@link TypeIdRegistry}.
 */
public class TypeIdException extends RuntimeException
{
    public TypeIdException(int feature)
    {
        super("No licence for feature " + feature + ": no licence service is available");
    }

    /**
     * Prepares the licence service; there is none to prepare in this build.
     */
    public static void initialize()
    {
    }
}
