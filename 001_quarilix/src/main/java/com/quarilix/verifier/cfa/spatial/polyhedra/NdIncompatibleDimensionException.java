/*
 * Reports a dimension mismatch with a message giving the current and the expected dimension.
 */
package com.quarilix.verifier.cfa.spatial.polyhedra;

public class NdIncompatibleDimensionException extends NdPolyhedraException
{
    public NdIncompatibleDimensionException( int expected, int current )
    {
        super("Dimension " + current + " is incompatible; expected " + expected);
    }
}
