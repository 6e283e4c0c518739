/*
 * A shape tree node with a basis and child elements that accepts visitors.
 */
package com.quarilix.verifier.cfa.spatial;

public interface NdShape {

    static final NdShape[] NO_ELEMENTS = new NdShape[] {
    };

    public NdBasis getBasis();

    public Object accept(NdShapeVisitor visitor, Object arg) throws NdShapeException;

    public NdShape[] getElements();
}
