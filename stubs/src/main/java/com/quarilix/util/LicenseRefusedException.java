package com.quarilix.util;

/**
 * Stand-in for the refusal of the licence service: thrown whenever a licensed feature is asked
 * for, since no licence service is part of this build.
 */
public class LicenseRefusedException extends RuntimeException
{
    public LicenseRefusedException(int feature)
    {
        super("No licence for feature " + feature + ": no licence service is available");
    }
}
