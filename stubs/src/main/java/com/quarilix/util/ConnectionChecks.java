package com.quarilix.util;

/**
 * Stand-in for the licence service as the template manager checks it when it connects to a
 * repository. No licence service is part of this build, so every check is refused.
 */
public class ConnectionChecks
{
    /**
     * @throws LicenseRefusedException always
     */
    public static void check(int feature)
    {
        throw new LicenseRefusedException(feature);
    }
}
