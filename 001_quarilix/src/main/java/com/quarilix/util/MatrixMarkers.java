/*
 * Holds three distinct marker objects that label the rows of a comparison matrix.
 */
package com.quarilix.util;

/**
 * The markers that tell, in a row of a comparison matrix, which of the two compared sides the
 * row comes from. They are compared by identity.
 */
public class MatrixMarkers
{
    public static final Object NO_SIDE = new Marker("none");
    public static final Object SIDE_LEFT = new Marker("left");
    public static final Object SIDE_RIGHT = new Marker("right");

    /**
     * Each marker is a fresh instance of this private class, so nothing else can be identical to
     * it, and toString gives only a readable name.
     */
    private static final class Marker
    {
        private final String name;

        Marker(String name)
        {
            this.name = name;
        }

        public String toString()
        {
            return name;
        }
    }
}
