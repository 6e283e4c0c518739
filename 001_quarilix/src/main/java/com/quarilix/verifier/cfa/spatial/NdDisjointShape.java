/*
 * Declares a shape that is built from a list of convex disjoints, added one at a time.
 */
package com.quarilix.verifier.cfa.spatial;

import java.util.List;

public interface NdDisjointShape extends NdShape {
    List getDisjoints();

    NdDisjointShape duplicate();

    boolean isEmpty();

    boolean isUniverse();

    void addDisjoint(NdConvexShape isc);
}
