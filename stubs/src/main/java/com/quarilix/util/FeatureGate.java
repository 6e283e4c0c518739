package com.quarilix.util;

/**
 * Stand-in for the licence service as the instance writer uses it (the same licensed features
 * as {@link FeatureFlags}). No licence service is part of this build, so it refuses every
 * feature: {@link #initialize} throws and {@link #isEnabled} answers false.
 */
public class FeatureGate
{
    /**
     * @throws LicenseRefusedException always
     */
    public static void initialize(int feature)
    {
        throw new LicenseRefusedException(feature);
    }

    public static boolean isEnabled(int feature)
    {
        return false;
    }
}
