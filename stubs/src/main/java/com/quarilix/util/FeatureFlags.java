package com.quarilix.util;

/**
 * Stand-in for the licence service that tells which licensed features may be used. No licence
 * service is part of this build, so this stand-in refuses every feature: {@link #enable}
 * throws and {@link #isEnabled} answers false. No key, setting or class makes it grant one.
 */
public class FeatureFlags
{
    /**
     * Asks the licence service to enable a feature; always refused.
     *
     * @throws LicenseRefusedException always
     */
    public static void enable(int feature)
    {
        throw new LicenseRefusedException(feature);
    }

    /**
     * Tells whether a feature is enabled; never.
     */
    public static boolean isEnabled(int feature)
    {
        return false;
    }
}
