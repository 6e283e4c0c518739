package com.quarilix.util;

/**
 * Stand-in for the licence service as the template manager uses it (the same licensed features
 * as {@link FeatureFlags}). No licence service is part of this build, so every registration is
 * refused.
 */
public class TypeIdRegistry
{
    /**
     * @throws TypeIdException always
     */
    public static void registerTypeId(int feature)
    {
        throw new TypeIdException(feature);
    }
}
