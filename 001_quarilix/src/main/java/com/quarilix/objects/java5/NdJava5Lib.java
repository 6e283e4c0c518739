/*
 * Tells from the java.specification.version system property whether the platform is at least
 * version 1.5.
 */
package com.quarilix.objects.java5;

/**
 * Platform checks of the Java 5 level.
 */
public class NdJava5Lib
{
    private NdJava5Lib()
    {
    }

    /**
     * Whether the program runs on a Java virtual machine of specification 1.5 or later, so that
     * the Java implementations of its services apply.
     */
    public static boolean isJava5SupportEnabled()
    {
        String version = System.getProperty("java.specification.version");
        if (version == null)
        {
            return false;
        }
        // Versions without the 1. prefix, such as 9 or 17, all pass; 1.4 parses to 4 and fails,
        // while 1.8 parses to 8 and passes.
        if (!version.startsWith("1."))
        {
            return true;
        }
        try
        {
            return Integer.parseInt(version.substring(2)) >= 5;
        }
        catch (NumberFormatException e)
        {
            return false;
        }
    }
}
